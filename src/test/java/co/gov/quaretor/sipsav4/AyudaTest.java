/*
 * Robolectric tests that drive the help screens on a phone. A first home-screen launch in a test
 * asks to start the tutorial, while a later launch in the same test does not. The tutorial pages
 * with swipes and is closed by its Ir button. The help button and the menu key each open a
 * three-item dialog whose items start the tutorial, legal and about screens. Those two screens are
 * checked against their string resources. Each test builds its activities with
 * Robolectric.buildActivity(...).setup(), which runs create, start and resume, and reads the
 * started intents from the activity's shadow.
 */
package co.gov.quaretor.sipsav4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The first-use tutorial, the help menu and the about and legal screens on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AyudaTest {

	/**
	 * Casts the view to TextView, so an id that names another kind of view throws
	 * ClassCastException, and a missing id gives a NullPointerException.
	 */
	private static String texto(Activity actividad, int id) {
		return ((TextView) actividad.findViewById(id)).getText().toString();
	}

	/**
	 * Fakes a horizontal swipe at y=100 with only a DOWN at x=desde and an UP at x=hasta 100 ms
	 * later, with no MOVE events between them. For example, 400 to 100 is a right-to-left swipe,
	 * which advances the gallery one page below.
	 */
	private static void deslizar(View vista, float desde, float hasta) {
		long ahora = SystemClock.uptimeMillis();
		vista.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_DOWN, desde, 100, 0));
		vista.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora + 100, MotionEvent.ACTION_UP, hasta, 100, 0));
	}

	@Test
	public void elPrimerUsoAbreElTutorialQueSePaginaYSeCierraConIr() {
		PortadaActivity_ portada = Robolectric.buildActivity(PortadaActivity_.class).setup().get();
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// intent can be read only once.
		Intent tutorial = shadowOf(portada).getNextStartedActivity();
		assertEquals(ComoUsarActivity_.class.getName(), tutorial.getComponent().getClassName());

		ComoUsarActivity_ comoUsar = Robolectric.buildActivity(ComoUsarActivity_.class, tutorial).setup().get();
		assertEquals("Bienvenido", texto(comoUsar, R.id.titulo_como_usar));
		assertEquals(View.VISIBLE, comoUsar.findViewById(R.id.btn_ir).getVisibility());
		ViewFlipper galeria = (ViewFlipper) comoUsar.findViewById(R.id.gallery);
		assertEquals(6, galeria.getChildCount());
		assertEquals("1 / 6", texto(comoUsar, R.id.txtPages));

		// Swiping from 400 to 100 moves to child 1, and the counter becomes "2 / 6".
		deslizar(galeria, 400, 100);
		assertEquals(1, galeria.getDisplayedChild());
		assertEquals("2 / 6", texto(comoUsar, R.id.txtPages));
		deslizar(galeria, 100, 400);
		assertEquals("1 / 6", texto(comoUsar, R.id.txtPages));
		// A second right swipe while on the first page stays on "1 / 6", so the gallery does not
		// wrap around to page 6.
		deslizar(galeria, 100, 400);
		assertEquals("1 / 6", texto(comoUsar, R.id.txtPages));

		comoUsar.findViewById(R.id.btn_ir).performClick();
		assertTrue(comoUsar.isFinishing());

		// A second home screen in the same test starts nothing, so the first-use state set by the
		// earlier launch is still in effect here.
		PortadaActivity_ otraVez = Robolectric.buildActivity(PortadaActivity_.class).setup().get();
		assertNull(shadowOf(otraVez).getNextStartedActivity());
		ComoUsarActivity_ desdeElMenu = Robolectric.buildActivity(ComoUsarActivity_.class).setup().get();
		assertEquals("Cómo usar", texto(desdeElMenu, R.id.titulo_como_usar));
		assertEquals(View.GONE, desdeElMenu.findViewById(R.id.btn_ir).getVisibility());
	}

	@Test
	public void elBotonDeAyudaAbreElMenuQueLlevaACadaPantalla() {
		PortadaActivity_ portada = Robolectric.buildActivity(PortadaActivity_.class).setup().get();
		// Drains the tutorial intent from first use, so that the reads inside the loop see only
		// the launches from the menu.
		shadowOf(portada).getNextStartedActivity();
		String[] opciones = { "Cómo usar", "Aviso legal", "Sobre esta aplicación" };
		Class<?>[] pantallas = { ComoUsarActivity_.class, AvisoLegalActivity_.class, AcercaDeActivity_.class };
		for (int i = 0; i < opciones.length; i++) {
			long ahora = SystemClock.uptimeMillis();
			// A single ACTION_DOWN at (10,10) with no UP is enough to open the menu, so the dialog
			// is opened again on each pass.
			portada.findViewById(R.id.botonAyuda)
					.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_DOWN, 10, 10, 0));
			AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Acerca de", String.valueOf(shadowOf(menu).getTitle()));
			assertEquals(3, menu.getListView().getAdapter().getCount());
			// Item i is checked by its text before it is clicked, which keeps opciones and
			// pantallas in the order the dialog lists its items.
			assertEquals(opciones[i], menu.getListView().getAdapter().getItem(i).toString());
			shadowOf(menu).clickOnItem(i);
			assertEquals(pantallas[i].getName(), shadowOf(portada).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void laTeclaMenuAbreElMismoMenuAntesYDespuesDelBotonDeAyuda() {
		PortadaActivity_ portada = Robolectric.buildActivity(PortadaActivity_.class).setup().get();
		// Two rounds check that the menu key still opens the dialog after the help button has been
		// used, and the reverse.
		for (int vez = 0; vez < 2; vez++) {
			portada.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Acerca de", String.valueOf(shadowOf(menu).getTitle()));
			assertEquals(3, menu.getListView().getAdapter().getCount());
			menu.dismiss();

			long ahora = SystemClock.uptimeMillis();
			portada.findViewById(R.id.botonAyuda)
					.dispatchTouchEvent(MotionEvent.obtain(ahora, ahora, MotionEvent.ACTION_DOWN, 10, 10, 0));
			AlertDialog ayuda = ShadowAlertDialog.getLatestAlertDialog();
			// The help button must build a new, showing dialog rather than reuse the one the menu
			// key opened and this test dismissed.
			assertTrue(ayuda != menu && ayuda.isShowing());
			assertEquals(3, ayuda.getListView().getAdapter().getCount());
			ayuda.dismiss();
		}
	}

	@Test
	public void acercaDeYAvisoLegalMuestranSuTituloYSuTexto() {
		Activity acercaDe = Robolectric.buildActivity(AcercaDeActivity_.class).setup().get();
		assertEquals("Sobre esta aplicación", texto(acercaDe, R.id.titulo_acercade));
		// The body text is compared with the string resource read through the same activity, so
		// the check follows the current locale.
		assertEquals(acercaDe.getString(R.string.acerca_de_text), texto(acercaDe, R.id.textoAcercaDe));
		Activity avisoLegal = Robolectric.buildActivity(AvisoLegalActivity_.class).setup().get();
		assertEquals("Aviso legal", texto(avisoLegal, R.id.titulo_aviso_legal));
		assertEquals(avisoLegal.getString(R.string.aviso_legal_text), texto(avisoLegal, R.id.textoAvisoLegal));
	}
}
