package co.gov.mellero.util.dto;

import java.io.InputStream;

/**
 * Datos de una lista con el formato en que vienen.
 */
public class FormatoDTO {

	public enum Type {
		JSON
	}

	private Type tipo;
	private InputStream datos;

	public FormatoDTO(Type tipo, InputStream datos) {
		this.tipo = tipo;
		this.datos = datos;
	}

	public InputStream getDatos() {
		return datos;
	}
}
