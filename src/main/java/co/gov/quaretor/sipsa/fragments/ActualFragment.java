package co.gov.quaretor.sipsa.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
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
import com.googlecode.androidannotations.annotations.EFragment;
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

@EFragment(R.layout.fragment_actual)
public class ActualFragment extends Fragment {

	FavoritoGenericoDTO favoritoActual;
	@RestService PorMercadoCliente fuenteDatosMercado;
	@RestService PorProductoCliente fuenteDatosProducto;
	List<LineaGraficaDTO> lineasGrafica;
	@ViewById(R.id.id_tab_actual_layout) LinearLayout mainLayout;
	@ViewById(R.id.id_texto_sin_datos) TextView textoSinDatos;
	@Bean ProgressDialogManager dialog;
	
    @AfterViews
    void cargarDatosGrafica(){
    	
        Intent intent_me = getActivity().getIntent();
        
        // This needs extras holding a "favorito" parcelable. Without it, the branch checks below
        // fail on null.
        favoritoActual = intent_me.getExtras().getParcelable("favorito");
    	
    	textoSinDatos.setVisibility(View.GONE);
    	
    	lineasGrafica = new ArrayList<LineaGraficaDTO>();
    	
    	HttpComponentsClientHttpRequestFactory fabrica = new HttpComponentsClientHttpRequestFactory();
    	// Any failure of the setters is swallowed, so loading always goes on.
    	try {
    		fabrica.setConnectTimeout(ConstantesServicios.CONNECT_TIMEOUT);
    		fabrica.setReadTimeout(ConstantesServicios.READ_TIMEOUT);
    	} catch (Exception x) {};
    	
    	// Both clients get a fresh HttpComponents factory, with these timeouts, before the request.
    	fuenteDatosMercado.getRestTemplate().setRequestFactory(fabrica);
    	fuenteDatosProducto.getRestTemplate().setRequestFactory(fabrica);
    	
    	// Agregar el interceptor de autenticacion a ambos clientes REST
    	AuthInterceptor interceptor = AuthInterceptor.getInstance();
        // One list is shared by both clients. Setting it replaces any earlier interceptors, so
        // repeated calls do not stack them.
        List<ClientHttpRequestInterceptor> myInterceptors = new ArrayList<ClientHttpRequestInterceptor>();
        myInterceptors.add(interceptor);
    	fuenteDatosMercado.getRestTemplate().setInterceptors(myInterceptors);
    	fuenteDatosProducto.getRestTemplate().setInterceptors(myInterceptors);
    	
    	// The dialog is shown here and closed in the finally of each branch in llamarServicio.
    	dialog.show();
    	
    	llamarServicio();
    }
    
    @Background
    public void llamarServicio(){
    	
    	if(favoritoActual.getTipoFavorito() == TipoFavorito.PRODUCTO){
    		
    		// El id del producto queda igual y se deben enviar multiples ids de mercado
    		PorProductoEntradaDTO entrada = new PorProductoEntradaDTO();
    		
    		// Cargar los ids de los mercados en la entrada
    		List<Integer> mercadosIds = new ArrayList<Integer>();
    		for(MercadoDTO mercadoDTO: favoritoActual.getMercadosSeleccionados()){
    			int id = 0;
    			try{
    				id = Integer.parseInt(mercadoDTO.getId());
    			}catch(NumberFormatException e){
    				// id no numerico: se envia 0
    			}
    			mercadosIds.add(id);
    		}
    		entrada.setIdsMercados(mercadosIds);
    		// Cargar el resto de los datos de la entrada
    		entrada.setIdTipoPeriodo(TipoPeriodo.SEMANAL.Value);
    		int productoId = 0;
    		try{
    			productoId = Integer.parseInt(favoritoActual.getProductoPorBuscar().getId());
    		}catch(NumberFormatException e){
    			// id no numerico: se envia 0
			}
    		entrada.setIdProducto(productoId);
    		
    		try {
    			
    			PorProductoDTO[] resultado = fuenteDatosProducto.preciosProductos(entrada);
    			
    			mostrarResultado(resultado);
    			
			} catch(HttpServerErrorException e) {
				e.printStackTrace();
				showServerError();
			} catch(HttpClientErrorException e) {
				e.printStackTrace();
				showServerError();
			} catch(ResourceAccessException e) {
				e.printStackTrace();
				showConnectionError();
			} finally {
				dialog.dismiss();
			}
    				    		
    	}else if(favoritoActual.getTipoFavorito() == TipoFavorito.MERCADO){
    		// Enviar un id de mercado y multiples ids de productos
    		PorMercadoEntradaDTO entrada = new PorMercadoEntradaDTO();
    		
    		// Cargar los ids de los productos en la entrada
    		List<Integer> productosIds = new ArrayList<Integer>();
    		for(ProductoDTO producto: favoritoActual.getProductosSeleccionados()){
    			int id = 0;
    			try{
    				id = Integer.parseInt(producto.getId());
    				Logger.getLogger("SIPSA").info("entrada: producto.id: " + id);
    			}catch(NumberFormatException e){
    				// id no numerico: se envia 0
    			}
    			productosIds.add(id);
    		}
    		entrada.setIdsProductos(productosIds);
    		// Cargar el resto de los datos de la entrada
    		entrada.setIdTipoPeriodo(TipoPeriodo.SEMANAL.Value);
    		int mercadoId = 0;
    		try{
    			mercadoId = Integer.parseInt(favoritoActual.getMercadoPorBuscar().getId());
    		}catch(NumberFormatException e){
    			// id no numerico: se envia 0
    		}
    		entrada.setIdMercado(mercadoId);
    		
    		try {
    			
				PorMercadoDTO[] resultado = fuenteDatosMercado.preciosMercados(entrada);
				
				mostrarResultado(resultado);
				
			} catch(HttpServerErrorException e) {
				e.printStackTrace();
				showServerError();
			} catch(HttpClientErrorException e) {
				e.printStackTrace();
				showServerError();
			} catch(ResourceAccessException e) {
				e.printStackTrace();
				showConnectionError();
			} finally {
				dialog.dismiss();
			}		
    		
    	}
    }
    
    @UiThread
    void mostrarResultado(PuntoGenerico[] resultado){
    	lineasGrafica.clear();
    	
    	// Todas las lineas 
    	lineasGrafica.addAll(Grafica.obtenerLineas(resultado));
    	
    	if(lineasGrafica.size()==0){
    		textoSinDatos.setVisibility(View.VISIBLE);
    		textoSinDatos.setText(getString(R.string.no_hay_datos));
    		return;
    	}
    	
    	textoSinDatos.setVisibility(View.GONE);

    	// Cambiar los labels de la grafica de acuerdo al caso.
    	// NOTA: los labels no vienen del servicio si no que se deben calcular.
    	for(LineaGraficaDTO linea: lineasGrafica){
    		
    		if(favoritoActual.getTipoFavorito() == TipoFavorito.PRODUCTO){
	    		for(MercadoDTO mercado: favoritoActual.getMercadosSeleccionados()){
	    			// Matching compares the text id with the numeric id turned back into text. An
	    			// id such as "07" never matches 7, and that line keeps the label from
	    			// obtenerLineas.
	    			if(mercado.getId().equals(linea.getId()+"")){
	    				linea.setLabel(mercado.getLabel());
	    			}
	    		}
    		}else if(favoritoActual.getTipoFavorito() == TipoFavorito.MERCADO){
    			for(ProductoDTO producto: favoritoActual.getProductosSeleccionados()){
	    			if(producto.getId().equals(linea.getId()+"")){
	    				linea.setLabel(producto.getLabel());
	    			}
	    		}
    		}
    	}
    	
    	// Ordenar por precio actual
    	Collections.sort(lineasGrafica);    	

    	// Calcular el valor menor y mayor de las grafica de forma que el progress bar tenga como valor maximo
    	// el mayor + una magnitud constante que permita resaltar las diferencias de precios entre las barras.
    	int precioMinimo = 0;
    	int precioMaximo = 0;
    	int delta = 200;
    	
    	// This is always true here because an empty list returned early above. The casts drop
    	// decimals.
    	if(lineasGrafica.size()>0){
    		precioMaximo = (int)lineasGrafica.get(0).getPrecioActual();
    		precioMinimo = (int)lineasGrafica.get(lineasGrafica.size()-1).getPrecioActual();
    	}
    	
    	// The headroom keeps the top bar from filling completely. For example, a highest price of
    	// 1500 gives a max of 1700, so that bar shows about 88 percent.
    	precioMaximo = precioMaximo + delta;

		// Ciclo por cada linea, se tiene el id y se busca la grafica en el layout
    	for(int i=0; i<lineasGrafica.size(); i++){
    		LineaGraficaDTO lineaGraficaDTO = lineasGrafica.get(i);
    		
	    	// Tags are cast to Integer, so any tagged child in this layout must carry an Integer
	    	// tag. A bar already present for this id is left as it is, and only new ids are
	    	// inflated.
	    	int indice = -1;
			for(int j=0; j < mainLayout.getChildCount(); j++){
				if(mainLayout.getChildAt(j).getTag()!=null){
					if(((Integer)mainLayout.getChildAt(j).getTag()).intValue() == lineaGraficaDTO.getId()){
						indice = j;
						break;
					}
				}
			}
			
			if(indice<0){

				// inflar, incluir en el layout y recuperar la grafica
				LayoutInflater layoutInflater = getActivity().getLayoutInflater();
				
				// The view is inflated against mainLayout but not attached, so it gets that
				// parent's layout params. It is added explicitly below.
				View grafico = layoutInflater
						.inflate(R.layout.grafica_actual, mainLayout, false);
				
				grafico.setTag(lineaGraficaDTO.getId());
				mainLayout.addView(grafico);
				
				// Se cargan el titulo
				TextView tituloGrafico = (TextView) grafico.findViewById(R.id.id_textoTituloGrafico);
				tituloGrafico.setText(lineaGraficaDTO.getLabel());
				
				// El valor
				TextView valorGrafico = (TextView) grafico.findViewById(R.id.id_textoValorGrafico);
				// For example, 1234567.6 formats as "$1,234,568". The grouping separator follows
				// the default locale.
				String pattern = "$###,###";
				DecimalFormat decimalFormat = new DecimalFormat(pattern);
				valorGrafico.setText(decimalFormat.format(lineaGraficaDTO.getPrecioActual()));
				
				// Se carga el valor actual (progress)
				ProgressBar barraGrafico = (ProgressBar) grafico.findViewById(R.id.id_barraProgreso);
				int precioActual = (int)lineaGraficaDTO.getPrecioActual();
				
				// se cambia el color de la barra de acuerdo al indice
				Resources res = getResources();
				// These bounds are copied onto the replacement drawable below, so it covers the
				// same area as the one it replaces.
				Rect bounds = barraGrafico.getProgressDrawable().getBounds();
				
				switch(lineaGraficaDTO.getColorGrafica()){
				case PRIMERA:{
					Drawable progress1 = res.getDrawable(R.drawable.color_progressbar_1);
					barraGrafico.setProgressDrawable(progress1);
				}break;
				case SEGUNDA:{
					Drawable progress2 = res.getDrawable(R.drawable.color_progressbar_2);
					barraGrafico.setProgressDrawable(progress2);
				}break;
				case TERCERA:{
					Drawable progress3 = res.getDrawable(R.drawable.color_progressbar_3);
					barraGrafico.setProgressDrawable(progress3);
				}break;
				// Any other color keeps the progress drawable defined in the layout.
				default:{
					
				}break;
				}
				
				barraGrafico.getProgressDrawable().setBounds(bounds);
				
	    		// ProgressBar clamps progress to the current max, so the max must be set first.
	    		// Otherwise prices above the default of 100 would be cut.
	    		barraGrafico.setMax(precioMaximo);
	    		barraGrafico.setProgress(precioActual);
			}
    	}
    }
    
	/**
	 * This is called from the background thread, so the dialog is built on the UI thread.
	 */
	@UiThread
	void showServerError() {
		new AlertDialog.Builder(getActivity())
				.setMessage(R.string.server_error_message)
				.setTitle(R.string.server_error_title)
				.setPositiveButton(R.string.ok, new DialogDismisser()).create()
				.show();
	}

	@UiThread
	void showConnectionError() {
		new AlertDialog.Builder(getActivity())
				.setMessage(R.string.conection_error_message)
				.setTitle(R.string.conection_error_title)
				.setPositiveButton(R.string.ok, new DialogDismisser()).create()
				.show();
	}
	
}
