package co.gov.quaretor.sipsa.bus.event;

/*
Este evento levanta la pantalla del consulte por mercado
 */
public class EventoIrABusquedaPorMercado {

    /**
     * No fields; receivers act only on the type of this event.
     */
    public EventoIrABusquedaPorMercado() {

    }
}
