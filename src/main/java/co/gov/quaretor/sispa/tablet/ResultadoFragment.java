/*
 * Tablet screen for one favourite: it shows a row of period buttons and places the matching chart
 * fragment in the graphic container as a child fragment. init runs after the views are bound and
 * reads the favourite from the host activity's intent. It then sets the toggle from the stored
 * favourites and reopens the last period chosen. That period lives in a static field, so it
 * carries over to the next instance. Each period button records its period, highlights itself and
 * swaps in a chart fragment it builds on first use. Side-bar visibility is driven by events posted
 * on the default EventBus.
 */
package co.gov.quaretor.sispa.tablet;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.gov.quaretor.sipsa.bus.event.EventoCambiarSideBar;
import co.gov.quaretor.sipsa.bus.event.EventoEsconderSideBar;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO.TipoFavorito;
import co.gov.quaretor.sipsa.fragments.ActualFragment_;
import co.gov.quaretor.sipsa.fragments.AnioFragment;
import co.gov.quaretor.sipsa.fragments.AnioFragment_;
import co.gov.quaretor.sipsa.fragments.MesFragment;
import co.gov.quaretor.sipsa.fragments.MesFragment_;
import co.gov.quaretor.sipsa.fragments.SemanaFragment_;
import co.gov.quaretor.sipsav4.R;
import co.gov.mellero.util.FavoritoUtils;
import co.gov.mellero.util.Grafica;
import co.gov.mellero.util.Grafica.TipoPeriodo;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.logging.Logger;

@EFragment(R.layout.fragment_resultado)
public class ResultadoFragment extends Fragment {

	/**
	 * Static one-shot flag. When other code sets it to true, the next init clears the saved chart
	 * state of MesFragment and AnioFragment and sets the flag back to false.
	 */
	public static boolean cargaInicial = false;
	
	@ViewById(R.id.btn_actual)
	Button btnActual;
	
	@ViewById(R.id.btn_semana)
	Button btnSemana;
	
	@ViewById(R.id.btn_mes)
	Button btnMes;
	
	@ViewById(R.id.btn_anio)
	Button btnAnio;
	
	@ViewById(R.id.btn_hide_side_bar)
	Button btnHide;
	
	@ViewById(R.id.id_btn_favorito)
	ToggleButton botonFavorito;
	
	@ViewById(R.id.id_textoTituloActual)
	TextView textoTitulo;
	
	FavoritoGenericoDTO favorito;
	
	FavoritoUtils favoritoUtils;

	/**
	 * Each child fragment is created the first time its button is used, and this instance then
	 * reuses it for later switches.
	 */
	Fragment actualFragment;
	Fragment semanaFragment;
	Fragment mesFragment;
	Fragment anioFragment;
	
	/**
	 * Static, so the chosen period outlives this fragment. If it is still null, init sets it to
	 * ACTUAL for products and to SEMANAL for markets.
	 */
	public static Grafica.TipoPeriodo ultimoTipoPeriodoSeleccionado;
	
	
	@AfterViews
	public void init() {
		Logger.getLogger("SIPSA").info("ResultadoFragment init");
		
		// The host activity's intent must carry a Parcelable under "favorito"; without it, the
		// calls on favorito below throw.
		favorito = getActivity().getIntent().getExtras().getParcelable("favorito");
		
		favoritoUtils = new FavoritoUtils(getActivity());
		
		// This is set before the listener is attached below, so the initial state does not trigger
		// a save or a delete.
		botonFavorito.setChecked(favoritoUtils.existeFavorito(favorito));
		Logger.getLogger("SIPSA").info("despues de botonFavorito.setChecked");
		
		textoTitulo.setTextSize(20);
		
		// Unchecking deletes the stored favourite, and checking saves one that is missing. Each
		// branch then sets the button from what the store reports. Calling setChecked with an
		// unchanged state does not call this listener again.
		botonFavorito.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					if (favoritoUtils.existeFavorito(favorito)) { // Si existe, lo eliminamos
						favoritoUtils.eliminarFavorito(favorito);
						botonFavorito.setChecked(favoritoUtils.existeFavorito(favorito));
					}
				} else {
					Logger.getLogger("SIPSA").info("guardar?");
					if (!favoritoUtils.existeFavorito(favorito)) { // Si no existe, lo agregamos
						favoritoUtils.guardarFavorito(favorito, new FavoritoUtils.OnFavoritoGuardadoListener() {
							@Override
							public void onActualizarFavoritos() {
								actualizarFavorito();
							}
						});
						botonFavorito.setChecked(favoritoUtils.existeFavorito(favorito));
					}
					
				}
			}
		});
		
		
		//No mostrar actual para favoritos de mercado
		if(favorito.getTipoFavorito() == TipoFavorito.PRODUCTO) {
			// Example: a product opened with no earlier choice gets ACTUAL and shows the
			// current-price fragment. If a month chart was chosen earlier, btn_mes runs instead.
			if(ultimoTipoPeriodoSeleccionado == null)
				ultimoTipoPeriodoSeleccionado = TipoPeriodo.ACTUAL;
			
			switch (ultimoTipoPeriodoSeleccionado) {
			case ACTUAL:
				btn_actual();
				break;
			case SEMANAL:
				btn_semana();
				break;
			case MENSUAL:
				btn_mes();
				break;
			case ANUAL:
				btn_anio();
				break;
			default:
				break;
			}
		} else if(favorito.getTipoFavorito() == TipoFavorito.MERCADO) {
			// Market favourites have no current-price view, so that button is hidden and the
			// default period is the week.
			btnActual.setVisibility(View.GONE);
			
			if(ultimoTipoPeriodoSeleccionado == null)
				ultimoTipoPeriodoSeleccionado = TipoPeriodo.SEMANAL;
			
			switch (ultimoTipoPeriodoSeleccionado) {
			case SEMANAL:
				btn_semana();
				break;
			case MENSUAL:
				btn_mes();
				break;
			case ANUAL:
				btn_anio();
				break;
			default:
				break;
			}
		}
		
		textoTitulo.setText(favorito.getText());
		
		// The clear happens once per time the flag is set; later calls to init keep the saved
		// chart state.
		if(cargaInicial) {
			cargaInicial = false;
			MesFragment.estadoGraficas.clear();			
			AnioFragment.estadoGraficas.clear();
		}
		
		// In portrait the side bar is asked to hide. Landscape posts nothing and leaves the side
		// bar as it is.
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			EventoEsconderSideBar ev = new EventoEsconderSideBar(true);
			de.greenrobot.event.EventBus.getDefault().post(ev);
			break;
		default:
			break;
		}
		
		Logger.getLogger("SIPSA").info("ResultadoFragment fin");
	}
	
	@Click
	void btn_actual() {
		ultimoTipoPeriodoSeleccionado = TipoPeriodo.ACTUAL;
		btnActual.setBackgroundResource(R.drawable.resultado_activo_tablet);
		btnSemana.setBackgroundResource(R.drawable.resultado_tablet);
		btnMes.setBackgroundResource(R.drawable.resultado_tablet);
		btnAnio.setBackgroundResource(R.drawable.resultado_tablet);
		
		// setRetainInstance(true) keeps this fragment instance across configuration changes of its
		// host.
		if(actualFragment == null) {
			actualFragment = new ActualFragment_();
			actualFragment.setRetainInstance(true);
		}
		
		// The child fragment manager ties the chart fragments to this fragment, and replace
		// removes whichever chart is currently in R.id.graphic.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.graphic, actualFragment);

		// Commit the transaction
		transaction.commit();
	}
	
	@Click
	void btn_semana() {
		// Same pattern for the week chart: it records SEMANAL and highlights only its own button.
		ultimoTipoPeriodoSeleccionado = TipoPeriodo.SEMANAL;
		btnActual.setBackgroundResource(R.drawable.resultado_tablet);
		btnSemana.setBackgroundResource(R.drawable.resultado_activo_tablet);
		btnMes.setBackgroundResource(R.drawable.resultado_tablet);
		btnAnio.setBackgroundResource(R.drawable.resultado_tablet);
		
		if(semanaFragment == null) {
			semanaFragment = new SemanaFragment_();
			semanaFragment.setRetainInstance(true);
		}
		
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.graphic, semanaFragment);
		
		// Commit the transaction
		transaction.commit();
	}
	
	@Click
	void btn_mes() {
		// Same pattern for the month chart, recording MENSUAL.
		ultimoTipoPeriodoSeleccionado = TipoPeriodo.MENSUAL;
		btnActual.setBackgroundResource(R.drawable.resultado_tablet);
		btnSemana.setBackgroundResource(R.drawable.resultado_tablet);
		btnMes.setBackgroundResource(R.drawable.resultado_activo_tablet);
		btnAnio.setBackgroundResource(R.drawable.resultado_tablet);
		
		if(mesFragment == null) {
			mesFragment = new MesFragment_();
			mesFragment.setRetainInstance(true);
		}
		
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.graphic, mesFragment);
		
		// Commit the transaction
		transaction.commit();
	}
	
	@Click
	void btn_anio() {
		// Same pattern for the year chart, recording ANUAL.
		ultimoTipoPeriodoSeleccionado = TipoPeriodo.ANUAL;
		btnActual.setBackgroundResource(R.drawable.resultado_tablet);
		btnSemana.setBackgroundResource(R.drawable.resultado_tablet);
		btnMes.setBackgroundResource(R.drawable.resultado_tablet);
		btnAnio.setBackgroundResource(R.drawable.resultado_activo_tablet);
		
		if(anioFragment == null) {
			anioFragment = new AnioFragment_();
			anioFragment.setRetainInstance(true);
		}
		
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.graphic, anioFragment);
		
		// Commit the transaction
		transaction.commit();
	}
	
	@Click
	void btn_hide_side_bar() {
		// Posts an EventoCambiarSideBar on the default EventBus; this fragment keeps no side-bar
		// state of its own.
		EventoCambiarSideBar ev = new EventoCambiarSideBar();
		de.greenrobot.event.EventBus.getDefault().post(ev);
	}
	
	@UiThread
	void actualizarFavorito() {
		botonFavorito.setChecked(favoritoUtils.existeFavorito(favorito));
	}
}
