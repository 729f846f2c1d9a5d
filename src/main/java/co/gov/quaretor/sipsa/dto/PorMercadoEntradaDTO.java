/*
 * Input holder for one market: a period type id, the market id and a list of product ids. The list
 * is stored by reference as given and stays null until setIdsProductos is called.
 */
package co.gov.quaretor.sipsa.dto;

import java.util.List;

public class PorMercadoEntradaDTO {
	private int idTipoPeriodo;
	private int idMercado;
	private List<Integer> idsProductos;
	public List<Integer> getIdsProductos() {
		return idsProductos;
	}
	public void setIdsProductos(List<Integer> idProducto) {
		this.idsProductos = idProducto;
	}
	public int getIdTipoPeriodo() {
		return idTipoPeriodo;
	}
	public void setIdTipoPeriodo(int idTipoPeriodo) {
		this.idTipoPeriodo = idTipoPeriodo;
	}
	public int getIdMercado() {
		return idMercado;
	}
	public void setIdMercado(int idMercado) {
		this.idMercado = idMercado;
	}
	
	
}
