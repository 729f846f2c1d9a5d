/*
 * Stateless event with an empty public constructor; receivers react to its type alone.
 */
package co.gov.quaretor.sipsa.bus.event;

public class EventoIrABusquedaPorProducto {

    public EventoIrABusquedaPorProducto() {

    }
}
