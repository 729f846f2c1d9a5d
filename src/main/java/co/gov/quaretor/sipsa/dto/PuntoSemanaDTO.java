/*
 * Holds one point of a weekly price series: an X position, a date string, an element id and name,
 * and a price. Points sort by X position first, then by element id.
 */
package co.gov.quaretor.sipsa.dto;

/**
 * Punto de una grafica de precios semanales
 */
public class PuntoSemanaDTO implements Comparable<PuntoSemanaDTO> {
	private Integer posicionX;
	private String fecha;
	private Integer idElemento;
	private String nombreElemento;
	private Double precio;

	public PuntoSemanaDTO() {

	}
	
	/**
	 * The int idElemento is autoboxed into the Integer field, so a point built here always has a
	 * non-null id.
	 */
	public PuntoSemanaDTO(Integer posicionX, String fecha, int idElemento,
			String nombreElemento, Double precio) {
		super();
		this.posicionX = posicionX;
		this.fecha = fecha;
		this.idElemento = idElemento;
		this.nombreElemento = nombreElemento;
		this.precio = precio;
	}


	public Integer getPosicionX() {
		return posicionX;
	}
	public void setPosicionX(Integer posicionX) {
		this.posicionX = posicionX;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public Integer getIdElemento() {
		return idElemento;
	}
	public void setIdElemento(Integer idElemento) {
		this.idElemento = idElemento;
	}
	public String getNombreElemento() {
		return nombreElemento;
	}
	public void setNombreElemento(String nombreElemento) {
		this.nombreElemento = nombreElemento;
	}
	public Double getPrecio() {
		return precio;
	}
	public void setPrecio(Double precio) {
		this.precio = precio;
	}

	/**
	 * Sorts by posicionX with ties broken by idElemento; e.g. (2, id 7) precedes (2, id 9), which
	 * precedes (3, id 1). Both fields are unboxed, so a point with either left null throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(PuntoSemanaDTO otro) {
		int x;
		x = posicionX.compareTo(otro.posicionX);
		if(x==0){
			x = idElemento.compareTo(otro.idElemento);
		}
		return x;
	}
}
