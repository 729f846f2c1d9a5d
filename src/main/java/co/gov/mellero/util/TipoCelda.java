/*
 * Enumerates two constants, FECHA and PRECIO, with no fields or methods.
 */
package co.gov.mellero.util;

public enum TipoCelda {
	FECHA,
	PRECIO;
}
