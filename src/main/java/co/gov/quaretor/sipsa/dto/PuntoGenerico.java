/*
 * Plain data point with a period type id, an X position, a Y position, an element id, a current
 * price and a label. PorMercadoDTO and PorProductoDTO extend it without adding fields. Primitive
 * fields default to zero and the label to null.
 */
package co.gov.quaretor.sipsa.dto;

public class PuntoGenerico {
	private int idTipoPeriodo;
	public int getIdTipoPeriodo() {
		return idTipoPeriodo;
	}
	public void setIdTipoPeriodo(int idTipoPeriodo) {
		this.idTipoPeriodo = idTipoPeriodo;
	}
	/**
	 * X is a whole number while Y keeps fractions, so the two axes take different value ranges.
	 */
	private int posicionX;
	private double posicionY;
	private int idElemento;
	private double precioActual;
	private String label;
	public int getPosicionX() {
		return posicionX;
	}
	public void setPosicionX(int posicionX) {
		this.posicionX = posicionX;
	}
	public double getPosicionY() {
		return posicionY;
	}
	public void setPosicionY(double posicionY) {
		this.posicionY = posicionY;
	}
	public int getIdElemento() {
		return idElemento;
	}
	public void setIdElemento(int idElemento) {
		this.idElemento = idElemento;
	}
	public double getPrecioActual() {
		return precioActual;
	}
	public void setPrecioActual(double precioActual) {
		this.precioActual = precioActual;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
}
