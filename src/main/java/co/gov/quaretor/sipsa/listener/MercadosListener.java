/*
 * Item-click listener for adapter views that can be built with either a product-search or a
 * market-search activity. The constructor used decides which of the two fields is set, and the
 * other stays null. onItemClick only writes to the "SIPSA" java.util.logging logger: the parent
 * id, the clicked view id and the row id, followed by two fixed text lines. The position argument
 * is not logged.
 */
package co.gov.quaretor.sipsa.listener;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import co.gov.quaretor.sipsav4.BuscarPorMercadoActivity;
import co.gov.quaretor.sipsav4.BuscarPorProductoActivity;

import java.util.logging.Logger;

public class MercadosListener implements AdapterView.OnItemClickListener {
	private BuscarPorProductoActivity productoActivity;
	private BuscarPorMercadoActivity mercadoActivity;

	public MercadosListener(BuscarPorProductoActivity activity) {
		this.productoActivity = activity;
	}

	public MercadosListener(BuscarPorMercadoActivity activity) {
		// Only this constructor writes the Android debug log entry.
		Log.d("co.gov.quaretor.sipsa", "Asociado");
		this.mercadoActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.getLogger("SIPSA").info(
				"mercados onItemClick llamado. arg0: " + parent.getId() + ", arg1: " + view.getId() + ", arg3: " + id);
		Logger.getLogger("SIPSA").info("onItemClick id_lista_productos: 2131361834");
		Logger.getLogger("SIPSA").info("onItemClick id_lista_mercados: 2131361833");
	}
}
