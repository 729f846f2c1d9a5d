/*
 * Styles the about screen once its views are bound: the title gets a custom font and text only on
 * non-tablet devices, while the body text always gets a second custom font and a fixed size.
 */
package co.gov.quaretor.sipsa.fragments;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import co.gov.quaretor.sipsav4.R;
import co.gov.mellero.util.Utils;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_acercade)
public class AcercaDeFragment extends Fragment {
	
	@ViewById(R.id.titulo_acercade) TextView titulo;
	
	@ViewById(R.id.textoAcercaDe) TextView textoAcercaDe;
	
    @AfterViews
    void cargarTitulo(){
    	
    	Typeface font = Typeface.createFromAsset(getActivity()
    			.getAssets(), "fonts/futura.ttf");
    	
    	// On tablets the title is left as the layout sets it.
    	if(!Utils.esTablet(getActivity())){
	    	titulo.setTypeface(font);	    	
	    	titulo.setText(getString(R.string.sobre_esta_aplicacion));
    	}
    	
    	// The same variable is reused, so the title keeps the first font.
    	font = Typeface.createFromAsset(getActivity()
    			.getAssets(), "fonts/trebuchet.ttf");
    	textoAcercaDe.setTypeface(font);
    	// setTextSize(float) reads the value in scaled pixels, so 16 follows the user's font-size
    	// setting.
    	textoAcercaDe.setTextSize(16f);
    }	
}
