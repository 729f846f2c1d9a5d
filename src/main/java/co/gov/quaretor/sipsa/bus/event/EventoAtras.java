/*
 * Empty event class with no members; its type alone is the message.
 */
package co.gov.quaretor.sipsa.bus.event;

public class EventoAtras {

}
