/*
 * Turns an options-menu choice into navigation. The guide, legal-notice and about items each open
 * their screen from the given activity and count as handled; any other item id goes back to the
 * activity's own onOptionsItemSelected.
 */
package co.gov.quaretor.sipsa.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import co.gov.quaretor.sipsav4.AcercaDeActivity_;
import co.gov.quaretor.sipsav4.AvisoLegalActivity_;
import co.gov.quaretor.sipsav4.ComoUsarActivity_;
import co.gov.quaretor.sipsav4.R;

public class MenuHandler {

	/**
	 * Manejo de eccion en el menu
	 */
	public static boolean onOptionsItemSelected(Activity activity,
			MenuItem item) {

		switch (item.getItemId()) {

		case R.id.id_guide:

			Intent guideActivity = new Intent(activity, ComoUsarActivity_.class);
			activity.startActivity(guideActivity);

			break;
		case R.id.id_legal:

			Intent legalActivity = new Intent(activity, AvisoLegalActivity_.class);
			activity.startActivity(legalActivity);

			break;
		case R.id.id_about:

			Intent aboutActivity = new Intent(activity, AcercaDeActivity_.class);
			activity.startActivity(aboutActivity);
			
			break;
		default:
			return activity.onOptionsItemSelected(item);
		}

		// Reached only after one of the three matched cases has started its activity, so the
		// selection is reported as consumed.
		return true;
	}

}
