package co.gov.quaretor.sipsa.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import co.gov.quaretor.sipsav4.R;
import co.gov.mellero.graphic.utils.GalleryOnTouchListener;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EFragment(R.layout.fragment_comousar)
public class ComoUsarFragment extends Fragment {

	@ViewById(R.id.titulo_como_usar)
	TextView titulo;

	private List<Integer> items;

	@ViewById(R.id.gallery)
	ViewFlipper gallery;

	@ViewById(R.id.btn_ir)
	Button btnIr;

	@ViewById(R.id.txtPages)
	TextView txtPages;

	@AfterViews
	protected void loadAll() {
		// Se asocia la fuente para los textos
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/trebuchet.ttf");
		titulo.setTypeface(face);
		btnIr.setTypeface(face);

		// Si ya se vio el tutorial se muestra el titulo de como usar sin el boton,
		// de lo contrario se muestra la bienvenida con el boton para continuar
		Boolean leyoTutorial = getActivity().getSharedPreferences("co.gov.quaretor.sipsa", Context.MODE_PRIVATE).getBoolean(
				"vioTutorial", false);

		if (leyoTutorial) {
			titulo.setText(getString(R.string.como_usar));
			btnIr.setVisibility(View.GONE);
		} else {
			titulo.setText(getString(R.string.bienvenido));
			btnIr.setVisibility(View.VISIBLE);
		}

		initList();

		// initList must run before this line, because the listener is given the items list.
		this.gallery.setOnTouchListener(GalleryOnTouchListener.getInstance(items, gallery, txtPages, false));
	}

	/**
	 * The order added here is the order the pages are shown.
	 */
	private void initList() {
		items = new ArrayList<Integer>();

		// Se agregan las imagenes que se mostraran en la aplicacion
		items.add(R.drawable.pantalla1);
		items.add(R.drawable.pantalla2);
		items.add(R.drawable.pantalla3);
		items.add(R.drawable.pantalla4);
		items.add(R.drawable.pantalla5);
		items.add(R.drawable.pantalla6);
	}

	@Click
	void btn_ir() {

		SharedPreferences prefs = getActivity().getSharedPreferences("co.gov.quaretor.sipsa", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the flag is stored before the activity finishes.
		prefs.edit().putBoolean("vioTutorial", true).commit();

		getActivity().finish();

	}

}
