/*
 * Home screen: two buttons open product or market search, the favorites list opens results for the
 * chosen favorite, and a help control opens a context menu. When views are bound it locks
 * portrait, opens the tutorial if the "vioTutorial" preference is not set, applies one font and
 * adds a header and footer to the list. onResume reloads favorites each time the screen returns,
 * and deleting an item through the adapter rebuilds the list the same way.
 */
package co.gov.quaretor.sipsa.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.listview.FavoritosAdapter;
import co.gov.quaretor.sipsa.menu.MenuHandler;
import co.gov.quaretor.sipsav4.BuscarPorMercadoActivity_;
import co.gov.quaretor.sipsav4.BuscarPorProductoActivity_;
import co.gov.quaretor.sipsav4.ComoUsarActivity_;
import co.gov.quaretor.sipsav4.PortadaActivity;
import co.gov.quaretor.sipsav4.R;
import co.gov.quaretor.sipsav4.ResultadoActivity_;
import co.gov.mellero.util.FavoritoUtils;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.Touch;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Crea la primer pagina es decir la 'Portada' se muestra el menu principal se
 * configura la lista de favoritos y el botón de ayuda
 * 
 * 
 */
@EFragment(R.layout.fragment_portada)
public class PortadaFragment extends Fragment {

	@ViewById(R.id.id_btn_buscar_por_producto)
	Button btnBuscarPorProducto;
		
	@ViewById(R.id.id_btn_buscar_por_mercado)
	Button btnBuscarPorMercado;

	@ViewById(R.id.subtitulo_encabezado1)
	TextView subtitulo1;

	@ViewById(R.id.subtitulo_encabezado2)
	TextView subtitulo2;

	@ViewById(R.id.titulo_encabezado)
	TextView tituloEncabezado;

	@ViewById(R.id.id_lista_favoritos)
	ListView listaFavoritos;

	/**
	 * Recreated by every actualizarFavoritos call rather than updated in place.
	 */
	FavoritosAdapter favoritosAdapter;

	/**
	 * Header row inflated once in cargarPortada; actualizarFavoritos reuses it to switch the star
	 * and title.
	 */
	View encabezado;

	FavoritoUtils favoritoUtils;

	/**
	 * The method name matches the button's view id, which is how the click is bound to it.
	 */
	@Click
	void id_btn_buscar_por_producto() {
		Logger.getLogger("SIPSA").info("se escogio productos");
		Intent intent = new Intent(getActivity(),
				BuscarPorProductoActivity_.class);
		startActivity(intent);
	}

	@Click
	void id_btn_buscar_por_mercado() {
		Logger.getLogger("SIPSA").info("se escogio mercados");
		Intent intent = new Intent(getActivity(),
				BuscarPorMercadoActivity_.class);
		startActivity(intent);

	}

	/**
	 * Menu items are handled by MenuHandler, whose result is returned as is.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return MenuHandler.onOptionsItemSelected(getActivity(), item);

	}

	@AfterViews
	void validarPrimerUso() {
		getActivity()
				.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The SharedPreferences object in PRIVATE mode.
		SharedPreferences sharedPref = getActivity()
				.getSharedPreferences("co.gov.quaretor.sipsa",
						Context.MODE_PRIVATE);
		
		// Defaults to false, so when the preference was never stored the tutorial opens.
		Boolean leyoTutorial = sharedPref.getBoolean("vioTutorial",
				false);

		// si no se ha visto el tutorial, se muestra
		if (!leyoTutorial) {

			Intent intent = new Intent(getActivity(),
					ComoUsarActivity_.class);
			startActivity(intent);
		}

	}

	@AfterViews
	void cargarPortada() {

		Typeface face = Typeface
				.createFromAsset(getActivity().getAssets(),
						"fonts/trebuchet.ttf");

		tituloEncabezado.setTypeface(face);
		subtitulo1.setTypeface(face);
		subtitulo2.setTypeface(face);
		btnBuscarPorMercado.setTypeface(face);
		btnBuscarPorProducto.setTypeface(face);

		favoritoUtils = new FavoritoUtils(getActivity());

		encabezado = getActivity().getLayoutInflater().inflate(
				R.layout.listview_encabezado_favorito, null);

		TextView tituloFavoritos = (TextView) encabezado
				.findViewById(R.id.tituloFavoritos);
		tituloFavoritos.setTypeface(face);

		// Header and footer are added here, before actualizarFavoritos sets the adapter, as older
		// Android versions require headers to be added before setAdapter.
		listaFavoritos.addHeaderView(encabezado);

		View footer = getActivity().getLayoutInflater().inflate(
				R.layout.listview_footer_row, null);

		// The footer is added as not selectable, so it does not act as a favorite.
		listaFavoritos.addFooterView(footer, null, false);

		listaFavoritos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header row, so it is ignored.
				if(position>0) lista_favoritosItemSelect(position);

			}
		});

	}

	void lista_favoritosItemSelect(int position) {

		// getAdapter returns the adapter that wraps the header, so positions count the header;
		// position 1 maps to the first favorite.
		FavoritoGenericoDTO favoritoSeleccionado = (FavoritoGenericoDTO) listaFavoritos
				.getAdapter().getItem(position);
		
		Intent intent = new Intent(getActivity(),
				ResultadoActivity_.class);
		// Same key MesFragment reads from its activity's intent.
		intent.putExtra("favorito", favoritoSeleccionado);
		startActivity(intent);

	}

	@Override
	public void onResume() {
		super.onResume();

		actualizarFavoritos();
	}

	/**
	 * Only ACTION_DOWN acts; the root view is registered for the context menu once, tracked by the
	 * activity's isRegisteredForMenu flag, and the menu then opens.
	 */
	@Touch
	void botonAyuda(MotionEvent m) {
		switch (m.getAction()) {

		case MotionEvent.ACTION_DOWN: {

			if (!((PortadaActivity) getActivity()).isRegisteredForMenu) {
				// Register for Context Menu
				registerForContextMenu(getView());
				((PortadaActivity) getActivity()).isRegisteredForMenu = true;
			}
			// Open the Context Menu
			getActivity().openContextMenu(getView());
			break;
		}

		}

	}

	/**
	 * The cast requires obtenerListadoFavoritos to return an ArrayList; the delete listener calls
	 * this method again, so each deletion reloads the whole list.
	 */
	@UiThread
	public void actualizarFavoritos() {

		ArrayList<FavoritoGenericoDTO> listaFavoritosLeidos = (ArrayList<FavoritoGenericoDTO>) favoritoUtils
				.obtenerListadoFavoritos();

		Logger.getLogger("SIPSA").info("actualizarFavoritos - listaFavoritosLeidos"
						+ listaFavoritosLeidos.size());

		favoritosAdapter = new FavoritosAdapter(getActivity(),
				listaFavoritosLeidos, favoritoUtils);
		listaFavoritos.setAdapter(favoritosAdapter);

		favoritosAdapter
				.setOnEliminarItem(new FavoritosAdapter.OnItemEliminadoListener() {

					@Override
					public void onItemEliminado() {
						actualizarFavoritos();
					}
				});

		ImageView estrellaFavoritos = (ImageView) encabezado
				.findViewById(R.id.id_estrella_favorito);
		TextView tituloFavoritos = (TextView) encabezado
				.findViewById(R.id.tituloFavoritos);
		// Header star and title reflect whether any favorite is stored.
		if (listaFavoritosLeidos.size() > 0) {
			estrellaFavoritos.setImageResource(R.drawable.estrella2);
			tituloFavoritos.setText("Favoritos");
		} else {
			estrellaFavoritos.setImageResource(R.drawable.estrella1);
			tituloFavoritos.setText("No hay favoritos");
		}

	}

	/**
	 * The three item ids added here are handled by MenuHandler in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo info) {
		menu.setHeaderTitle("Acerca de");
		menu.add(0, R.id.id_guide, 0, getString(R.string.como_usar));
		menu.add(0, R.id.id_legal, 0, getString(R.string.aviso_legal));
		menu.add(0, R.id.id_about, 0, getString(R.string.sobre_esta_aplicacion));

	}

	/**
	 * Returns true whatever MenuHandler does, so every context item counts as handled here.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		MenuHandler.onOptionsItemSelected(getActivity(), item);

		return true;

	}

}
