package co.gov.mellero.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Acceso a las preferencias de la aplicación. Usa el mismo archivo y la misma llave "vioTutorial"
 * que PortadaFragment y ComoUsarFragment.
 */
public class PreferencesHandler {

	private static final String PREFERENCIAS = "co.gov.quaretor.sipsa";
	private static final String VIO_TUTORIAL = "vioTutorial";

	private SharedPreferences preferencias;

	private PreferencesHandler(Context context) {
		preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}

	public static PreferencesHandler getInstance(Context context) {
		return new PreferencesHandler(context);
	}

	/**
	 * Verdadero mientras no se haya visto el tutorial.
	 */
	public boolean firstUsage() {
		return !preferencias.getBoolean(VIO_TUTORIAL, false);
	}

	/**
	 * Registra que el tutorial ya se mostró.
	 */
	public void howToShowed() {
		preferencias.edit().putBoolean(VIO_TUTORIAL, true).commit();
	}
}
