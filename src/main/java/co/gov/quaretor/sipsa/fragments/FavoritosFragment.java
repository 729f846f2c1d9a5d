/*
 * Shows the stored favorites in a list with a header and a footer, and turns a tap on one into an
 * EventoIrAResultado posted on the EventBus. init builds the header, footer and click handling
 * once. actualizarFavoritos reloads the favorites into a new adapter on every resume and after
 * each deletion, and switches the header and background between the filled and empty states.
 */
package co.gov.quaretor.sipsa.fragments;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.gov.quaretor.sipsa.bus.event.EventoIrAResultado;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.listview.FavoritosAdapter;
import co.gov.quaretor.sipsav4.R;
import co.gov.mellero.util.FavoritoUtils;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

@EFragment(R.layout.fragment_favoritos)
public class FavoritosFragment extends Fragment {

	FavoritoUtils favoritoUtils;

	FavoritosAdapter favoritosAdapter;

	/**
	 * Header row added in init; actualizarFavoritos finds the star and title inside it, so init
	 * must have run first.
	 */
	View encabezado;

	@ViewById(R.id.id_lista_favoritos)
	ListView listaFavoritos;

	@ViewById(R.id.layoutFavoritos)
	LinearLayout layoutFavoritos;

	@AfterViews
	public void init() {
		favoritoUtils = new FavoritoUtils(getActivity());

		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/trebuchet.ttf");

		encabezado = getActivity().getLayoutInflater().inflate(R.layout.listview_encabezado_favorito, null);

		TextView tituloFavoritos = (TextView) encabezado.findViewById(R.id.tituloFavoritos);
		tituloFavoritos.setTypeface(face);

		listaFavoritos.addHeaderView(encabezado);

		View footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer_row, null);

		// Passing false makes the footer unselectable, so taps on it do not reach the item-click
		// handler.
		listaFavoritos.addFooterView(footer, null, false);

		listaFavoritos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so it is skipped.
				if (position > 0) {
					lista_favoritosItemSelect(position);
				}
			}
		});
	}

	/**
	 * The list's adapter wraps favoritosAdapter together with the header and footer, so the raw
	 * position is used: position 1 is the first favorite.
	 */
	void lista_favoritosItemSelect(int position) {
		FavoritoGenericoDTO favoritoSeleccionado = (FavoritoGenericoDTO) listaFavoritos.getAdapter()
				.getItem(position);

		EventoIrAResultado evento = new EventoIrAResultado();
		evento.setFavorito(favoritoSeleccionado);
		EventBus.getDefault().post(evento);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume lets favorites saved while the fragment was away appear when
		// it returns.
		actualizarFavoritos();

	}

	/**
	 * Se encarga de obtener la lista de favoritos y asociarla en el listView
	 */
	@UiThread
	public void actualizarFavoritos() {

		// Relies on favoritoUtils having been created in init.
		List<FavoritoGenericoDTO> listaFavoritosLeidos = favoritoUtils.obtenerListadoFavoritos();
		Logger.getLogger("SIPSA").info("actualizarFavoritos - listaFavoritosLeidos" + listaFavoritosLeidos.size());

		favoritosAdapter = new FavoritosAdapter(getActivity(), (ArrayList<FavoritoGenericoDTO>) listaFavoritosLeidos,
				this.favoritoUtils);

		listaFavoritos.setAdapter(favoritosAdapter);

		// Deleting a favorite runs this method again, which rebuilds the adapter and the
		// empty-state view.
		favoritosAdapter.setOnEliminarItem(new FavoritosAdapter.OnItemEliminadoListener() {

			@Override
			public void onItemEliminado() {
				actualizarFavoritos();

			}
		});

		ImageView estrellaFavoritos = (ImageView) encabezado.findViewById(R.id.id_estrella_favorito);

		TextView tituloFavoritos = (TextView) encabezado.findViewById(R.id.tituloFavoritos);

		// With no favorites the whole list, header included, is hidden and a background image
		// shown instead; otherwise the background is removed.
		if (listaFavoritosLeidos.size() > 0) {

			estrellaFavoritos.setImageResource(R.drawable.estrella2);
			tituloFavoritos.setText("Favoritos");
			listaFavoritos.setVisibility(View.VISIBLE);
			layoutFavoritos.setBackgroundResource(0);

		} else {

			estrellaFavoritos.setImageResource(R.drawable.estrella1);
			tituloFavoritos.setText("No hay favoritos");
			listaFavoritos.setVisibility(View.GONE);
			layoutFavoritos.setBackgroundResource(R.drawable.favoritos_background);
		}
	}
}
