/*
 * Event holding a Boolean fixed at construction; shouldHide unboxes it, so a null flag throws
 * NullPointerException.
 */
package co.gov.quaretor.sipsa.bus.event;

public class EventoEsconderSideBar {

    private Boolean hide;

    public EventoEsconderSideBar(Boolean _hide) {
        this.hide = _hide;
    }

    public boolean shouldHide() {
        return hide;
    }
}
