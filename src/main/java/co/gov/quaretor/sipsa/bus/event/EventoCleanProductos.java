/*
 * Event holding a boxed Boolean fixed at construction; shouldForceIt returns it unchanged,
 * including null.
 */
package co.gov.quaretor.sipsa.bus.event;

public class EventoCleanProductos {

	private Boolean force;
    public EventoCleanProductos(Boolean _force) {
		super();
		force = _force;
	}

	public Boolean shouldForceIt() {
        return force;
    }
}
