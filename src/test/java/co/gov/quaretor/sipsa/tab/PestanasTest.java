/*
 * Opens each result tab activity directly, with the intent that ResultadoActivity would send,
 * against the stub price service that Escenario runs on the app's port. Each test then waits for
 * the tab's asynchronous query to fill the screen. Before and after hooks start and stop the
 * service around every test, so no server outlives a test. Tests that need other data or a failure
 * restart the service through Escenario or stop it. Two tests use Grafica directly without a tab,
 * to check how it sorts lines and labels the days.
 */
package co.gov.quaretor.sipsa.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.gov.mellero.util.Grafica;
import co.gov.mellero.util.dto.CeldaDTO;
import co.gov.mellero.util.dto.LineaGraficaDTO;
import co.gov.quaretor.sipsa.Escenario;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.dto.MercadoDTO;
import co.gov.quaretor.sipsa.dto.PorProductoDTO;
import co.gov.quaretor.sipsav4.R;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ServicioPrecios;

/**
 * Each result tab as ResultadoActivity starts it, against the price service of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class PestanasTest {

	@Before
	public void iniciarServicio() throws Exception {
		// iniciarServicio first stops any server still running, so a test that fails halfway does
		// not block the port for the next one.
		Escenario.iniciarServicio(ServicioPrecios.CLAVE);
	}

	@After
	public void detenerServicio() {
		// Also stops the servers that individual tests start through Escenario, including the
		// silent socket.
		Escenario.detenerServicio();
	}

	private static <T extends Activity> T abrir(Class<T> pestana, FavoritoGenericoDTO favorito) {
		// The intent goes through a Parcel as a real launch would, and setup() runs create, start
		// and resume, which sends the query.
		return Robolectric.buildActivity(pestana, Escenario.pestana(pestana, favorito)).setup().get();
	}

	private static String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	/**
	 * Series titles are element ids as strings, so "2" below is the market with id 2 and "12" is
	 * the product with id 12.
	 */
	private static List<String> series(XYPlot grafica) {
		List<String> titulos = new ArrayList<String>();
		for (XYSeries serie : grafica.getSeriesSet()) {
			titulos.add(serie.getTitle());
		}
		return titulos;
	}

	@Test
	public void actualMuestraUnaBarraPorMercadoDeMayorAMenor() {
		final Activity actual = abrir(ActualActivityTab_.class, Escenario.favoritoProducto());
		final LinearLayout barras = (LinearLayout) actual.findViewById(R.id.id_tab_actual_layout);
		// Rows appear only after the response arrives, so the test waits for both before
		// asserting.
		Escenario.esperar(() -> Escenario.filas(barras).size() == 2);

		// Bars run from the highest price to the lowest: $2,480 is shown above $2,360.
		assertEquals("Medellín, Central Mayorista", texto(Escenario.filas(barras).get(0), R.id.id_textoTituloGrafico));
		assertEquals("$2,480", texto(Escenario.filas(barras).get(0), R.id.id_textoValorGrafico));
		assertEquals("Bogotá, Corabastos", texto(Escenario.filas(barras).get(1), R.id.id_textoTituloGrafico));
		assertEquals("$2,360", texto(Escenario.filas(barras).get(1), R.id.id_textoValorGrafico));
	}

	private static PorProductoDTO punto(int elemento, int x, double precio, String etiqueta) {
		// The same price goes to both the Y position and the current price.
		PorProductoDTO punto = new PorProductoDTO();
		punto.setIdElemento(elemento);
		punto.setPosicionX(x);
		punto.setPosicionY(precio);
		punto.setPrecioActual(precio);
		punto.setLabel(etiqueta);
		return punto;
	}

	@Test
	public void actualOrdenaPreciosQueDifierenEnMenosDeUnPeso() {
		// The prices 10.0, 10.6 and 11.2 differ by less than one peso. Comparing truncated values
		// would tie all three, yet the sort must still put ids 3, 2 and 1 in that order, highest
		// first.
		List<LineaGraficaDTO> lineas = Grafica.obtenerLineas(
				new PorProductoDTO[] { punto(1, 1, 10.0, ""), punto(2, 1, 10.6, ""), punto(3, 1, 11.2, "") });
		Collections.sort(lineas);
		assertEquals(3, lineas.get(0).getId());
		assertEquals(2, lineas.get(1).getId());
		assertEquals(1, lineas.get(2).getId());
	}

	@Test
	public void unaGraficaSemanalRotulaCadaDiaConSuFecha() {
		// A plain Activity only supplies the context for the plot.
		Activity actividad = Robolectric.buildActivity(Activity.class).setup().get();
		XYPlot plot = new XYPlot(actividad, "semana");
		Grafica grafica = new Grafica();
		grafica.initGrafica(plot, actividad);
		PorProductoDTO[] puntos = new PorProductoDTO[7];
		for (int dia = 1; dia <= 7; dia++) {
			// Days 1 to 7 go at x positions 1 to 7, each with its own date label.
			puntos[dia - 1] = punto(1, dia, 2000 + dia, (6 + dia) + "/12/2026");
		}
		grafica.dibujarLineas(Grafica.obtenerLineas(puntos), Grafica.TipoPeriodo.SEMANAL);
		// The weekly domain format turns an x position into the label of the point placed there.
		assertEquals("7/12/2026", plot.getDomainValueFormat().format(1));
		assertEquals("13/12/2026", plot.getDomainValueFormat().format(7));
	}

	@Test
	public void semanaMuestraLaTablaConTendenciasYLaLeyenda() {
		Activity semana = abrir(SemanaActivityTab_.class, Escenario.favoritoProducto());
		final GridView tabla = (GridView) semana.findViewById(R.id.gridview);
		Escenario.esperar(() -> tabla.getAdapter() != null);

		// The cells run row by row over three columns: a header row, then one row per day holding
		// the date and each market's price. "n.d" marks a day with no price for the second market.
		String[] textos = { "FECHA", "", "", "07/12/2026", "$ 2,270", "$ 2,510", "08/12/2026", "$ 2,370", "$ 2,640",
				"09/12/2026", "$ 2,490", "n.d", "10/12/2026", "$ 2,540", "$ 2,720", "11/12/2026", "$ 2,480", "$ 2,720" };
		// Header cells carry each market's legend basket, and price cells carry the trend from the
		// last known price. For example, the Medellín price of 2,720 follows 2,640 across the
		// missing day, so it rises. The first day and the "n.d" cell have no icon.
		int[] imagenes = { 0, R.drawable.canasta_amarilla, R.drawable.canasta_azul, 0, 0, 0, 0, R.drawable.icono_subio,
				R.drawable.icono_subio, 0, R.drawable.icono_subio, 0, 0, R.drawable.icono_subio, R.drawable.icono_subio, 0,
				R.drawable.icono_bajo, R.drawable.icono_estable };
		// Seven rows of three give 21 cells, but the loop checks only the first 18.
		assertEquals(21, tabla.getAdapter().getCount());
		for (int i = 0; i < textos.length; i++) {
			CeldaDTO celda = (CeldaDTO) tabla.getAdapter().getItem(i);
			assertEquals("celda " + i, textos[i], celda.getTexto());
			assertEquals("imagen " + i, imagenes[i], celda.getImagen());
		}
		// One date column plus one column per market in the favorite.
		assertEquals(3, tabla.getNumColumns());
		assertEquals("Bogotá, Corabastos", texto(semana.getWindow().getDecorView(), R.id.texto_convencion1));
		assertEquals("Medellín, Central Mayorista", texto(semana.getWindow().getDecorView(), R.id.texto_convencion2));
		// Only two markets are selected, so the third legend entry is hidden.
		assertEquals(View.GONE, semana.findViewById(R.id.convencion3).getVisibility());
	}

	@Test
	public void mesDibujaUnaLineaPorMercadoQueSeOcultaYSeMuestra() {
		Activity mes = abrir(MesActivityTab_.class, Escenario.favoritoProducto());
		final LinearLayout selectores = (LinearLayout) mes.findViewById(R.id.id_tab_mensual_layout);
		Escenario.esperar(() -> Escenario.filas(selectores).size() == 2);
		XYPlot grafica = (XYPlot) mes.findViewById(R.id.mySimpleXYPlot);
		assertEquals(View.VISIBLE, grafica.getVisibility());
		assertEquals("Bogotá, Corabastos", texto(Escenario.filas(selectores).get(0), R.id.id_textoTituloGrafico));
		assertEquals("$2,360", texto(Escenario.filas(selectores).get(0), R.id.id_textoValorGrafico));
		assertEquals(2, series(grafica).size());
		XYSeries lineaMedellin = null;
		for (XYSeries serie : grafica.getSeriesSet()) {
			lineaMedellin = "2".equals(serie.getTitle()) ? serie : lineaMedellin;
		}
		// The Medellín line has 10 points because one day is missing.
		assertEquals("Medellín lacks 09/12: both lines share the other days", 10, lineaMedellin.size());
		assertEquals(2640, lineaMedellin.getY(0).intValue());
		assertEquals("01/12", grafica.getDomainValueFormat().format(0));
		assertEquals("10/12", grafica.getDomainValueFormat().format(7));

		// Each toggle's view id is its element id: 2 for Medellín here, 1 for Bogotá below.
		ToggleButton medellin = (ToggleButton) Escenario.filas(selectores).get(1).findViewById(2);
		medellin.performClick();
		assertFalse(medellin.isChecked());
		// Unchecking a toggle removes that line's series and keeps the others.
		assertFalse(series(grafica).contains("2"));
		assertTrue(series(grafica).contains("1"));

		ToggleButton bogota = (ToggleButton) Escenario.filas(selectores).get(0).findViewById(1);
		bogota.performClick();
		// The only visible line cannot be hidden: its click leaves it checked and its series on
		// the plot.
		assertTrue("the last line stays", bogota.isChecked());
		assertTrue(series(grafica).contains("1"));

		medellin.performClick();
		assertTrue(medellin.isChecked());
		// Checking the toggle again redraws the removed line.
		assertTrue(series(grafica).contains("2"));
		assertFalse(series(grafica).contains("actual-1"));
	}

	@Test
	public void anioDibujaDoceMesesPorProductoConSusEtiquetas() {
		Activity anio = abrir(AnioActivityTab_.class, Escenario.favoritoMercado());
		final LinearLayout selectores = (LinearLayout) anio.findViewById(R.id.id_tab_anual_layout);
		Escenario.esperar(() -> Escenario.filas(selectores).size() == 2);
		XYPlot grafica = (XYPlot) anio.findViewById(R.id.mySimpleXYPlot);

		assertEquals("Papa criolla", texto(Escenario.filas(selectores).get(0), R.id.id_textoTituloGrafico));
		assertEquals("Tomate chonto", texto(Escenario.filas(selectores).get(1), R.id.id_textoTituloGrafico));
		// Each series holds one point per month for twelve months.
		assertEquals(12, grafica.getSeriesSet().iterator().next().size());
		assertEquals("ene/26", grafica.getDomainValueFormat().format(0));
		assertEquals("dic/26", grafica.getDomainValueFormat().format(11));

		((ToggleButton) Escenario.filas(selectores).get(1).findViewById(12)).performClick();
		// Product 12's toggle hides its line just as the market toggles do in the monthly tab.
		assertFalse(series(grafica).contains("12"));
	}

	@Test
	public void unaSeleccionSinPreciosMuestraQueNoHayDatos() {
		// The stub has no prices for this product in this market, so the tab gets an empty answer.
		List<MercadoDTO> cali = new ArrayList<MercadoDTO>();
		cali.add(Escenario.mercado("3", "Cali, Cavasa"));
		Activity mes = abrir(MesActivityTab_.class,
				Escenario.favoritoProducto(Escenario.producto("21", "Ahuyama"), cali));
		final TextView sinDatos = (TextView) mes.findViewById(R.id.id_texto_sin_datos);
		Escenario.esperar(() -> sinDatos.getVisibility() == View.VISIBLE);

		assertEquals("No hay datos para esta consulta", sinDatos.getText().toString());
		// With no data, the plot is hidden and the message is shown in its place.
		assertEquals(View.GONE, mes.findViewById(R.id.mySimpleXYPlot).getVisibility());
	}

	@Test
	@Config(qualifiers = "es-rCO")
	public void semanaCompara980Con1020ConElPuntoDeMilesDelIdioma() throws Exception {
		// The favorite comes from iniciarServicioConPreciosQueCruzanElMillar, which replaces the
		// service started before the test with one serving three days for a single market.
		Activity semana = abrir(SemanaActivityTab_.class, Escenario.iniciarServicioConPreciosQueCruzanElMillar());
		final GridView tabla = (GridView) semana.findViewById(R.id.gridview);
		Escenario.esperar(() -> tabla.getAdapter() != null);

		// One market gives two columns, so there are 8 cells: two header cells and three rows of
		// two. Cell 5 is the second day's price, and cell 7 is the third day's.
		assertEquals(8, tabla.getAdapter().getCount());
		CeldaDTO subio = (CeldaDTO) tabla.getAdapter().getItem(5);
		assertEquals("$ 1.020", subio.getTexto());
		// The trend has to come from the numbers: as text, "$ 1.020" sorts before "$ 980". So 980
		// to 1,020 rises, and 1,020 to 990 falls.
		assertEquals(R.drawable.icono_subio, subio.getImagen());
		assertEquals(R.drawable.icono_bajo, ((CeldaDTO) tabla.getAdapter().getItem(7)).getImagen());
	}

	@Test
	public void unServidorQueNoRespondeMuestraElErrorDeConexion() throws Exception {
		// The socket accepts connections but never answers.
		Escenario.iniciarServicioMudo();
		abrir(SemanaActivityTab_.class, Escenario.favoritoProducto());
		abrir(AnioActivityTab_.class, Escenario.favoritoMercado());
		// Each of the two open tabs must show its own connection error dialog, and esperar fails
		// the test after 15 seconds.
		Escenario.esperar(() -> Escenario.dialogos("Error de conexión") == 2);
	}

	private static void esperarDialogo(final String titulo) {
		// Looks only at the most recent alert dialog, so an earlier dialog with the same title
		// does not count.
		Escenario.esperar(() -> {
			AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
			return dialogo != null && titulo.equals(String.valueOf(shadowOf(dialogo).getTitle()));
		});
	}

	@Test
	public void sinConexionSeMuestraElErrorDeConexion() {
		// Stops the service started before the test, so nothing listens on the port when the tab
		// sends its query.
		Escenario.detenerServicio();
		abrir(ActualActivityTab_.class, Escenario.favoritoProducto());
		esperarDialogo("Error de conexión");
	}

	@Test
	public void unaRespuestaDeErrorMuestraElErrorDelServidor() throws Exception {
		// The service now expects a key different from the app's, so it answers with an error. The
		// tab must report this as a server error, not as a connection error.
		Escenario.iniciarServicio("otra clave");
		abrir(SemanaActivityTab_.class, Escenario.favoritoMercado());
		esperarDialogo("Error del servidor");
	}
}
