/*
 * Shows a list of favourites and lets the user delete one after a confirmation dialog. getView
 * inflates a fresh row each time, and onFavorito fills in the title, detail and font and wires up
 * the delete button. The button's tag holds the row position, which a click copies into
 * posFavoritoAEliminar. When the user accepts, the favourite is removed through FavoritoUtils, the
 * list is reloaded from it, the view is refreshed and the registered listener is told. Cancelling
 * leaves the list and the pending position unchanged.
 */
package co.gov.quaretor.sipsa.listview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsav4.R;
import co.gov.mellero.util.FavoritoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class FavoritosAdapter extends BaseAdapter {

	private Context contexto;
	/**
	 * Replaced by the constructor's list, which is later cleared and refilled in place on
	 * deletion, so the caller's list changes as well.
	 */
	private List<FavoritoGenericoDTO> entradas = new ArrayList<FavoritoGenericoDTO>();

	/**
	 * -1 means no deletion is pending; it is set from the button tag on click and reset to -1 only
	 * after a completed deletion.
	 */
	private int posFavoritoAEliminar = -1;

	private OnItemEliminadoListener onItemEliminadoListener;
	FavoritoUtils favoritoUtils;

	public FavoritosAdapter(Context contexto, ArrayList<FavoritoGenericoDTO> entradas,
			FavoritoUtils favoritoUtils) {
		this.contexto = contexto;
		this.entradas = entradas;
		this.favoritoUtils = favoritoUtils;
	}

	/**
	 * The recycled view argument is ignored, so each call inflates a new row and loads the font
	 * asset again.
	 */
	public View getView(int posicion, View view, ViewGroup padre) {
		LayoutInflater layoutInflater = (LayoutInflater) contexto
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item = layoutInflater.inflate(R.layout.listview_item_favorito, null);
		Typeface face = Typeface.createFromAsset(item.getContext().getAssets(),
				"fonts/trebuchet.ttf");
		TextView tv = new TextView(item.getContext());
		tv.setTypeface(face);
		// posicion must lie within entradas, or get throws IndexOutOfBoundsException.
		onFavorito(entradas.get(posicion), item, posicion);
		return item;
	}

	public int getCount() {
		return entradas.size();
	}

	public FavoritoGenericoDTO getItem(int posicion) {
		return entradas.get(posicion);
	}

	/**
	 * Ids are positions, so after a deletion every later row takes a new id.
	 */
	public long getItemId(int posicion) {
		return posicion;
	}

	public void setOnEliminarItem(OnItemEliminadoListener onItemEliminadoListener) {
		this.onItemEliminadoListener = onItemEliminadoListener;
	}

	/**
	 * Expects a row containing id_titulo and id_detalle; the delete button is optional and is only
	 * wired when present.
	 */
	public void onFavorito(final FavoritoGenericoDTO entrada, View view, int posicion) {
		Logger.getLogger("SIPSA").info("onFavorito - posicion: " + posicion);
		TextView titulo = (TextView) view.findViewById(R.id.id_titulo);
		titulo.setText(entrada.getText());

		TextView detalle = (TextView) view.findViewById(R.id.id_detalle);
		detalle.setText(entrada.getDetalle());

		Typeface face = Typeface.createFromAsset(contexto.getAssets(), "fonts/trebuchet.ttf");
		titulo.setTypeface(face);
		detalle.setTypeface(face);

		ImageButton botonBorrar = (ImageButton) view.findViewById(R.id.id_btn_borrar);

		if (botonBorrar != null) {
			// Non-focusable, so the button does not stop the list row itself from receiving item
			// clicks.
			botonBorrar.setFocusable(false);
			botonBorrar.setTag(posicion);
			botonBorrar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Logger.getLogger("SIPSA").info("Se va a elmiminar " + v.getId());
					// Stored in the shared field rather than captured, so the dialog's accept
					// button reads whichever position was clicked last.
					posFavoritoAEliminar = (Integer) v.getTag();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(contexto);
					// Setting Dialog Title
					alertDialog.setTitle("Advertencia");
					// Setting Dialog Message
					alertDialog.setMessage("Seguro que desea eliminar el favorito seleccionado?");
					// Setting Positive "Yes" Button
					alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Guards against a stale position, for example 3 after the list has
							// shrunk to 3 entries (valid indexes 0 to 2).
							if ((posFavoritoAEliminar >= 0) && (posFavoritoAEliminar < entradas.size())) {
								FavoritoGenericoDTO fav = entradas.get(posFavoritoAEliminar);
								if (favoritoUtils != null) {
									favoritoUtils.eliminarFavorito(fav);
									// The whole list is re-read from storage rather than having
									// one element removed, so entradas mirrors what FavoritoUtils
									// returns; the cast requires that result to be an ArrayList.
									ArrayList<FavoritoGenericoDTO> listaFavoritosLeidos = (ArrayList<FavoritoGenericoDTO>) favoritoUtils
											.obtenerListadoFavoritos();
									entradas.clear();
									entradas.addAll(listaFavoritosLeidos);
									posFavoritoAEliminar = -1;
									notifyDataSetChanged();
									// Fired after notifyDataSetChanged; a listener must have been
									// registered through setOnEliminarItem.
									onItemEliminadoListener.onItemEliminado();
								}
							}
						}
					});
					// Setting Negative "NO" Button
					alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Nothing
						}
					});
					// Showing Alert Message
					alertDialog.show();
				}
			});
		}
	}

	/**
	 * Notified once per confirmed deletion, after the list has been reloaded.
	 */
	public static interface OnItemEliminadoListener {
		void onItemEliminado();
	}
}
