/*
 * Builds the cells of a price table for an Android list or grid view: each position maps to one
 * CeldaDTO in the list, and getView inflates a new cell layout on every call and fills its text
 * and image from that entry. Text is shrunk on small portrait screens when there are more than two
 * price columns, and turns purple when it matches the abbreviated "not available" string.
 */
package co.gov.mellero.util.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.gov.quaretor.sipsav4.R;
import co.gov.mellero.util.Utils;
import co.gov.mellero.util.dto.CeldaDTO;

import java.util.ArrayList;

/**
 * Adaptador encargado de generar las celdas
 * 
 */
public class AdaptadorTabla extends BaseAdapter {

  private Context contexto;
  private int layoutCelda;
  private ArrayList<CeldaDTO> entradas;
  /**
   * Only compared against 2 in getView to decide whether the smaller text size is used.
   */
  private Integer columnasPrecios;

  /**
   * Constructor
   * 
   * @param contexto
   *            Contexto de la vista
   * @param layoutCelda
   *            Layout a ser inflado
   * @param entradas
   *            Entradas de la tabla
   * @param columnasPrecios
   *            Número de columnas de precios
   */
  public AdaptadorTabla(Context contexto, int layoutCelda,
      ArrayList<CeldaDTO> entradas, int columnasPrecios) {
    this.contexto = contexto;
    this.entradas = entradas;
    this.layoutCelda = layoutCelda;
    this.columnasPrecios = columnasPrecios;
  }

  public AdaptadorTabla() {
    super();
  }

  @Override
  public int getCount() {
    return entradas.size();
  }

  @Override
  public Object getItem(int posicion) {
    return entradas.get(posicion);
  }

  @Override
  public long getItemId(int posicion) {
    // The position doubles as the id, so ids match entries only while the list keeps its order.
    return posicion;
  }

  @Override
  public View getView(int posicion, View view, ViewGroup padre) {
    LayoutInflater vi = (LayoutInflater) contexto
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View celda = vi.inflate(layoutCelda, null);
    TextView textoEntrada = (TextView) celda.findViewById(R.id.texto);
    if (null != textoEntrada) {
      textoEntrada.setText(entradas.get(posicion).getTexto());
    }
    ImageView imagenEntrada = (ImageView) celda.findViewById(R.id.imagen);
    imagenEntrada.setImageResource(entradas.get(posicion).getImagen());
    // All three must hold: for example, a 320x480 portrait screen with three price columns gets
    // the small text, while the same screen with two columns keeps the default size.
    if (Utils.estaVertical(contexto) && Utils.esbajaResolucion(contexto)
        && columnasPrecios > 2) {
      textoEntrada
          .setTextSize(TypedValue.COMPLEX_UNIT_PX, celda.getResources().getDimension(
              R.dimen.table_small_text));
    }
    // Compared against the string resource, so the purple color follows whatever text that
    // resource holds for the current locale.
    if (textoEntrada.getText().toString()
        .equals(celda.getResources().getString(R.string.no_disponible_abreviado))) {
      textoEntrada.setTextColor(celda.getResources().getColor(R.color.purple));
    }
    return celda;
  }

}
