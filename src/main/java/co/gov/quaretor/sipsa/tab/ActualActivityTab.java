/*
 * Fetches weekly prices for the favorite passed in the launching intent and draws one horizontal
 * bar per returned line. Setup after view injection gives both REST clients a shared request
 * factory and auth interceptor, shows the progress dialog and starts the request on a background
 * thread. A product favorite queries one product across the selected markets, and a market
 * favorite queries the selected products in one market. Results return to the UI thread, where
 * lines are labeled from the favorite's selections, sorted and inflated as bars scaled against the
 * top price plus a margin. HTTP and connection failures show alert dialogs instead.
 */
package co.gov.quaretor.sipsa.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO.TipoFavorito;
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
import co.gov.mellero.util.Grafica.TipoPeriodo;
import co.gov.mellero.util.ProgressDialogManager;
import co.gov.mellero.util.dto.LineaGraficaDTO;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.rest.RestService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

/**
 * Muestra el resultado del último lapso del período seleccionado en forma de barras.
 * 
 */
@EActivity(R.layout.activity_tab_actual)
public class ActualActivityTab extends Activity {

	@ViewById(R.id.id_btn_favorito)
	ImageButton botonFavorito;
	@ViewById(R.id.id_textoTituloActual)
	TextView tituloTab;
	@ViewById(R.id.id_texto_sin_datos)
	TextView textoSinDatos;

	@Bean
	ProgressDialogManager dialog;
	/**
	 * REST clients injected by AndroidAnnotations; their templates are reconfigured in
	 * cargarDatosGrafica before any request is sent.
	 */
	@RestService
	PorMercadoCliente fuenteDatosMercado;
	@RestService
	PorProductoCliente fuenteDatosProducto;

	/**
	 * Set from the intent before the background call starts, then read on the UI thread to label
	 * bars.
	 */
	FavoritoGenericoDTO favoritoActual;
	/**
	 * Holds the lines currently drawn; cleared and refilled on each result.
	 */
	List<LineaGraficaDTO> lineasGrafica;

	@AfterViews
	void cargarDatosGrafica() {
		Intent intent_me = getIntent();
		// Requires the launching intent to carry extras with a Parcelable under "favorito";
		// without extras getExtras() returns null and this line throws.
		favoritoActual = intent_me.getExtras().getParcelable("favorito");
		textoSinDatos.setVisibility(View.GONE);
		lineasGrafica = new ArrayList<LineaGraficaDTO>();
		
		HttpComponentsClientHttpRequestFactory fabrica = new HttpComponentsClientHttpRequestFactory();
		fabrica.setConnectTimeout(ConstantesServicios.CONNECT_TIMEOUT);
		fabrica.setReadTimeout(ConstantesServicios.READ_TIMEOUT);
		// From here on, both clients send through this HttpComponentsClientHttpRequestFactory and
		// its timeouts.
		fuenteDatosMercado.getRestTemplate().setRequestFactory(fabrica);
		fuenteDatosProducto.getRestTemplate().setRequestFactory(fabrica);
		
		// The same interceptor list instance goes to both templates, so every request from either
		// client passes through the shared AuthInterceptor.
		AuthInterceptor interceptor = AuthInterceptor.getInstance();
		List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
		interceptors.add(interceptor);
		fuenteDatosMercado.getRestTemplate().setInterceptors(interceptors);
		fuenteDatosProducto.getRestTemplate().setInterceptors(interceptors);
		
		// The dialog is shown here on the UI thread and dismissed in the finally blocks of
		// llamarServicio, which runs on a background thread.
		dialog.show();
		llamarServicio();
	}

	@Background
	public void llamarServicio() {

		if (favoritoActual.getTipoFavorito() == TipoFavorito.PRODUCTO) {

			PorProductoEntradaDTO entrada = new PorProductoEntradaDTO();
			List<Integer> mercadosIds = new ArrayList<Integer>();

			for (MercadoDTO mercadoDTO : favoritoActual
					.getMercadosSeleccionados()) {

				// An id that does not parse, such as "abc", is sent as 0 rather than skipped, so
				// the list keeps one entry per selected market; "12" is sent as 12.
				int id = 0;
				try {
					id = Integer.parseInt(mercadoDTO
							.getId());
					Logger.getLogger("SIPSA").info("entrada: mercado.id: " + id);
				} catch (NumberFormatException nfe) {
					// Se usará el 0 por defecto.
				}

				mercadosIds.add(id);
			}

			entrada.setIdsMercados(mercadosIds);
			entrada.setIdTipoPeriodo(TipoPeriodo.SEMANAL.Value);

			int productoId = 0;
			try {
				productoId = Integer.parseInt(favoritoActual
						.getProductoPorBuscar().getId());
			} catch (NumberFormatException nfe) {
				// Se usará el 0 por defecto.
			}
			
			entrada.setIdProducto(productoId);
			Logger.getLogger("SIPSA").info("entrada: producto.id: " + productoId);			

			// Only server, client and connection failures are caught, but the finally block
			// dismisses the dialog whatever the outcome, uncaught exceptions included.
			try {
				PorProductoDTO[] resultado = fuenteDatosProducto
						.preciosProductos(entrada);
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

		} else if (favoritoActual.getTipoFavorito() == TipoFavorito.MERCADO) {

			PorMercadoEntradaDTO entrada = new PorMercadoEntradaDTO();
			List<Integer> productosIds = new ArrayList<Integer>();

			// Same parsing rule as the product branch: each selected product adds one id, with 0
			// for ids that do not parse.
			for (ProductoDTO productoDTO : favoritoActual
					.getProductosSeleccionados()) {
				
				int id = 0;
				try {
					id = Integer.parseInt(productoDTO.getId());
					Logger.getLogger("SIPSA").info("entrada: producto.id: " + id);					
				} catch (NumberFormatException nfe) {
					// Se usará el 0 por defecto.
				}

				productosIds.add(id);
			}

			entrada.setIdsProductos(productosIds);
			entrada.setIdTipoPeriodo(TipoPeriodo.SEMANAL.Value);
			
			int mercadoId = 0;
			try {
				mercadoId = Integer.parseInt(favoritoActual.getMercadoPorBuscar().getId());				
			} catch (NumberFormatException nfe) {
				// Se usará el 0 por defecto.
			}
			
			entrada.setIdMercado(mercadoId);

			try {
				PorMercadoDTO[] resultado = fuenteDatosMercado
						.preciosMercados(entrada);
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
	 * Dibuja las barras con el resultado
	 * 
	 * @param resultado
	 */
	@UiThread
	void mostrarResultado(PuntoGenerico[] resultado) {
		Logger.getLogger("SIPSA").info("mostrarResultado actual" + resultado.length);
		this.lineasGrafica.clear();
		// Both result arrays arrive typed as PuntoGenerico, so a single drawing path serves market
		// and product results.
		this.lineasGrafica.addAll(Grafica.obtenerLineas(resultado));
		
		if (this.lineasGrafica.size() != 0) {
			textoSinDatos.setVisibility(View.GONE);
			
			for (LineaGraficaDTO linea : this.lineasGrafica) {
				Logger.getLogger("SIPSA").info("linea.id: " + linea.getId());				
				//Por ahora estamos obteniendo el label del favorito
				if(favoritoActual.getTipoFavorito() == TipoFavorito.PRODUCTO){
					//TODO Refactor quitaria el ciclo y usaria un map<string, string> 
					for (MercadoDTO mercado : favoritoActual.getMercadosSeleccionados()) {
						// Matching compares the selection's string id with the line id printed as
						// a string, so a selection id "07" does not match line id 7 and that line
						// keeps its existing label.
						if(mercado.getId().equals(String.valueOf(linea.getId()))){
							linea.setLabel(mercado.getLabel());
						}
					}
				}else if(favoritoActual.getTipoFavorito() == TipoFavorito.MERCADO){
					//TODO Refactor quitaria el ciclo y usaria un map<string, string> 
					for (ProductoDTO producto : favoritoActual.getProductosSeleccionados()) {
						if(producto.getId().equals(String.valueOf(linea.getId()))){
							linea.setLabel(producto.getLabel());
						}
					}
				}
			}

			Collections.sort(lineasGrafica);
			
			// The margin lifts the bar maximum above the top price so the longest bar is not full;
			// a top price of 1500 gives a maximum of 1700 and that bar fills 1500/1700.
			int margen = 200;
			int precioMaximo = 0;
			int precioMinimo = 0;			

			// precios máximos y mínimos
			if (lineasGrafica.size() > 0) {
				// After sorting, the first line's price is taken as the top of the scale and the
				// last line's as the bottom.
				precioMaximo = (int) lineasGrafica.get(0).getPrecioActual();
				precioMinimo = (int) lineasGrafica.get(lineasGrafica.size() - 1).getPrecioActual();
			}
			
			// Determinar el precio máximo.
			precioMaximo = precioMaximo + margen;
			Logger.getLogger("SIPSA").info("precioMaximo: " + precioMaximo);
			
			for (int i = 0; i < lineasGrafica.size(); i++) {
				LineaGraficaDTO lineaGraficaDTO = lineasGrafica.get(i);
				
				LayoutInflater layoutInflater = getLayoutInflater();
				// Each bar view is inflated without attaching and then added explicitly, so bars
				// stack in the layout in sorted order.
				LinearLayout mainLayout = (LinearLayout) findViewById(R.id.id_tab_actual_layout);
				View grafico = layoutInflater.inflate(R.layout.grafica_actual, mainLayout, false);
				mainLayout.addView(grafico);
				
				TextView tituloGrafico = (TextView) grafico.findViewById(R.id.id_textoTituloGrafico);
				tituloGrafico.setText(lineaGraficaDTO.getLabel());
				
				TextView valorGrafico = (TextView) grafico.findViewById(R.id.id_textoValorGrafico);
				// The pattern rounds to whole units and groups digits with the default locale's
				// separator; 1234567.8 becomes $1,234,568 in an English locale.
				DecimalFormat df = new DecimalFormat("$###,###");
				valorGrafico.setText(df.format(lineaGraficaDTO.getPrecioActual()));
				
				ProgressBar barraGrafico = (ProgressBar) grafico.findViewById(R.id.id_barraProgreso);
				// The cast truncates, so a price of 1499.9 sets progress 1499 while the label
				// shows $1,500.
				int precioActual = (int) lineaGraficaDTO.getPrecioActual();
				Resources res = getResources();
				// The current drawable's bounds are saved before replacement and reapplied
				// afterwards so the new color drawable fills the same area.
				Rect bounds = barraGrafico.getProgressDrawable().getBounds();
				
				// Color values outside these three cases keep the drawable from the inflated
				// layout.
				switch(lineaGraficaDTO.getColorGrafica()){
				case PRIMERA: 
					barraGrafico.setProgressDrawable(res.getDrawable(R.drawable.color_progressbar_1));
					break;
				case SEGUNDA:
					barraGrafico.setProgressDrawable(res.getDrawable(R.drawable.color_progressbar_2));
					break;
				case TERCERA: 
					barraGrafico.setProgressDrawable(res.getDrawable(R.drawable.color_progressbar_3));
					break;
				}
				
				barraGrafico.getProgressDrawable().setBounds(bounds);
				barraGrafico.setMax(precioMaximo);
				barraGrafico.setProgress(precioActual);
				
			}
			
		} else {
			// An empty line list shows the no-data message instead of bars.
			textoSinDatos.setVisibility(View.VISIBLE);
			textoSinDatos.setText(getString(R.string.no_hay_datos));
		}
	}	

	/**
	 * Muestra un mensaje de error en los servicios.
	 */
	@UiThread
	void showServerError() {

		// Shown for both HTTP 5xx and 4xx responses; the OK button is handled by a
		// DialogDismisser.
		new AlertDialog.Builder(this)
				.setMessage(R.string.server_error_message)
				.setTitle(R.string.server_error_title)
				.setPositiveButton(R.string.ok, new DialogDismisser()).create()
				.show();
	}

	/**
	 * Muestra un mensaje de error de conexión al servidor.
	 */
	@UiThread
	void showConnectionError() {

		// Shown on ResourceAccessException, which Spring raises for I/O failures such as hitting
		// the connect or read timeouts set in cargarDatosGrafica.
		new AlertDialog.Builder(this)
				.setMessage(R.string.conection_error_message)
				.setTitle(R.string.conection_error_title)
				.setPositiveButton(R.string.ok, new DialogDismisser()).create()
				.show();

	}
}
