/*
 * Empty event type with no members; only its class distinguishes it from others.
 */
package co.gov.quaretor.sipsa.bus.event;

public class EventoIrAFavoritos {
}
