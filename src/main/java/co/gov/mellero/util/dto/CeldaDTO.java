package co.gov.mellero.util.dto;

/**
 * Celda de la tabla semanal: un texto y una imagen (0 sin imagen).
 */
public class CeldaDTO {

	private String texto;
	private int imagen;

	public CeldaDTO(String texto, int imagen) {
		this.texto = texto;
		this.imagen = imagen;
	}

	public String getTexto() {
		return texto;
	}

	public int getImagen() {
		return imagen;
	}
}
