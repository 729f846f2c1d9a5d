/*
 * Fragment with no code of its own; it only shows the layout fragment_portadaproductos.
 */
package co.gov.quaretor.sispa.tablet;

import android.support.v4.app.Fragment;

import co.gov.quaretor.sipsav4.R;

import com.googlecode.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_portadaproductos)
public class PortadaProductosFragment extends Fragment {

}
