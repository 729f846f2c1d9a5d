/*
 * Robolectric tests for the tablet form of PortadaActivity_ on an xlarge-land screen. On this form
 * the home screen fills the headlines, filtros and article panels with fragments and swaps them as
 * buttons are clicked. Results are shown by posting EventoIrAResultado on the default EventBus,
 * then polling with Escenario.esperar until the nested graphic fragment appears. The default bus,
 * PortadaActivity's static estadoPantalla and hiddenSideBar are reset before each test, because
 * static fields outlive a single test. The activity controller is kept so that tests can recreate
 * the activity and the teardown can destroy it.
 */
package co.gov.quaretor.sipsav4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.gov.mellero.util.FavoritoUtils;

import co.gov.quaretor.sipsa.Escenario;
import co.gov.quaretor.sipsa.bus.event.EventoIrAResultado;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.fragments.ActualFragment_;
import co.gov.quaretor.sipsa.fragments.AnioFragment_;
import co.gov.quaretor.sipsa.fragments.BuscarPorMercadoFragment_;
import co.gov.quaretor.sipsa.fragments.BuscarPorProductoFragment_;
import co.gov.quaretor.sipsa.fragments.FavoritosFragment_;
import co.gov.quaretor.sipsa.fragments.MesFragment_;
import co.gov.quaretor.sipsa.fragments.SeleccionFuncionalidadesFragment_;
import co.gov.quaretor.sipsa.fragments.SemanaFragment_;
import co.gov.quaretor.sispa.tablet.PortadaMercadosFragment_;
import co.gov.quaretor.sispa.tablet.PortadaProductosFragment_;
import co.gov.quaretor.sispa.tablet.ResultadoFragment_;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ServicioPrecios;

/**
 * The tablet form: PortadaActivity_ on an xlarge screen, driven by EventBus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletaTest {

	/**
	 * portada must be read again from the controller after each recreate or rebuild, or it points
	 * at the old instance.
	 */
	private ActivityController<PortadaActivity_> controlador;
	private PortadaActivity_ portada;

	@Before
	public void iniciar() throws Exception {
		// Clearing the private defaultInstance makes EventBus.getDefault() build a new bus.
		// Without this, subscribers registered by an earlier test's fragments would still receive
		// events.
		Field porDefecto = EventBus.class.getDeclaredField("defaultInstance");
		porDefecto.setAccessible(true);
		porDefecto.set(null, null);
		// estadoPantalla is declared on PortadaActivity itself, not on the generated subclass, so
		// the field is looked up there.
		Field estado = PortadaActivity.class.getDeclaredField("estadoPantalla");
		estado.setAccessible(true);
		estado.set(null, null);
		// The sidebar starts visible in every test, which enVerticalUnResultadoEscondeLaBarra
		// asserts first.
		PortadaActivity.hiddenSideBar = false;
		Escenario.iniciarServicio(ServicioPrecios.CLAVE);
		controlador = Robolectric.buildActivity(PortadaActivity_.class).setup();
		portada = controlador.get();
		// Idling the main looper lets the fragment transactions posted during setup finish before
		// any panel is inspected.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void terminar() {
		// The activity is destroyed before the service stops, ending its lifecycle while the
		// service is still up.
		controlador.pause().stop().destroy();
		Escenario.detenerServicio();
	}

	/**
	 * Looks up the result fragment in article_fragment, then its child in R.id.graphic. The child
	 * is null until it is added, which the esperar conditions test for.
	 */
	private Fragment grafica() {
		Fragment resultado = portada.getSupportFragmentManager().findFragmentById(R.id.article_fragment);
		return resultado.getChildFragmentManager().findFragmentById(R.id.graphic);
	}

	/**
	 * The event goes to the same default bus that iniciar reset, and the method returns once the
	 * graphic fragment exists.
	 */
	private void mostrarResultado(FavoritoGenericoDTO favorito) {
		EventoIrAResultado evento = new EventoIrAResultado();
		evento.setFavorito(favorito);
		EventBus.getDefault().post(evento);
		Escenario.esperar(() -> grafica() != null);
	}

	/** Shows the Semana period of the shown result and waits for its table. */
	private GridView mostrarSemana() {
		// Waits for both the Semana fragment and the grid's adapter, since the adapter may still
		// be null when the fragment first appears.
		portada.findViewById(R.id.btn_semana).performClick();
		Escenario.esperar(() -> grafica() instanceof SemanaFragment_
				&& ((GridView) grafica().getView().findViewById(R.id.gridview)).getAdapter() != null);
		return (GridView) grafica().getView().findViewById(R.id.gridview);
	}

	/**
	 * Counts the rows that Escenario.filas finds in the LinearLayout with the given id inside the
	 * graphic's view.
	 */
	private static int lineas(View grafica, int contenedor) {
		return Escenario.filas((LinearLayout) grafica.findViewById(contenedor)).size();
	}

	@Test
	public void elResultadoMuestraLosCuatroPeriodosConLosPreciosDelServicio() {
		mostrarResultado(Escenario.favoritoProducto());
		View resultado = portada.findViewById(R.id.article_fragment);
		assertEquals("Papa criolla", ((TextView) resultado.findViewById(R.id.id_textoTituloActual)).getText().toString());
		assertTrue(grafica() instanceof ActualFragment_);
		Escenario.esperar(() -> lineas(grafica().getView(), R.id.id_tab_actual_layout) == 2);

		// With the default locale, item 4 of the Semana grid reads "$ 2,270", using a comma as the
		// thousands separator.
		assertEquals("$ 2,270", ((co.gov.mellero.util.dto.CeldaDTO) mostrarSemana().getAdapter().getItem(4)).getTexto());

		resultado.findViewById(R.id.btn_mes).performClick();
		Escenario.esperar(() -> grafica() instanceof MesFragment_
				&& lineas(grafica().getView(), R.id.id_tab_mensual_layout) == 2);

		resultado.findViewById(R.id.btn_anio).performClick();
		Escenario.esperar(() -> grafica() instanceof AnioFragment_
				&& lineas(grafica().getView(), R.id.id_tab_anual_layout) == 2);
		assertNotNull(grafica().getView().findViewById(R.id.mySimpleXYPlot));
	}

	@Test
	public void actualYAnioConElServidorSinResponderMuestranElErrorDeConexion() throws Exception {
		// The silent service is started before the result is shown. The Actual period raises one
		// "Error de conexión" dialog, and switching to Año raises a second, counted by
		// Escenario.dialogos.
		Escenario.iniciarServicioMudo();
		mostrarResultado(Escenario.favoritoProducto());
		Escenario.esperar(() -> Escenario.dialogos("Error de conexión") == 1);
		portada.findViewById(R.id.btn_anio).performClick();
		Escenario.esperar(() -> grafica() instanceof AnioFragment_ && Escenario.dialogos("Error de conexión") == 2);
	}

	@Test
	@Config(qualifiers = "es-rCO-xlarge-land")
	public void laSemanaCompara980Con1020ConElPuntoDeMilesDelIdioma() throws Exception {
		// Under es-CO the thousands separator is a dot, so item 5 reads "$ 1.020". Item 5 carries
		// the rise icon and item 7 the fall icon.
		mostrarResultado(Escenario.iniciarServicioConPreciosQueCruzanElMillar());
		GridView tabla = mostrarSemana();
		assertEquals("$ 1.020", ((co.gov.mellero.util.dto.CeldaDTO) tabla.getAdapter().getItem(5)).getTexto());
		assertEquals(R.drawable.icono_subio, ((co.gov.mellero.util.dto.CeldaDTO) tabla.getAdapter().getItem(5)).getImagen());
		assertEquals(R.drawable.icono_bajo, ((co.gov.mellero.util.dto.CeldaDTO) tabla.getAdapter().getItem(7)).getImagen());
	}

	private Fragment panel(int id) {
		return portada.getSupportFragmentManager().findFragmentById(id);
	}

	/**
	 * Reads the resource id that the view's background drawable was created from, via its shadow,
	 * so it only applies to backgrounds loaded from a resource.
	 */
	private int fondo(int id) {
		return shadowOf(portada.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void alIniciarMuestraLasFuncionesYLosFavoritos() {
		// At start the headlines panel holds the functions and the article panel the favourites,
		// with the list GONE and the panel on its favourites background while nothing is stored.
		assertTrue(panel(R.id.headlines_fragment) instanceof SeleccionFuncionalidadesFragment_);
		assertEquals("Buscar por producto", texto(R.id.id_btn_buscar_por_producto));
		assertEquals("Buscar por mercado", texto(R.id.id_btn_buscar_por_mercado));
		assertEquals("Favoritos", texto(R.id.id_btn_ver_favoritos));
		assertTrue(panel(R.id.article_fragment) instanceof FavoritosFragment_);
		assertEquals("No hay favoritos", texto(R.id.tituloFavoritos));
		assertEquals(View.GONE, portada.findViewById(R.id.id_lista_favoritos).getVisibility());
		assertEquals(R.drawable.favoritos_background, fondo(R.id.layoutFavoritos));
	}

	private String texto(int id) {
		return ((TextView) portada.findViewById(id)).getText().toString();
	}

	@Test
	public void lasBusquedasOcupanLosPanelesYRepetirlasLasLimpia() {
		// Searching by product puts the product filter in filtros and the markets home in the
		// article panel. Clicking the same button again clears the chosen product and disables the
		// market field.
		portada.findViewById(R.id.id_btn_buscar_por_producto).performClick();
		Fragment porProducto = panel(R.id.filtros_fragment);
		assertTrue(porProducto instanceof BuscarPorProductoFragment_);
		assertTrue(panel(R.id.article_fragment) instanceof PortadaMercadosFragment_);
		assertEquals(R.drawable.fondo_mercados, fondo(R.id.contentLayout));
		AutoCompleteTextView producto = (AutoCompleteTextView) portada.findViewById(R.id.id_lista_productos);
		Escenario.elegir(producto, "papa", 0);
		assertEquals("Papa criolla", producto.getText().toString());
		portada.findViewById(R.id.id_btn_buscar_por_producto).performClick();
		assertEquals("", producto.getText().toString());
		assertFalse(portada.findViewById(R.id.id_lista_mercados).isEnabled());

		portada.findViewById(R.id.id_btn_buscar_por_mercado).performClick();
		Fragment porMercado = panel(R.id.filtros_fragment);
		assertTrue(porMercado instanceof BuscarPorMercadoFragment_);
		// The search fragment that was replaced must no longer be registered on the bus, or it
		// would still react to clean events.
		assertFalse("a search that left stops hearing clean events", EventBus.getDefault().isRegistered(porProducto));
		assertTrue(panel(R.id.article_fragment) instanceof PortadaProductosFragment_);
		assertEquals(R.drawable.fondo_productos, fondo(R.id.contentLayout));
		AutoCompleteTextView mercado = (AutoCompleteTextView) portada.findViewById(R.id.id_lista_mercados);
		Escenario.elegir(mercado, "cali", 0);
		portada.findViewById(R.id.id_btn_buscar_por_mercado).performClick();
		assertEquals("", mercado.getText().toString());

		// Favourites empties the filtros panel and unregisters the market search as well.
		portada.findViewById(R.id.id_btn_ver_favoritos).performClick();
		assertTrue(panel(R.id.article_fragment) instanceof FavoritosFragment_);
		assertNull(panel(R.id.filtros_fragment));
		assertFalse(EventBus.getDefault().isRegistered(porMercado));
	}

	private List<String> seleccionados(int lista) {
		return co.gov.quaretor.sipsa.fragments.BusquedaTest.seleccionados((ListView) portada.findViewById(lista));
	}

	/**
	 * recreate() simulates a configuration change and yields a new instance, and idling lets the
	 * restored fragments settle.
	 */
	private void recrear() {
		controlador.recreate();
		portada = controlador.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cambiarLaEleccionPrincipalOlvidaLasSeleccionesDeLaAnterior() {
		portada.findViewById(R.id.id_btn_buscar_por_producto).performClick();
		Escenario.elegir((AutoCompleteTextView) portada.findViewById(R.id.id_lista_productos), "papa", 0);
		Escenario.elegir((AutoCompleteTextView) portada.findViewById(R.id.id_lista_mercados), "med", 0);
		// Choosing a new product drops the markets chosen for the previous one. After papa with
		// Medellín and then tomate with Cali, only Cali survives the recreate.
		Escenario.elegir((AutoCompleteTextView) portada.findViewById(R.id.id_lista_productos), "tomate", 0);
		Escenario.elegir((AutoCompleteTextView) portada.findViewById(R.id.id_lista_mercados), "cali", 0);
		recrear();
		assertEquals("[Cali, Cavasa]", seleccionados(R.id.id_lista_mercados_seleccionados).toString());

		portada.findViewById(R.id.id_btn_buscar_por_mercado).performClick();
		Escenario.elegir((AutoCompleteTextView) portada.findViewById(R.id.id_lista_mercados), "bog", 0);
		Escenario.elegir((AutoCompleteTextView) portada.findViewById(R.id.id_lista_productos), "papa", 0);
		Escenario.elegir((AutoCompleteTextView) portada.findViewById(R.id.id_lista_mercados), "cali", 0);
		// The same rule holds with markets as the main choice: Bogotá with papa and then Cali with
		// yuca leaves only [Yuca].
		Escenario.elegir((AutoCompleteTextView) portada.findViewById(R.id.id_lista_productos), "yuc", 0);
		recrear();
		assertEquals("[Yuca]", seleccionados(R.id.id_lista_productos_seleccionados).toString());
	}

	@Test
	public void consultarMuestraElResultadoDelMercadoSinActual() {
		portada.findViewById(R.id.id_btn_buscar_por_mercado).performClick();
		Escenario.elegir((AutoCompleteTextView) portada.findViewById(R.id.id_lista_mercados), "bog", 0);
		Escenario.elegir((AutoCompleteTextView) portada.findViewById(R.id.id_lista_productos), "tom", 0);
		portada.findViewById(R.id.id_btn_consultar).performClick();

		assertTrue(panel(R.id.article_fragment) instanceof ResultadoFragment_);
		View resultado = panel(R.id.article_fragment).getView();
		assertEquals("Bogotá, Corabastos", ((TextView) resultado.findViewById(R.id.id_textoTituloActual)).getText().toString());
		// A market result hides the Actual button and opens on Semana, whose button carries the
		// active background until Mes takes it.
		assertEquals(View.GONE, resultado.findViewById(R.id.btn_actual).getVisibility());
		assertTrue(grafica() instanceof SemanaFragment_);
		assertEquals(R.drawable.resultado_activo_tablet, fondo(R.id.btn_semana));
		resultado.findViewById(R.id.btn_mes).performClick();
		assertEquals(R.drawable.resultado_activo_tablet, fondo(R.id.btn_mes));
		assertEquals(R.drawable.resultado_tablet, fondo(R.id.btn_semana));

		ToggleButton favorito = (ToggleButton) resultado.findViewById(R.id.id_btn_favorito);
		favorito.performClick();
		// Saving from this result stores a favourite with id "1112".
		assertEquals("1112", new FavoritoUtils(portada).obtenerListadoFavoritos().get(0).getId());
	}

	@Test
	public void tocarUnFavoritoMuestraSuResultado() {
		// The favourite is saved straight through FavoritoUtils, and the looper is idled after
		// opening favourites so the list can show it.
		new FavoritoUtils(portada).guardarFavorito(Escenario.favoritoProducto(), null);
		portada.findViewById(R.id.id_btn_ver_favoritos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lista = (ListView) portada.findViewById(R.id.id_lista_favoritos);
		assertEquals(View.VISIBLE, lista.getVisibility());
		// With the keys, the selection goes down to the last row that holds a favourite and stops.
		lista.requestFocus();
		for (int vez = 0; vez < 3; vez++) {
			lista.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			lista.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		}
		// Three DPAD_DOWN presses end at position 1, the same row that holds the favourite in the
		// phone list.
		assertEquals(1, lista.getSelectedItemPosition());
		lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);

		assertTrue(panel(R.id.article_fragment) instanceof ResultadoFragment_);
		// A result opened from a favourite shows its toggle checked and starts on the Actual
		// period.
		assertTrue(((ToggleButton) portada.findViewById(R.id.id_btn_favorito)).isChecked());
		assertTrue(grafica() instanceof ActualFragment_);
		assertEquals(R.drawable.resultado_activo_tablet, fondo(R.id.btn_actual));
	}

	@Test
	public void elBotonLateralEscondeYMuestraLaBarraSinPerderLaLeyendaSemanal() {
		mostrarResultado(Escenario.favoritoProducto());
		mostrarSemana();
		View barra = portada.findViewById(R.id.sidebar);
		View leyenda = grafica().getView().findViewById(R.id.convenciones);
		assertEquals(View.VISIBLE, barra.getVisibility());
		portada.findViewById(R.id.btn_hide_side_bar).performClick();
		// idleFor(100 ms) runs the work the button posts after the click. The weekly legend keeps
		// a nonzero height whether the bar is hidden or shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, barra.getVisibility());
		assertTrue(leyenda.getHeight() > 0);
		portada.findViewById(R.id.btn_hide_side_bar).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, barra.getVisibility());
		assertTrue(leyenda.getHeight() > 0);
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void enVerticalUnResultadoEscondeLaBarra() {
		// In portrait the sidebar is visible until a result is shown, then it becomes GONE.
		assertEquals(View.VISIBLE, portada.findViewById(R.id.sidebar).getVisibility());
		mostrarResultado(Escenario.favoritoMercado());
		assertEquals(View.GONE, portada.findViewById(R.id.sidebar).getVisibility());
	}

	@Test
	public void laAyudaAbreElMenuYAtrasPideConfirmar() {
		// Drains the tutorial intent from first use, so the next read returns the legal screen
		// launched from the menu.
		ultimaIniciada();
		portada.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AlertDialog conTecla = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, conTecla.getListView().getAdapter().getCount());
		conTecla.dismiss();
		portada.findViewById(R.id.botonAyuda).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The help button builds a new dialog rather than reshowing the one the menu key opened.
		assertTrue(menu != conTecla && menu.isShowing());
		assertEquals("Acerca de", String.valueOf(shadowOf(menu).getTitle()));
		shadowOf(menu).clickOnItem(1);
		assertEquals(AvisoLegalActivity_.class.getName(), ultimaIniciada().getComponent().getClassName());

		// Back asks for confirmation: the negative button keeps the activity running, and the
		// positive button finishes it.
		portada.onBackPressed();
		AlertDialog salir = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Desea salir de la aplicación?", String.valueOf(shadowOf(salir).getMessage()));
		salir.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(portada.isFinishing());
		portada.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(portada.isFinishing());
	}

	/**
	 * Pops every queued start intent and returns the last one, or null when none is queued.
	 */
	private Intent ultimaIniciada() {
		Intent ultima = null;
		for (Intent intent = shadowOf(portada).getNextStartedActivity(); intent != null; intent = shadowOf(portada)
				.getNextStartedActivity()) {
			ultima = intent;
		}
		return ultima;
	}

	@Test
	public void elPrimerUsoAbreLaBienvenidaUnaVezYVolverMuestraLosFavoritos() {
		// On first use the tablet home also starts the tutorial, which shows "Bienvenido" and the
		// Ir button.
		Intent tutorial = ultimaIniciada();
		assertEquals(ComoUsarActivity_.class.getName(), tutorial.getComponent().getClassName());
		ComoUsarActivity_ comoUsar = Robolectric.buildActivity(ComoUsarActivity_.class, tutorial).setup().get();
		assertEquals("Bienvenido", ((TextView) comoUsar.findViewById(R.id.titulo_como_usar)).getText().toString());
		assertEquals(View.VISIBLE, comoUsar.findViewById(R.id.btn_ir).getVisibility());

		mostrarResultado(Escenario.favoritoProducto());
		portada.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// iniciar does not run again here, so static state left by the first instance is still in
		// place. The new instance starts nothing and opens on favourites, even though a result was
		// shown before exit.
		controlador.pause().stop().destroy();
		controlador = Robolectric.buildActivity(PortadaActivity_.class).setup();
		portada = controlador.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ultimaIniciada());
		assertTrue(panel(R.id.article_fragment) instanceof FavoritosFragment_);
	}
}
