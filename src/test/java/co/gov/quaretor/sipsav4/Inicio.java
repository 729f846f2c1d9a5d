package co.gov.quaretor.sipsav4;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;

import com.sun.net.httpserver.HttpServer;

import stubs.ServicioPrecios;

/**
 * Starts the app with Robolectric as its Android host, the way the launcher does: the price
 * service stand-in from stubs/, then the activity that the manifest names for MAIN/LAUNCHER, once
 * on a phone screen and once on an xlarge tablet screen. It prints the texts that each screen shows
 * and saves a screenshot of each under target/. An example, not a test:
 *
 *     mvn -B test -Dtest=Inicio
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

	private static HttpServer servicio;

	@BeforeClass
	public static void iniciarServicio() throws IOException {
		servicio = ServicioPrecios.iniciar(8001, Paths.get("stubs/precios.csv"), ServicioPrecios.USUARIO,
				ServicioPrecios.CLAVE);
	}

	@AfterClass
	public static void detenerServicio() {
		servicio.stop(0);
	}

	@Test
	public void telefono() throws IOException {
		lanzar("telefono");
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tableta() throws IOException {
		lanzar("tableta");
	}

	private static void lanzar(String pantalla) throws IOException {
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo actividad = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(lanzador, 0)
				.get(0);
		lanzador.setClassName(actividad.activityInfo.packageName, actividad.activityInfo.name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Class<? extends Activity> clase;
		try {
			clase = Class.forName(actividad.activityInfo.name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Activity portada = Robolectric.buildActivity(clase, lanzador).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		View vista = portada.getWindow().getDecorView();
		System.out.println("== " + actividad.activityInfo.name + " (" + pantalla + ")");
		imprimirTextos(vista);

		Bitmap captura = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
		vista.draw(new Canvas(captura));
		String archivo = "target/portada-" + pantalla + ".png";
		try (OutputStream salida = new FileOutputStream(archivo)) {
			captura.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("== " + archivo);
	}

	private static void imprimirTextos(View vista) {
		if (!vista.isShown()) {
			return;
		}
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
			System.out.println(((TextView) vista).getText());
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				imprimirTextos(((ViewGroup) vista).getChildAt(i));
			}
		}
	}
}
