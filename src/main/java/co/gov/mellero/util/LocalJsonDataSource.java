package co.gov.mellero.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lee la lista JSON de un archivo de los assets de la aplicación.
 */
public class LocalJsonDataSource implements JsonDataSource {

	private RequestInfo requestInfo;

	public LocalJsonDataSource(RequestInfo requestInfo) {
		this.requestInfo = requestInfo;
	}

	/**
	 * {@inheritDoc}
	 */
	public InputStream getDataList() {
		try {
			return requestInfo.getContext().getAssets().open(requestInfo.getRuta());
		} catch (IOException e) {
			throw new IllegalStateException("No se pudo abrir " + requestInfo.getRuta(), e);
		}
	}
}
