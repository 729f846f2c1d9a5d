/*
 * One Robolectric test that builds the home screen in a fresh application. It checks the labels of
 * the two search buttons and that the favourites title reads "No hay favoritos" when nothing is
 * stored.
 */
package co.gov.quaretor.sipsav4;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PortadaActivityTest {

	@Test
	public void laPortadaMuestraLasBusquedasYLosFavoritos() {
		// setup() takes the activity through resume, so the layout and favourites title are
		// already filled in when the assertions read them.
		PortadaActivity_ actividad = Robolectric.buildActivity(PortadaActivity_.class).setup().get();

		assertEquals("Buscar por producto",
				((Button) actividad.findViewById(R.id.id_btn_buscar_por_producto)).getText().toString());
		assertEquals("Buscar por mercado",
				((Button) actividad.findViewById(R.id.id_btn_buscar_por_mercado)).getText().toString());
		assertEquals("No hay favoritos", ((TextView) actividad.findViewById(R.id.tituloFavoritos)).getText().toString());
	}
}
