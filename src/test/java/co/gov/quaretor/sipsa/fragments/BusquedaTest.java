/*
 * Drives the product search and the market search screens on a phone through Robolectric, the way
 * a person would. It types into the autocomplete fields, picks from the dropdown, removes picked
 * rows with their delete buttons and presses the query button. The helpers read the picked list
 * without its header and footer, click the delete button of a picked row, and capture the favorite
 * that the query hands to ResultadoActivity_. That favorite is read only after a Parcel round
 * trip, so the assertions see what the result screen would receive.
 */
package co.gov.quaretor.sipsa.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.gov.quaretor.sipsa.Escenario;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsav4.BuscarPorMercadoActivity_;
import co.gov.quaretor.sipsav4.BuscarPorProductoActivity_;
import co.gov.quaretor.sipsav4.R;
import co.gov.quaretor.sipsav4.ResultadoActivity_;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The two searches on a phone, as a person types and picks.
 */
@RunWith(RobolectricTestRunner.class)
public class BusquedaTest {

	/** The names in the selected list, without its header and footer. */
	public static List<String> seleccionados(ListView lista) {
		List<String> nombres = new ArrayList<String>();
		ListAdapter adaptador = lista.getAdapter();
		// Skips header rows at the start and footer rows at the end. With one header, no footer
		// and three picked names, the adapter count is 4 and i runs from 1 to 3.
		for (int i = lista.getHeaderViewsCount(); i < adaptador.getCount() - lista.getFooterViewsCount(); i++) {
			nombres.add(adaptador.getItem(i).toString());
		}
		return nombres;
	}

	static void quitar(ListView lista, int posicion) {
		// The position counts from the first picked row; adding the header count makes 0 mean the
		// first picked name. The row view is built fresh by the adapter and its delete button is
		// clicked.
		lista.getAdapter().getView(lista.getHeaderViewsCount() + posicion, null, lista).findViewById(R.id.id_btn_borrar)
				.performClick();
	}

	static FavoritoGenericoDTO consultar(Activity actividad) {
		actividad.findViewById(R.id.id_btn_consultar).performClick();
		// getNextStartedActivity takes the intent off the queue, so each call sees only the
		// activity started by this click.
		Intent iniciado = shadowOf(actividad).getNextStartedActivity();
		assertEquals(ResultadoActivity_.class.getName(), iniciado.getComponent().getClassName());
		// Reading from the Parcel copy checks that the favorite survives the trip, rather than
		// checking the object the screen built.
		return Escenario.entregado(iniciado).getParcelableExtra("favorito");
	}

	@Test
	public void buscarPorProductoEligeHastaTresMercadosYConsulta() {
		Activity actividad = Robolectric.buildActivity(BuscarPorProductoActivity_.class).setup().get();
		AutoCompleteTextView producto = (AutoCompleteTextView) actividad.findViewById(R.id.id_lista_productos);
		AutoCompleteTextView mercados = (AutoCompleteTextView) actividad.findViewById(R.id.id_lista_mercados);
		ListView lista = (ListView) actividad.findViewById(R.id.id_lista_mercados_seleccionados);
		Button consultar = (Button) actividad.findViewById(R.id.id_btn_consultar);
		// Before any pick, the list holds a single placeholder row, and markets stay disabled
		// until a product is chosen.
		assertEquals("[Ninguno]", seleccionados(lista).toString());
		assertFalse(mercados.isEnabled());

		Escenario.elegir(producto, "papa", 0);
		assertEquals("Papa criolla", producto.getText().toString());
		assertEquals(R.drawable.autocompletado_fondo, shadowOf(producto.getBackground()).getCreatedFromResId());
		assertEquals(actividad.getResources().getColor(R.color.white), producto.getCurrentTextColor());
		assertTrue(mercados.isEnabled());
		// Only markets that sell the chosen product are offered.
		assertEquals("[Bogotá, Corabastos, Medellín, Central Mayorista, Bucaramanga, Centroabastos]",
				Escenario.ofrecidos(mercados).toString());

		Escenario.elegir(mercados, "med", 0);
		// The first pick replaces the placeholder and enables the query button.
		assertEquals("[Medellín, Central Mayorista]", seleccionados(lista).toString());
		assertTrue(consultar.isEnabled());
		Escenario.elegir(mercados, "bog", 0);
		Escenario.elegir(mercados, "buc", 0);
		assertEquals(3, seleccionados(lista).size());
		// With three markets picked, the field stops taking focus; this is the limit of three in
		// the test name.
		assertFalse(mercados.isFocusable());

		quitar(lista, 0);
		// Removing a picked market frees a slot, offers that market again and lets the field take
		// focus again.
		assertEquals("[Bogotá, Corabastos, Bucaramanga, Centroabastos]", seleccionados(lista).toString());
		assertTrue(Escenario.ofrecidos(mercados).contains("Medellín, Central Mayorista"));
		assertTrue(mercados.isFocusable());
		// After the first removal, position 1 is the last market, so only the Bogotá market is
		// left for the query.
		quitar(lista, 1);

		FavoritoGenericoDTO favorito = consultar(actividad);
		assertEquals(FavoritoGenericoDTO.TipoFavorito.PRODUCTO, favorito.getTipoFavorito());
		assertEquals("Papa criolla", favorito.getText());
		// The detalle holds each selected name followed by a newline.
		assertEquals("Bogotá, Corabastos\n", favorito.getDetalle());
		assertEquals("0101", favorito.getId());

		// Removing the last market brings back the placeholder and disables the query.
		quitar(lista, 0);
		assertEquals("[Ninguno]", seleccionados(lista).toString());
		assertFalse(consultar.isEnabled());

		Escenario.elegir(mercados, "med", 0);
		Escenario.elegir(mercados, "bog", 0);
		Escenario.elegir(mercados, "buc", 0);
		assertFalse(mercados.isFocusable());
		// Typing a different product without picking it resets the screen to its starting state,
		// even with the market list full.
		producto.setText("tomate");
		assertTrue("the reset lets the field take markets again", mercados.isFocusable());
		assertEquals("[Ninguno]", seleccionados(lista).toString());
		assertFalse(consultar.isEnabled());
		assertFalse(mercados.isEnabled());
		assertEquals(R.drawable.autocompletado_fondo_limpio, shadowOf(producto.getBackground()).getCreatedFromResId());
	}

	@Test
	public void buscarPorMercadoEligeProductosYConsulta() {
		Activity actividad = Robolectric.buildActivity(BuscarPorMercadoActivity_.class).setup().get();
		AutoCompleteTextView mercado = (AutoCompleteTextView) actividad.findViewById(R.id.id_lista_mercados);
		AutoCompleteTextView productos = (AutoCompleteTextView) actividad.findViewById(R.id.id_lista_productos);
		ListView lista = (ListView) actividad.findViewById(R.id.id_lista_productos_seleccionados);

		// After a market is picked, the product field offers only that market's products.
		Escenario.elegir(mercado, "cali", 0);
		assertEquals("[Papa pastusa, Tomate chonto, Plátano hartón verde, Yuca, Limón Tahití, Naranja, Ahuyama]",
				Escenario.ofrecidos(productos).toString());
		Escenario.elegir(productos, "yuc", 0);
		Escenario.elegir(productos, "tom", 0);
		// Picked names keep the order in which they were picked, not the order of the offer.
		assertEquals("[Yuca, Tomate chonto]", seleccionados(lista).toString());

		FavoritoGenericoDTO favorito = consultar(actividad);
		assertEquals(FavoritoGenericoDTO.TipoFavorito.MERCADO, favorito.getTipoFavorito());
		assertEquals("Cali, Cavasa", favorito.getText());
		assertEquals("Yuca\nTomate chonto\n", favorito.getDetalle());
		assertEquals("131612", favorito.getId());
		// Adapter position 0 is the list header, which carries the section title.
		assertEquals("Productos seleccionados", ((TextView) lista.getAdapter().getView(0, null, lista)).getText().toString());

		// The third product reaches the limit, so the field stops taking focus.
		Escenario.elegir(productos, "nar", 0);
		assertFalse(productos.isFocusable());
		Escenario.elegir(mercado, "bar", 0);
		// Choosing another market clears the picked products, so the field takes focus again.
		assertTrue("a new market takes products again", productos.isFocusable());
	}
}
