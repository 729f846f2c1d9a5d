/*
 * Item-click listener of the same shape as the market one. Each constructor stores its activity,
 * leaves the other field null and writes a debug log entry. onItemClick only logs to the "SIPSA"
 * logger: the parent id, the view id and the row id, followed by four fixed text lines. Neither
 * stored activity is called, and position is ignored.
 */
package co.gov.quaretor.sipsa.listener;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import co.gov.quaretor.sipsav4.BuscarPorMercadoActivity;
import co.gov.quaretor.sipsav4.BuscarPorProductoActivity;

import java.util.logging.Logger;

public class ProductosListener implements AdapterView.OnItemClickListener {
	private BuscarPorProductoActivity productoActivity;
	private BuscarPorMercadoActivity mercadoActivity;

	public ProductosListener(BuscarPorProductoActivity activity) {
		Log.d("co.gov.quaretor.sipsa", "Asociado");
		this.productoActivity = activity;
	}

	public ProductosListener(BuscarPorMercadoActivity activity) {
		Log.d("co.gov.quaretor.sipsa", "Asociado");
		this.mercadoActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// view.getId() logs -1 (View.NO_ID) when the clicked row view has no id set.
		Logger.getLogger("SIPSA").info(
				"productos onItemClick llamado. arg0: " + parent.getId() + ", arg1: " + view.getId() + ", arg3: " + id);
		Logger.getLogger("SIPSA").info("onItemClick id_lista_productos: 2131361834");
		Logger.getLogger("SIPSA").info("onItemClick id_lista_mercados: 2131361833");
		Logger.getLogger("SIPSA").info("onItemClick activity_buscarporproducto: 2130903043");
		Logger.getLogger("SIPSA").info("onItemClick activity_buscarpormercado: 2130903042");
	}
}
