/*
 * Subclass adding nothing to PuntoGenerico; only its type tells it apart.
 */
package co.gov.quaretor.sipsa.dto;

public class PorMercadoDTO extends PuntoGenerico {

}
