package co.gov.mellero.util.dto;

/**
 * Encapsula los parámetros de los filtros. Componentes para spinner . Uso
 * Controlador , para colocar texto diferente a valor.
 * 
 */
public abstract class TextValueParseableDTO {
  /**
   * Subclasses keep the shown text separate from the stored value, both as strings.
   */
  public abstract void setText(String text);

  public abstract String getText();

  public abstract void setValue(String value);

  public abstract String getValue();
}
