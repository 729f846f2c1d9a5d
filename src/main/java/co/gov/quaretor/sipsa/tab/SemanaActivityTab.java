/*
 * Loads the weekly prices for one saved favourite and shows them as a grid with a colour-coded
 * legend. Once the views are bound, cargarDatosTabla reads the favourite from the launching intent
 * and gives both REST clients the same timeouts and auth interceptor. It then shows the progress
 * dialog and starts llamarServicio on a background thread. That method builds a product or market
 * request, calls the matching client, and either passes the result to mostrarTabla on the UI
 * thread or shows an error dialog. mostrarTabla lays the points out row by row, a date cell and
 * then one price per selected column, and marks each price against the last non-zero price in its
 * column. The field dtoConsulta, set once in cargarDatosTabla, is the state every later step
 * reads.
 */
package co.gov.quaretor.sipsa.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import co.gov.quaretor.sipsa.service.cliente.PorMercadoClienteTabla;
import co.gov.quaretor.sipsa.service.cliente.PorProductoClienteTabla;
import co.gov.quaretor.sipsav4.R;
import co.gov.mellero.util.DialogDismisser;
import co.gov.mellero.util.Grafica;
import co.gov.mellero.util.ProgressDialogManager;
import co.gov.mellero.util.TipoCelda;
import co.gov.mellero.util.UtilSemana;
import co.gov.mellero.util.adapter.AdaptadorTabla;
import co.gov.mellero.util.dto.CeldaDTO;
import co.gov.mellero.util.dto.FormatoCeldaDTO;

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

@EActivity(R.layout.activity_tab_semana)
public class SemanaActivityTab extends Activity
{

    /**
     * Grid that receives the flat cell list; mostrarConvenciones sets its column count to the
     * number of names plus one for the date.
     */
    @ViewById(R.id.gridview)
    GridView tabla;

    /**
     * Client used for a MERCADO favourite; cargarDatosTabla configures its RestTemplate before any
     * call.
     */
    @RestService
    PorMercadoClienteTabla fuenteDatosMercado;

    /**
     * Client used for a PRODUCTO favourite, configured the same way.
     */
    @RestService
    PorProductoClienteTabla fuenteDatosProducto;

    /**
     * Shown in cargarDatosTabla before the request and dismissed in the finally blocks of
     * llamarServicio.
     */
    @Bean
    ProgressDialogManager dialog;
    boolean checked = false;

    @ViewById(R.id.listaElementos)
    LinearLayout valoresElementos;

    /**
     * The favourite read from the "favorito" extra; llamarServicio and mostrarTabla both read it,
     * so it must be set before either runs.
     */
    FavoritoGenericoDTO dtoConsulta;

    @ViewById(R.id.sin_datos)
    TextView sin_datos;

    /**
     * First of three legend slots, each made of an icon, a label and a separator;
     * mostrarConvenciones fills and shows the first one, two or three slots.
     */
    @ViewById(R.id.convencion1)
    LinearLayout convencion1;

    @ViewById(R.id.imagen_convencion1)
    ImageView imagenConvencion1;

    @ViewById(R.id.texto_convencion1)
    TextView textoConvencion1;

    @ViewById(R.id.separador_convencion1)
    View separadorConvencion1;

    @ViewById(R.id.convencion2)
    LinearLayout convencion2;

    @ViewById(R.id.imagen_convencion2)
    ImageView imagenConvencion2;

    @ViewById(R.id.texto_convencion2)
    TextView textoConvencion2;

    @ViewById(R.id.separador_convencion2)
    View separadorConvencion2;

    @ViewById(R.id.convencion3)
    LinearLayout convencion3;

    @ViewById(R.id.imagen_convencion3)
    ImageView imagenConvencion3;

    @ViewById(R.id.texto_convencion3)
    TextView textoConvencion3;

    @ViewById(R.id.separador_convencion3)
    View separadorConvencion3;

    /**
     * Container of the three legend slots; only the product-query branch of mostrarConvenciones
     * makes it visible.
     */
    @ViewById(R.id.convenciones)
    View convenciones;

	@AfterViews
    void cargarDatosTabla()
    {
	// The launching intent must carry a "favorito" parcelable extra; every later step reads
	// dtoConsulta.
	Intent intent_me = this.getIntent();
	dtoConsulta = intent_me.getExtras()
		.getParcelable("favorito");
	
	// Both clients share one request factory with the configured connect and read timeouts, so a
	// request that exceeds them ends in the ResourceAccessException handled in llamarServicio.
	HttpComponentsClientHttpRequestFactory fabrica = new HttpComponentsClientHttpRequestFactory();
	fabrica.setConnectTimeout(ConstantesServicios.CONNECT_TIMEOUT);
	fabrica.setReadTimeout(ConstantesServicios.READ_TIMEOUT);
	this.fuenteDatosMercado.getRestTemplate().setRequestFactory(fabrica);
	this.fuenteDatosProducto.getRestTemplate().setRequestFactory(fabrica);
	
	// Both clients get the same list holding the AuthInterceptor singleton, so every request from
	// this screen passes through it.
	AuthInterceptor interceptor = AuthInterceptor.getInstance();
	List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
	interceptors.add(interceptor);
	this.fuenteDatosMercado.getRestTemplate().setInterceptors(interceptors);
	this.fuenteDatosProducto.getRestTemplate().setInterceptors(interceptors);
	
	// The dialog is shown here on the UI thread before the background call starts; only the
	// finally blocks in llamarServicio dismiss it.
	dialog.show();

	llamarServicio();
    }

    @Background
	public void llamarServicio()
	{
		// Product favourite: the request carries one product id and the ids of the selected
		// markets.
		if (dtoConsulta.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.PRODUCTO)
		{
			PorProductoEntradaDTO entrada = new PorProductoEntradaDTO();
			int id = 0;
			List<Integer> mercadosIds = new ArrayList<Integer>();
			for (MercadoDTO mercadoDTO : dtoConsulta.getMercadosSeleccionados())
			{
				// Reset for each market so a non-numeric id is sent as 0 and does not repeat the
				// previous market's id.
				id = 0;
				try
				{
					id = Integer.parseInt(mercadoDTO.getId());
				} catch (NumberFormatException e)
				{
				}
				mercadosIds.add(id);
			}
			entrada.setIdsMercados(mercadosIds);
			// Both branches ask for the SEMANAL period type.
			entrada.setIdTipoPeriodo(Grafica.TipoPeriodo.SEMANAL.Value);

			// A non-numeric product id also falls back to 0.
			int productoId = 0;
			try
			{
				productoId = Integer.parseInt(dtoConsulta.getProductoPorBuscar().getId());
			} catch (NumberFormatException e)
			{
			}
			entrada.setIdProducto(productoId);

			// 4xx and 5xx responses both show the server-error dialog, and
			// ResourceAccessException, which covers timeouts and unreachable hosts, shows the
			// connection dialog. Other runtime exceptions propagate, but finally still dismisses
			// the progress dialog.
			try
			{
				PorProductoDTO[] resultado = fuenteDatosProducto
						.preciosProductos(entrada);
				mostrarTabla(resultado);
			} catch (HttpServerErrorException ex)
			{
				ex.printStackTrace();
				showServerError();
			} catch (HttpClientErrorException ex)
			{
				ex.printStackTrace();
				showServerError();
			} catch (ResourceAccessException e)
			{
				// Timeout
				e.printStackTrace();
				showConnectionError();
			} finally
			{
				dialog.dismiss();
			}
		} else if (dtoConsulta.getTipoFavorito() == FavoritoGenericoDTO.TipoFavorito.MERCADO)
		{
			// Market favourite: the product branch with the roles swapped, one market id and the
			// selected product ids. Each id falls back to 0 in the same way and is logged when it
			// parses.
			PorMercadoEntradaDTO entrada = new PorMercadoEntradaDTO();
			int id = 0;
			List<Integer> productosIds = new ArrayList<Integer>();
			for (ProductoDTO producto : dtoConsulta.getProductosSeleccionados())
			{
				id = 0;
				try
				{
					id = Integer.parseInt(producto.getId());
					Logger.getLogger("SIPSA")
							.info("entrada: producto.id: " + id);
				} catch (NumberFormatException e)
				{
				}
				productosIds.add(id);
			}
			entrada.setIdsProductos(productosIds);
			entrada.setIdTipoPeriodo(Grafica.TipoPeriodo.SEMANAL.Value);

			int mercadoId = 0;
			try
			{
				mercadoId = Integer.parseInt(dtoConsulta.getMercadoPorBuscar()
						.getId());
			} catch (NumberFormatException e)
			{
			}
			entrada.setIdMercado(mercadoId);

			// Same error handling and dismissal as the product branch.
			try
			{
				PorMercadoDTO[] resultado = fuenteDatosMercado
						.preciosMercados(entrada);
				mostrarTabla(resultado);
			} catch (HttpServerErrorException ex)
			{
				ex.printStackTrace();
				showServerError();
			} catch (HttpClientErrorException ex)
			{
				ex.printStackTrace();
				showServerError();
			} catch (ResourceAccessException e)
			{
				// Timeout
				e.printStackTrace();
				showConnectionError();
			} finally
			{
				dialog.dismiss();
			}
		}
	}

    /*
     * Se valida cual fuente de datos es la que se recibe, para extraer los
     * diferentes identificadores
     */
    @UiThread
    void mostrarTabla(PuntoGenerico[] elementos)
    {
	// An empty response only reveals the sin_datos message, and the grid gets no adapter.
	if (elementos.length >= 1)
	{
	    valoresElementos.setVisibility(LinearLayout.VISIBLE);
	    boolean isConsultaProducto = false;
	    List<String> convenciones = new ArrayList<String>();
	    List<String> listaIds = new ArrayList<String>();
	    List<PuntoSemanaDTO> puntosSemana = new ArrayList<PuntoSemanaDTO>();

	    // Columns are collected products first and then markets, and this order fixes the column
	    // order of every row and of the legend. isConsultaProducto is true whenever any market is
	    // selected, whatever the favourite's type.
	    if (dtoConsulta.getProductosSeleccionados().size() > 0)
	    {
		for (ProductoDTO p : dtoConsulta.getProductosSeleccionados())
		{
		    convenciones.add(p.getLabel());
		    listaIds.add(p.getId());

		    PuntoSemanaDTO puntoSemana = new PuntoSemanaDTO();
		    puntoSemana.setNombreElemento(p.getLabel());
		    puntoSemana.setIdElemento(Integer.parseInt(p.getId()));
		    puntosSemana.add(puntoSemana);
		}
	    }

	    if (dtoConsulta.getMercadosSeleccionados().size() > 0)
	    {
		isConsultaProducto = true;
		for (MercadoDTO m : dtoConsulta.getMercadosSeleccionados())
		{
		    convenciones.add(m.getLabel());
		    listaIds.add(m.getId());

		    PuntoSemanaDTO puntoSemana = new PuntoSemanaDTO();
		    puntoSemana.setNombreElemento(m.getLabel());
		    puntoSemana.setIdElemento(Integer.parseInt(m.getId()));
		    puntosSemana.add(puntoSemana);
		}
	    }

	    // columnasPrecios is the number of price columns; the header below adds icons for 1 to 3
	    // columns and none for any other count.
	    int columnasPrecios = listaIds.size();
	    Log.i("SemanaActivityTab", "ColumnasPrecios: [" + columnasPrecios + "]");

	    ArrayList<CeldaDTO> datos = new ArrayList<CeldaDTO>();

	    // Header row: a FECHA cell, then one icon per column, baskets for a product query or crops
	    // otherwise. The icons go in yellow, blue, green order, the same order mostrarConvenciones
	    // uses for the legend slots.
	    datos.add(new CeldaDTO("FECHA", 0));

	    if (isConsultaProducto)
	    {
		switch (columnasPrecios)
		{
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
		}
	    } else
	    {
		switch (columnasPrecios)
		{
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
		}
	    }

	    List<PuntoSemanaDTO> puntos = new ArrayList<PuntoSemanaDTO>();
	    List<String> listaIdObtenidos = new ArrayList<String>();

	    for (PuntoGenerico p : elementos)
	    {
		if (!listaIdObtenidos.contains(String.valueOf(p.getIdElemento())))
		{
		    listaIdObtenidos.add(String.valueOf(p.getIdElemento()));
		}
	    }

	    // Rows cover every X position from the lowest to the highest in the response, with one
	    // point per column in listaIds order. puntos therefore holds (highX - lowX + 1) ×
	    // columnasPrecios points in row-major order; for example, X from 3 to 5 with two columns
	    // gives six points.
	    int lowX = UtilSemana.getLowerX(elementos);
	    int highX = UtilSemana.getHigherX(elementos);

	    for (int i = lowX; i <= highX; i++)
	    {
		String fecha = UtilSemana.obtenerFecha(elementos, i);
		for (String s : listaIds)
		{
		    puntos.add(UtilSemana.obtenerPunto(elementos,
			    Integer.parseInt(s), i, fecha));
		}
	    }

	    // Legend labels are matched back by id in listaIds order; an id present in both selections
	    // adds its name more than once.
	    List<String> listaNombresElementos = new ArrayList<String>();

	    for (String d : listaIds)
	    {
		Log.i("SemanaActivityTab", "d: " + d);
		for (PuntoSemanaDTO p : puntosSemana)
		{
		    Log.i("SemanaActivityTab", "p.getIdElemento(): "
			    + p.getIdElemento());
		    if (Integer.parseInt(d) == p.getIdElemento().intValue())
		    {
			listaNombresElementos.add(p.getNombreElemento());
		    }
		}
	    }

	    Log.i("SemanaActivityTab", "listaNombresElementos.size(): "
		    + listaNombresElementos.size());

	    /*
	     * Se muestra la leyenda
	     */
	    mostrarConvenciones(listaNombresElementos, isConsultaProducto);

	    // Flattens puntos into cell texts, inserting a date cell whenever the X position changes,
	    // so two columns read date, price, price, date, price, price. The "###,###" pattern uses
	    // the locale's grouping separator and drops decimals: 1234.6 becomes "1,235" under a comma
	    // locale, and a zero price becomes "0".
	    List<FormatoCeldaDTO> textos = new ArrayList<FormatoCeldaDTO>();
	    int posicion = 0;
	    for (PuntoSemanaDTO ps : puntos)
	    {
		if (posicion != ps.getPosicionX())
		{
		    FormatoCeldaDTO formatoCelda = new FormatoCeldaDTO(ps
			    .getFecha().toString(), TipoCelda.FECHA);
		    textos.add(formatoCelda);
		}
		DecimalFormat formateador = new DecimalFormat("###,###");
		FormatoCeldaDTO formatoCelda = new FormatoCeldaDTO(
			String.valueOf(formateador.format(ps.getPrecio())),
			TipoCelda.PRECIO);
		textos.add(formatoCelda);
		posicion = ps.getPosicionX();
	    }

	    // Copied to an array so the trend pass can reach earlier rows by index offset.
	    FormatoCeldaDTO[] textosArray = new FormatoCeldaDTO[textos.size()];
	    int j = 0;
	    for (FormatoCeldaDTO f : textos)
	    {
		textosArray[j] = f;
		j++;
	    }

	    // desplazamiento is the width of one row, date plus prices; stepping back by it lands on
	    // the same column one row earlier.
	    int desplazamiento = columnasPrecios + 1;
	    Log.i("SemanaActivityTab", "desplazamiento [" + desplazamiento + "]");

	    // The first row has nothing earlier to compare with, so its prices get only the "$ "
	    // prefix and no trend icon, and a "0" shows as n.d.
	    for (int i = 0; i < (desplazamiento); i++)
	    {

		if (textosArray[i].getContenido().equals("0"))
		{
		    CeldaDTO celda = new CeldaDTO("n.d", 0);
		    datos.add(celda);
		} else
		{

		    String val = textosArray[i].getContenido().toString().trim();

		    if (textosArray[i].getTipo() == TipoCelda.PRECIO)
		    {
			val = "$ " + val;
		    }

		    CeldaDTO celda = new CeldaDTO(val, 0);
		    datos.add(celda);
		}

	    }

	    // Any exception inside this loop stops further cells from being added. The grid is still
	    // given the cells added up to that point. Prices are read back with the format that wrote
	    // them, so the locale's grouping separator is understood.
	    DecimalFormat formato = new DecimalFormat("###,###");
	    try
	    {

		// For each later price, the inner loop steps back one row at a time in the same column and
		// takes the nearest earlier price above zero as ultimoValor. Example with two columns (row
		// width 3): cell 7 holds "1,300", cell 4 holds "0" and is skipped, and cell 1 holds
		// "1,200". ultimoValor is then 1200, so cell 7 gets icono_subio.
		for (int i = desplazamiento; i < textosArray.length; i++)
		{
		    if (textosArray[i].getTipo() == TipoCelda.PRECIO)
		    {
			if (!textosArray[i].getContenido().equals("0"))
			{
			    Double ultimoValor = 0.0;
			    for (int temp = desplazamiento; temp <= i; temp += (desplazamiento))
			    {
				if ((textosArray[i - temp].getTipo() == TipoCelda.PRECIO)
					&& (formato.parse(textosArray[i
							- temp].getContenido()).doubleValue() > 0.0))
				{
				    ultimoValor = formato.parse(textosArray[i - temp]
						    .getContenido()).doubleValue();
				    break;
				}
			    }

			    // With no earlier non-zero price in the column, ultimoValor stays 0 and the price
			    // shows without an icon. Otherwise a higher, lower or equal value picks
			    // icono_subio, icono_bajo or icono_estable.
			    if (ultimoValor < 1)
			    {
				CeldaDTO celda = new CeldaDTO("$ " + textosArray[i].getContenido().toString(), 0);
				datos.add(celda);
			    } else if (formato.parse(textosArray[i]
				    .getContenido()).doubleValue() > ultimoValor)
			    {
				CeldaDTO celda = new CeldaDTO("$ "
					+ textosArray[i].getContenido().toString(),
					R.drawable.icono_subio);
				datos.add(celda);
			    } else if (formato.parse(textosArray[i]
				    .getContenido()).doubleValue() < ultimoValor)
			    {
				CeldaDTO celda = new CeldaDTO("$ "
					+ textosArray[i].getContenido().toString(),
					R.drawable.icono_bajo);
				datos.add(celda);
			    } else
			    {
				CeldaDTO celda = new CeldaDTO("$ "
					+ textosArray[i].getContenido().toString(),
					R.drawable.icono_estable);
				datos.add(celda);
			    }
			} else
			{
			    // A "0" price in a later row shows as n.d, as in the first row.
			    CeldaDTO celda = new CeldaDTO("n.d", 0);
			    datos.add(celda);
			}
		    } else
		    {
			// Date cells are copied unchanged, with no prefix or icon.
			CeldaDTO celda = new CeldaDTO(textosArray[i].getContenido(), 0);
			datos.add(celda);
		    }

		}
	    } catch (Exception e)
	    {
		e.printStackTrace();
	    }
	    // The adapter receives the whole flat list, header included, together with
	    // columnasPrecios.
	    tabla.setAdapter(new AdaptadorTabla(this, R.layout.celda, datos,
		    columnasPrecios));
	} // end if consulta
	else
	{
	    sin_datos.setVisibility(TextView.VISIBLE);
	}
    }

    /**
     * Fills the legend from the names in column order and sets the grid to one column per name
     * plus the date column. The basket branch runs only for a product query with at least one
     * name; every other case uses the crop icons. A count of zero or above three matches no case,
     * so no slot is filled and setNumColumns is not called.
     */
    private void mostrarConvenciones(List<String> convenciones,
	    boolean isConsultaProducto)
    {
	Log.i("SemanaActivityTab", "CantidadElementos convencion ["
		+ convenciones.size() + "]");
	if (convenciones.size() > 0 && isConsultaProducto)
	{
	    int cantidadElementos = convenciones.size();
	    this.convenciones.setVisibility(View.VISIBLE);
	    switch (cantidadElementos)
	    {
	    case 1:
		imagenConvencion1.setImageDrawable(getResources().getDrawable(
			R.drawable.canasta_amarilla));
		convencion1.setVisibility(View.VISIBLE);
		separadorConvencion1.setVisibility(View.VISIBLE);
		textoConvencion1.setText(convenciones.get(0).toString());
		tabla.setNumColumns(2);
		break;
	    case 2:
		imagenConvencion1.setImageDrawable(getResources().getDrawable(
			R.drawable.canasta_amarilla));
		convencion1.setVisibility(View.VISIBLE);
		separadorConvencion1.setVisibility(View.VISIBLE);
		imagenConvencion2.setImageDrawable(getResources().getDrawable(
			R.drawable.canasta_azul));
		convencion2.setVisibility(View.VISIBLE);
		separadorConvencion2.setVisibility(View.VISIBLE);
		textoConvencion1.setText(convenciones.get(0).toString());
		textoConvencion2.setText(convenciones.get(1).toString());
		tabla.setNumColumns(3);
		break;
	    case 3:
		imagenConvencion1.setImageDrawable(getResources().getDrawable(
			R.drawable.canasta_amarilla));
		convencion1.setVisibility(View.VISIBLE);
		separadorConvencion1.setVisibility(View.VISIBLE);
		imagenConvencion2.setImageDrawable(getResources().getDrawable(
			R.drawable.canasta_azul));
		convencion2.setVisibility(View.VISIBLE);
		separadorConvencion2.setVisibility(View.VISIBLE);
		imagenConvencion3.setImageDrawable(getResources().getDrawable(
			R.drawable.canasta_verde));
		convencion3.setVisibility(View.VISIBLE);
		separadorConvencion3.setVisibility(View.VISIBLE);
		textoConvencion1.setText(convenciones.get(0).toString());
		textoConvencion2.setText(convenciones.get(1).toString());
		textoConvencion3.setText(convenciones.get(2).toString());
		tabla.setNumColumns(4);
		break;
	    }
	} else
	{
	    int cantidadElementos = convenciones.size();
	    switch (cantidadElementos)
	    {
	    case 1:
		imagenConvencion1
			.setImageDrawable(getResources().getDrawable(
				R.drawable.cultivo_amarillo));
		convencion1.setVisibility(View.VISIBLE);
		separadorConvencion1.setVisibility(View.VISIBLE);
		textoConvencion1.setText(convenciones.get(0).toString());
		tabla.setNumColumns(2);
		break;
	    case 2:
		imagenConvencion1
			.setImageDrawable(getResources().getDrawable(
				R.drawable.cultivo_amarillo));
		convencion1.setVisibility(View.VISIBLE);
		separadorConvencion1.setVisibility(View.VISIBLE);
		imagenConvencion2.setImageDrawable(getResources().getDrawable(
			R.drawable.cultivo_azul));
		convencion2.setVisibility(View.VISIBLE);
		separadorConvencion2.setVisibility(View.VISIBLE);
		textoConvencion1.setText(convenciones.get(0).toString());
		textoConvencion2.setText(convenciones.get(1).toString());
		tabla.setNumColumns(3);
		break;
	    case 3:
		imagenConvencion1
			.setImageDrawable(getResources().getDrawable(
				R.drawable.cultivo_amarillo));
		convencion1.setVisibility(View.VISIBLE);
		separadorConvencion1.setVisibility(View.VISIBLE);
		imagenConvencion2.setImageDrawable(getResources().getDrawable(
			R.drawable.cultivo_azul));
		convencion2.setVisibility(View.VISIBLE);
		separadorConvencion2.setVisibility(View.VISIBLE);
		imagenConvencion3.setImageDrawable(getResources().getDrawable(
			R.drawable.cultivo_verde));
		convencion3.setVisibility(View.VISIBLE);
		separadorConvencion3.setVisibility(View.VISIBLE);
		textoConvencion1.setText(convenciones.get(0).toString());
		textoConvencion2.setText(convenciones.get(1).toString());
		textoConvencion3.setText(convenciones.get(2).toString());
		tabla.setNumColumns(4);
		break;
	    }
	}
    }

    @UiThread
    void showServerError()
    {
	new AlertDialog.Builder(this)
		.setMessage(R.string.server_error_message)
		.setTitle(R.string.server_error_title)
		.setPositiveButton(R.string.ok, new DialogDismisser()).create()
		.show();
    }

    /**
     * Shown after a ResourceAccessException, which includes the connect and read timeouts set in
     * cargarDatosTabla.
     */
    @UiThread
    void showConnectionError()
    {
	new AlertDialog.Builder(this)
		.setMessage(R.string.conection_error_message)
		.setTitle(R.string.conection_error_title)
		.setPositiveButton(R.string.ok, new DialogDismisser()).create()
		.show();
    }
}
