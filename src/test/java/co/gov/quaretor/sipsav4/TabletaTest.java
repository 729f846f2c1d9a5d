package co.gov.quaretor.sipsav4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.gov.quaretor.sipsa.Escenario;
import co.gov.quaretor.sipsa.bus.event.EventoIrAResultado;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.fragments.ActualFragment_;
import co.gov.quaretor.sipsa.fragments.AnioFragment_;
import co.gov.quaretor.sipsa.fragments.MesFragment_;
import co.gov.quaretor.sipsa.fragments.SemanaFragment_;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.ServicioPrecios;

/**
 * The tablet form: PortadaActivity_ on an xlarge screen, driven by EventBus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletaTest {

	private ActivityController<PortadaActivity_> controlador;
	private PortadaActivity_ portada;

	@Before
	public void iniciar() throws Exception {
		Field porDefecto = EventBus.class.getDeclaredField("defaultInstance");
		porDefecto.setAccessible(true);
		porDefecto.set(null, null);
		Field estado = PortadaActivity.class.getDeclaredField("estadoPantalla");
		estado.setAccessible(true);
		estado.set(null, null);
		PortadaActivity.hiddenSideBar = false;
		Escenario.iniciarServicio(ServicioPrecios.CLAVE);
		controlador = Robolectric.buildActivity(PortadaActivity_.class).setup();
		portada = controlador.get();
	}

	@After
	public void terminar() {
		controlador.pause().stop().destroy();
		Escenario.detenerServicio();
	}

	private Fragment grafica() {
		Fragment resultado = portada.getSupportFragmentManager().findFragmentById(R.id.article_fragment);
		return resultado.getChildFragmentManager().findFragmentById(R.id.graphic);
	}

	private void mostrarResultado(FavoritoGenericoDTO favorito) {
		EventoIrAResultado evento = new EventoIrAResultado();
		evento.setFavorito(favorito);
		EventBus.getDefault().post(evento);
		Escenario.esperar(() -> grafica() != null);
	}

	private static int lineas(View grafica, int contenedor) {
		LinearLayout filas = (LinearLayout) grafica.findViewById(contenedor);
		int cuenta = 0;
		for (int i = 0; i < filas.getChildCount(); i++) {
			if (filas.getChildAt(i).findViewById(R.id.id_textoTituloGrafico) != null) {
				cuenta++;
			}
		}
		return cuenta;
	}

	@Test
	public void elResultadoMuestraLosCuatroPeriodosConLosPreciosDelServicio() {
		mostrarResultado(Escenario.favoritoProducto());
		View resultado = portada.findViewById(R.id.article_fragment);
		assertEquals("Papa criolla", ((TextView) resultado.findViewById(R.id.id_textoTituloActual)).getText().toString());
		assertTrue(grafica() instanceof ActualFragment_);
		Escenario.esperar(() -> lineas(grafica().getView(), R.id.id_tab_actual_layout) == 2);

		resultado.findViewById(R.id.btn_semana).performClick();
		Escenario.esperar(() -> grafica() instanceof SemanaFragment_
				&& ((GridView) grafica().getView().findViewById(R.id.gridview)).getAdapter() != null);
		assertEquals("$ 2,270",
				((co.gov.mellero.util.dto.CeldaDTO) ((GridView) grafica().getView().findViewById(R.id.gridview))
						.getAdapter().getItem(4)).getTexto());

		resultado.findViewById(R.id.btn_mes).performClick();
		Escenario.esperar(() -> grafica() instanceof MesFragment_
				&& lineas(grafica().getView(), R.id.id_tab_mensual_layout) == 2);

		resultado.findViewById(R.id.btn_anio).performClick();
		Escenario.esperar(() -> grafica() instanceof AnioFragment_
				&& lineas(grafica().getView(), R.id.id_tab_anual_layout) == 2);
		assertNotNull(grafica().getView().findViewById(R.id.mySimpleXYPlot));
	}
}
