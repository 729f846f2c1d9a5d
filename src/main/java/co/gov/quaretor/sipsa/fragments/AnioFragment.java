/*
 * Loads and draws a yearly price chart for the favorite passed in the activity's intent. After the
 * views are bound, cargarDatosGrafica sets up the chart and both REST clients, shows the progress
 * dialog and starts llamarServicio. llamarServicio runs off the UI thread and sends a by-product
 * or by-market request, depending on the favorite's type. It then passes the result to
 * mostrarResultado or shows an error dialog. mostrarResultado builds the chart lines, adds one
 * toggle row per line and draws them, keeping each line's shown or hidden state in the static
 * estadoGraficas map.
 */
package co.gov.quaretor.sipsa.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.dto.MercadoDTO;
import co.gov.quaretor.sipsa.dto.PorMercadoDTO;
import co.gov.quaretor.sipsa.dto.PorMercadoEntradaDTO;
import co.gov.quaretor.sipsa.dto.PorProductoDTO;
import co.gov.quaretor.sipsa.dto.PorProductoEntradaDTO;
import co.gov.quaretor.sipsa.dto.ProductoDTO;
import co.gov.quaretor.sipsa.dto.PuntoGenerico;
import co.gov.quaretor.sipsa.service.ConstantesServicios;
import co.gov.quaretor.sipsa.service.client.interceptor.AuthInterceptor;
import co.gov.quaretor.sipsa.service.cliente.PorMercadoCliente;
import co.gov.quaretor.sipsa.service.cliente.PorProductoCliente;
import co.gov.quaretor.sipsav4.R;
import co.gov.mellero.util.DialogDismisser;
import co.gov.mellero.util.Grafica;
import co.gov.mellero.util.ProgressDialogManager;
import co.gov.mellero.util.dto.LineaGraficaDTO;

import com.androidplot.xy.XYPlot;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.rest.RestService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

/**
 * Grafica de periodo anual.
 * 
 */
@EFragment(R.layout.fragment_anio)
public class AnioFragment extends Fragment {
	
	/**
	 * Shown before the background call starts and dismissed in llamarServicio's finally blocks.
	 */
	@Bean
	ProgressDialogManager dialog;
	/**
	 * Created in cargarDatosGrafica; mostrarResultado and the toggle listeners both draw through
	 * it, so it must exist before any result arrives.
	 */
	Grafica grafica;
	/**
	 * The same list object is cleared and refilled on each result, so toggle listeners added
	 * earlier always search the latest lines.
	 */
	List<LineaGraficaDTO> lineasGrafica;
	
	/**
	 * Maps a line id to whether that line is shown. Because the map is static, the choices are
	 * shared by every instance of this fragment.
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, Boolean> estadoGraficas = new HashMap<Integer, Boolean>();

	@ViewById(R.id.id_tab_anual_layout)
	LinearLayout mainLayout;
	
	@ViewById(R.id.mySimpleXYPlot)
	XYPlot mySimpleXYPlot;
	
	@ViewById(R.id.id_texto_sin_datos)
	TextView textoSinDatos;

	@ViewById(R.id.textoPrecioActual)
	TextView textoPrecioActual;

	@ViewById(R.id.pesos_kilo)
	TextView pesosKilo;
	/**
	 * Its type decides which request is sent and where line labels come from.
	 */
	FavoritoGenericoDTO favoritoActual;

	@RestService
	PorProductoCliente fuenteDatosProducto;
	@RestService
	PorMercadoCliente fuenteDatosMercado;

	boolean checked = false;

	@AfterViews
	void cargarDatosGrafica() {
		Intent intent_me = this.getActivity().getIntent();
		// The activity must have been started with extras that hold a Parcelable under "favorito";
		// later calls on favoritoActual depend on it.
		favoritoActual = intent_me.getExtras().getParcelable("favorito");

		// Both views stay hidden until mostrarResultado decides between the chart and the no-data
		// text.
		textoSinDatos.setVisibility(View.GONE);
		mySimpleXYPlot.setVisibility(View.GONE);
		
		// Creación de la grafica con los parametros iniciales
		lineasGrafica = new ArrayList<>();
		grafica = new Grafica();
		// Binds the chart to the plot view before anything is drawn on it.
		grafica.initGrafica(mySimpleXYPlot, getActivity());

		// Both clients get a new HttpComponents factory before the request. This replaces whatever
		// factory each template held before.
		HttpComponentsClientHttpRequestFactory fabrica = new HttpComponentsClientHttpRequestFactory();
		// Both templates share this one factory object, so the timeouts set below still reach both
		// clients even though they are set after this assignment.
		fuenteDatosMercado.getRestTemplate().setRequestFactory(fabrica);
		fuenteDatosProducto.getRestTemplate().setRequestFactory(fabrica);
		// Timeouts of 3 s to connect and 6 s to read, for both clients. Any exception here is
		// swallowed, which leaves the factory defaults in place.
		try {
			fabrica.setConnectTimeout(ConstantesServicios.CONNECT_TIMEOUT);
			fabrica.setReadTimeout(ConstantesServicios.READ_TIMEOUT);
		} catch (Exception e) {
		}

		/*
		 * Se configura el interceptor de autenticacion en ambos clientes.
		 */

		AuthInterceptor interceptor = AuthInterceptor.getInstance();
		// One list holding the shared interceptor is given to both templates in place of any
		// interceptors they already had.
		List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
		interceptors.add(interceptor);
		fuenteDatosMercado.getRestTemplate().setInterceptors(interceptors);
		fuenteDatosProducto.getRestTemplate().setInterceptors(interceptors);

		dialog.show();
		// Because of @Background, this call returns at once and the request runs on another
		// thread.
		llamarServicio();
	}

	@Background
	public void llamarServicio() {
		// Only PRODUCTO and MERCADO favorites are handled; any other type sends no request.
		if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.PRODUCTO) {
			// Gráfica para Producto.
			PorProductoEntradaDTO entrada = new PorProductoEntradaDTO();
			List<Integer> mercadosIds = new ArrayList<>();
			for (MercadoDTO mercadoDTO : favoritoActual
					.getMercadosSeleccionados()) {
				// A non-numeric id becomes 0 and is still added, so the list has one entry per
				// selected market; for example, ids "12" and "x" give [12, 0].
				int id = 0;
				try {
					id = Integer.parseInt(mercadoDTO.getId());
				} catch (NumberFormatException e) {
				}
				mercadosIds.add(id);
			}
			entrada.setIdsMercados(mercadosIds);
			entrada.setIdTipoPeriodo(Grafica.TipoPeriodo.ANUAL.Value);
			int productoId = 0;
			try {
				// A non-numeric product id is sent as 0.
				productoId = Integer.parseInt(favoritoActual
						.getProductoPorBuscar().getId());
			} catch (NumberFormatException e) {
			}
			entrada.setIdProducto(productoId);
			PorProductoDTO[] resultado;
			try {
				// The call blocks this background thread; mostrarResultado is then queued on the
				// UI thread.
				resultado = fuenteDatosProducto.preciosProductos(entrada);
				mostrarResultado(resultado);
			} catch (HttpServerErrorException e) {
				e.printStackTrace();
				showServerError();
			} catch (HttpClientErrorException e) {
				e.printStackTrace();
				showServerError();
			} catch (ResourceAccessException e) {
				e.printStackTrace();
				showConnectionError();
			} finally {
				// Runs on success and on every failure, including exceptions that are not caught
				// here.
				dialog.dismiss();
			}

		} else if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.MERCADO) {
			// Gráfica para Mercado.
			PorMercadoEntradaDTO entrada = new PorMercadoEntradaDTO();
			List<Integer> productosIds = new ArrayList<>();
			for (ProductoDTO productoDTO : favoritoActual
					.getProductosSeleccionados()) {
				// A non-numeric id is sent as 0 and is not logged.
				int id = 0;
				try {
					id = Integer.parseInt(productoDTO.getId());
					Logger.getLogger("SIPSA").info(
							"entrada: producto.id: " + id);
				} catch (NumberFormatException e) {
				}
				productosIds.add(id);
			}
			entrada.setIdsProductos(productosIds);
			entrada.setIdTipoPeriodo(Grafica.TipoPeriodo.ANUAL.Value);
			int mercadoId = 0;
			try {
				mercadoId = Integer.parseInt(favoritoActual
						.getMercadoPorBuscar().getId());
			} catch (NumberFormatException e) {
			}
			entrada.setIdMercado(mercadoId);
			PorMercadoDTO[] resultado;
			try {
				// Same handling as the product branch, with the market client.
				resultado = fuenteDatosMercado.preciosMercados(entrada);
				mostrarResultado(resultado);
			} catch (HttpServerErrorException e) {
				e.printStackTrace();
				showServerError();
			} catch (HttpClientErrorException e) {
				e.printStackTrace();
				showServerError();
			} catch (ResourceAccessException e) {
				e.printStackTrace();
				showConnectionError();
			} finally {
				dialog.dismiss();
			}
		}
	}

	@UiThread
	void mostrarResultado(PuntoGenerico[] resultado) {
		// The list is cleared and refilled rather than replaced, because the listeners hold
		// references to this same list.
		lineasGrafica.clear();
		lineasGrafica.addAll(Grafica.obtenerLineas(resultado));
		if (this.lineasGrafica.size() != 0) {
			// Starts at the number of lines and drops one for each line with at most one point;
			// for example, lines with 5, 1 and 0 points leave 1.
			int puntosPorLinea = this.lineasGrafica.size();

			for (LineaGraficaDTO linea : lineasGrafica) {
				if (linea.getPuntos().size() <= 1) {
					puntosPorLinea--;
				}
			}

			// No-data view when every line has fewer than two points.
			if (puntosPorLinea <= 0) {
				textoPrecioActual.setVisibility(View.GONE);
				textoSinDatos.setVisibility(View.VISIBLE);
				textoSinDatos.setText(this.getString(R.string.no_hay_datos));
				mySimpleXYPlot.setVisibility(View.GONE);
				pesosKilo.setVisibility(View.GONE);
				
			} 
			else {

				if (this.textoPrecioActual != null) {
					this.textoPrecioActual.setVisibility(View.VISIBLE);
				}
				textoSinDatos.setVisibility(View.GONE);
				mySimpleXYPlot.setVisibility(View.VISIBLE);
				pesosKilo.setVisibility(View.VISIBLE);

			

			/*
			 * Este pedazo de codigo revisa en el estadoGrafica si van todas las
			 * graficas, si no es asi entonces reinicia el estadoGraficas
			 * para mostrar todas.
			 */
			int numeroDeLineasCorrectas = 0;
			// Counts lines whose id is already a key, and the first missing id resets the count to
			// 0. For ids 4 and 7, a map of {4,7,9} gives 2 and keeps the saved state, while {4}
			// gives 0.
			for (LineaGraficaDTO linea : lineasGrafica) {
				if (!estadoGraficas.containsKey(linea.getId())) {
					numeroDeLineasCorrectas = 0;
					break;
				}
				numeroDeLineasCorrectas++;
			}
			if (numeroDeLineasCorrectas != this.lineasGrafica.size()) {
				// On reset, keys for other ids are dropped and every current line is marked as
				// shown.
				estadoGraficas.clear();
				for (LineaGraficaDTO linea : lineasGrafica)
					estadoGraficas.put(linea.getId(), true);

			}
			/*
			 * Fin del "pedazo de codigo"
			 */

			// Poner el label a las lineas.
			for (LineaGraficaDTO linea : this.lineasGrafica) {
				if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.PRODUCTO) {
					Logger.getLogger("SIPSA").info(
							"Anio - linea.id: " + linea.getId());
					for (MercadoDTO mercado : favoritoActual
							.getMercadosSeleccionados()) {
						// The string id must equal the decimal form of the line id, so "007" does
						// not match 7. A line with no match keeps its current label.
						if (mercado.getId().equals("" + linea.getId()))
							linea.setLabel(mercado.getLabel());
					}
				} else if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.MERCADO) {
					for (ProductoDTO producto : favoritoActual
							.getProductosSeleccionados())
						if (producto.getId().equals("" + linea.getId()))
							linea.setLabel(producto.getLabel());
				}
			}

			// Dibujar linea.
			for (int i = 0; i < lineasGrafica.size(); i++) {
				LineaGraficaDTO lineaGraficaDTO = lineasGrafica.get(i);
				int index = -1;

				// Finds a row already tagged with this line id. Such a row is reused as it is, so
				// its title, price and toggle are not rebuilt.
				for (int j = 0; j < mainLayout.getChildCount(); j++) {
					if (mainLayout.getChildAt(j).getTag() != null
							&& (int) mainLayout.getChildAt(j).getTag() == lineaGraficaDTO
									.getId()) {
						index = j;
						break;
					}
				}

				if (index < 0) {
					LayoutInflater layoutInflater = getActivity()
							.getLayoutInflater();
					// hacemos la expansion del layout
					View selectorGrafica = layoutInflater.inflate(
							R.layout.selector_grafica, this.mainLayout, false);
					selectorGrafica.setTag(lineaGraficaDTO.getId());

					this.mainLayout.addView(selectorGrafica);

					TextView tituloGrafico = (TextView) selectorGrafica
							.findViewById(R.id.id_textoTituloGrafico);
					tituloGrafico.setText(lineaGraficaDTO.getLabel());

					TextView valorGrafico = (TextView) selectorGrafica
							.findViewById(R.id.id_textoValorGrafico);
					// Whole numbers with grouping; in a locale with comma grouping, 1234567.8
					// shows as "$1,234,568".
					DecimalFormat df = new DecimalFormat("$###,###");
					valorGrafico.setText(df.format(lineaGraficaDTO
							.getPrecioActual()));

					// Listener para seleccionar una grafica.
					final ToggleButton botonSelector = (ToggleButton) selectorGrafica
							.findViewById(R.id.id_btn_selector);
					// The toggle's view id becomes the line id, which is how the listener finds
					// its line.
					botonSelector.setId(lineaGraficaDTO.getId());
					// Set before the listener is attached, so neither this call nor the
					// saved-state call below triggers show or hide.
					botonSelector.setChecked(true);
					
					/*
					 * Revisa el mapa y se utilizan los valores guardados en el.
					 */
					
					final Boolean estado = estadoGraficas.get(lineaGraficaDTO.getId());
					if(estado != null)
						botonSelector.setChecked(estado);
						

					// If the chart refuses to show or hide the line, the button is set back. That
					// change calls this listener again with the opposite state, and the final
					// state is saved in estadoGraficas.
					botonSelector
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									int id = buttonView.getId();
									LineaGraficaDTO lineaSeleccionada = null;
									// If several lines share the id, the last one wins; the result
									// is null when no current line has this id.
									for (LineaGraficaDTO linea : lineasGrafica) {
										if (linea.getId() == id)
											lineaSeleccionada = linea;
									}
									if (isChecked) {
										if (lineaSeleccionada != null) {
											boolean seMostro = grafica
													.mostrarLinea(lineaSeleccionada);
											buttonView.setChecked(seMostro);
										}
									} else {
										if (lineaSeleccionada != null) {
											boolean seOculto = grafica
													.ocultarLinea(lineaSeleccionada);
											buttonView.setChecked(!seOculto);
										}
									}
									//Actualizar el mapa estadoGraficas
									estadoGraficas.put(id, buttonView.isChecked());
								}

							});

					// mostrar el color de la linea.
					switch (lineaGraficaDTO.getColorGrafica()) {
						// Only the first three colors set a background; any other keeps the
						// layout's default.
						case PRIMERA:
							botonSelector
									.setBackgroundResource(R.drawable.btn_selector1);
							break;
						case SEGUNDA:
							botonSelector
									.setBackgroundResource(R.drawable.btn_selector2);
							break;
						case TERCERA:
							botonSelector
									.setBackgroundResource(R.drawable.btn_selector3);
							break;
						default:
							break;
					}
				}

			}
			
			// Every line is drawn first and then the lines marked false are hidden, so hiding must
			// come after drawing.
			grafica.dibujarLineas(lineasGrafica, Grafica.TipoPeriodo.ANUAL);
			
			/*
			 * Una vez dibujadas, se ocultan en el Plot las lineas que estan
			 * desactivadas en estadoGraficas.
			 */
			for(LineaGraficaDTO linea: lineasGrafica)
			{
				// A line with no saved state stays shown.
				Boolean estado = estadoGraficas.get(linea.getId());
				if(estado != null)
					if(!estado)
						grafica.ocultarLinea(linea);
			}

			/*
			 * Si solamente hay una linea se muestra el precio del ultimo punto
			 * en la gráfica.
			 */

			if (lineasGrafica.size() == 1) {
				// The current-price marker is drawn only when there is exactly one line.
				LineaGraficaDTO lineaGraficaDTO = lineasGrafica.get(0);
				grafica.mostrarLineaPrecioActual(lineaGraficaDTO);
			}
		}
		
		}
		else {
			// No-data view for a result that produced no lines.
			textoPrecioActual.setVisibility(View.GONE);
			textoSinDatos.setVisibility(View.VISIBLE);
			textoSinDatos.setText(this.getString(R.string.no_hay_datos));
			mySimpleXYPlot.setVisibility(View.GONE);
			pesosKilo.setVisibility(View.GONE);
		}
	}

	@UiThread
	void showServerError() {
		// Runs on the UI thread because llamarServicio calls it from its background thread.
		AlertDialog dialog = new AlertDialog.Builder(this.getActivity())
				.setMessage(R.string.server_error_message)
				.setTitle(R.string.server_error_title)
				.setPositiveButton(R.string.ok, new DialogDismisser()).create();
		dialog.show();
	}

	@UiThread
	void showConnectionError() {
		// Same as the server-error dialog, with the connection-error texts.
		AlertDialog dialog = new AlertDialog.Builder(this.getActivity())
				.setMessage(R.string.conection_error_message)
				.setTitle(R.string.conection_error_title)
				.setPositiveButton(R.string.ok, new DialogDismisser()).create();
		dialog.show();
	}

}
