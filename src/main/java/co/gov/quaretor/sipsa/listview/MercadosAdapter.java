/*
 * Lists markets with a button on each row; clicking it passes that row's MercadoDTO to a
 * registered OnItemSeleccionadoListener. Rows come from the entradas list given to the
 * constructor, not from ArrayAdapter's own storage. add, remove and clear therefore update both
 * copies to keep them in step. The button is shown for every entry except one whose id equals
 * "-1".
 */
package co.gov.quaretor.sipsa.listview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import co.gov.quaretor.sipsa.dto.MercadoDTO;
import co.gov.quaretor.sipsav4.R;

import java.util.ArrayList;
import java.util.logging.Logger;

public class MercadosAdapter extends ArrayAdapter<MercadoDTO> {
	private Context contexto;
	private ArrayList<MercadoDTO> entradas;

	private OnItemSeleccionadoListener onItemSeleccionadoListener;

	public MercadosAdapter(Context contexto, ArrayList<MercadoDTO> entradas) {
		// The superclass starts empty with a stock layout, which getView never uses.
		super(contexto, android.R.layout.simple_list_item_1);
		this.contexto = contexto;
		this.entradas = entradas;
	}

	@Override
	public View getView(int posicion, View view, ViewGroup padre) {
		// Reuses a recycled row when one is supplied and inflates only when it is null;
		// onSeleccionado then rebinds the text, tag and button visibility that a recycled row
		// still carries from its previous entry.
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
	public MercadoDTO getItem(int posicion) {
		return entradas.get(posicion);
	}

	@Override
	public long getItemId(int posicion) {
		return posicion;
	}

	/**
	 * ArrayAdapter.add notifies observers by default, while getCount and getItem read only
	 * entradas, so both lists have to grow together.
	 */
	@Override
	public void add(MercadoDTO object) {
		super.add(object);
		entradas.add(object);
	}

	@Override
	public void remove(MercadoDTO object) {
		super.remove(object);
		entradas.remove(object);
	}

	@Override
	public void clear() {
		super.clear();
		entradas.clear();
	}

	public void setOnSeleccionarItem(OnItemSeleccionadoListener onItemSeleccionadoListener) {
		this.onItemSeleccionadoListener = onItemSeleccionadoListener;
	}

	/**
	 * The button is hidden first and shown only for ids other than "-1", so a recycled row never
	 * keeps a visible button from an earlier entry.
	 */
	public void onSeleccionado(final MercadoDTO entrada, View view, int posicion) {
		Logger.getLogger("Mercado onSeleccionado - posicion: " + posicion);
		TextView titulo = (TextView) view.findViewById(R.id.id_titulo);
		titulo.setText(entrada.getText());

		Typeface face = Typeface.createFromAsset(contexto.getAssets(), "fonts/trebuchet.ttf");
		titulo.setTypeface(face);
		ImageButton botonBorrar = (ImageButton) view.findViewById(R.id.id_btn_borrar);
		botonBorrar.setVisibility(View.GONE); // Por defecto no se ve el botón.
		if (botonBorrar != null) {
			// getId() must not be null, or equals throws.
			if (!entrada.getId().equals("-1")) {
				botonBorrar.setVisibility(View.VISIBLE);
			}
			// The position tag is read back on click to fetch the entry, so a tag of 2 passes
			// entradas.get(2).
			botonBorrar.setTag(posicion);
			botonBorrar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Logger.getLogger("SIPSA").info("Se va a elmiminar " + v.getTag());
					// A listener must have been set through setOnSeleccionarItem before any button
					// is clicked.
					onItemSeleccionadoListener.onSeleccionarItem(entradas.get((Integer) v.getTag()));
				}
			});
		}
	}

	public static interface OnItemSeleccionadoListener {
		void onSeleccionarItem(MercadoDTO mercado);
	}
}
