package co.gov.quaretor.sipsa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import co.gov.mellero.util.FavoritoUtils;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.dto.MercadoDTO;
import co.gov.quaretor.sipsa.dto.ProductoDTO;
import co.gov.quaretor.sipsav4.R;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import stubs.ServicioPrecios;

/**
 * Ayudas de las pruebas: el servicio de precios de stubs/ en el puerto que la app consulta, la
 * espera de las respuestas y los favoritos de prueba.
 */
public final class Escenario {

	private static HttpServer servidor;
	private static ServerSocket mudo;

	private Escenario() {
	}

	/** Inicia el servicio con la clave dada; la de la app es ServicioPrecios.CLAVE. */
	public static void iniciarServicio(String clave) throws IOException {
		detenerServicio();
		servidor = ServicioPrecios.iniciar(8001, Paths.get("stubs/precios.csv"), ServicioPrecios.USUARIO, clave);
	}

	/**
	 * Inicia el servicio con precios de papa criolla en Corabastos que cruzan el millar (980, 1020
	 * y 990 del lunes al miércoles) y devuelve ese favorito.
	 */
	public static FavoritoGenericoDTO iniciarServicioConPreciosQueCruzanElMillar() throws IOException {
		detenerServicio();
		Path datos = Files.createTempFile("precios", ".csv");
		datos.toFile().deleteOnExit();
		Files.write(datos, Arrays.asList("fecha;idProducto;idMercado;precio", "2026-12-07;10;1;980",
				"2026-12-08;10;1;1020", "2026-12-09;10;1;990"));
		servidor = ServicioPrecios.iniciar(8001, datos, ServicioPrecios.USUARIO, ServicioPrecios.CLAVE);
		List<MercadoDTO> bogota = new ArrayList<MercadoDTO>();
		bogota.add(mercado("1", "Bogotá, Corabastos"));
		return favoritoProducto(producto("10", "Papa criolla"), bogota);
	}

	/** Un servidor que acepta conexiones en el puerto del servicio y nunca responde. */
	public static void iniciarServicioMudo() throws IOException {
		detenerServicio();
		mudo = new ServerSocket(8001, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void detenerServicio() {
		if (servidor != null) {
			servidor.stop(0);
			servidor = null;
		}
		if (mudo != null) {
			try {
				mudo.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			mudo = null;
		}
	}

	/** Cuántos diálogos con este título se muestran. */
	public static int dialogos(String titulo) {
		int cuantos = 0;
		for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
			if (dialogo instanceof AlertDialog && dialogo.isShowing()
					&& titulo.equals(String.valueOf(shadowOf((AlertDialog) dialogo).getTitle()))) {
				cuantos++;
			}
		}
		return cuantos;
	}

	/** Ejecuta lo pendiente en el hilo principal hasta que se cumpla la condición. */
	public static void esperar(BooleanSupplier condicion) {
		long limite = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < limite) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("La condición no se cumplió a tiempo");
	}

	/** La copia que recibe la actividad iniciada: Android entrega el intent a través de un Parcel. */
	public static Intent entregado(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copia = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copia;
	}

	public static ProductoDTO producto(String id, String nombre) {
		ProductoDTO producto = new ProductoDTO();
		producto.setValue(id);
		producto.setText(nombre);
		return producto;
	}

	public static MercadoDTO mercado(String id, String nombre) {
		MercadoDTO mercado = new MercadoDTO();
		mercado.setValue(id);
		mercado.setText(nombre);
		return mercado;
	}

	/** Papa criolla en Corabastos y en la Central Mayorista. */
	public static FavoritoGenericoDTO favoritoProducto() {
		List<MercadoDTO> mercados = new ArrayList<MercadoDTO>();
		mercados.add(mercado("1", "Bogotá, Corabastos"));
		mercados.add(mercado("2", "Medellín, Central Mayorista"));
		return favoritoProducto(producto("10", "Papa criolla"), mercados);
	}

	public static FavoritoGenericoDTO favoritoProducto(ProductoDTO producto, List<MercadoDTO> mercados) {
		FavoritoGenericoDTO favorito = new FavoritoGenericoDTO();
		favorito.setTipoFavorito(FavoritoGenericoDTO.TipoFavorito.PRODUCTO);
		favorito.setProductoPorBuscar(producto);
		favorito.setMercadosSeleccionados(mercados);
		String ids = "";
		for (MercadoDTO mercado : mercados) {
			ids = ids.concat(mercado.getId());
		}
		favorito.setId(FavoritoUtils.crearIdFavorito(FavoritoGenericoDTO.TipoFavorito.PRODUCTO, producto.getId(), ids));
		return favorito;
	}

	/** Corabastos con papa criolla y tomate chonto. */
	public static FavoritoGenericoDTO favoritoMercado() {
		List<ProductoDTO> productos = new ArrayList<ProductoDTO>();
		productos.add(producto("10", "Papa criolla"));
		productos.add(producto("12", "Tomate chonto"));
		FavoritoGenericoDTO favorito = new FavoritoGenericoDTO();
		favorito.setTipoFavorito(FavoritoGenericoDTO.TipoFavorito.MERCADO);
		favorito.setMercadoPorBuscar(mercado("1", "Bogotá, Corabastos"));
		favorito.setProductosSeleccionados(productos);
		favorito.setId(FavoritoUtils.crearIdFavorito(FavoritoGenericoDTO.TipoFavorito.MERCADO, "1", "1012"));
		return favorito;
	}

	/** El intent con que ResultadoActivity inicia una pestaña, como lo recibe la pestaña. */
	public static Intent pestana(Class<?> clase, FavoritoGenericoDTO favorito) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), clase);
		intent.putExtra("favorito", favorito);
		return entregado(intent);
	}

	/** Types the text and picks the offered item at the given position, as the dropdown does. */
	public static void elegir(final AutoCompleteTextView campo, final String texto, int posicion) {
		campo.requestFocus();
		campo.setText(texto);
		esperar(() -> campo.getAdapter().getCount() > 0
				&& ofrecidos(campo).stream().allMatch(nombre -> nombre.toLowerCase().contains(texto)));
		campo.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		campo.setListSelection(posicion);
		shadowOf(Looper.getMainLooper()).idle();
		campo.performCompletion();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static List<String> ofrecidos(AutoCompleteTextView campo) {
		List<String> nombres = new ArrayList<String>();
		for (int i = 0; i < campo.getAdapter().getCount(); i++) {
			nombres.add(campo.getAdapter().getItem(i).toString());
		}
		return nombres;
	}

	/** The rows that the screen adds, one per line: each holds its id_textoTituloGrafico. */
	public static List<View> filas(LinearLayout contenedor) {
		List<View> filas = new ArrayList<View>();
		for (int i = 0; i < contenedor.getChildCount(); i++) {
			if (contenedor.getChildAt(i).findViewById(R.id.id_textoTituloGrafico) != null) {
				filas.add(contenedor.getChildAt(i));
			}
		}
		return filas;
	}
}
