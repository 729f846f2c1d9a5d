package co.gov.mellero.util;

import java.io.InputStream;

/**
 * Supplies the stream holding a JSON list to callers.
 */
public interface JsonDataSource {

	/**
	 * Obtiene el archivo que contiene la lista en formato JSON.
	 * 
	 * @return {@link InputStream}.
	 */
	InputStream getDataList();
	
}
