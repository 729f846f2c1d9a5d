package co.gov.mellero.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Acceso a las preferencias de la aplicación, en el mismo archivo que PortadaFragment y
 * ComoUsarFragment. Registra bajo una llave propia que el tutorial ya se abrió; "vioTutorial" lo
 * pone ComoUsarFragment con el botón "Ir", y mientras falte el tutorial muestra la bienvenida.
 */
public class PreferencesHandler {

	private static final String PREFERENCIAS = "co.gov.quaretor.sipsa";
	private static final String TUTORIAL_ABIERTO = "tutorialAbierto";

	private SharedPreferences preferencias;

	private PreferencesHandler(Context context) {
		preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}

	public static PreferencesHandler getInstance(Context context) {
		return new PreferencesHandler(context);
	}

	/**
	 * Verdadero mientras no se haya abierto el tutorial.
	 */
	public boolean firstUsage() {
		return !preferencias.getBoolean(TUTORIAL_ABIERTO, false);
	}

	/**
	 * Registra que el tutorial ya se abrió.
	 */
	public void howToShowed() {
		preferencias.edit().putBoolean(TUTORIAL_ABIERTO, true).commit();
	}
}
