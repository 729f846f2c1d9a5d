/*
 * Input holder for one product: a period type id, the product id and a list of market ids. The
 * list is stored by reference as given and stays null until setIdsMercados is called.
 */
package co.gov.quaretor.sipsa.dto;

import java.util.List;

public class PorProductoEntradaDTO {

	private int idTipoPeriodo;
	private int idProducto;
	private List<Integer> idsMercados;
	public List<Integer> getIdsMercados() {
		return idsMercados;
	}
	public void setIdsMercados(List<Integer> idMercado) {
		this.idsMercados = idMercado;
	}
	public int getIdTipoPeriodo() {
		return idTipoPeriodo;
	}
	public void setIdTipoPeriodo(int idTipoPeriodo) {
		this.idTipoPeriodo = idTipoPeriodo;
	}
	public int getIdProducto() {
		return idProducto;
	}
	public void setIdProducto(int idProducto) {
		this.idProducto = idProducto;
	}
	
	
}
