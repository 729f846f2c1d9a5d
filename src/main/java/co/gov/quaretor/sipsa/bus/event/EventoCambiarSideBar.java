/*
 * Stateless event; the explicit constructor only calls Object's constructor, so the type carries
 * everything.
 */
package co.gov.quaretor.sipsa.bus.event;

public class EventoCambiarSideBar {

	public EventoCambiarSideBar() {
		super();
		
	}

}
