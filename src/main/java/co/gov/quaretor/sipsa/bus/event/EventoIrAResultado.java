/*
 * Event carrying one FavoritoGenericoDTO, null after the no-argument constructor until setFavorito
 * is called; receivers read it with getFavorito.
 */
package co.gov.quaretor.sipsa.bus.event;

import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;

public class EventoIrAResultado {
    private FavoritoGenericoDTO favorito;


    public EventoIrAResultado() {

    }


    public FavoritoGenericoDTO getFavorito() {
        return favorito;
    }

    public void setFavorito(FavoritoGenericoDTO favorito) {
        this.favorito = favorito;
    }
}
