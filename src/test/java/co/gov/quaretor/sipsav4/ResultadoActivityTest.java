/*
 * Builds ResultadoActivity_ for a product favourite and a market favourite, with the Pestanas
 * shadows registered so that its TabHost works under Robolectric. For each result it checks the
 * heading, the name shown, the number of tabs and the label of the first tab.
 */
package co.gov.quaretor.sipsav4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.gov.quaretor.sipsa.Escenario;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.gov.quaretor.sipsa.Pestanas;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Pestanas.ActividadConPestanas.class, Pestanas.AnfitrionDePestanas.class, Pestanas.Pestana.class,
		Pestanas.ActividadesLocales.class })
public class ResultadoActivityTest {

	// The launch intent comes from Escenario.pestana for the given favourite. setup() runs create,
	// start and resume, so the tabs already exist on return.
	private ResultadoActivity_ abrir(FavoritoGenericoDTO favorito) {
		return Robolectric.buildActivity(ResultadoActivity_.class, Escenario.pestana(ResultadoActivity_.class, favorito))
				.setup().get();
	}

	@Test
	public void elResultadoMuestraTituloNombrePestanasYFavorito() {
		ResultadoActivity_ producto = abrir(Escenario.favoritoProducto());
		assertEquals("Consulta por producto", ((TextView) producto.findViewById(R.id.titulo_general)).getText().toString());
		assertEquals("Papa criolla", ((TextView) producto.findViewById(R.id.id_textoTituloActual)).getText().toString());
		TabHost pestanas = producto.getTabHost();
		// A product result has four tabs starting with "Actual", while a market result has three
		// and starts with "Semana".
		assertEquals(4, pestanas.getTabWidget().getTabCount());
		assertEquals("Actual", ((TextView) pestanas.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title))
				.getText().toString());
		// The toggle starts unchecked because this test stores no favourites first.
		assertFalse(((ToggleButton) producto.findViewById(R.id.id_btn_favorito)).isChecked());

		ResultadoActivity_ mercado = abrir(Escenario.favoritoMercado());
		assertEquals("Consulta por mercado", ((TextView) mercado.findViewById(R.id.titulo_general)).getText().toString());
		assertEquals("Bogotá, Corabastos", ((TextView) mercado.findViewById(R.id.id_textoTituloActual)).getText().toString());
		assertEquals(3, mercado.getTabHost().getTabWidget().getTabCount());
		assertEquals("Semana", ((TextView) mercado.getTabHost().getTabWidget().getChildTabViewAt(0)
				.findViewById(android.R.id.title)).getText().toString());
	}
}
