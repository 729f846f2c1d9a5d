/*
 * Runs a product price search: the user picks a product from a list read from productos.json, then
 * picks up to three markets from those that mercados.json lists for that product, and submits
 * them. Choosing a product fills the market autocomplete. Choosing a market moves it from that
 * autocomplete's adapter into the selected-markets list, and tapping a selected market moves it
 * back. The selected list starts with one placeholder market built from R.string.ninguno; the
 * forceAddNone and clearOnAdd flags decide when clean() adds it and when the first real market
 * removes it. Submitting wraps the product and markets in a FavoritoGenericoDTO and either posts
 * it on the EventBus (tablets) or opens the result activity (phones), while a product text edit or
 * an EventoCleanProductos event resets the selection.
 */
package co.gov.quaretor.sipsa.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import co.gov.quaretor.sipsa.bus.event.EventoCleanProductos;
import co.gov.quaretor.sipsa.bus.event.EventoIrAResultado;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.dto.MercadoDTO;
import co.gov.quaretor.sipsa.dto.ProductoDTO;
import co.gov.quaretor.sipsa.listview.MercadosAdapter;
import co.gov.quaretor.sipsav4.R;
import co.gov.quaretor.sipsav4.ResultadoActivity_;
import co.gov.mellero.util.FavoritoUtils;
import co.gov.mellero.util.JsonDataSource;
import co.gov.mellero.util.LocalJsonDataSource;
import co.gov.mellero.util.RequestInfo;
import co.gov.mellero.util.Utils;
import co.gov.mellero.util.adapter.TextValueDataAdapter;
import co.gov.mellero.util.dto.FormatoDTO;

import com.googlecode.androidannotations.annotations.AfterTextChange;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

@EFragment(R.layout.fragment_buscarporproducto)
public class BuscarPorProductoFragment extends Fragment {

	/**
	 * Static, so every instance of this fragment shares it; in this class it is only ever set to
	 * false, in the clean-event handler.
	 */
	static boolean sideBarHidden = false;

	/**
	 * Cap on selected markets, checked against the count in mercadosSeleccionadosAdapter; when
	 * that count reaches it, the market field stops taking focus until a market is removed.
	 */
	static int maximoMercadosSeleccionados = 3;

	@ViewById(R.id.id_btn_consultar)
	Button boton_consultar;

	@ViewById(R.id.id_lista_mercados)
	AutoCompleteTextView lista_mercados;

	@ViewById(R.id.id_lista_mercados_seleccionados)
	ListView lista_mercados_seleccionados;

	/**
	 * Markets still available for the current product; rebuilt on each product choice and null
	 * until the first one, so the market handlers expect a product to have been chosen first.
	 */
	ArrayAdapter<MercadoDTO> mercadosAdapter;

	/**
	 * Backs the visible selected-markets list; clean() replaces it with a new instance each time,
	 * so a reference to it is stale after a reset.
	 */
	MercadosAdapter mercadosSeleccionadosAdapter;

	@ViewById(R.id.id_lista_productos)
	AutoCompleteTextView producto;

	ProductoDTO productoSeleccionado;

	ArrayAdapter<ProductoDTO> productosAdapter;

	@ViewById(R.id.titulo_general)
	TextView titulo;

	/**
	 * Title in the header of the selected-markets list, inflated in init; it switches between the
	 * "select a market" and "selected markets" strings as the list empties or fills.
	 */
	TextView tituloMercadosSelecionados;

	/**
	 * Keeps onStart from registering with EventBus a second time before onDetach has unregistered.
	 */
	Boolean registered = false;

	/**
	 * Last product text already handled by afterTextChangedOnProducto; text equal to it is ignored
	 * there.
	 */
	String textoProductoSeleccionado = "";

	/**
	 * Markets to replay when init runs again; only filled on tablets, in lista_mercadosItemSelect.
	 */
	List<MercadoDTO> listaMercadosSeleccionados = new ArrayList<MercadoDTO>();

	/**
	 * When true, the next clean() seeds the selected list with the placeholder market and then
	 * clears this flag.
	 */
	private Boolean forceAddNone = true;
	/**
	 * When true, the next added market first empties the selected list, which drops the
	 * placeholder; clean() sets it and mercadosItemSelect clears it.
	 */
	private boolean clearOnAdd = true;

	@Override
	public void onStart() {
		if (!registered) {
			EventBus.getDefault().register(this);
			registered = true;
		}
		super.onStart();
	}

	/**
	 * Runs on the main thread for each EventoCleanProductos; on phones only when the event forces
	 * it. Clears the product, markets and buttons, then reloads the product list and rebuilds the
	 * selected list with its placeholder.
	 */
	public void onEventMainThread(EventoCleanProductos ev) {
		if (ev.shouldForceIt() || Utils.esTablet(getActivity())) {
			Log.d("..::BuscarPorProductoFragment::..", "BuscarPorProductoFragment - clean");

			mercadosSeleccionadosAdapter.clear();
			mercadosSeleccionadosAdapter.setNotifyOnChange(true);

			productoSeleccionado = null;

			sideBarHidden = false;

			listaMercadosSeleccionados.clear();

			lista_mercados_seleccionados.setAdapter(mercadosSeleccionadosAdapter);

			boton_consultar.setEnabled(false);

			lista_mercados.setEnabled(false);

			productosAdapter.clear();
			productosAdapter.setNotifyOnChange(true);

			// The recorded text is updated before the field is set to it, so the text-change
			// callback fired by setText sees matching text and skips its own reset.
			textoProductoSeleccionado = "";
			producto.clearListSelection();
			producto.setText(textoProductoSeleccionado);

			cargarListaProductos();

			forceAddNone = true;
			clean();
		}
	}

	/**
	 * Builds a new product adapter from productos.json on each call and binds the item-click
	 * handler that starts market selection; does nothing while the fragment has no activity.
	 */
	private void cargarListaProductos() {

		if (getActivity() != null) {

			Context ctx = this.getActivity().getApplicationContext();
			String rutaArchivo = "productos.json";
			RequestInfo ri = new RequestInfo(ctx, rutaArchivo);
			JsonDataSource fuenteJson = new LocalJsonDataSource(ri);
			InputStream inputStream = fuenteJson.getDataList();
			FormatoDTO formato = new FormatoDTO(FormatoDTO.Type.JSON, inputStream);

			List<ProductoDTO> values = TextValueDataAdapter.obtenerDtoProductos(formato);

			productosAdapter = new ArrayAdapter<ProductoDTO>(getActivity(), android.R.layout.simple_spinner_item,
					values);
			productosAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			producto.setAdapter(productosAdapter);

			producto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Typing in the field sets the size back to 20 in afterTextChangedOnProducto.
					producto.setTextSize(15);// seteo a 15 el tamanio de la letra
					lista_productosItemSelect(position);

				}

			});
		}
	}

	/**
	 * Runs once the views are injected: loads products, adds the header and footer to the
	 * selected-markets list, builds its placeholder and leaves the query button disabled. On
	 * tablets it then replays any product and markets still held in the fields; on phones it locks
	 * the screen to portrait.
	 */
	@AfterViews
	public void init() {

		Logger.getLogger("SIPSA").info("loadLista_productos..");

		cargarListaProductos();

		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/trebuchet.ttf");

		View header = getActivity().getLayoutInflater().inflate(R.layout.listview_header_row, null);

		tituloMercadosSelecionados = (TextView) header.findViewById(R.id.id_titulo_listview_header);
		tituloMercadosSelecionados.setTypeface(face);
		tituloMercadosSelecionados.setText(getString(R.string.seleccione_un_mercado));

		lista_mercados_seleccionados.addHeaderView(header);

		View footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer_row, null);

		lista_mercados_seleccionados.addFooterView(footer);

		// Must run before any replayed market is added, since it creates
		// mercadosSeleccionadosAdapter and sets clearOnAdd so the first market replaces the
		// placeholder.
		clean();
		deseleccionarProducto();
		boton_consultar.setEnabled(false);

		if (Utils.esTablet(getActivity())) {
			if (this.productoSeleccionado != null) {
				productosItemSelect(productoSeleccionado);
			}

			for (MercadoDTO mercadoDTO : listaMercadosSeleccionados) {
				mercadosItemSelect(mercadoDTO);
			}
		} else {
			// Se coloca el fragment vertical
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}

	}

	@AfterViews
	void colocarTitulo() {
		titulo.setTextSize(20);
		titulo.setText(R.string.producto_titulo);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Takes the product at the clicked position from the current product adapter and passes it on;
	 * ignored while no adapter exists.
	 */
	void lista_productosItemSelect(int position) {
		if (productosAdapter != null) {
			productoSeleccionado = productosAdapter.getItem(position);

			productosItemSelect(productoSeleccionado);

		}

	}

	/**
	 * Enables the market field, then reads mercados.json and keeps only the markets for the given
	 * product, replacing the market adapter and its click handler.
	 */
	void productosItemSelect(ProductoDTO producto) {

		seleccionarProducto();
		lista_mercados.requestFocus();
		Context ctx = this.getActivity().getApplicationContext();
		String rutaArchivo = "mercados.json";
		RequestInfo ri = new RequestInfo(ctx, rutaArchivo);
		JsonDataSource fuenteJson = new LocalJsonDataSource(ri);
		InputStream inputStream = fuenteJson.getDataList();
		FormatoDTO formato = new FormatoDTO(FormatoDTO.Type.JSON, inputStream);

		List<MercadoDTO> values = TextValueDataAdapter.obtenerDtoMercadosPorProducto(formato, producto);

		mercadosAdapter = new ArrayAdapter<MercadoDTO>(getActivity(), android.R.layout.simple_spinner_item, values);
		mercadosAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		lista_mercados.setAdapter(mercadosAdapter);

		lista_mercados.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				lista_mercadosItemSelect(position);

			}

		});

	}

	/**
	 * On tablets, records the market for later replay while fewer than three entries are shown; a
	 * placeholder still in the list counts toward that check. The selection is applied either way.
	 */
	void lista_mercadosItemSelect(int position) {
		MercadoDTO mercado = mercadosAdapter.getItem(position);

		if (Utils.esTablet(getActivity())) {
			if (mercadosSeleccionadosAdapter.getCount() < maximoMercadosSeleccionados) {
				listaMercadosSeleccionados.add(mercado);
			}
		}
		mercadosItemSelect(mercado);

	}

	/**
	 * Adds a market while under the cap and moves it out of the available adapter. With the cap of
	 * 3: the first pick drops the placeholder and makes the count 1, and the third makes it 3, so
	 * the field stops taking focus and further picks are not added. A non-empty list enables the
	 * query button, and the soft keyboard is hidden on every call.
	 */
	void mercadosItemSelect(MercadoDTO mercado) {

		if (clearOnAdd) {
			clearOnAdd = false;
			mercadosSeleccionadosAdapter.clear();
			mercadosSeleccionadosAdapter.notifyDataSetChanged();
		}

		if (mercadosSeleccionadosAdapter.getCount() < maximoMercadosSeleccionados) {
			mercadosSeleccionadosAdapter.add(mercado);
			mercadosSeleccionadosAdapter.setNotifyOnChange(true);

			mercadosAdapter.remove(mercado);
			mercadosAdapter.setNotifyOnChange(true);
			lista_mercados.setText("");
		}

		if (mercadosSeleccionadosAdapter.getCount() >= maximoMercadosSeleccionados) {
			lista_mercados.setFocusable(false);
			lista_mercados.setFocusableInTouchMode(false);
			lista_mercados.setText("");
		}

		if (mercadosSeleccionadosAdapter.getCount() > 0) {
			boton_consultar.setEnabled(true);
			tituloMercadosSelecionados.setText(getString(R.string.mercados_seleccionados));
		}

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(lista_mercados.getWindowToken(), 0);
	}

	/**
	 * Called when a selected market is tapped: moves it back to the available markets and out of
	 * the stored list. Below the cap the field takes touch focus again; when the list empties, the
	 * placeholder comes back and the query button is disabled.
	 */
	void lista_mercados_seleccionadosItemSelect(MercadoDTO mercadoSeleccionado) {

		if (mercadoSeleccionado != null) {
			mercadosSeleccionadosAdapter.remove(mercadoSeleccionado);
			mercadosSeleccionadosAdapter.setNotifyOnChange(true);

			mercadosAdapter.add(mercadoSeleccionado);

			listaMercadosSeleccionados.remove(mercadoSeleccionado);
			mercadosAdapter.setNotifyOnChange(true);

			if (mercadosSeleccionadosAdapter.getCount() < maximoMercadosSeleccionados) {
				lista_mercados.setFocusableInTouchMode(true);
				lista_mercados.setText("");
			}

			if (mercadosSeleccionadosAdapter.getCount() == 0) {
				boton_consultar.setEnabled(false);

				forceAddNone = true;
				clean();

				tituloMercadosSelecionados.setText(getString(R.string.seleccione_un_mercado));
			}
		}

	}

	/**
	 * Swaps in a new selected-markets adapter holding only the placeholder when forceAddNone is
	 * set, or nothing otherwise, and binds the tap handler to it; items in the old adapter are
	 * dropped.
	 */
	private void clean() {
		clearOnAdd = true;
		// The field may have stopped taking focus at the cap; a reset lets it take markets again.
		lista_mercados.setFocusableInTouchMode(true);
		ArrayList<MercadoDTO> mercadoVacio = new ArrayList<MercadoDTO>();

		if (forceAddNone) {
			mercadoVacio.add(new MercadoDTO(getString(R.string.ninguno)));
			forceAddNone = false;
		}

		mercadosSeleccionadosAdapter = new MercadosAdapter(getActivity(), mercadoVacio);

		lista_mercados_seleccionados.setAdapter(mercadosSeleccionadosAdapter);

		// se seta el listener de la lista de mercados seleccionados
		mercadosSeleccionadosAdapter.setOnSeleccionarItem(new MercadosAdapter.OnItemSeleccionadoListener() {

			@Override
			public void onSeleccionarItem(MercadoDTO mercadoSeleccionado) {
				lista_mercados_seleccionadosItemSelect(mercadoSeleccionado);

			}
		});
	}

	/**
	 * Collects the shown markets in list order and joins their ids with no separator, so ids "4"
	 * then "12" give "412"; with the product id this forms the favorite's id, so the same markets
	 * in another order give another id. Expects productoSeleccionado to be set.
	 */
	@Click(R.id.id_btn_consultar)
	void id_btn_consultar() {

		List<MercadoDTO> mercadosSeleccionados = new ArrayList<MercadoDTO>();

		String idsMercadosSeleccionados = "";

		for (int i = 0; i < mercadosSeleccionadosAdapter.getCount(); i++) {
			MercadoDTO mercado = mercadosSeleccionadosAdapter.getItem(i);
			mercadosSeleccionados.add(mercado);
			idsMercadosSeleccionados = idsMercadosSeleccionados.concat(mercado.getId());
		}

		FavoritoGenericoDTO favorito = new FavoritoGenericoDTO();

		String id = FavoritoUtils.crearIdFavorito(FavoritoGenericoDTO.TipoFavorito.PRODUCTO,
				this.productoSeleccionado.getId(), idsMercadosSeleccionados);

		favorito.setId(id);
		favorito.setTipoFavorito(FavoritoGenericoDTO.TipoFavorito.PRODUCTO);
		favorito.setProductoPorBuscar(this.productoSeleccionado);
		favorito.setMercadosSeleccionados(mercadosSeleccionados);

		if (Utils.esTablet(getActivity())) {
			// se publica el evento para mostrar el resultado en la misma pantalla
			EventoIrAResultado evento = new EventoIrAResultado();
			evento.setFavorito(favorito);
			EventBus.getDefault().post(evento);

		} else {
			// se abre la actividad de resultados
			Intent intent = new Intent(getActivity(), ResultadoActivity_.class);

			intent.putExtra("favorito", favorito);

			startActivity(intent);
		}

	}

	/**
	 * Gives the product field its chosen look and enables the market field, which stays disabled
	 * until a product is picked.
	 */
	void seleccionarProducto() {
		producto.setBackgroundDrawable(getResources().getDrawable(R.drawable.autocompletado_fondo));
		producto.setTextColor(getResources().getColor(R.color.white));
		lista_mercados.setEnabled(true);
	}

	/**
	 * Text that differs from the last handled text counts as a new search: it clears the chosen
	 * product, the selected markets (back to the placeholder) and the stored list, and disables
	 * the market field and query button. The new text is then recorded, so the same text is not
	 * handled twice.
	 */
	@AfterTextChange(R.id.id_lista_productos)
	void afterTextChangedOnProducto(TextView texto) {
		if (!texto.getText().toString().equals(textoProductoSeleccionado)) {
			texto.setTextSize(20);
			lista_mercados.setEnabled(false);

			mercadosSeleccionadosAdapter.clear();
			mercadosSeleccionadosAdapter.setNotifyOnChange(true);
			forceAddNone = true;
			clean();

			boton_consultar.setEnabled(false);

			deseleccionarProducto();
			productoSeleccionado = null;
			listaMercadosSeleccionados.clear();

			textoProductoSeleccionado = texto.getText().toString();
		}
	}

	/**
	 * Only restores the unselected look; clearing productoSeleccionado is left to the callers.
	 */
	void deseleccionarProducto() {
		producto.setTextColor(getResources().getColor(R.color.black));
		producto.setBackgroundDrawable(getResources().getDrawable(R.drawable.autocompletado_fondo_limpio));

	}

	@Override
	public void onDetach() {
		// Pairs with the registration in onStart, which registers again on the next start.
		EventBus.getDefault().unregister(this);
		registered = false;
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("..::BuscarPorProductoFragment:onAttach::..", "...");
		Log.d("..::listaMercadosSeleccionados.size()::..", "" + listaMercadosSeleccionados.size());
		Log.d("..::productoSeleccionado::..", "" + productoSeleccionado);
		super.onAttach(activity);
	}

}
