/*
 * Only shows the activity_buscarporproducto layout, with no orientation lock or other behavior.
 */
package co.gov.quaretor.sipsav4;

import android.support.v4.app.FragmentActivity;

import com.googlecode.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_buscarporproducto)
public class BuscarPorProductoActivity extends FragmentActivity {

}
