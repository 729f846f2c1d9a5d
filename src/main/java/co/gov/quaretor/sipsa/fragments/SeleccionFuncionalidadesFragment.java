/*
 * Shows a menu whose buttons publish navigation events on the default greenrobot EventBus rather
 * than changing screens themselves, so whichever subscriber is registered decides what happens.
 * After views are injected, init also wires the help icon found in the hosting activity's header.
 * Help and favorites events post only on tablets; the market and product search events post on
 * every device.
 */
package co.gov.quaretor.sipsa.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.gov.quaretor.sipsa.bus.event.EventoAyuda;
import co.gov.quaretor.sipsa.bus.event.EventoIrABusquedaPorMercado;
import co.gov.quaretor.sipsa.bus.event.EventoIrABusquedaPorProducto;
import co.gov.quaretor.sipsa.bus.event.EventoIrAFavoritos;
import co.gov.quaretor.sipsav4.R;
import co.gov.mellero.util.Utils;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_seleccionfuncionalidades)
public class SeleccionFuncionalidadesFragment extends Fragment {

	@ViewById(R.id.id_btn_ver_favoritos)
	Button id_btn_ver_favoritos;

	@ViewById(R.id.id_btn_buscar_por_mercado)
	Button id_btn_buscar_por_mercado;

	@ViewById(R.id.id_btn_buscar_por_producto)
	Button id_btn_buscar_por_producto;

	/**
	 * Runs after injection, so the activity header with id header and its botonAyuda child must
	 * already exist or the lookup fails with a NullPointerException.
	 */
	@AfterViews
	void init() {
		RelativeLayout rl_container = (RelativeLayout) getActivity().findViewById(
				R.id.header);
		ImageView imageView = (ImageView) rl_container
				.findViewById(R.id.botonAyuda);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// On phones a help tap does nothing.
				if (Utils.esTablet(getActivity())) {
					EventoAyuda eventoAyuda = new EventoAyuda();
					eventoAyuda.setBoton((ImageView) v);
					de.greenrobot.event.EventBus.getDefault().post(eventoAyuda);
				}
			}
		});
	}

	/**
	 * Bound by method name to the view id of the same name.
	 */
	@Click
	void id_btn_ver_favoritos() {

		// Favorites is tablet-only; phones ignore the tap.
		if (Utils.esTablet(getActivity())) {
			EventoIrAFavoritos eventoIrAFavoritos = new EventoIrAFavoritos();
			// Publicar evento de ingreso a favoritos
			de.greenrobot.event.EventBus.getDefault().post(eventoIrAFavoritos);
		}

	}

	@Click
	void id_btn_buscar_por_mercado() {
		// Posted unconditionally, unlike favorites and help.
		EventoIrABusquedaPorMercado eventoIrABusquedaPorMercado = new EventoIrABusquedaPorMercado();
		de.greenrobot.event.EventBus.getDefault().post(
				eventoIrABusquedaPorMercado);

	}

	@Click
	void id_btn_buscar_por_producto() {

		EventoIrABusquedaPorProducto eventoIrABusquedaPorProducto = new EventoIrABusquedaPorProducto();
		de.greenrobot.event.EventBus.getDefault().post(
				eventoIrABusquedaPorProducto);

	}

}
