package co.gov.mellero.util;

import android.content.Context;

/**
 * Datos para obtener una lista: el contexto y la ruta del archivo dentro de los assets.
 */
public class RequestInfo {

	private Context context;
	private String ruta;

	public RequestInfo(Context context, String ruta) {
		this.context = context;
		this.ruta = ruta;
	}

	public Context getContext() {
		return context;
	}

	public String getRuta() {
		return ruta;
	}
}
