package co.gov.mellero.util.dto;

import co.gov.mellero.util.TipoCelda;

/**
 * Encapsula los parámetros para generar una celda de la vista tabla
 * 
 */
public class FormatoCeldaDTO {

	/**
	 * Both fields stay null after the no-argument constructor until the setters are called.
	 */
	private String contenido;
	private TipoCelda tipo;

	/**
	 * Constructor
	 * 
	 * @param contenido
	 *            Contenido asignado a la celda
	 * @param tipo
	 *            Tipo de celda
	 */
	public FormatoCeldaDTO(String contenido, TipoCelda tipo) {
		// Neither value is checked, so null content or type is stored as given.
		this.contenido = contenido;
		this.tipo = tipo;
	}

	/**
	 * Constructor
	 */
	public FormatoCeldaDTO() {
	}

	/**
	 * Obtiene el contenido de la celda
	 * 
	 * @return Contenido de la celda
	 */
	public String getContenido() {
		return contenido;
	}

	/**
	 * Asigna el contenido de la celda
	 * 
	 * @param contenido
	 *            Contenido de la celda
	 */
	public void setContenido(String contenido) {
		this.contenido = contenido;
	}

	/**
	 * Obtiene el tipo de celda
	 * 
	 * @return Tipo de celda
	 */
	public TipoCelda getTipo() {
		return tipo;
	}

	/**
	 * Asigna el tipo de celda
	 * 
	 * @param tipoCelda
	 *            Tipo de celda
	 */
	public void setTipo(TipoCelda tipoCelda) {
		this.tipo = tipoCelda;
	}

}
