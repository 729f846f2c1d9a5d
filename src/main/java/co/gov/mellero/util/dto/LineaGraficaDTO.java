package co.gov.mellero.util.dto;

import co.gov.quaretor.sipsa.dto.PuntoGenerico;
import co.gov.mellero.util.Grafica;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsula los parámetros de una Línea en la gráfica
 * 
 */
public class LineaGraficaDTO implements Comparable<LineaGraficaDTO> {
  private int id;
  private String label;
  private Grafica.ColorGrafica colorGrafica;
  /**
   * Starts empty so add works without setPuntos. setPuntos swaps in the caller's list, and
   * getPuntos hands out the live list.
   */
  private List<PuntoGenerico> puntos = new ArrayList<PuntoGenerico>();
  private double precioActual;

  /**
   * Obtiene los puntos que forman la línea
   * 
   * @return Puntos que forman la línea
   */
  public List<PuntoGenerico> getPuntos() {
    return puntos;
  }

  /**
   * Asigna los puntos que forman la línea
   * 
   * @param puntos
   *            Puntos que forman la línea
   */
  public void setPuntos(List<PuntoGenerico> puntos) {
    this.puntos = puntos;
  }

  /**
   * Obtiene el precio actual
   * 
   * @return Precio actual
   */
  public double getPrecioActual() {
    return precioActual;
  }

  /**
   * Asigna el precio actual
   * 
   * @param precioActual
   *            Precio actual
   */
  public void setPrecioActual(double precioActual) {
    this.precioActual = precioActual;
  }

  /**
   * Obtiene el id del elemento
   * 
   * @return Id del elemento
   */
  public int getId() {
    return id;
  }

  /**
   * Asigna el id del elemento
   * 
   * @param idElemento
   *            Id del elemento
   */
  public void setId(int idElemento) {
    this.id = idElemento;
  }

  /**
   * Obtiene el label que se utiliza para id de los puntos
   * 
   * @return Label de la línea
   */
  public String getLabel() {
    return label;
  }

  /**
   * Asigna el label utilizado para id de los puntos
   * 
   * @param labelLinea
   *            Label de la línea
   */
  public void setLabel(String labelLinea) {
    this.label = labelLinea;
  }

  /**
   * Obtiene el color de la línea
   * 
   * @return Color de la línea
   */
  public Grafica.ColorGrafica getColorGrafica() {
    return colorGrafica;
  }

  /**
   * Asigna el color de la línea
   * 
   * @param colorLinea
   *            Color de la línea
   */
  public void setColorGrafica(Grafica.ColorGrafica colorLinea) {
    this.colorGrafica = colorLinea;
  }

  /**
   * Añade un punto a la línea
   * 
   * @param point
   *            Punto a ser añadido
   */
  public void add(PuntoGenerico point) {
    puntos.add(point);
  }

  @Override
  public int hashCode() {
    // The hash uses only id, matching equals, so lines with the same id are equal whatever their
    // points.
    final int prime = 31;
    int result = 1;
    result = prime * result + id;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact same class, so a subclass instance is never equal.
    if (getClass() != obj.getClass())
      return false;
    LineaGraficaDTO other = (LineaGraficaDTO) obj;
    if (id != other.id)
      return false;
    return true;
  }

  @Override
  public int compareTo(LineaGraficaDTO another) {
    double comparePrecioactual = another.getPrecioActual();
    // Higher precioActual sorts first.
    return Double.compare(comparePrecioactual, precioActual);
  }

}
