/*
 * Shows a yearly price chart for a saved favorite: either one product across selected markets or
 * one market across selected products. Once the views are bound, cargarDatosGrafica reads the
 * favorite from the intent and hides the chart. It then gives both REST clients the same timeouts
 * and auth interceptor, shows a progress dialog and starts llamarServicio in the background. The
 * response is passed to mostrarResultado on the UI thread, which builds the chart lines, labels
 * them from the favorite's selections, adds a toggle row per line and draws them. HTTP and
 * connection failures show alert dialogs instead, and the progress dialog is dismissed in a
 * finally block on both request paths.
 */
package co.gov.quaretor.sipsa.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.rest.RestService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

@EActivity(R.layout.activity_tab_anio)
public class AnioActivityTab extends Activity {
	/**
	 * Progress dialog shown in cargarDatosGrafica before the request starts and dismissed in the
	 * finally blocks of llamarServicio.
	 */
	@Bean
	ProgressDialogManager dialog;
	@ViewById(R.id.mySimpleXYPlot)
	XYPlot mySimpleXYPlot;
	@ViewById(R.id.pesos_kilo)
	TextView pesosKilo;
	@ViewById(R.id.textoPrecioActual)
	TextView textoPrecioActual;
	@ViewById(R.id.id_texto_sin_datos)
	TextView textoSinDatos; 
	@RestService
	PorMercadoCliente fuenteDatosMercado;
	@RestService
	PorProductoCliente fuenteDatosProducto;
	boolean checked=false;
	/**
	 * Set in cargarDatosGrafica before llamarServicio runs; read by the background request, by
	 * mostrarResultado and by its labeling loop.
	 */
	FavoritoGenericoDTO favoritoActual;
	Grafica grafica;
	/**
	 * Shared by mostrarResultado and the toggle listeners, which look lines up by id in this list
	 * after drawing.
	 */
	List<LineaGraficaDTO> lineasGrafica;

	// Crea el objeto Bundle y extrae los datos del intent
	@AfterViews
	void cargarDatosGrafica() {
		Intent myIntent = getIntent(); // gets the previously created intent
		// The favorite must arrive in the intent under the key favorito; both the request and the
		// result handling branch on its type.
		favoritoActual = myIntent.getExtras().getParcelable("favorito");
		// Both stay hidden until mostrarResultado decides whether there is data to chart.
		textoSinDatos.setVisibility(View.GONE);
		mySimpleXYPlot.setVisibility(View.GONE);
		lineasGrafica = new ArrayList<LineaGraficaDTO>();
		grafica = new Grafica();

		// The plot is set up before any data arrives, so dibujarLineas later works on an
		// initialized chart.
		grafica.initGrafica(mySimpleXYPlot, this);

		// One factory is shared by both clients, so market and product requests use the same
		// connect and read timeouts.
		HttpComponentsClientHttpRequestFactory fabrica = new HttpComponentsClientHttpRequestFactory();
		fabrica.setConnectTimeout(ConstantesServicios.CONNECT_TIMEOUT);
		fabrica.setReadTimeout(ConstantesServicios.READ_TIMEOUT);
		fuenteDatosMercado.getRestTemplate().setRequestFactory(fabrica);
		fuenteDatosProducto.getRestTemplate().setRequestFactory(fabrica);

		// The same single-interceptor list is installed on both clients, so every request from
		// this screen passes through AuthInterceptor.
		AuthInterceptor interceptor = AuthInterceptor.getInstance();
		List<ClientHttpRequestInterceptor> list = new ArrayList<ClientHttpRequestInterceptor>();
		list.add(interceptor);
		fuenteDatosMercado.getRestTemplate().setInterceptors(list);
		fuenteDatosProducto.getRestTemplate().setInterceptors(list);

		// The dialog is shown on the UI thread before the background call; llamarServicio
		// dismisses it whatever the outcome.
		dialog.show(); // Muestra y llama el servicio web
		llamarServicio();
	}

	@Background
	public void llamarServicio() {
		
		
		// Product favorite: one product id plus the ids of every selected market, each parsed from
		// its string form.
		if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.PRODUCTO) {
			PorProductoEntradaDTO entrada = new PorProductoEntradaDTO();
			
			List<Integer> ids = new ArrayList<>();
			
			for (MercadoDTO m : favoritoActual.getMercadosSeleccionados()) {
				int mercadoId = 0;
				try {
					mercadoId = Integer.parseInt(m.getId());
					Logger.getLogger("SIPSA").info("entrada: mercado.id: " + mercadoId);
				} catch(NumberFormatException nfe) {
					// todo: manejar exception
				} 
				ids.add(mercadoId);
			}
			
			entrada.setIdsMercados(ids);
			// Requests yearly data, matching the ANUAL period used to draw the lines.
			entrada.setIdTipoPeriodo(Grafica.TipoPeriodo.ANUAL.Value);

			int productoId = 0;
			try {
				productoId = Integer.parseInt(favoritoActual.getProductoPorBuscar().getId());
			} catch(NumberFormatException nfe) {
				// todo: manejar exception
			}
			entrada.setIdProducto(productoId);
			
			Logger.getLogger("SIPSA").info("entrada: producto.id: " + productoId);
			
			// 5xx and 4xx responses both show the server error; ResourceAccessException, raised
			// for I/O failures such as timeouts, shows the connection error.
			try {
				PorProductoDTO[] resultado = fuenteDatosProducto
						.preciosProductos(entrada);
				mostrarResultado(resultado);
			} catch (HttpServerErrorException sec) {
				sec.printStackTrace();
				showServerError();
			} catch (HttpClientErrorException ce) {
				ce.printStackTrace();
				showServerError();
			} catch (ResourceAccessException connectionError) {
				connectionError.printStackTrace();
				showConnectionError();
			} finally {
				dialog.dismiss();
			}
		} else if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.MERCADO) {
			PorMercadoEntradaDTO entrada = new PorMercadoEntradaDTO();
			
			List<Integer> ids = new ArrayList<>();
			
			for (ProductoDTO p : favoritoActual.getProductosSeleccionados()) {
				int productoId = 0;
				try {
					productoId = Integer.parseInt(p.getId());
					Logger.getLogger("SIPSA").info("entrada: producto.id: " + productoId);
				} catch(NumberFormatException nfe) {
					// todo: manejar exception
				} 
				ids.add(productoId);
			}
			
			entrada.setIdsProductos(ids);
			entrada.setIdTipoPeriodo(Grafica.TipoPeriodo.ANUAL.Value);

			int mercadoId = 0;
			try {
				mercadoId = Integer.parseInt(favoritoActual.getMercadoPorBuscar().getId());
			} catch(NumberFormatException nfe) {
				// todo: manejar exception
			}
			entrada.setIdMercado(mercadoId);

			try {
				PorMercadoDTO[] resultado = fuenteDatosMercado
						.preciosMercados(entrada);
				mostrarResultado(resultado);
			} catch (HttpServerErrorException sec) {
				sec.printStackTrace();
				showServerError();
			} catch (HttpClientErrorException ce) {
				ce.printStackTrace();
				showServerError();
			} catch (ResourceAccessException connectionError) {
				connectionError.printStackTrace();
				showConnectionError();
			} finally {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Accepts either response array through the common PuntoGenerico type and runs on the UI
	 * thread because it changes views.
	 */
	@UiThread
	void mostrarResultado(PuntoGenerico[] resultado) {
		lineasGrafica.clear();
		lineasGrafica.addAll(Grafica.obtenerLineas(resultado));

		// Counts the lines that have more than one point; for example, three lines with 5, 1 and 0
		// points give 3 - 2 = 1, so the chart is shown.
		if (lineasGrafica.size() != 0) {
			int puntosPorLineaValidos = lineasGrafica.size();
			for (LineaGraficaDTO linea : lineasGrafica) {
				if (linea.getPuntos().size() <= 1)
					puntosPorLineaValidos--;
			}
			// If no line can be drawn as a segment, the screen shows the no-data text instead of
			// the chart.
			if (puntosPorLineaValidos <= 0) {
				textoPrecioActual.setVisibility(View.GONE);
				textoSinDatos.setVisibility(View.VISIBLE);
				textoSinDatos.setText(getString(R.string.no_hay_datos));
				mySimpleXYPlot.setVisibility(View.GONE);
				pesosKilo.setVisibility(View.GONE);
			} else {
				textoPrecioActual.setVisibility(View.VISIBLE);
				textoSinDatos.setVisibility(View.GONE);
				pesosKilo.setVisibility(View.VISIBLE);
				mySimpleXYPlot.setVisibility(View.VISIBLE);
				// Each line gets its label from the selected market or product whose string id
				// equals the line's numeric id; for example, line id 12 matches id "12".
				for (LineaGraficaDTO linea : lineasGrafica) {
					if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.PRODUCTO) {
						Logger.getLogger("SIPSA").info("Anio - linea.id: " + linea.getId());
						for (MercadoDTO m : favoritoActual.getMercadosSeleccionados()) {
							if (m.getId().equals(String.valueOf(linea.getId()))) {
								linea.setLabel(m.getLabel());
							}
						}
					} else if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.MERCADO) {
						for (ProductoDTO p : favoritoActual.getProductosSeleccionados()) {
							if (p.getId().equals(String.valueOf(linea.getId()))) {
								linea.setLabel(p.getLabel());
							}
						}
					}
				}
				// Inflates one selector row per line into id_tab_anual_layout; inflate uses
				// attachToRoot false, so the row is added explicitly with addView.
				for (int i = 0; i < lineasGrafica.size(); i++) {
					LineaGraficaDTO lineaGraficaDTO = lineasGrafica.get(i);

					LayoutInflater layoutInflater = getLayoutInflater();
					LinearLayout mainLayout = (LinearLayout) findViewById(R.id.id_tab_anual_layout);
					View grafico = layoutInflater.inflate(
							R.layout.selector_grafica, mainLayout, false);
					mainLayout.addView(grafico);

					TextView tituloGrafico = (TextView) grafico
							.findViewById(R.id.id_textoTituloGrafico);
					tituloGrafico.setText(lineaGraficaDTO.getLabel());

					TextView valorGrafico = (TextView) grafico
							.findViewById(R.id.id_textoValorGrafico);
					// Formats the current price with grouping, for example 2500 becomes "$2,500"
					// with a comma-separator locale.
					DecimalFormat df = new DecimalFormat("$###,###");
					valorGrafico.setText(df.format(lineaGraficaDTO
							.getPrecioActual()));

					ToggleButton botonSelector = (ToggleButton) grafico
							.findViewById(R.id.id_btn_selector);
					// The button's view id is replaced with the line id so the listener can find
					// its line again from buttonView.
					botonSelector.setId(lineaGraficaDTO.getId());
					// Starts checked because dibujarLineas below draws every line.
					botonSelector.setChecked(true);

					botonSelector
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {

									// Finds the line for this button by id; if several lines share
									// an id, the last one in the list is used.
									int id = buttonView.getId();
									LineaGraficaDTO lineaAVerificar = null;
									for (LineaGraficaDTO linea : lineasGrafica) {
										if (linea.getId() == id) {
											lineaAVerificar = linea;
										}
									}
									// The button's final state comes from the boolean returned by
									// Grafica when it shows or hides the line.
									if (isChecked) {
										if (lineaAVerificar != null) {
											boolean toggleEstadoBoton = grafica
													.mostrarLinea(lineaAVerificar);
											buttonView
													.setChecked(toggleEstadoBoton);
										}
									} else {
										if (lineaAVerificar != null) {
											boolean toggleEstadoBoton = grafica
													.ocultarLinea(lineaAVerificar);
											buttonView
													.setChecked(!toggleEstadoBoton);
										}
									}
								}
							});

					// The button background matches the line's color slot; any other slot keeps
					// the layout's default background.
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
				// Draws all lines once every row has been added.
				grafica.dibujarLineas(lineasGrafica, Grafica.TipoPeriodo.ANUAL);
				// With exactly one line, the current-price marker is drawn as well.
				if (lineasGrafica.size() == 1) {
					LineaGraficaDTO lineaGraficaDTO = lineasGrafica.get(0);
					grafica.mostrarLineaPrecioActual(lineaGraficaDTO);
				}
			}
		} else {
			textoPrecioActual.setVisibility(View.GONE);
			textoSinDatos.setVisibility(View.VISIBLE);
			textoSinDatos.setText(getString(R.string.no_hay_datos));
			mySimpleXYPlot.setVisibility(View.GONE);
			pesosKilo.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the UI thread so the background request can call it to show an alert.
	 */
	@UiThread
	void showServerError() {
		new AlertDialog.Builder(this).setMessage(R.string.server_error_message)
				.setTitle(R.string.server_error_title)
				.setPositiveButton(R.string.ok, new DialogDismisser()).create()
				.show();
	}

	/**
	 * Shown for ResourceAccessException, separately from the server-error dialog used for HTTP
	 * status errors.
	 */
	@UiThread
	void showConnectionError() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.conection_error_message)
				.setTitle(R.string.conection_error_title)
				.setPositiveButton(R.string.ok, new DialogDismisser()).create()
				.show();
	}
}
