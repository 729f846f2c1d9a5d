/*
 * Event holding a boxed Boolean fixed at construction; shouldForceIt returns it unchanged,
 * including null.
 */
package co.gov.quaretor.sipsa.bus.event;

public class EventoCleanMercados {

	private Boolean force;
    public EventoCleanMercados(Boolean _force) {
        force = _force;
    }

    public Boolean shouldForceIt() {
        return force;
    }
}
