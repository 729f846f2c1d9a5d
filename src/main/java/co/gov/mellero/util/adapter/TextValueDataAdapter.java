/*
 * Builds market and product DTOs from a JSON array read out of a FormatoDTO stream, optionally
 * keeping only the entries related to a given product or market. The two plain listing methods
 * pass a null filter, which keeps every entry. Each conversion reads its stream to the end through
 * leer, so a FormatoDTO is good for one conversion only. Filtering products by market uses the
 * market's idsProductos, which only obtenerDtoMercadosPorProducto fills. A MercadoDTO rebuilt from
 * a Parcel has an empty list, so it matches no product.
 */
package co.gov.mellero.util.adapter;

import co.gov.mellero.util.dto.FormatoDTO;
import co.gov.quaretor.sipsa.dto.MercadoDTO;
import co.gov.quaretor.sipsa.dto.ProductoDTO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Convierte las listas JSON del catálogo en DTOs. productos.json tiene objetos {id, nombre};
 * mercados.json tiene objetos {id, nombre, productos}, donde productos son los ids de los
 * productos que vende el mercado.
 */
public class TextValueDataAdapter {

	public static List<ProductoDTO> obtenerDtoProductos(FormatoDTO formato) {
		return obtenerDtoProductosPorMercado(formato, null);
	}

	public static List<MercadoDTO> obtenerDtoMercados(FormatoDTO formato) {
		return obtenerDtoMercadosPorProducto(formato, null);
	}

	/**
	 * Mercados que venden el producto; todos cuando el producto es null.
	 */
	public static List<MercadoDTO> obtenerDtoMercadosPorProducto(FormatoDTO formato, ProductoDTO producto) {
		List<MercadoDTO> mercados = new ArrayList<MercadoDTO>();
		try {
			JSONArray lista = leer(formato);
			for (int i = 0; i < lista.length(); i++) {
				JSONObject objeto = lista.getJSONObject(i);
				MercadoDTO mercado = new MercadoDTO();
				mercado.setValue(objeto.getString("id"));
				mercado.setText(objeto.getString("nombre"));
				// A missing "productos" key throws JSONException, and the catch turns it into an
				// IllegalStateException for the whole list.
				JSONArray productos = objeto.getJSONArray("productos");
				for (int j = 0; j < productos.length(); j++) {
					mercado.getIdsProductos().add(productos.getString(j));
				}
				// Ids are compared as strings. A product with id "10" keeps a market whose JSON
				// lists "10", and contains() scans that list linearly.
				if (producto == null || mercado.getIdsProductos().contains(producto.getId())) {
					mercados.add(mercado);
				}
			}
		} catch (JSONException e) {
			// One malformed entry aborts the whole list instead of being skipped.
			throw new IllegalStateException("Lista de mercados no válida", e);
		}
		return mercados;
	}

	/**
	 * Productos que vende el mercado; todos cuando el mercado es null.
	 */
	public static List<ProductoDTO> obtenerDtoProductosPorMercado(FormatoDTO formato, MercadoDTO mercado) {
		List<ProductoDTO> productos = new ArrayList<ProductoDTO>();
		try {
			JSONArray lista = leer(formato);
			for (int i = 0; i < lista.length(); i++) {
				JSONObject objeto = lista.getJSONObject(i);
				ProductoDTO producto = new ProductoDTO();
				producto.setValue(objeto.getString("id"));
				producto.setText(objeto.getString("nombre"));
				// The market's id list must already be filled, as it is for markets built above,
				// or no product passes.
				if (mercado == null || mercado.getIdsProductos().contains(producto.getId())) {
					productos.add(producto);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException("Lista de productos no válida", e);
		}
		return productos;
	}

	/**
	 * Collects every byte before decoding, so a multi-byte UTF-8 character split across two
	 * 4096-byte reads is still decoded whole.
	 */
	private static JSONArray leer(FormatoDTO formato) throws JSONException {
		InputStream datos = formato.getDatos();
		try {
			ByteArrayOutputStream contenido = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int leidos;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((leidos = datos.read(buffer)) > 0) {
				contenido.write(buffer, 0, leidos);
			}
			datos.close();
			// Text that is not a JSON array throws JSONException, which each caller wraps with its
			// own message.
			return new JSONArray(contenido.toString("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException("No se pudo leer la lista", e);
		}
	}
}
