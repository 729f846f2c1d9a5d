/*
 * Fragment with no code of its own; it only shows the layout fragment_portadamercados.
 */
package co.gov.quaretor.sispa.tablet;

import android.support.v4.app.Fragment;

import co.gov.quaretor.sipsav4.R;

import com.googlecode.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_portadamercados)
public class PortadaMercadosFragment extends Fragment {
	
}
