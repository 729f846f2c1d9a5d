/*
 * Shows the activity_avisolegal layout and locks it to portrait unless Utils.esTablet(this)
 * returns true.
 */
package co.gov.quaretor.sipsav4;

import android.support.v4.app.FragmentActivity;

import co.gov.mellero.util.Utils;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_avisolegal)
public class AvisoLegalActivity extends FragmentActivity {

	/**
	 * AndroidAnnotations calls this once the layout's views are bound, so the orientation is set
	 * at that point.
	 */
	@AfterViews
	void init(){
		if(!Utils.esTablet(this)){
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
