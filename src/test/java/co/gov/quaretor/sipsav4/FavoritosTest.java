/*
 * Robolectric tests for favourites on a phone, with the Pestanas shadows registered so that the
 * tab-based ResultadoActivity_ can run. Before each test the shared preferences get
 * vioTutorial=true and the price service starts with ServicioPrecios.CLAVE; after each test the
 * service stops. marcar opens the result screen for a favourite and presses its toggle, and
 * responder answers the latest dialog after checking its title. The outcome is read back through
 * FavoritoUtils. The home screen's list is checked through adapter row views, along with the
 * clicks on those rows and the delete confirmation.
 */
package co.gov.quaretor.sipsav4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.gov.mellero.util.FavoritoUtils;
import co.gov.quaretor.sipsa.Escenario;
import co.gov.quaretor.sipsa.Pestanas;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.dto.MercadoDTO;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ServicioPrecios;

/**
 * Favourites on a phone: the toggle on the result screen, the list on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Pestanas.ActividadConPestanas.class, Pestanas.AnfitrionDePestanas.class, Pestanas.Pestana.class,
		Pestanas.ActividadesLocales.class })
public class FavoritosTest {

	@Before
	public void iniciar() throws Exception {
		// commit() writes synchronously, so the flag is in place before any activity reads the
		// preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("co.gov.quaretor.sipsa", Context.MODE_PRIVATE).edit()
				.putBoolean("vioTutorial", true).commit();
		Escenario.iniciarServicio(ServicioPrecios.CLAVE);
	}

	@After
	public void detener() {
		Escenario.detenerServicio();
	}

	// Builds the result screen from the intent that Escenario.pestana returns for the favourite
	// and clicks the toggle once. It returns the toggle so callers can check its state and click
	// it again.
	private static ToggleButton marcar(FavoritoGenericoDTO favorito) {
		ResultadoActivity_ resultado = Robolectric
				.buildActivity(ResultadoActivity_.class, Escenario.pestana(ResultadoActivity_.class, favorito)).setup().get();
		ToggleButton boton = (ToggleButton) resultado.findViewById(R.id.id_btn_favorito);
		boton.performClick();
		return boton;
	}

	// The looper is idled after the click so that work the button posts to the main thread
	// finishes before the caller asserts.
	private static void responder(String titulo, int boton) {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(titulo, String.valueOf(shadowOf(dialogo).getTitle()));
		dialogo.getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unFavoritoGuardadoSeVeSeAbreYSeElimina() {
		ToggleButton boton = marcar(Escenario.favoritoProducto());
		assertTrue(boton.isChecked());
		boton.performClick();
		assertFalse(boton.isChecked());
		assertEquals(0, new FavoritoUtils(boton.getContext()).obtenerListadoFavoritos().size());
		boton.performClick();

		PortadaActivity_ portada = Robolectric.buildActivity(PortadaActivity_.class).setup().get();
		ListView lista = (ListView) portada.findViewById(R.id.id_lista_favoritos);
		assertEquals("Favoritos", ((TextView) portada.findViewById(R.id.tituloFavoritos)).getText().toString());
		assertEquals(R.drawable.estrella2, shadowOf(((ImageView) portada.findViewById(R.id.id_estrella_favorito))
				.getDrawable()).getCreatedFromResId());
		// The favourite is at adapter position 1, not 0. The same position is used for the item
		// click and for both delete buttons below.
		View fila = lista.getAdapter().getView(1, null, lista);
		assertEquals("Papa criolla", ((TextView) fila.findViewById(R.id.id_titulo)).getText().toString());
		// Each market appears on its own line, and the last one also ends with a newline.
		assertEquals("Bogotá, Corabastos\nMedellín, Central Mayorista\n",
				((TextView) fila.findViewById(R.id.id_detalle)).getText().toString());

		lista.performItemClick(fila, 1, 1);
		Intent abierto = shadowOf(portada).getNextStartedActivity();
		assertEquals(ResultadoActivity_.class.getName(), abierto.getComponent().getClassName());
		assertEquals("01012", ((FavoritoGenericoDTO) Escenario.entregado(abierto).getParcelableExtra("favorito")).getId());

		// Answering the "Advertencia" dialog with the negative button keeps the favourite, so the
		// store still holds one.
		fila.findViewById(R.id.id_btn_borrar).performClick();
		responder("Advertencia", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, new FavoritoUtils(portada).obtenerListadoFavoritos().size());

		// A fresh row view is fetched before the second delete. After the positive answer the
		// store is empty and the title changes to "No hay favoritos".
		lista.getAdapter().getView(1, null, lista).findViewById(R.id.id_btn_borrar).performClick();
		responder("Advertencia", DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, new FavoritoUtils(portada).obtenerListadoFavoritos().size());
		assertEquals("No hay favoritos", ((TextView) portada.findViewById(R.id.tituloFavoritos)).getText().toString());
	}

	@Test
	public void conDiezFavoritosGuardarOtroPideEliminarElMasAntiguo() {
		FavoritoUtils favoritos = new FavoritoUtils(RuntimeEnvironment.getApplication());
		// Fills the store to MAXIMO_FAVORITOS products, ids "10" to "19", each with one Bogotá
		// market. Ten items is what get(9) below relies on.
		for (int i = 1; i <= FavoritoUtils.MAXIMO_FAVORITOS; i++) {
			List<MercadoDTO> mercados = new ArrayList<MercadoDTO>();
			mercados.add(Escenario.mercado("1", "Bogotá, Corabastos"));
			favoritos.guardarFavorito(
					Escenario.favoritoProducto(Escenario.producto(String.valueOf(9 + i), "Producto " + i), mercados), null);
		}

		// With the store full, the click leaves the toggle unchecked and instead shows a dialog
		// naming the oldest favourite, "Producto 1".
		ToggleButton boton = marcar(Escenario.favoritoMercado());
		assertFalse(boton.isChecked());
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ya tiene el máximo de favoritos. ¿Desea eliminar el más antiguo? Producto 1",
				shadowOf(dialogo).getMessage().toString());
		// After the positive answer the oldest favourite is dropped and the new market favourite
		// is added at the end: index 0 becomes "Producto 2", index 9 holds the market, and the
		// toggle ends up checked.
		responder("Advertencia", DialogInterface.BUTTON_POSITIVE);

		List<FavoritoGenericoDTO> guardados = favoritos.obtenerListadoFavoritos();
		assertEquals(FavoritoUtils.MAXIMO_FAVORITOS, guardados.size());
		assertEquals("Producto 2", guardados.get(0).getText());
		assertEquals("Bogotá, Corabastos", guardados.get(9).getText());
		assertTrue(boton.isChecked());
	}
}
