package co.gov.mellero.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Utilidades generales
 * 
 */
public class Utils {

	/**
	 * Convierte una cadena a la notación "CamelCase" con la primera letra en
	 * mayuscula y las demás en minuscula
	 * 
	 * @param init
	 *            Cadena de caracteres a ser convertida
	 * @return Cadena convertida
	 */
	@SuppressLint("DefaultLocale")
	public static String toCamelCase(String init) {
		// Null input returns null.
		if (init != null) {
			StringBuilder ret = new StringBuilder(init.length());

			// Splitting on one space gives empty words for repeated spaces, so the spacing is
			// kept. For example, "hola  MUNDO" becomes "Hola  Mundo".
			for (String word : init.split(" ")) {
				if (!word.isEmpty()) {
					ret.append(word.substring(0, 1).toUpperCase());
					ret.append(word.substring(1).toLowerCase());
				}
				// A space is added after every word until the output reaches the input length. In
				// practice this only skips the space after the last word, and a single trailing
				// space in the input survives.
				if (!(ret.length() == init.length())) {
					ret.append(" ");
				}
			}

			return ret.toString();
		}
		return null;
	}

	/**
	 * Verifica si el dispositivo es una Tablet
	 * 
	 * @param context
	 *            Contexto actual
	 * @return Verdadero si es una Tablet
	 */
	public static boolean esTablet(Context context) {
		// Only the XLARGE size bucket or above counts as a tablet; LARGE screens return false.
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	/**
	 * Verifica si el dispositivo es de baja densidad
	 * 
	 * @param acc
	 *            Contexto actual
	 * @return Verdadero si es de baja densidad
	 */
	public static boolean esBajaDensidad(Activity acc) {
		DisplayMetrics metrics = new DisplayMetrics();
		acc.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Only an exact DENSITY_LOW match returns true; every other dpi value returns false.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Verifica si el dispositivo es de media densidad
	 * 
	 * @param acc
	 *            Contexto actual
	 * @return Verdadero si es de media densidad
	 */
	public static boolean esMediaDensidad(Activity acc) {
		DisplayMetrics metrics = new DisplayMetrics();
		acc.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Only an exact DENSITY_MEDIUM match returns true.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Verifica si el dispositivo está vertical o horizontal
	 * 
	 * @param context
	 *            Contexto actual
	 * @return Verdadero si está vertical
	 */
	public static boolean estaVertical(Context context) {
		return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	/**
	 * Verifica si el dispositivo es de baja resolución
	 * 
	 * @param acc
	 *            Contexto actual
	 * @return Verdadero si es de baja resolución
	 */
	@SuppressWarnings("deprecation")
	public static boolean esbajaResolucion(Context acc) {
		// Uses the raw pixel size of the default display. 320x480 or smaller, in either
		// orientation, counts as low resolution; 480x800 does not.
		Display d = ((WindowManager) acc.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();

		return (width <= 320 && height <= 480)
				|| (width <= 480 && height <= 320);
	}

}
