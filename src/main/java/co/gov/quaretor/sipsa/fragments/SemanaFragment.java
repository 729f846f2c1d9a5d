/*
 * Shows a weekly price table for one saved favourite: either one product priced in several
 * markets, or one market with several products. After the views are bound, cargarDatosGrafica
 * reads the favourite from the activity's intent, sets up both REST clients and shows a progress
 * dialog. It then starts llamarServicio on a background thread, which builds the request, fetches
 * the points and hands them to mostrarTabla on the UI thread. mostrarTabla turns them into a flat
 * list of grid cells: a header, then one row per week holding a date and one price per selected
 * element, marked with a trend icon. While attached, the fragment also listens on the EventBus to
 * resize the grid when the side bar is hidden or shown.
 */
package co.gov.quaretor.sipsa.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.gov.quaretor.sipsa.bus.event.EventoActualizarTamanioTabla;
import co.gov.quaretor.sipsa.bus.event.EventoEsconderSideBar;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.dto.MercadoDTO;
import co.gov.quaretor.sipsa.dto.PorMercadoDTO;
import co.gov.quaretor.sipsa.dto.PorMercadoEntradaDTO;
import co.gov.quaretor.sipsa.dto.PorProductoDTO;
import co.gov.quaretor.sipsa.dto.PorProductoEntradaDTO;
import co.gov.quaretor.sipsa.dto.ProductoDTO;
import co.gov.quaretor.sipsa.dto.PuntoGenerico;
import co.gov.quaretor.sipsa.dto.PuntoSemanaDTO;
import co.gov.quaretor.sipsa.service.ConstantesServicios;
import co.gov.quaretor.sipsa.service.client.interceptor.AuthInterceptor;
import co.gov.quaretor.sipsa.service.cliente.PorMercadoCliente;
import co.gov.quaretor.sipsa.service.cliente.PorProductoCliente;
import co.gov.quaretor.sipsav4.R;
import co.gov.mellero.util.DialogDismisser;
import co.gov.mellero.util.Grafica;
import co.gov.mellero.util.ProgressDialogManager;
import co.gov.mellero.util.TipoCelda;
import co.gov.mellero.util.UtilSemana;
import co.gov.mellero.util.Utils;
import co.gov.mellero.util.adapter.AdaptadorTabla;
import co.gov.mellero.util.dto.CeldaDTO;
import co.gov.mellero.util.dto.FormatoCeldaDTO;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.rest.RestService;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

@EFragment(R.layout.fragment_semana)
public class SemanaFragment extends Fragment {

	
    /**
     * Grid that receives the whole table as one flat cell list; its column count is set in
     * mostrarConvenciones as the number of elements plus one for the date.
     */
    @ViewById(R.id.gridview) GridView tabla;
    @ViewById(R.id.listaElementos) LinearLayout valoresElementos;
    /**
     * Shown in cargarDatosGrafica and dismissed in the finally blocks of llamarServicio once a
     * request ends.
     */
    @Bean ProgressDialogManager dialog;

    @ViewById(R.id.convenciones)
    View convenciones;
    @ViewById(R.id.convencion1)
    LinearLayout convencion1;
    @ViewById(R.id.imagen_convencion1)
    ImageView imagenConvencion1;
    @ViewById(R.id.texto_convencion1)
    TextView textoConvencion1;
    @ViewById(R.id.convencion2)
    LinearLayout convencion2;
    @ViewById(R.id.separador_convencion1)
    View separadorConvencion1;
    @ViewById(R.id.imagen_convencion2)
    ImageView imagenConvencion2;
    @ViewById(R.id.texto_convencion2)
    TextView textoConvencion2;
    @ViewById(R.id.convencion3)
    LinearLayout convencion3;
    @ViewById(R.id.separador_convencion2)
    View separadorConvencion2;
    @ViewById(R.id.imagen_convencion3)
    ImageView imagenConvencion3;
    @ViewById(R.id.separador_convencion3)
    View separadorConvencion3;
    @ViewById(R.id.texto_convencion3)
    TextView textoConvencion3;
    @ViewById(R.id.sin_datos)
    TextView sin_datos;
    boolean checked=false;
    /**
     * Set once in cargarDatosGrafica, then read by llamarServicio on a background thread and by
     * mostrarTabla on the UI thread.
     */
    FavoritoGenericoDTO favoritoActual;
    
    /**
     * Generated REST clients; one serves product favourites and the other serves market
     * favourites.
     */
    @RestService
    PorProductoCliente fuenteDatosProducto;
    @RestService
    PorMercadoCliente fuenteDatosMercado;

    /**
     * Runs once the views are injected. The activity must carry a "favorito" Parcelable extra, and
     * the clients must be configured before llamarServicio is called.
     */
    @AfterViews
    void cargarDatosGrafica() {
    	  
    	Intent intent = getActivity().getIntent();
		// Every later step reads this field, so it is assigned before the service call starts.
		favoritoActual = intent.getExtras().getParcelable("favorito");

		// A new factory is installed before the request, shared by both clients, with connect and
		// read timeouts of 3 s and 6 s.
		HttpComponentsClientHttpRequestFactory fabrica = new HttpComponentsClientHttpRequestFactory();
		fuenteDatosMercado.getRestTemplate().setRequestFactory(fabrica);
		fuenteDatosProducto.getRestTemplate().setRequestFactory(fabrica);
		
		// Any exception thrown while setting the timeouts is swallowed, so the request still goes
		// ahead with whatever timeouts the factory already has.
		try{
			fabrica.setConnectTimeout(ConstantesServicios.CONNECT_TIMEOUT);
			fabrica.setReadTimeout(ConstantesServicios.READ_TIMEOUT);
		}catch(Exception e){};

		// Both clients share the same interceptor list.
		AuthInterceptor interceptor = AuthInterceptor.getInstance(); 
		// A fresh list replaces any interceptors the templates held before, leaving
		// AuthInterceptor as the only one.
		List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>(); 
		interceptors.add(interceptor); 
		fuenteDatosMercado.getRestTemplate().setInterceptors(interceptors);
		fuenteDatosProducto.getRestTemplate().setInterceptors(interceptors);
		
		dialog.show();
		llamarServicio();
    	// Only when Utils.estaVertical reports true is a resize event posted for other subscribers
    	// to handle.
    	if(Utils.estaVertical(getActivity())){
    		EventBus.getDefault().post(new EventoActualizarTamanioTabla());
    	}
    }

    
    /**
     * With EventBus's naming convention, this handler is delivered on the main thread, so it can
     * touch the grid directly; it only receives events between onAttach and onDetach.
     */
    public void onEventMainThread(EventoEsconderSideBar ev){
    	Logger.getLogger("..::SemanaFragment::..").info("Modificar Tama\u00c3\u00b1o");
    	
        if(ev.shouldHide()){
        	// Hiding the side bar gives the grid a fixed width of 600 pixels; showing it lets the
        	// grid fill its parent again.
        	tabla.setLayoutParams(new LinearLayout.LayoutParams(600,LinearLayout.LayoutParams.FILL_PARENT));
        }else{
        	tabla.setLayoutParams((new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT)));
        }
    }
    
    /**
     * Unregisters before the fragment leaves its activity, so bus events never reach a detached
     * fragment.
     */
    @Override
    public void onDetach() {
    	Log.i("..::SemanaFragment::..", "Dettached");
    	EventBus.getDefault().unregister(this);
    	super.onDetach();
    }
    
    /**
     * Registers before super.onAttach, pairing with the unregister in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
    	Log.i("..::SemanaFragment::..", "Attached");
    	EventBus.getDefault().register(this);
    	super.onAttach(activity);
    }


    
    /**
     * Runs on a background thread. It chooses a request type from the favourite's kind, and the
     * result or error is then posted to the UI thread. A favourite of neither kind sends no
     * request and never reaches dialog.dismiss().
     */
    @Background
    public void llamarServicio(){
    	if(favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.PRODUCTO){
            PorProductoEntradaDTO entrada = new PorProductoEntradaDTO();
            List<Integer> mercadosIds = new ArrayList<Integer>();
            for (MercadoDTO mercadoDTO : favoritoActual.getMercadosSeleccionados()) {
            	// An id that does not parse as an integer is sent as 0 instead of being dropped,
            	// so the list keeps one entry per selected market, in selection order.
            	Integer id = 0;
            	try {
            		id =  Integer.parseInt(mercadoDTO.getId());
				} catch (NumberFormatException e) {}
            	mercadosIds.add(id);
            }
             entrada.setIdsMercados(mercadosIds);
             
             entrada.setIdTipoPeriodo(Grafica.TipoPeriodo.SEMANAL.Value);
        	 Integer productoId = 0;
        	 try {
				productoId = Integer.parseInt(favoritoActual.getProductoPorBuscar().getId());
			} catch (NumberFormatException e) {}
             entrada.setIdProducto(productoId);
             
             // Server (5xx) and client (4xx) HTTP errors both show the server alert, and I/O
             // failures such as timeouts show the connection alert. The finally block dismisses
             // the progress dialog on success, on these errors and on any other exception.
             try{
			     PorProductoDTO[] resultado = fuenteDatosProducto.preciosProductos(entrada);
			     mostrarTabla(resultado);
		     } catch(HttpServerErrorException e){
				e.printStackTrace();
				showServerError();
		     }catch(HttpClientErrorException e){
				e.printStackTrace();
				showServerError();
		     }catch(ResourceAccessException e){
				e.printStackTrace();
				showConnectionError();
		     }finally{
		    	 dialog.dismiss();
		     }
    	}else if(favoritoActual.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.MERCADO){
             PorMercadoEntradaDTO entrada = new PorMercadoEntradaDTO();
             List<Integer> productosIds = new ArrayList<Integer>();
             for (ProductoDTO productoDTO : favoritoActual.getProductosSeleccionados()) {
            	 Integer id = 0;
            	 try {
            		id =  Integer.parseInt(productoDTO.getId());
            	 	Logger.getLogger("SIPSA").info("entrada: producto.id: " + id);
 				} catch (NumberFormatException e) {}
             	productosIds.add(id);
             }
             entrada.setIdsProductos(productosIds);
             entrada.setIdTipoPeriodo(Grafica.TipoPeriodo.SEMANAL.Value);
             // As with each product id, a market id that does not parse is sent as 0.
             Integer mercadoId = 0;
             try {
            		mercadoId =  Integer.parseInt(favoritoActual.getMercadoPorBuscar().getId());
 			} catch (NumberFormatException e) {}
             entrada.setIdMercado(mercadoId);
             
             try{
			     PorMercadoDTO[] resultado = fuenteDatosMercado.preciosMercados(entrada);
			     mostrarTabla(resultado);
		     } catch(HttpServerErrorException e){
					e.printStackTrace();
					showServerError();
		     }catch(HttpClientErrorException e){
					e.printStackTrace();
					showServerError();
		     }catch(ResourceAccessException e){
		    	 e.printStackTrace();
					showConnectionError();
		     }finally{
		    	 dialog.dismiss();
		     }
    	}
    }    
    
    /**
     * Runs on the UI thread. An empty array only reveals the "no data" label. Otherwise it builds
     * the cells in row-major order: first a header row, then for each week a date cell followed by
     * one price cell per selected id.
     */
    @UiThread
    void mostrarTabla(PuntoGenerico[] elementos){
    	if (elementos.length>=1) {
	    	valoresElementos.setVisibility(View.VISIBLE);
	    	
	    	boolean isConsultaProducto = false;
	    	List<String> convenciones = new ArrayList<String>();
	    	List<String> listaIds = new ArrayList<String>();
	    	List<PuntoSemanaDTO> puntosSemana = new ArrayList<PuntoSemanaDTO>();
	    	
	    	// Ids and names are collected with products first and markets second. Each favourite
	    	// fills only one of these lists, so listaIds holds the compared elements in selection
	    	// order.
	    	if (favoritoActual.getProductosSeleccionados()!=null && favoritoActual.getProductosSeleccionados().size()>0) {
	    		for (ProductoDTO p: favoritoActual.getProductosSeleccionados()) {
	    			convenciones.add(p.getLabel());
	    			listaIds.add(p.getId());
	    			PuntoSemanaDTO puntoSemana = new PuntoSemanaDTO();
	    			puntoSemana.setNombreElemento(p.getLabel());
	    			puntoSemana.setIdElemento(Integer.parseInt(p.getId()));
	    			puntosSemana.add(puntoSemana);
	    		}
	    	}
	    	if (favoritoActual.getMercadosSeleccionados()!=null && favoritoActual.getMercadosSeleccionados().size()>0) {
	    		// A non-empty market list marks a product query, which picks basket icons rather
	    		// than crop icons for the header and legend.
	    		isConsultaProducto = true;
	    		for (MercadoDTO m: favoritoActual.getMercadosSeleccionados()) {
	    			convenciones.add(m.getLabel());
	    			listaIds.add(m.getId());
	    			PuntoSemanaDTO puntoSemana = new PuntoSemanaDTO();
	    			puntoSemana.setNombreElemento(m.getLabel());
	    			puntoSemana.setIdElemento(Integer.parseInt(m.getId()));
	    			puntosSemana.add(puntoSemana);
	    		}
	    	}
	    	
	    	int columnasPrecios = listaIds.size();
	    	Log.i("SemanaActivityTab", "ColumnasPrecios: ["+columnasPrecios+"]");
	    	ArrayList<CeldaDTO> datos = new ArrayList<CeldaDTO>();
	    	// The header row is "FECHA" plus one coloured icon per price column. Only 1 to 3
	    	// columns get icons; any other count leaves the header as the single date cell.
	    	datos.add(new CeldaDTO("FECHA", 0));
	    	
	    	if (isConsultaProducto) {
	            switch (columnasPrecios) {
					case 1:
						datos.add(new CeldaDTO("", R.drawable.canasta_amarilla));
		            	break;
					case 2:
						datos.add(new CeldaDTO("", R.drawable.canasta_amarilla));
						datos.add(new CeldaDTO("", R.drawable.canasta_azul));
		            	break;
					case 3:
						datos.add(new CeldaDTO("", R.drawable.canasta_amarilla));
						datos.add(new CeldaDTO("", R.drawable.canasta_azul));
						datos.add(new CeldaDTO("", R.drawable.canasta_verde));
		            	break;
					default:
						break;
				}
	    	} else {
	            switch (columnasPrecios) {
					case 1:
						datos.add(new CeldaDTO("", R.drawable.cultivo_amarillo));
		            	break;
					case 2:
						datos.add(new CeldaDTO("", R.drawable.cultivo_amarillo));
						datos.add(new CeldaDTO("", R.drawable.cultivo_azul));
		            	break;
					case 3:
						datos.add(new CeldaDTO("", R.drawable.cultivo_amarillo));
						datos.add(new CeldaDTO("", R.drawable.cultivo_azul));
						datos.add(new CeldaDTO("", R.drawable.cultivo_verde));
		            	break;
					default:
						break;
				}
	    	}
	    	List<PuntoSemanaDTO> puntos = new ArrayList<PuntoSemanaDTO>();
	    	int cantObtenidos = (elementos.length/7);
	    	Log.i("SemanaActivityTab", "CANT: "+cantObtenidos);
	    	
	    	List<String> listaIdObtenidos = new ArrayList<String>();
	    	for(PuntoGenerico p: elementos){
	    		if(!listaIdObtenidos.contains(String.valueOf(p.getIdElemento()))){
	        		listaIdObtenidos.add(String.valueOf(p.getIdElemento()));
	    		}
	    	}
	    	
	    	// The loop runs over every X position from the lowest to the highest found in the
	    	// data. For each position it asks UtilSemana for one point per id in listaIds, so a
	    	// week missing an element still takes a slot.
	    	int indice = UtilSemana.getLowerX(elementos);
	    	int limite = UtilSemana.getHigherX(elementos);
	    	for (int i = indice; i <= limite; i++) {
				String fecha = UtilSemana.obtenerFecha(elementos, i);
				for(String s:listaIds){
					puntos.add(UtilSemana.obtenerPunto(elementos, Integer.parseInt(s), i, fecha));
				}
			}

	    	// Names are matched back to ids in listaIds order; a repeated id would add its name
	    	// more than once.
	    	List<String> listaNombresElementos = new ArrayList<String>();
	    	for(String d:listaIds){
	    		Log.i("SemanaActivityTab", "d: "+d);
	    		for(PuntoSemanaDTO p:puntosSemana){
	    			Log.i("SemanaActivityTab", "p.getIdElemento(): "+p.getIdElemento());
	    			if(Integer.parseInt(d) == p.getIdElemento()){
	    				listaNombresElementos.add(p.getNombreElemento());
	    			}
	    		}
	    	}
	    	
	    	Log.i("SemanaActivityTab", "listaNombresElementos.size(): "+listaNombresElementos.size());
	    	mostrarConvenciones(listaNombresElementos, isConsultaProducto);
	    	
	    	List<FormatoCeldaDTO> textos = new ArrayList<FormatoCeldaDTO>();
	    	// A date cell goes in only when a point's X differs from the one before it, with the
	    	// comparison starting from 0. So each new week opens with its date, followed by its
	    	// prices.
	    	int posicion = 0;
			for (PuntoSemanaDTO ps : puntos) {
				if(posicion != ps.getPosicionX()){
					FormatoCeldaDTO formatoCelda =  new FormatoCeldaDTO(ps.getFecha().toString(),TipoCelda.FECHA );
					textos.add(formatoCelda);
				}
				// Prices are rendered with grouping and no decimals, so any price that rounds to
				// zero becomes "0", which is later shown as "n.d".
				DecimalFormat formateador  = new DecimalFormat("###,###");
				FormatoCeldaDTO formatoCelda = new FormatoCeldaDTO (String.valueOf(formateador.format(ps.getPrecio())),TipoCelda.PRECIO );
				textos.add(formatoCelda);
				posicion = ps.getPosicionX();
			}
			FormatoCeldaDTO[] textosArray = new FormatoCeldaDTO[textos.size()];
			int j = 0;
			for(FormatoCeldaDTO f :textos){
				textosArray[j]=f;
				j++;
			}
			
			// One row is the date plus one cell per price column. Example: 2 elements give a row
			// width of 3, laid out as [date, price1, price2].
			int desplazamiento = columnasPrecios +1;
			// The first data row has nothing earlier to compare against, so its prices get the "$
			// " prefix but no trend icon.
			for (indice = 0; indice < desplazamiento; indice++) {
				if(textosArray[indice].getContenido().equals("0")){
					CeldaDTO celda =new CeldaDTO("n.d", 0);
					datos.add(celda);
				}else{
					String val = textosArray[indice].getContenido().toString();
					if(textosArray[indice].getTipo()==TipoCelda.PRECIO){
						val = "$ "+val;
					}
					CeldaDTO celda = new CeldaDTO(val, 0);
					datos.add(celda);
				}
			}
			DecimalFormat formato = new DecimalFormat("###,###");
			try{
				// From the second row on, each price is compared with the same column in earlier
				// rows. An exception part-way through stops adding cells, but the grid is still
				// filled with the cells built so far.
				for (indice = desplazamiento; indice < textosArray.length; indice++) {
					if(textosArray[indice].getTipo() == TipoCelda.PRECIO){
						if(textosArray[indice].getContenido().equals("0")){
							CeldaDTO celda =new CeldaDTO("n.d", 0);
							datos.add(celda);
						}else{
							// busca hacia atrás el último precio mayor a cero de la misma columna para marcar la tendencia
							Double ultimoValor = 0.0;
							int temp = desplazamiento;
							// The search steps back one row width at a time and stops at the first
							// earlier value above zero. Example: with width 3, the cell at index 4
							// looks at index 1, then stops at index -2 (out of range).
							for(;temp<=indice;temp=temp+desplazamiento){
								if(textosArray[indice-temp].getTipo() == TipoCelda.PRECIO){
									// Read back with the same "###,###" format that wrote it, so the
									// locale's grouping separator is understood. For example
									// "12,346" (or "12.346") is read as 12346.
									if(formato.parse(textosArray[indice-temp].getContenido()).doubleValue() > 0){
										ultimoValor = formato.parse(textosArray[indice-temp].getContenido()).doubleValue();
										break;
									}
								}
							}
							
							// No earlier positive price means no trend. Example: width 3, row 0 =
							// [d, "1,200", "0"], row 1 = [d, "1,500", "800"]. Index 4 finds 1200
							// and 1500 is higher, so it gets icono_subio. Index 5 finds only "0"
							// at index 2, so it shows a plain "$ 800".
							if(ultimoValor < 1){
								CeldaDTO celda =new CeldaDTO("$ "+textosArray[indice].getContenido().toString(), 0);
								datos.add(celda);
							}else if(formato.parse(textosArray[indice].getContenido()).doubleValue()> ultimoValor){
								CeldaDTO celda =new CeldaDTO("$ "+textosArray[indice].getContenido().toString(), R.drawable.icono_subio);
								datos.add(celda);
							}else if(formato.parse(textosArray[indice].getContenido()).doubleValue()< ultimoValor){
								CeldaDTO celda =new CeldaDTO("$ "+textosArray[indice].getContenido().toString(), R.drawable.icono_bajo);
								datos.add(celda);
							}else{
								CeldaDTO celda =new CeldaDTO("$ "+textosArray[indice].getContenido().toString(), R.drawable.icono_estable);
								datos.add(celda);
							}
						}
					}else{
						CeldaDTO celda = new CeldaDTO(textosArray[indice].getContenido(), 0);
						datos.add(celda);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// The adapter gets the flat cell list and the price-column count; the grid's column
			// count was already set by mostrarConvenciones.
			tabla.setAdapter(new AdaptadorTabla(getActivity(), R.layout.celda, datos, columnasPrecios));
    	}else{
    		sin_datos.setVisibility(View.VISIBLE);
    	}
    }

	/**
	 * Fills in the legend above the grid, one coloured icon and name per compared element, and
	 * sets the grid width to that count plus one. Only counts of 1 to 3 are handled; any other
	 * count leaves the legend views and column count as they were.
	 */
	private void mostrarConvenciones(List<String> convenciones, boolean isConsultaProducto) {

		// Only the product-query branch makes the legend container visible. The crop branch below
		// sets up the same child views without changing the container's visibility.
		if (convenciones.size()>0 && isConsultaProducto) {
			int cantidadElementos = convenciones.size();
			this.convenciones.setVisibility(View.VISIBLE);

			switch (cantidadElementos) {
				case 1:
					imagenConvencion1.setImageDrawable(getResources().getDrawable(R.drawable.canasta_amarilla));
					convencion1.setVisibility(View.VISIBLE);
					separadorConvencion1.setVisibility(View.VISIBLE);
					textoConvencion1.setText(convenciones.get(0).toString());
					// One element means a date column plus one price column.
					tabla.setNumColumns(2);
					break;
				case 2:
					imagenConvencion1.setImageDrawable(getResources().getDrawable(R.drawable.canasta_amarilla));
					convencion1.setVisibility(View.VISIBLE);
					separadorConvencion1.setVisibility(View.VISIBLE);
					imagenConvencion2.setImageDrawable(getResources().getDrawable(R.drawable.canasta_azul));
					convencion2.setVisibility(View.VISIBLE);
					separadorConvencion2.setVisibility(View.VISIBLE);
					textoConvencion1.setText(convenciones.get(0).toString());
					textoConvencion2.setText(convenciones.get(1).toString());
					tabla.setNumColumns(3);
					break;
				case 3:
					imagenConvencion1.setImageDrawable(getResources().getDrawable(R.drawable.canasta_amarilla));
					convencion1.setVisibility(View.VISIBLE);
					separadorConvencion1.setVisibility(View.VISIBLE);
					imagenConvencion2.setImageDrawable(getResources().getDrawable(R.drawable.canasta_azul));
					convencion2.setVisibility(View.VISIBLE);
					separadorConvencion2.setVisibility(View.VISIBLE);
					imagenConvencion3.setImageDrawable(getResources().getDrawable(R.drawable.canasta_verde));
					convencion3.setVisibility(View.VISIBLE);
					separadorConvencion3.setVisibility(View.VISIBLE);
					textoConvencion1.setText(convenciones.get(0).toString());
					textoConvencion2.setText(convenciones.get(1).toString());
					textoConvencion3.setText(convenciones.get(2).toString());
					tabla.setNumColumns(4);
					break;
				default:
					break;
			}
		} else {
			// Same layout as above but with crop icons, used when the favourite lists products for
			// a single market.
			int cantidadElementos = convenciones.size();

			switch (cantidadElementos) {
				case 1:
					imagenConvencion1.setImageDrawable(getResources().getDrawable(R.drawable.cultivo_amarillo));
					convencion1.setVisibility(View.VISIBLE);
					separadorConvencion1.setVisibility(View.VISIBLE);
					textoConvencion1.setText(convenciones.get(0).toString());
					tabla.setNumColumns(2);
					break;
				case 2:
					imagenConvencion1.setImageDrawable(getResources().getDrawable(R.drawable.cultivo_amarillo));
					convencion1.setVisibility(View.VISIBLE);
					separadorConvencion1.setVisibility(View.VISIBLE);
					imagenConvencion2.setImageDrawable(getResources().getDrawable(R.drawable.cultivo_azul));
					convencion2.setVisibility(View.VISIBLE);
					separadorConvencion2.setVisibility(View.VISIBLE);
					textoConvencion1.setText(convenciones.get(0).toString());
					textoConvencion2.setText(convenciones.get(1).toString());
					tabla.setNumColumns(3);
					break;
				case 3:
					imagenConvencion1.setImageDrawable(getResources().getDrawable(R.drawable.cultivo_amarillo));
					convencion1.setVisibility(View.VISIBLE);
					separadorConvencion1.setVisibility(View.VISIBLE);
					imagenConvencion2.setImageDrawable(getResources().getDrawable(R.drawable.cultivo_azul));
					convencion2.setVisibility(View.VISIBLE);
					separadorConvencion2.setVisibility(View.VISIBLE);
					imagenConvencion3.setImageDrawable(getResources().getDrawable(R.drawable.cultivo_verde));
					convencion3.setVisibility(View.VISIBLE);
					separadorConvencion3.setVisibility(View.VISIBLE);
					textoConvencion1.setText(convenciones.get(0).toString());
					textoConvencion2.setText(convenciones.get(1).toString());
					textoConvencion3.setText(convenciones.get(2).toString());
					tabla.setNumColumns(4);
					break;
				default:
					break;
			}
		}
	}
    
    @UiThread
	void showServerError() {
		new AlertDialog.Builder(getActivity())
	    .setMessage(R.string.server_error_message)
	    .setTitle(R.string.server_error_title)
	    .setPositiveButton(R.string.ok, new DialogDismisser())
	    .create()
	    .show();
	}

    /**
     * Shown for ResourceAccessException, that is, when the server could not be reached or the
     * request timed out, unlike the HTTP-status errors handled by showServerError.
     */
    @UiThread
	void showConnectionError() {
		new AlertDialog.Builder(getActivity())
	    .setMessage(R.string.conection_error_message)
	    .setTitle(R.string.conection_error_title)
	    .setPositiveButton(R.string.ok, new DialogDismisser())
	    .create()
	    .show();
	}

}
