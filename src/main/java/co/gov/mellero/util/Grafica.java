package co.gov.mellero.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import co.gov.quaretor.sipsa.dto.PuntoGenerico;
import co.gov.mellero.util.dto.LineaGraficaDTO;

import com.androidplot.Plot;
import com.androidplot.xy.XYSeries;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.widget.Widget;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;
import com.androidplot.ui.YLayoutStyle;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws price lines on an androidplot XYPlot. Each line gets a main series titled with its id and
 * a current-price series titled "actual-" plus the id. Both are kept in listaGraficas so they can
 * be hidden and shown again later. initGrafica must run before any other instance method.
 */
public class Grafica {
	
	private Activity acc;

	private int etiquetasPorSemana;
	private PointF minXY;
	private PointF maxXY;
	
	private int cantidadItemsPeriodo = 0;

	private Number[] ejeY = new Number[0];
	private Number[] ejeX = new Number[0];
	private Number[] ejePrecioActual = new Number[0];
	private String[] etiquetasSemana = new String[0];

	
	/* CONSTANTES GENERALES */
	private int itemsPorSemana = 7;
	/**
	 * Fixed slot count for the annual period, one per month.
	 */
	private int itemsPorAnio = 12;//Para totalidad del anio

	int indexEtiqueta = 0;
	
	//color grafica
    int color1;
    int color2;
    int color3;
    int color4;
	
    //formato Graficas
	LineAndPointFormatter formatoGrafica1;
	LineAndPointFormatter formatoGrafica2;
	LineAndPointFormatter formatoGrafica3;
	LineAndPointFormatter formatoGraficaPrecioActual;
	
	private XYPlot mySimpleXYPlot;

	private List<XYSeries> listaGraficas = new ArrayList<XYSeries>();

	/**
	 * Default label text size. It is replaced by 12 on low-density screens or 16 on tablets; the
	 * tablet check runs last, so it wins.
	 */
	Integer size = 20;
	//MODOS DE EJECUCION - ESCALA
	BoundaryMode modoLimitesY = BoundaryMode.FIXED;
	XYStepMode modoStepX = XYStepMode.SUBDIVIDE;
	XYStepMode modoStepY = XYStepMode.INCREMENT_BY_VAL;
	
	/* METODOS */
	public void initGrafica(XYPlot simpleXYPlot, Activity actividad)
	{
		mySimpleXYPlot = simpleXYPlot;
		acc = actividad;
		configurarGrafico();
	}
	
	private XYPlot configurarGrafico()
	{

		color1 = Color.rgb( 255, 191, 0);
		color2 = Color.rgb( 45, 178, 0);
		color3 = Color.rgb( 0, 133, 178);
		color4 = Color.rgb( 255, 0, 0);
		
		// Line and vertex share one color, and a null fill leaves the area under the line
		// unpainted.
		formatoGrafica1 = new LineAndPointFormatter( color1, color1, null, null);
		formatoGrafica2 = new LineAndPointFormatter( color2, color2, null, null);
		formatoGrafica3 = new LineAndPointFormatter( color3, color3, null, null);
		formatoGraficaPrecioActual = new LineAndPointFormatter( color4, color4, null, null);
		
		mySimpleXYPlot.setBorderStyle(Plot.BorderStyle.NONE, null, null);
		mySimpleXYPlot.setPlotMargins(0, 0, 0, 0);
		mySimpleXYPlot.setPlotPadding(0, 0, 0, 0);
		mySimpleXYPlot.setGridPadding(10, 10, 10, 0);
		mySimpleXYPlot.setBackgroundColor(Color.WHITE);
		
		// position the graph in the center:
		mySimpleXYPlot.getGraphWidget().position(0,
				XLayoutStyle.ABSOLUTE_FROM_CENTER, 0,
				YLayoutStyle.RELATIVE_TO_CENTER, AnchorPosition.CENTER);

		// let's allow the Graph to fill the entire plot area:
		Widget gw = mySimpleXYPlot.getGraphWidget();
		SizeMetrics sm = new SizeMetrics(0, SizeLayoutType.FILL, 0,
				SizeLayoutType.FILL);
		gw.setSize(sm);

		// position the graph widget at the top left corner:
		gw.position(0, XLayoutStyle.ABSOLUTE_FROM_LEFT, 0,
				YLayoutStyle.ABSOLUTE_FROM_TOP);
		
		// establezco el tamanio de letra dependiendo de la densidad o la
		// resolucion del dispositivo
		if(Utils.esBajaDensidad(acc))
			size=12;

		// si es una tablet le pongo un tamanio especial
		if(Utils.esTablet(acc))
			size=16;

		mySimpleXYPlot.getBackgroundPaint().setColor(Color.WHITE);
		mySimpleXYPlot.getGraphWidget().getBackgroundPaint().setColor(Color.WHITE);
		mySimpleXYPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);
		mySimpleXYPlot.getGraphWidget().getDomainGridLinePaint().setColor(Color.GRAY);
		mySimpleXYPlot.getGraphWidget().getDomainGridLinePaint().setStrokeWidth(0.5f);
		mySimpleXYPlot.getGraphWidget().getRangeGridLinePaint().setColor(Color.GRAY);
		mySimpleXYPlot.getGraphWidget().getRangeGridLinePaint().setStrokeWidth(0.5f);

		if (!Utils.esbajaResolucion(acc)) {
			mySimpleXYPlot.getGraphWidget().setPaddingLeft(15);
			mySimpleXYPlot.getGraphWidget().setPaddingRight(22);
			mySimpleXYPlot.getGraphWidget().setPaddingBottom(20);
			mySimpleXYPlot.getGraphWidget().setPaddingTop(10);
		} else {
			mySimpleXYPlot.getGraphWidget().setPaddingRight(5);
			mySimpleXYPlot.getGraphWidget().setPaddingBottom(5);
			mySimpleXYPlot.getGraphWidget().setPaddingTop(5);
		}

		mySimpleXYPlot.getGraphWidget().getRangeLabelPaint().setTextSize(size);
		mySimpleXYPlot.getGraphWidget().getDomainLabelPaint().setTextSize(size);
		mySimpleXYPlot.getGraphWidget().getRangeLabelPaint().setTextAlign(Paint.Align.RIGHT);

		mySimpleXYPlot.getGraphWidget().getDomainOriginLabelPaint().setTextSize(size);

		mySimpleXYPlot.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
		mySimpleXYPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.BLACK);
		mySimpleXYPlot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.BLACK);
		mySimpleXYPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLACK);
		mySimpleXYPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLACK);

		mySimpleXYPlot.setDomainValueFormat(new DecimalFormat("0"));
		mySimpleXYPlot.setRangeValueFormat(new DecimalFormat("0"));
		
		// Removing the legend, axis label and title widgets leaves the whole area to the grid; the
		// labels are then set to a blank space.
		mySimpleXYPlot.getLayoutManager().remove(mySimpleXYPlot.getLegendWidget());
	    mySimpleXYPlot.getLayoutManager().remove(mySimpleXYPlot.getDomainLabelWidget());
	    mySimpleXYPlot.getLayoutManager().remove(mySimpleXYPlot.getRangeLabelWidget());
	    mySimpleXYPlot.getLayoutManager().remove(mySimpleXYPlot.getTitleWidget());
	    
	    
		mySimpleXYPlot.getLegendWidget().setVisible(false);
		mySimpleXYPlot.setDomainLabel (" ");
		mySimpleXYPlot.setRangeLabel(" ");
		mySimpleXYPlot.setTitle (" ");
		
		return mySimpleXYPlot;
	}
	
	public void dibujarLineas(final List<LineaGraficaDTO> lineas, TipoPeriodo periodo)
	{
		//Limpio grafica anterior
		mySimpleXYPlot.clear();
		// Cleared along with the plot so that later lookups by title never find series from an
		// earlier drawing.
		listaGraficas.clear();

		//Dimensiono las series para esta grafica
		
		if(periodo== TipoPeriodo.SEMANAL)
			etiquetasSemana = new String[itemsPorSemana];//dimension fija de 7 dias
		
		// Low-resolution screens use fixed sizes of 10, or 9 for the annual period. Other screens
		// use size - 4 for the range and size - 3 for annual domain labels.
		if(Utils.esbajaResolucion(acc)){
			
			int tamanio=10;
			if(periodo== TipoPeriodo.ANUAL){
				tamanio=9;
			}
			
			mySimpleXYPlot.getGraphWidget().getRangeLabelPaint().setTextSize(tamanio);
			mySimpleXYPlot.getGraphWidget().getDomainLabelPaint().setTextSize(tamanio);
			mySimpleXYPlot.getGraphWidget().getDomainOriginLabelPaint().setTextSize(tamanio);
			
		}else{
			mySimpleXYPlot.getGraphWidget().getRangeLabelPaint().setTextSize(size - 4);
			int reduccion = 0;
			if(periodo==TipoPeriodo.ANUAL)
				reduccion = 3;
			mySimpleXYPlot.getGraphWidget().getDomainLabelPaint().setTextSize(size - reduccion);
			mySimpleXYPlot.getGraphWidget().getDomainOriginLabelPaint().setTextSize(size - reduccion);
		}
			
		// adiciono lineas seleccionadas si las hay
		if (lineas.size() > 0) 
		{
			int i=0, j=0;
			
			
			//Averiguar el numero de llaves de la respuesta
			int maxNumeroLabels = 0;
			for(i=0;i<lineas.size();i++){
				LineaGraficaDTO linea  = lineas.get(i);
				List<PuntoGenerico> puntos = linea.getPuntos();
				if(puntos.size()>maxNumeroLabels)
					maxNumeroLabels = puntos.size();//Numero maximo de puntos
			}
			//Fin Averiguar el numero de llaves de la respuesta
			
			for(i=0;i<lineas.size();i++)
			{
				//Armar series
				LineaGraficaDTO linea  = lineas.get(i);
				List<PuntoGenerico> puntos = linea.getPuntos();
			
				//dimension del arreglo....
				cantidadItemsPeriodo = puntos.size();//numero de puntos
				// Slot count is 12 for annual, the longest line's point count for monthly, and the
				// line's own point count for weekly or current.
				if(periodo==TipoPeriodo.ANUAL)cantidadItemsPeriodo = itemsPorAnio;
				else if(periodo==TipoPeriodo.MENSUAL)cantidadItemsPeriodo = maxNumeroLabels;
				ejeY = new Number[cantidadItemsPeriodo];
				ejeX = new Number[cantidadItemsPeriodo];
				ejePrecioActual = new Number[cantidadItemsPeriodo];
				//Llenar el arreglo y puntos
				for(j=0;j<puntos.size();j++)
				{
					PuntoGenerico punto = puntos.get(j);
					if(periodo==TipoPeriodo.SEMANAL)
					{
						ejeX[j] = punto.getPosicionX();
						ejeY[j] = punto.getPosicionY();
						ejePrecioActual[j] = punto.getPrecioActual();
					}
					else 
					{	//Para otras graficas los valores de X se toman implicitamente (indice del arreglo)

						//campos con numero fijo de posiciones ...
						
						if(cantidadItemsPeriodo-1-j<ejeX.length)ejeX[cantidadItemsPeriodo-1-j] = punto.getPosicionX();
						if(cantidadItemsPeriodo-1-j<ejeY.length)ejeY[cantidadItemsPeriodo-1-j] = punto.getPosicionY();//Se asignan en orden inverso
						if(cantidadItemsPeriodo-1-j<ejePrecioActual.length)ejePrecioActual[cantidadItemsPeriodo-1-j] = punto.getPrecioActual();
					}
					if(periodo==TipoPeriodo.SEMANAL)
					{
						//Llenar etiquetas solo cuando es grafica semanal
						int posX = punto.getPosicionX();
						// posicionX is 1-based here and must fall in 1..7.
						etiquetasSemana[posX-1] = punto.getLabel();
					}
				}
				
				// Crear las series para graficar
				// The titles are the lookup keys that ocultarLinea and mostrarLinea match against.
				// Only the main series is plotted now; the price series waits in listaGraficas.
				SimpleXYSeries series1 = new SimpleXYSeries( Arrays.asList(ejeX), Arrays.asList(ejeY), String.valueOf(linea.getId()));
				String tituloPrecioActual = "actual-".concat(String.valueOf(linea.getId()));
				SimpleXYSeries seriesPrecioActual = new SimpleXYSeries( Arrays.asList(ejeX), Arrays.asList(ejePrecioActual), tituloPrecioActual);
				if(periodo!=TipoPeriodo.SEMANAL)
				{
					// With implicit X the array index becomes the X value, so posicionX is not
					// used for non-weekly periods.
					series1.useImplicitXVals();//Utilizar el index para los valores
					seriesPrecioActual.useImplicitXVals();//Utilizar el index para los valores
				}

				// Agregar series a la grafica
				LineAndPointFormatter formato = formatoGrafica1;
				switch(linea.getColorGrafica())
				{
					case PRIMERA:
						formato = formatoGrafica1;//Depende del color
						break;
					case SEGUNDA:
						formato = formatoGrafica2;
						break;
					case TERCERA:
						formato = formatoGrafica3;
						break;
				}
				
				mySimpleXYPlot.addSeries(series1, formato);//Agregar la serie
				
				listaGraficas.add(series1);//Adicionar a la lista de graficas
				
				listaGraficas.add(seriesPrecioActual);//Adicionar a la lista de graficas
				
			}//for
			
			if(periodo==TipoPeriodo.SEMANAL)
			{
				//Despues de agregar todos los puntos, troncar en hasta donde tenia datos el arreglo
				List<String> eje2X = new ArrayList<String>();
				for(j = 0;j<etiquetasSemana.length;j++){
					if(etiquetasSemana[j] != null)
						eje2X.add(etiquetasSemana[j]);
				}
				//Eliminar localmente, solo los que tienen datos
				String[] ejeString = eje2X.toArray(new String[eje2X.size()]);
				
				// Counts only the weekdays that received a label from some point.
				etiquetasPorSemana = ejeString.length;
			}
		
			// Must run after the series are added, because it reads the plot's computed extremes.
			calcularLimites();
			
			mySimpleXYPlot.setRangeBoundaries(minXY.y, maxXY.y, modoLimitesY);
			
			if(periodo== TipoPeriodo.SEMANAL){
				// Weekly domain is fixed at 1..7, subdivided into 7 ticks.
				mySimpleXYPlot.setDomainBoundaries(1, itemsPorSemana, BoundaryMode.FIXED);
				mySimpleXYPlot.setDomainStep(modoStepX, itemsPorSemana);
			}else{
				mySimpleXYPlot.setDomainBoundaries(minXY.x, maxXY.x, BoundaryMode.FIXED);
				// cantidadItemsPeriodo here comes from the last line processed in the loop.
				mySimpleXYPlot.setDomainStep(modoStepX, cantidadItemsPeriodo);//Numero de items
			}
			
			//Configurar eje x
			llenarEtiquetasX(lineas, periodo);
			llenarEtiquetasY();
			mySimpleXYPlot.redraw();//Refrescar
		}
	}

	/**
	 * Pads the Y range by 50 on each side. Example: data from 1200 to 1800 gives boundaries 1150
	 * to 1850. X is used unpadded.
	 */
	private void calcularLimites()
	{
		mySimpleXYPlot.calculateMinMaxVals();
		minXY = new PointF(mySimpleXYPlot.getCalculatedMinX().floatValue(), mySimpleXYPlot.getCalculatedMinY().floatValue() -50);
		maxXY = new PointF(mySimpleXYPlot.getCalculatedMaxX().floatValue(), mySimpleXYPlot.getCalculatedMaxY().floatValue() + 50);
	}
	
	private void llenarEtiquetasX(final List<LineaGraficaDTO> lineas, final TipoPeriodo periodo)
	{
		indexEtiqueta =0;
		mySimpleXYPlot.setDomainValueFormat(new Format() 
		{
			@Override
			public StringBuffer format(Object object, StringBuffer buffer,FieldPosition field) 
			{
				// A tick value v shows the label of the first point, searching lines in order,
				// that sits at round(v): weekly points sit at their posicionX, the others at
				// posicionX - 1. If no point matches, the tick shows an empty string.
				int posicion = Math.round(Float.parseFloat(object.toString()));

				//Se toma la etiqueta del primer punto cuya posicion coincide
				String labelString = "";
				buscarEtiqueta:
				for(LineaGraficaDTO linea : lineas){
					List<PuntoGenerico> puntos = linea.getPuntos();
					for(PuntoGenerico punto : puntos){
						if(punto.getPosicionX() - (periodo == TipoPeriodo.SEMANAL ? 0 : 1) == posicion)
						{
							labelString = punto.getLabel();
							break buscarEtiqueta;
						}
					}
				}
				buffer.append(labelString);
				return buffer;
			}
			
			@Override
			public Object parseObject(String string, ParsePosition position) {
				// Parsing is not supported.
				return null;
			}
		});
	}

	private void llenarEtiquetasY()
	{
		// Replaces the "0" range format from configurarGrafico with thousands grouping.
		mySimpleXYPlot.setRangeValueFormat(new DecimalFormat("###,###"));
	}

	/**
	 * Removes the line's main series only while more than one main series is plotted, so one
	 * always remains. Returns whether it removed anything.
	 */
	public boolean  ocultarLinea(LineaGraficaDTO linea) 
	{
		boolean seOculto = false;
		
		//Buscar la grafica en la lista de graficas
		String titulo = String.valueOf(linea.getId());
		XYSeries serie = null;
		for(XYSeries curva : listaGraficas)
		{
			if(curva.getTitle().equals(titulo))
			{
				serie = curva;
				break;
			}
		}
		
		// Both counts are taken before the removal below.
		int numeroDeLineasRestantes = mySimpleXYPlot.getSeriesSet().size();
		int numeroDeLineasPrecioActual = 0;
		
		for(XYSeries serieActual : mySimpleXYPlot.getSeriesSet())
		{
			if(serieActual.getTitle().indexOf("actual-") >= 0)
				numeroDeLineasPrecioActual++;
		}

		if((numeroDeLineasRestantes - numeroDeLineasPrecioActual) > 1 && serie != null)
		{
			seOculto = true;
			//me aseguro de que exista siempre una serie seleccionada
			mySimpleXYPlot.removeSeries(serie);
		}
		
		// Shows the current-price series of the one line left, but only when no price series was
		// plotted before the removal.
		if(mySimpleXYPlot.getSeriesSet().size() == 1 && numeroDeLineasPrecioActual == 0)
		{
			//se debe buscar la serie restante y mostrar su precio actual
			String indice ="";
			
			// The set holds a single series here, so the loop leaves its title in indice.
			for(XYSeries serieActual : mySimpleXYPlot.getSeriesSet())
			{
				indice = serieActual.getTitle();
			}
			
			XYSeries serieRestante = null;
			
			//Buscar la grafica en la lista de graficas
			if(indice.length() > 0)
			{
				String tituloRestante = "actual-".concat(String.valueOf(indice));
				for(XYSeries curva : listaGraficas)
				{
					if(curva.getTitle().equals(tituloRestante))
					{
						serieRestante = curva;
						break;
					}
				}
				
			}

			if(serieRestante != null)
				mySimpleXYPlot.addSeries(serieRestante, formatoGraficaPrecioActual);
		}
		
		//MODOS DE EJECUCION - ESCALA
		mySimpleXYPlot.setRangeBoundaries(minXY.y, maxXY.y, modoLimitesY);

		mySimpleXYPlot.redraw();

		return seOculto;  
	}

	/**
	 * Plots the line's main series if it was ever drawn, then removes every price series whenever
	 * any main series is plotted. Returns whether a series was added.
	 */
	public boolean mostrarLinea(LineaGraficaDTO linea) 
	{
		boolean seMostro = false; 
			
		//Buscar la grafica en la lista de graficas
		String titulo = String.valueOf(linea.getId());
		XYSeries serie = null;
		for(XYSeries curva : listaGraficas)
		{
			if(curva.getTitle().equals(titulo))
			{
				serie = curva;
			}
		}
		
		
		if(serie != null)
		{
			// Agregar series a la grafica
			LineAndPointFormatter formato = formatoGrafica1;
			switch(linea.getColorGrafica())
			{
				case PRIMERA:
					formato = formatoGrafica1;//Depende del color
					break;
				case SEGUNDA:
					formato = formatoGrafica2;
					break;
				case TERCERA:
					formato = formatoGrafica3;
					break;
			}
			mySimpleXYPlot.addSeries(serie, formato);//Agregar la serie
			seMostro = true;
		}

		int numeroDeLineasRestantes = mySimpleXYPlot.getSeriesSet().size();
		List<XYSeries> lineasPrecioActual = new ArrayList<XYSeries>();
		
		for(XYSeries serieActual : mySimpleXYPlot.getSeriesSet())
		{
			if(serieActual.getTitle().indexOf("actual-") >= 0)
				lineasPrecioActual.add(serieActual);
		}

		if(numeroDeLineasRestantes > lineasPrecioActual.size())
		{
			//hacer un for para borrar de la grafica los precios actuales
			for(XYSeries serieActual : lineasPrecioActual)
				mySimpleXYPlot.removeSeries(serieActual);
		}
		
		//MODOS DE EJECUCION - ESCALA
		mySimpleXYPlot.setRangeBoundaries(minXY.y, maxXY.y, modoLimitesY);

		mySimpleXYPlot.redraw();

		return seMostro;
	}	
	
	/**
	 * Matches by the "actual-" title. When several series share that title, the last one in
	 * listaGraficas wins.
	 */
	private void adicionarLineaPrecioActual(LineaGraficaDTO linea) 
	{
		//Buscar la grafica en la lista de graficas
		String titulo = "actual-".concat(String.valueOf(linea.getId()));
		XYSeries serie = null;
		for(XYSeries curva : listaGraficas)
		{
			if(curva.getTitle().equals(titulo))
			{
				serie = curva;
			}
		}
		
		if(serie != null)
		{
			mySimpleXYPlot.addSeries(serie, formatoGraficaPrecioActual);//Agregar la serie
		}
	}

	public void mostrarLineaPrecioActual(LineaGraficaDTO linea) 
	{
		adicionarLineaPrecioActual(linea);
	
		//MODOS DE EJECUCION - ESCALA
		mySimpleXYPlot.setRangeBoundaries(minXY.y, maxXY.y, modoLimitesY);
		mySimpleXYPlot.redraw();
	}
	
	private void ocultarLineaPrecioActual(LineaGraficaDTO linea) 
	{
		//Buscar la grafica en la lista de graficas
		String titulo = "actual-".concat(String.valueOf(linea.getId()));
		XYSeries serie = null;
		for(XYSeries curva : listaGraficas)
		{
			if(curva.getTitle().equals(titulo))
			{
				serie = curva;
			}
		}
		
		if(serie != null)
		{
			//Borrar graficas
			mySimpleXYPlot.removeSeries(serie);
		}

		//MODOS DE EJECUCION - ESCALA
		mySimpleXYPlot.setRangeBoundaries(minXY.y, maxXY.y, modoLimitesY);
		mySimpleXYPlot.redraw();
	}
	
	/**
	 * Value is a numeric code for each period. ACTUAL follows the same non-weekly path as MENSUAL
	 * and ANUAL, except for slot sizing.
	 */
	public enum TipoPeriodo {
		
		ACTUAL(0),
		SEMANAL(1),
		MENSUAL(2),
		ANUAL(3);

		public final int Value;
		private TipoPeriodo(int value){
			this.Value=value;
		}
	}
	
	public enum ColorGrafica
	{
		PRIMERA,
		SEGUNDA,
		TERCERA;
	}

    /**
     * Groups points into lines by getIdElemento, in order of first appearance. A line's
     * precioActual is taken from its first point, and only the first three lines get a color here.
     */
    public static List<LineaGraficaDTO> obtenerLineas(PuntoGenerico[] resultado)
	{
		List<LineaGraficaDTO> lineas = new ArrayList<LineaGraficaDTO>();

		//RECORRER TODOS LOS PUNTOS
		for(PuntoGenerico punto : resultado)
		{
			//DETERMINAR SI EL PUNTO PERTENECE A UNA LINEA QUE YA EXISTE
			//SI LA LINEA YA EXISTE EN LA LISTA SE LE ADICIONA EL PUNTO
			//SI NO SE CREA UNA LINEA NUEVA
			int index = -1;
			
			for(int i = 0; i < lineas.size(); i++)
			{
				LineaGraficaDTO linea = lineas.get(i);
				
				if(linea.getId() == punto.getIdElemento())
				{
					index = i;
					break;
				}
			}
			
			if(index >= 0)
			{
				//EL PUNTO YA HACE PARTE DE UNA LINEA
				LineaGraficaDTO linea = lineas.get(index);
				linea.add(punto);
			}
			else
			{
				//CREAR UNA NUEVA LINEA
				LineaGraficaDTO nuevaLinea = new LineaGraficaDTO();
				nuevaLinea.setId(punto.getIdElemento());
				nuevaLinea.setPrecioActual(punto.getPrecioActual());
				nuevaLinea.add(punto);
				
				lineas.add(nuevaLinea);
			}
		}
		
		for(int i = 0; i < lineas.size(); i++)
		{
			LineaGraficaDTO linea = lineas.get(i);
			
			switch (i) {
			case 0:
				linea.setColorGrafica(ColorGrafica.PRIMERA);
				break;
			case 1:
				linea.setColorGrafica(ColorGrafica.SEGUNDA);
				break;
			case 2:
				linea.setColorGrafica(ColorGrafica.TERCERA);
				break;
			}
		}
		
		return lineas;
	}
}
