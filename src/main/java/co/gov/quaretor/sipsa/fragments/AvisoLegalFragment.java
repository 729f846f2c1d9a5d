/*
 * Once the views are bound, loads the Trebuchet font from the app's assets and applies it to both
 * the title and the legal text, then sets the title string.
 */
package co.gov.quaretor.sipsa.fragments;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import co.gov.quaretor.sipsav4.R;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

/**
 * @brief Fragmento para aviso legal.
 *
 */
@EFragment(R.layout.fragment_avisolegal)
public class AvisoLegalFragment extends Fragment {

	@ViewById(R.id.textoAvisoLegal)
	TextView textoAvisoLegal;
	
	@ViewById(R.id.titulo_aviso_legal)
	TextView titulo;

	@AfterViews
	void cargarTitulo(){
		Typeface face = Typeface.createFromAsset(this.getActivity().getAssets(),"fonts/trebuchet.ttf");
		titulo.setTypeface(face);
		titulo.setText(this.getString(R.string.aviso_legal));
		textoAvisoLegal.setTypeface(face);
		// Without a unit argument, setTextSize takes scaled pixels (sp), so the size follows the
		// user's font-scale setting.
		textoAvisoLegal.setTextSize(16);
	}
}
