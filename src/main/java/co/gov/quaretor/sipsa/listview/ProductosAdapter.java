/*
 * Lists products and works like the market adapter: the same two copies of the list, the same "-1"
 * rule for hiding the button and the same click callback, here receiving the ProductoDTO at the
 * tagged position. Unlike the market adapter, rows keep the default font and the button is made
 * non-focusable.
 */
package co.gov.quaretor.sipsa.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import co.gov.quaretor.sipsa.dto.ProductoDTO;
import co.gov.quaretor.sipsav4.R;

import java.util.ArrayList;
import java.util.logging.Logger;

public class ProductosAdapter extends ArrayAdapter<ProductoDTO> {
	private Context contexto;
	private ArrayList<ProductoDTO> entradas;

	private OnItemSeleccionadoListener onItemSeleccionadoListener;

	public ProductosAdapter(Context contexto, ArrayList<ProductoDTO> entradas) {
		super(contexto, android.R.layout.simple_list_item_1);
		this.contexto = contexto;
		this.entradas = entradas;
	}

	@Override
	public View getView(int posicion, View view, ViewGroup padre) {
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) contexto
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.listview_item_seleccionado, null);
		}
		onSeleccionado(entradas.get(posicion), view, posicion);
		return view;
	}

	@Override
	public int getCount() {
		return entradas.size();
	}

	@Override
	public ProductoDTO getItem(int posicion) {
		return entradas.get(posicion);
	}

	@Override
	public long getItemId(int posicion) {
		return posicion;
	}

	/**
	 * Both lists grow together, because getCount and getItem read only entradas.
	 */
	@Override
	public void add(ProductoDTO object) {
		super.add(object);
		entradas.add(object);
	}

	@Override
	public void remove(ProductoDTO object) {
		super.remove(object);
		entradas.remove(object);
	}

	@Override
	public void clear() {
		// entradas is emptied before the superclass call, so any observer notified by super.clear
		// already sees a count of zero.
		entradas.clear();
		super.clear();
	}

	public void setOnSeleccionarItem(OnItemSeleccionadoListener onItemSeleccionadoListener) {
		this.onItemSeleccionadoListener = onItemSeleccionadoListener;
	}

	/**
	 * Every piece of row state is rebound here, because getView reuses the rows it is given.
	 */
	public void onSeleccionado(final ProductoDTO entrada, View view, int posicion) {
		TextView titulo = (TextView) view.findViewById(R.id.id_titulo);
		titulo.setText(entrada.getText());
		ImageButton botonBorrar = (ImageButton) view.findViewById(R.id.id_btn_borrar);
		botonBorrar.setVisibility(View.GONE); // Por defecto no se ve el botón.
		if (botonBorrar != null) {
			if (!entrada.getId().equals("-1")) {
				botonBorrar.setVisibility(View.VISIBLE);
			}
			// Non-focusable, so the button does not take focus from the row and block the list's
			// own item clicks.
			botonBorrar.setFocusable(false);
			botonBorrar.setTag(posicion);
			botonBorrar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Logger.getLogger("SIPSA").info("Se va a elmiminar " + v.getTag());
					// The tag is the bound position, so a tag of 0 sends entradas.get(0); the
					// listener must have been set beforehand.
					onItemSeleccionadoListener.onSeleccionarItem(entradas.get((Integer) v.getTag()));
				}
			});
		}
	}

	public static interface OnItemSeleccionadoListener {
		void onSeleccionarItem(ProductoDTO producto);
	}
}
