/*
 * Shows monthly price lines for the favorite passed in the hosting activity's intent, asking one
 * of two REST clients depending on whether the favorite is by product or by market.
 * cargarDatosGrafica prepares the plot, gives both clients one request factory and the auth
 * interceptor, opens a progress dialog and starts llamarServicio in the background. llamarServicio
 * builds the request, calls the service and passes the points to mostrarResultado on the UI
 * thread, or shows an error dialog, and then dismisses the progress dialog. mostrarResultado turns
 * points into lines, adds a toggle row per new line, draws the lines and hides those switched off.
 * On/off choices live in the static estadoGraficas map, shared by every instance, so they outlast
 * the fragment while the set of line ids stays the same.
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
 * Muestra las graficas Mensuales
 * 
 */

@EFragment(R.layout.fragment_mes)
public class MesFragment extends Fragment {

	/**
	 * Favorite read from the intent under "favorito"; its type picks the request in
	 * llamarServicio, and its selected markets or products give the lines their labels.
	 */
	FavoritoGenericoDTO favoritoActual;
	@ViewById(R.id.textoPrecioActual)
	TextView textoPrecioActual;
	/**
	 * Lines of the current result, cleared and refilled by each mostrarResultado call and searched
	 * by the toggle listeners to find the line behind a button id.
	 */
	List<LineaGraficaDTO> lineasGrafica;
	@ViewById(R.id.pesos_kilo)
	TextView pesosKilo;
	@Bean
	ProgressDialogManager dialog;
	@RestService
	PorMercadoCliente fuenteDatosMercado;
	@ViewById(R.id.id_texto_sin_datos)
	TextView textoSinDatos;
	@ViewById(R.id.mySimpleXYPlot)
	XYPlot mySimpleXYPlot;
	@ViewById(R.id.id_tab_mensual_layout)
	LinearLayout mainLayout;
	/**
	 * Wraps mySimpleXYPlot; it is created in cargarDatosGrafica, so that method must run before
	 * any result is drawn or toggled.
	 */
	Grafica grafica;

	@RestService
	PorProductoCliente fuenteDatosProducto;
	
	/**
	 * Line id to visibility, static so it is shared by all instances of this fragment; it is
	 * rebuilt with every id set to true whenever a result holds an id it lacks.
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, Boolean> estadoGraficas = new HashMap<Integer, Boolean>();
	
	boolean checked = false;
	
	@AfterViews
	void cargarDatosGrafica() {
		Intent intent_me = getActivity().getIntent();
		// The activity must be started with extras holding a parcelable under "favorito"; without
		// extras this call fails on null.
		favoritoActual = intent_me.getExtras().getParcelable(
				"favorito");

		// Both the "no data" text and the plot stay hidden until mostrarResultado decides which
		// one to show.
		textoSinDatos.setVisibility(View.GONE);
		mySimpleXYPlot.setVisibility(View.GONE);

		lineasGrafica = new ArrayList<LineaGraficaDTO>();
		grafica = new Grafica();
		grafica.initGrafica(mySimpleXYPlot, getActivity());

		// Both clients share this factory, set before the request. Timeouts are in milliseconds:
		// 3 s to connect and 6 s to read.
		HttpComponentsClientHttpRequestFactory fabrica = new HttpComponentsClientHttpRequestFactory();
		fuenteDatosMercado.getRestTemplate().setRequestFactory(fabrica);
		fuenteDatosProducto.getRestTemplate().setRequestFactory(fabrica);
		
		// The factory is the same object already given to both templates, so these timeouts apply
		// to both; any exception while setting them is swallowed and the defaults remain.
		try{
			fabrica.setConnectTimeout(ConstantesServicios.CONNECT_TIMEOUT);
			fabrica.setReadTimeout(ConstantesServicios.READ_TIMEOUT);
		}catch(Exception e){}
		
		AuthInterceptor interceptor = AuthInterceptor.getInstance();
		List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
		interceptors.add(interceptor);
		// Both templates get the same list instance, holding only the singleton AuthInterceptor.
		fuenteDatosMercado.getRestTemplate().setInterceptors(interceptors);
		fuenteDatosProducto.getRestTemplate().setInterceptors(interceptors);
		

		// The dialog opened here is dismissed in the finally blocks of llamarServicio.
		dialog.show();
		llamarServicio();

	}

	@Background
	public void llamarServicio() {

		if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.PRODUCTO) {

			PorProductoEntradaDTO entrada = new PorProductoEntradaDTO();
			List<Integer> mercadosIds = new ArrayList<Integer>();

			for (MercadoDTO mercadoDTO : favoritoActual.getMercadosSeleccionados()) {

				// An id that is not a number is sent as 0 rather than dropped, so the list keeps
				// one entry per selected market; "12" and "x" give [12, 0].
				int id = 0;
				try {
					id = Integer.parseInt(mercadoDTO.getId());
				} catch (NumberFormatException e) {
				}
				mercadosIds.add(id);
			}
			entrada.setIdsMercados(mercadosIds);
			entrada.setIdTipoPeriodo(Grafica.TipoPeriodo.MENSUAL.Value);

			int productoId = 0;
			try {
				productoId = Integer.parseInt(favoritoActual.getProductoPorBuscar().getId());
			} catch (NumberFormatException e) {
			}

			entrada.setIdProducto(productoId);
			PorProductoDTO[] resultado = null;

			try {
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
				// Runs on success and on each caught or uncaught failure, so the progress dialog
				// does not stay open.
				dialog.dismiss();
			}
		} else if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.MERCADO) {
			PorMercadoEntradaDTO entrada = new PorMercadoEntradaDTO();
			List<Integer> productosIds = new ArrayList<Integer>();
			for (ProductoDTO productoDTO : favoritoActual
					.getProductosSeleccionados()) {
				// Same rule as for markets: a non-numeric product id is sent as 0.
				int id = 0;
				try {
					id = Integer.parseInt(productoDTO.getId());
					Logger.getLogger("SIPSA").info("entrada: producto.id: " + id);
				} catch (NumberFormatException e) {
				}
				productosIds.add(id);
				
			}
			entrada.setIdsProductos(productosIds);
			entrada.setIdTipoPeriodo(Grafica.TipoPeriodo.MENSUAL.Value);

			int mercadoId = 0;
			try {
				mercadoId = Integer.parseInt(favoritoActual.getMercadoPorBuscar()
						.getId());
			} catch (NumberFormatException e) {
			}

			entrada.setIdMercado(mercadoId);
			PorMercadoDTO[] resultado = null;
			try {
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

	/**
	 * Takes the PuntoGenerico supertype so the same code draws both product and market results.
	 */
	@UiThread
	void mostrarResultado(PuntoGenerico[] resultado) {

		lineasGrafica.clear();
		lineasGrafica.addAll(Grafica.obtenerLineas(resultado));
		
		if (lineasGrafica.size() != 0) {
			
			// Counts lines that have at least two points; with lines of 5, 1 and 0 points this
			// ends at 1, so the plot is shown, while all lines with one point or none give the "no
			// data" view.
			int puntosPorLinea = lineasGrafica.size();
			
			for (LineaGraficaDTO linea : lineasGrafica) {
				if (linea.getPuntos().size() <= 1)
					puntosPorLinea--;
			}
			
			if (puntosPorLinea <= 0) {
				textoPrecioActual.setVisibility(View.GONE);
				textoSinDatos.setVisibility(View.VISIBLE);
				textoSinDatos.setText(getString(R.string.no_hay_datos));
				mySimpleXYPlot.setVisibility(View.GONE);
				pesosKilo.setVisibility(View.GONE);

				return;
			}

			if (textoPrecioActual != null) {
				textoPrecioActual.setVisibility(View.VISIBLE);
			}
			textoSinDatos.setVisibility(View.GONE);
			pesosKilo.setVisibility(View.VISIBLE);
			mySimpleXYPlot.setVisibility(View.VISIBLE);
			
			//check if the ids of 'estadoGraficas' matches the ids in the new list
			
			int numeroDeLineasCorrectas = 0;
			
			// Counts line ids already in estadoGraficas; the first missing id resets the count to
			// 0 and stops, so the count equals the list size only when every id is known.
			for (LineaGraficaDTO linea : lineasGrafica) {
				if (! estadoGraficas.containsKey(linea.getId())) {
					numeroDeLineasCorrectas = 0;
					break;
				} else {
					numeroDeLineasCorrectas++;
				}			
			}
			
			// With stored ids {5, 7, 9} and lines {5, 7} the count is 2, so the saved states are
			// kept, extra id 9 included; a new id 8 would reset all to true.
			if(numeroDeLineasCorrectas != lineasGrafica.size()){
				estadoGraficas.clear();
				for (LineaGraficaDTO linea : lineasGrafica) {
					estadoGraficas.put(linea.getId(), true);
				}
				
			}
			
			
			for (LineaGraficaDTO linea : lineasGrafica) {
				Logger.getLogger("SIPSA").info("Mes - linea.id: " + linea.getId());
				// Labels are matched by comparing the selection's string id with the line's id as
				// text; a line with no matching selection keeps the label it already had.
				if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.PRODUCTO) {
					for (MercadoDTO mercado : favoritoActual
							.getMercadosSeleccionados()) {
						if (mercado.getId().equals(String.valueOf(linea.getId()))) {
							linea.setLabel(mercado.getLabel());
						}
					}
				} else if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.MERCADO) {
					for (ProductoDTO producto : favoritoActual
							.getProductosSeleccionados()) {
						if (producto.getId().equals(String.valueOf(linea.getId()))) {
							linea.setLabel(producto.getLabel());
						}
					}
				}
			}

			// Each row is tagged with its line id; a line that already has a row is skipped, so
			// repeated results reuse existing rows and their toggles instead of adding duplicates.
			for (int i = 0; i < lineasGrafica.size(); i++) {
				LineaGraficaDTO lineaGraficaDTO = lineasGrafica.get(i);

				int index = -1;
				for (int j = 0; j < mainLayout.getChildCount(); j++) {
					if (mainLayout.getChildAt(j).getTag() != null){
						if ((Integer) mainLayout.getChildAt(j).getTag() == lineaGraficaDTO.getId()) {
							index = j;
							break;
						}
					}
				}

				if (index < 0) {
					LayoutInflater layoutInflater = getActivity()
							.getLayoutInflater();
					
					final View selectorGrafica = layoutInflater.inflate(
							R.layout.selector_grafica, mainLayout, false);
					// This tag is what the search loop above compares against the line id.
					selectorGrafica.setTag(lineaGraficaDTO.getId());

					mainLayout.addView(selectorGrafica);
					TextView tituloGrafico = (TextView) selectorGrafica
							.findViewById(R.id.id_textoTituloGrafico);
					tituloGrafico.setText(lineaGraficaDTO.getLabel());

					TextView valorGrafico = (TextView) selectorGrafica
							.findViewById(R.id.id_textoValorGrafico);
					// Whole pesos grouped by thousands, no decimals, with the default locale's
					// symbols; 1234567 prints as $1,234,567 in an English locale.
					DecimalFormat df = new DecimalFormat("$###,###");
					valorGrafico.setText(df.format(lineaGraficaDTO
							.getPrecioActual()));

					final ToggleButton botonSelector = (ToggleButton) selectorGrafica
							.findViewById(R.id.id_btn_selector);

					// The button's view id becomes the line id so the listener can find its line
					// through buttonView.getId().
					botonSelector.setId(lineaGraficaDTO.getId());
					// Default on, replaced by a stored state if one exists; both calls happen
					// before the listener is attached, so they do not trigger it.
					botonSelector.setChecked(true);
					
					Boolean estado = estadoGraficas.get(lineaGraficaDTO
							.getId());
					
					if(estado != null){
						botonSelector.setChecked(estado);
					}

					// The toggle ends in the state grafica reports, so a line that cannot be shown
					// turns its button back off, and that final state is what gets saved in
					// estadoGraficas.
					botonSelector
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									
									int id = buttonView.getId();

									LineaGraficaDTO lineaSeleccionada = null;
								

									for (LineaGraficaDTO linea : lineasGrafica) {
										if (linea.getId() == id){
											lineaSeleccionada = linea;
										}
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
									
									estadoGraficas.put(id, buttonView.isChecked());
									

								}

							});

					// Background colour follows the line's colour slot; any other value keeps the
					// layout's default background.
					switch (lineaGraficaDTO.getColorGrafica()) {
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

			// All lines are drawn first, then those whose saved state is false are hidden so the
			// plot matches the toggles.
			grafica.dibujarLineas(lineasGrafica, Grafica.TipoPeriodo.MENSUAL);
			
			for (LineaGraficaDTO linea : lineasGrafica) {
				
				Boolean estado = estadoGraficas.get(linea.getId());
				
				if(estado != null){
					if(!estado){						
						grafica.ocultarLinea(linea);
					}
				}
				
			}

			// The current-price marker is drawn only when exactly one line is shown.
			if(lineasGrafica.size() == 1) {
				LineaGraficaDTO lineaGraficaDTO = lineasGrafica.get(0);
				grafica.mostrarLineaPrecioActual(lineaGraficaDTO);
			}
			
			
		} else {
			
			// Empty result: same view state as when no line has two or more points.
			textoPrecioActual.setVisibility(View.GONE);
			textoSinDatos.setVisibility(View.VISIBLE);
			textoSinDatos.setText(getString(R.string.no_hay_datos));
			mySimpleXYPlot.setVisibility(View.GONE);

			pesosKilo.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Runs on the UI thread because it is called from the background request.
	 */
	@UiThread
	void showServerError() {
		// Get the Dialog Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Add the buttons
		builder.setMessage(R.string.server_error_message)
				.setTitle(R.string.server_error_title)
				.setPositiveButton(R.string.ok, new DialogDismisser());
		// Get the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@UiThread
	void showConnectionError() {
		// Get the Dialog Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Add the buttons
		builder.setMessage(R.string.conection_error_message)
				.setTitle(R.string.conection_error_title)
				.setPositiveButton(R.string.ok, new DialogDismisser());
		// Get the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
