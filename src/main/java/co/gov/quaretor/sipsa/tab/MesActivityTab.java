/*
 * Shows a monthly price chart for a saved favourite: either one product across several markets, or
 * one market across several products. Once the views are bound, it reads the favourite from the
 * intent and gives both REST clients timeouts and an auth interceptor. It then shows a progress
 * dialog and starts the background request. The background method builds the request for the
 * favourite's type, calls the matching client, and passes the points to the UI thread or shows an
 * error dialog. The UI-thread method turns the points into lines, chooses between a no-data
 * message and the chart, labels each line from the favourite's selections, and adds a toggle per
 * line to show or hide it.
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

/**
 * AndroidAnnotations generates a subclass of this activity that injects the annotated fields and
 * views, then calls cargarDatosGrafica after the layout is inflated.
 */
@EActivity(R.layout.activity_tab_mes)
public class MesActivityTab extends Activity {
    /**
     * Shown before the request starts and dismissed in the finally blocks of llamarServicio, so it
     * closes on success and on failure.
     */
    @Bean
    ProgressDialogManager dialog;
    /**
     * The request factory and interceptors of both clients are replaced in cargarDatosGrafica
     * before any call is made.
     */
    @RestService
    PorProductoCliente fuenteDatosProducto;
    @RestService
    PorMercadoCliente fuenteDatosMercado;
    @ViewById(R.id.mySimpleXYPlot)
    XYPlot mySimpleXYPlot;
    /**
     * Holds the lines from the latest response. The toggle listeners look lines up here by id, so
     * it must stay the same list instance.
     */
    List<LineaGraficaDTO> lineasGrafica;
    /**
     * Tied to mySimpleXYPlot in cargarDatosGrafica; later calls to show, hide or draw lines go
     * through it.
     */
    Grafica grafica;
    @ViewById(R.id.id_texto_sin_datos)
    TextView textoSinDatos;
    @ViewById(R.id.textoPrecioActual)
    TextView textoPrecioActual;
    @ViewById(R.id.pesos_kilo)
    TextView pesosKilo;
    boolean checked = false;
    /**
     * Set from the intent extra. Its type picks both the request that is sent and the selection
     * list used to label lines.
     */
    FavoritoGenericoDTO favoritoActual;

    @AfterViews
    void cargarDatosGrafica() {

        Intent intent_me = getIntent();
        // The launching intent must carry a parcelable under "favorito". getExtras returns null
        // for an intent with no extras.
        favoritoActual = intent_me.getExtras().getParcelable("favorito");
        // Both views stay hidden until mostrarResultado decides which one to show.
        textoSinDatos.setVisibility(View.GONE);
        mySimpleXYPlot.setVisibility(View.GONE);
        lineasGrafica = new ArrayList<LineaGraficaDTO>();
        grafica = new Grafica();
        grafica.initGrafica(mySimpleXYPlot, this);
        // Fija los timeouts
        HttpComponentsClientHttpRequestFactory fabrica = new HttpComponentsClientHttpRequestFactory();
        // A single factory is shared by both clients, so both get the same connect and read
        // timeouts.
        fabrica.setConnectTimeout(ConstantesServicios.CONNECT_TIMEOUT);
        fabrica.setReadTimeout(ConstantesServicios.READ_TIMEOUT);
        // ...cambia el soporte que gestiona las peticiones ReST que pasa de SimpleClientHttpRequestFactory a HttpComponentsClientRequestFactory
        fuenteDatosMercado.getRestTemplate().setRequestFactory(fabrica);
        fuenteDatosProducto.getRestTemplate().setRequestFactory(fabrica);
        // Interceptor de autenticación para ambos clientes
        AuthInterceptor interceptor = AuthInterceptor.getInstance();
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
        interceptors.add(interceptor);
        fuenteDatosMercado.getRestTemplate().setInterceptors(interceptors);
        fuenteDatosProducto.getRestTemplate().setInterceptors(interceptors);
        // Muestra el diálogo de progreso
        dialog.show();
        // Llama el servicio
        llamarServicio();
    }

    @Background
    public void llamarServicio() {
        // Product favourite: one product priced in each selected market.
        if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.PRODUCTO) {
            PorProductoEntradaDTO entrada = new PorProductoEntradaDTO();
            List<Integer> mercadosIds = new ArrayList<Integer>();
            for (MercadoDTO mercadoDTO : favoritoActual.getMercadosSeleccionados()) {
                // The id stays 0 when the string is not an integer, and that 0 is still added. For
                // example, ids "12" and "x" give [12, 0], so the list always has one entry per
                // selected market.
                int id=0;
                try { id = Integer.parseInt(mercadoDTO.getId()); Logger.getLogger("SIPSA").info("entrada: mercado.id: "+id); }
                catch (NumberFormatException nfe) {};
                mercadosIds.add(id);
            }
            entrada.setIdsMercados(mercadosIds);
            entrada.setIdTipoPeriodo(Grafica.TipoPeriodo.MENSUAL.Value);
            int productoId = 0;
            // As with the market ids, a product id that cannot be parsed is sent and logged as 0.
            try { productoId = Integer.parseInt(favoritoActual.getProductoPorBuscar().getId()); }
            catch (NumberFormatException nfe) {};
            entrada.setIdProducto(productoId);
            Logger.getLogger("SIPSA").info("entrada: producto.id: "+productoId);

            // 4xx and 5xx responses both show the server dialog. ResourceAccessException, raised
            // for I/O failures such as timeouts, shows the connection dialog. Other exceptions are
            // not caught here, but the finally block still runs.
            try {
                // Llama al servicio y graba la respuesta en un dto
                PorProductoDTO[] resultado = fuenteDatosProducto.preciosProductos(entrada);
                // Cambia el hilo para mostrar
                mostrarResultado(resultado);
            }catch (HttpServerErrorException hsee) {
                hsee.printStackTrace();
                showServerError();
            }catch (HttpClientErrorException hcee) {
                hcee.printStackTrace();
                showServerError();
            }catch (ResourceAccessException rae){
                rae.printStackTrace();
                showConnectionError();
            }finally {
                // Because mostrarResultado is posted to the UI thread, this dismiss runs right
                // after the result is queued, not after it is drawn.
                dialog.dismiss();
            }
        } else if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.MERCADO) {
            PorMercadoEntradaDTO entrada = new PorMercadoEntradaDTO();
            List<Integer> productosIds = new ArrayList<Integer>();
            // Mirror of the product branch: one market, with the selected products. A product id
            // that cannot be parsed becomes 0 and keeps its slot in the list.
            for (ProductoDTO productoDTO : favoritoActual.getProductosSeleccionados()) {
                int id=0;
                try { id = Integer.parseInt(productoDTO.getId()); Logger.getLogger("SIPSA").info("entrada: producto.id: "+id); }
                catch (NumberFormatException nfe) {};
                productosIds.add(id);
            }
            entrada.setIdsProductos(productosIds);
            entrada.setIdTipoPeriodo(Grafica.TipoPeriodo.MENSUAL.Value);
            int mercadoId = 0;
            try { mercadoId = Integer.parseInt(favoritoActual.getMercadoPorBuscar().getId()); }
            catch (NumberFormatException nfe) {};
            entrada.setIdMercado(mercadoId);
            try {
                // Llama al servicio
                PorMercadoDTO[] resultado = fuenteDatosMercado.preciosMercados(entrada);
                // Cambia el hilo para mostrar
                mostrarResultado(resultado);
            }catch (HttpServerErrorException hsee) {
                hsee.printStackTrace();
                showServerError();
            }catch (HttpClientErrorException hcee) {
                hcee.printStackTrace();
                showServerError();
            }catch (ResourceAccessException rae){
                rae.printStackTrace();
                showConnectionError();
            }finally {
                dialog.dismiss();
            }
        }
    }

    @UiThread
    void mostrarResultado(PuntoGenerico[] resultado) {
        // Cleared first so a repeated call does not keep lines from an earlier response.
        lineasGrafica.clear();
        lineasGrafica.addAll(Grafica.obtenerLineas(resultado));
        if (lineasGrafica.size() == 0) {
            textoPrecioActual.setVisibility(View.GONE);
            textoSinDatos.setVisibility(View.VISIBLE);
            textoSinDatos.setText(getString(R.string.no_hay_datos));
            mySimpleXYPlot.setVisibility(View.GONE);
            pesosKilo.setVisibility(View.GONE);
        }else{
            // Starts at the number of lines and subtracts one for each line with at most one
            // point, giving the count of lines with two or more points. For example, lines with 1,
            // 4 and 0 points give 3 - 2 = 1, so the chart is shown; it still includes the
            // one-point lines.
            int puntosPorLinea=lineasGrafica.size();
            for (LineaGraficaDTO lineaGraficaDTO:lineasGrafica) {
                if (lineaGraficaDTO.getPuntos().size()<=1) { puntosPorLinea--; }
            }
            if (puntosPorLinea <= 0) {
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
                // Obtener text del producto y mercado de la lista de favoritos a través de la información que llega del intent
                for (LineaGraficaDTO lineaGraficaDTO : lineasGrafica) {
                    Logger.getLogger("SIPSA").info("Mes - linea.id: "+lineaGraficaDTO.getId());
                    if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.PRODUCTO) {
                        for (MercadoDTO mercado : favoritoActual.getMercadosSeleccionados()) {
                            if (mercado.getId().equals(String.valueOf(lineaGraficaDTO.getId()))) {
                                lineaGraficaDTO.setLabel(mercado.getLabel());
                            }
                        }
                    } else if (favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.MERCADO) {
                        for (ProductoDTO producto : favoritoActual.getProductosSeleccionados()) {
                            if (producto.getId().equals(String.valueOf(lineaGraficaDTO.getId()))) {
                                lineaGraficaDTO.setLabel(producto.getLabel());
                            }
                        }
                    }
                }
                // Revisas las líneas a graficar
                for (int i = 0; i<lineasGrafica.size(); i++) {
                    LineaGraficaDTO lineaGraficaDTO = lineasGrafica.get(i);
                /* Infla el selector de la línea
                   y lo agrega al LinearLayout existente */
                    LayoutInflater layoutInflater = getLayoutInflater();
                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.id_tab_mensual_layout);
                    // Inflated with attachToRoot false so the parent's layout params apply, then
                    // added explicitly by addView.
                    View grafico = layoutInflater.inflate(R.layout.selector_grafica, mainLayout, false);
                    mainLayout.addView(grafico);
                    // Cabecera
                    TextView tituloGrafico = (TextView) grafico.findViewById(R.id.id_textoTituloGrafico);
                    tituloGrafico.setText(lineaGraficaDTO.getLabel());
                    // Valor
                    TextView valorGrafico = (TextView) grafico.findViewById(R.id.id_textoValorGrafico);
                    //Formateo a formato de miles
                    DecimalFormat df = new DecimalFormat("$###,###");
                    valorGrafico.setText(df.format(lineaGraficaDTO.getPrecioActual()));
                    // Botón
                    ToggleButton botonSelector = (ToggleButton) grafico.findViewById(R.id.id_btn_selector);
                    // The toggle's view id is set to the line id so the listener can find its line
                    // again.
                    botonSelector.setId(lineaGraficaDTO.getId());
                    // Checked before the listener is attached, so this initial state does not
                    // trigger the callback.
                    botonSelector.setChecked(true);
                    botonSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            int id = buttonView.getId();
                            LineaGraficaDTO lineaSeleccionada = null;
                            // No break, so if two lines share an id, the last one wins.
                            for (LineaGraficaDTO linea : lineasGrafica) {
                                if (linea.getId() == id) {
                                    lineaSeleccionada = linea;
                                }
                            }
                            if (isChecked) {
                                if (lineaSeleccionada != null) {
                                    boolean seMostro = grafica.mostrarLinea(lineaSeleccionada);
                                    // The toggle is reset to whatever the chart reports. If the
                                    // line could not be shown, this unchecks it, and that change
                                    // calls this listener again with isChecked false.
                                    buttonView.setChecked(seMostro);
                                }
                            } else {
                                if (lineaSeleccionada != null) {
                                    boolean seOculto = grafica.ocultarLinea(lineaSeleccionada);
                                    buttonView.setChecked(!seOculto);
                                }
                            }
                        }
                    });
                    // Each colour slot picks its selector drawable; any other value leaves the
                    // inflated background as it was.
                    switch (lineaGraficaDTO.getColorGrafica()) {
                        case PRIMERA:
                            botonSelector.setBackgroundResource(R.drawable.btn_selector1);
                            break;
                        case SEGUNDA:
                            botonSelector.setBackgroundResource(R.drawable.btn_selector2);
                            break;
                        case TERCERA:
                            botonSelector.setBackgroundResource(R.drawable.btn_selector3);
                            break;
                    }
                }
                // Drawn after all selectors exist, using the monthly period.
                grafica.dibujarLineas(lineasGrafica, Grafica.TipoPeriodo.MENSUAL);
                // The current-price marker is added only when there is exactly one line.
                if (lineasGrafica.size() == 1) {
                    LineaGraficaDTO lineaGraficaDTO = lineasGrafica.get(0);
                    grafica.mostrarLineaPrecioActual(lineaGraficaDTO);
                }
            }
        }
    }

    /**
     * Posted to the UI thread because it is called from the background request; building an
     * AlertDialog needs the main thread.
     */
    @UiThread
    void showServerError() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.server_error_message)
                .setTitle(R.string.server_error_title)
                .setPositiveButton(R.string.ok, new DialogDismisser())
                .create()
                .show();
    }

    /**
     * Shown when ResourceAccessException is caught; on the UI thread for the same reason as
     * showServerError.
     */
    @UiThread
    void showConnectionError() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.conection_error_message)
                .setTitle(R.string.conection_error_title)
                .setPositiveButton(R.string.ok, new DialogDismisser())
                .create()
                .show();
    }

}
