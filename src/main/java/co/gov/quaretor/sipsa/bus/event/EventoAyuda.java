/*
 * Event carrying one ImageView, null after construction until setBoton stores it; receivers read
 * it back through getBoton.
 */
package co.gov.quaretor.sipsa.bus.event;

import android.widget.ImageView;

public class EventoAyuda {

	private ImageView boton;

	public EventoAyuda() {
		super();

	}


    public ImageView getBoton() {
        return boton;
    }

    public void setBoton(ImageView boton) {
        this.boton = boton;
    }
}
