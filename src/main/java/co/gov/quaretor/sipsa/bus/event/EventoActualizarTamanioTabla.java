package co.gov.quaretor.sipsa.bus.event;

//Esta clase envia nada para que se cargue el tamanio de la tabla correcto
public class EventoActualizarTamanioTabla {

}
