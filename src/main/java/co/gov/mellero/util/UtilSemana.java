package co.gov.mellero.util;

import co.gov.quaretor.sipsa.dto.PuntoGenerico;
import co.gov.quaretor.sipsa.dto.PuntoSemanaDTO;

/**
 * Clase de utilidad para graficar por semanas
 * 
 */
public class UtilSemana {

	/**
	 * Obtiene el valor más bajo en el eje x
	 * 
	 * @param elementos
	 *            Puntos
	 * @return Valor más bajo
	 */
	public static int getLowerX(PuntoGenerico[] elementos) {
		// Starts at 99, so an empty array, or one whose positions are all 99 or more, returns 99.
		int lower = 99;
		for (PuntoGenerico punto : elementos) {
			if (punto.getPosicionX() < lower) {
				lower = punto.getPosicionX();
			}
		}
		return lower;
	}

	/**
	 * Obtiene el valor más alto en el eje x
	 * 
	 * @param elementos
	 *            Puntos
	 * @return Valor más alto
	 */
	public static int getHigherX(PuntoGenerico[] elementos) {
		// Starts at -1, so an empty array returns -1.
		int higher = -1;
		for (PuntoGenerico punto : elementos) {
			if (punto.getPosicionX() > higher) {
				higher = punto.getPosicionX();
			}
		}
		return higher;
	}

	/**
	 * Crea un punto para graficar por semana a partir de una lista de puntos
	 * genéricos
	 * 
	 * @param elementos
	 *            Puntos genéricos
	 * @param idElemento
	 *            Id del elemento
	 * @param x
	 *            Posición en el eje x
	 * @param fecha
	 *            Fecha del punto
	 * @return Punto específico a ser graficado
	 */
	public static PuntoSemanaDTO obtenerPunto(PuntoGenerico[] elementos,
			int idElemento, int x, String fecha) {
		PuntoSemanaDTO punto = new PuntoSemanaDTO();
		punto.setPosicionX(x);
		punto.setIdElemento(idElemento);
		punto.setFecha(fecha);
		// The price stays 0.0 when no point matches both the id and x. When several match, the
		// first one wins.
		punto.setPrecio(0.0);
		for (PuntoGenerico p : elementos) {
			if (p.getIdElemento() == idElemento && p.getPosicionX() == x) {
				punto.setPrecio(p.getPosicionY());
				break;
			}
		}
		return punto;
	}

	/**
	 * Obtiene la etiqueta del primer punto en la posición x dada
	 * 
	 * @param elementos
	 *            Puntos genéricos
	 * @param x
	 *            Posición en el eje x
	 * @return Fecha del punto, o cadena vacía si no existe
	 */
	public static String obtenerFecha(PuntoGenerico[] elementos, int x) {
		// Returns the label of the first point at x, or an empty string when none is there.
		String fecha = "";
		for (PuntoGenerico p : elementos) {
			if (p.getPosicionX() == x) {
				fecha = p.getLabel();
				break;
			}
		}
		return fecha;
	}
}
