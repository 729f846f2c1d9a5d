/*
 * Shows the prices for one favourite, a product or a market, as a row of tabs; each tab hosts its
 * own activity, and each of those receives the same favourite in its intent. cargarPestanas runs
 * once the views are bound. It reads the favourite, sets the toggle from the stored favourites,
 * builds the tabs, sizes them for screen density and styles their titles. The toggle listener and
 * actualizarFavorito use the favorito and favoritoUtils fields that cargarPestanas fills, so they
 * depend on it having run first. Changing orientation shows or hides the header.
 */
package co.gov.quaretor.sipsav4;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO.TipoFavorito;
import co.gov.quaretor.sipsa.tab.ActualActivityTab_;
import co.gov.quaretor.sipsa.tab.AnioActivityTab_;
import co.gov.quaretor.sipsa.tab.MesActivityTab_;
import co.gov.quaretor.sipsa.tab.SemanaActivityTab_;
import co.gov.mellero.util.FavoritoUtils;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.logging.Logger;

@EActivity(R.layout.activity_resultado)
public class ResultadoActivity extends TabActivity {

	/**
	 * Checked means the favourite is in the stored list, and the listener below keeps the two in
	 * step.
	 */
	@ViewById(R.id.id_btn_favorito)
	ToggleButton botonFavorito;
	
	@ViewById(R.id.titulo_general)
	TextView titulo;
	
	@ViewById(R.id.id_textoTituloActual)
	TextView textoTitulo;

	@ViewById(R.id.header)
	View header;
	
	/**
	 * Both fields are set in cargarPestanas and then used by the toggle listener and
	 * actualizarFavorito.
	 */
	FavoritoUtils favoritoUtils;
	FavoritoGenericoDTO favorito;
	
	@AfterViews
	void cargarPestanas() {
		// The launching intent must carry a Parcelable under "favorito". With no extras, or with
		// no such key, the later calls on favorito throw a NullPointerException.
		Intent intent_me = getIntent();
		Bundle bundleFavorito = intent_me.getExtras(); // Obtenemos el Bundle con todos los extras
		favorito = bundleFavorito.getParcelable("favorito");

		TabHost tabHost = getTabHost(); 
		favoritoUtils = new FavoritoUtils(this);
		// This is set before the listener is attached near the end of setup, so the initial state
		// does not trigger a save or a delete.
		botonFavorito.setChecked(favoritoUtils.existeFavorito(favorito));
		
		Resources res = getResources();// Resources object to get Drawables
		// Loaded once here and applied to every tab title at the end of the method.
		Typeface faceTab = Typeface.createFromAsset(getAssets(), "fonts/futura.ttf");
		
		titulo.setTextSize(20);
		
		//SI EL FAVORITO ES DE PRODUCTO
		
		if(favorito.getTipoFavorito() == TipoFavorito.PRODUCTO) {
			titulo.setText(getString(R.string.producto_titulo));
			// The current-price tab is added only for products, and before the others, so it sits
			// at index 0. The title styling below then expects four tabs.
			Intent intentActual = new Intent().setClass(this, ActualActivityTab_.class);
			intentActual.putExtra("favorito", favorito);
			TabSpec spec = tabHost.newTabSpec("Zero").setIndicator(getString(R.string.actual)).setContent(intentActual);
			
			// This second setIndicator call replaces the label-only indicator from the line above
			// with a label plus the tab drawable.
			spec.setIndicator(getString(R.string.actual), res.getDrawable(R.drawable.resultado_tab));
			tabHost.addTab(spec);
		} else if(favorito.getTipoFavorito() == TipoFavorito.MERCADO) {
			titulo.setText(getString(R.string.mercado_titulo));
		}
		
		textoTitulo.setText(favorito.getText());
		
		// The week, month and year tabs are added for every favourite type, after the optional
		// current tab, and each gets its own intent carrying the favourite.
		Intent intentSemana = new Intent().setClass(this, SemanaActivityTab_.class);
		intentSemana.putExtra("favorito", favorito);
		TabSpec spec = tabHost.newTabSpec("First").setIndicator(getString(R.string.semana)).setContent(intentSemana);
		
		spec.setIndicator(getString(R.string.semana), res.getDrawable(R.drawable.resultado_tab));
		tabHost.addTab(spec);

		Intent intentMes = new Intent().setClass(this, MesActivityTab_.class);
		intentMes.putExtra("favorito", favorito);
		spec = tabHost.newTabSpec("Second").setIndicator(getString(R.string.mes)).setContent(intentMes);
		
		spec.setIndicator(getString(R.string.mes), res.getDrawable(R.drawable.resultado_tab));
		tabHost.addTab(spec);

		Intent intentAnio = new Intent().setClass(this, AnioActivityTab_.class);
		intentAnio.putExtra("favorito", favorito);
		spec = tabHost.newTabSpec("Third").setIndicator(getString(R.string.anio)).setContent(intentAnio);
		
		spec.setIndicator(getString(R.string.anio), res.getDrawable(R.drawable.resultado_tab));
		tabHost.addTab(spec);
		
		
		// Unchecking deletes the favourite if it is stored, and checking saves it if it is absent.
		// After each change the button is set again from what the store reports. Calling
		// setChecked with an unchanged state does not call this listener again.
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
						// When FavoritoUtils signals through this callback, actualizarFavorito
						// reads the store again and sets the button on the UI thread.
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
	
		// Hides the strip drawn under the tab row.
		tabHost.getTabWidget().setStripEnabled(false);
		// Every tab starts at height 88, and the density switch overrides that value; densities
		// not listed keep 88. For example, an mdpi screen gets 65 and an xhdpi screen gets 114.
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 88;
			switch (getResources().getDisplayMetrics().densityDpi) {
		    case DisplayMetrics.DENSITY_LOW:
		    	tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 50;
		        // ldpi
		        break;
		    case DisplayMetrics.DENSITY_MEDIUM:
		    	tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 65;
		        //mdpi
		        break;
		    case DisplayMetrics.DENSITY_HIGH:
		    	tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 88;
		        // hdpi
		        break;
		    case DisplayMetrics.DENSITY_XHIGH:
		    	tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 114;
		        // xhdpi
		        break;
		    }
			// Each tab view gets a transparent background colour.
			tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
		}
		
		// This runs after all tabs exist, because getChildTabViewAt reads the views that addTab
		// created. Product favourites have four tabs, so indices 0 to 3 map to current, week,
		// month and year.
		if(favorito.getTipoFavorito() == TipoFavorito.PRODUCTO) {
			Log.d("PESTANAS", "DENTRO DE PESTANAS X PRODUCTO");

			TextView textViewActual = (TextView) tabHost.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title);
			TextView textViewSemana = (TextView) tabHost.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title);
			TextView textViewMes = (TextView) tabHost.getTabWidget().getChildTabViewAt(2).findViewById(android.R.id.title);
			TextView textViewAnio = (TextView) tabHost.getTabWidget().getChildTabViewAt(3).findViewById(android.R.id.title);
			
			textViewActual.setTypeface(faceTab);
			// Lets long labels wrap over several lines.
			textViewActual.setSingleLine(false);
			textViewActual.setTextColor(Color.BLACK);
			textViewActual.setGravity(Gravity.CENTER);
			// Only screens whose densityDpi is at most DENSITY_MEDIUM (160), meaning ldpi and
			// mdpi, get the smaller size 12 text; denser screens keep the default size.
			if(getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
				textViewActual.setTextSize(12);
			}

			textViewSemana.setTypeface(faceTab);
			textViewSemana.setSingleLine(false);
			textViewSemana.setTextColor(Color.BLACK);
			textViewSemana.setGravity(Gravity.CENTER);
			if(getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
				textViewSemana.setTextSize(12);
			}
			
			textViewMes.setTypeface(faceTab);
			textViewMes.setSingleLine(false);
			textViewMes.setTextColor(Color.BLACK);
			textViewMes.setGravity(Gravity.CENTER);
			if(getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
				textViewMes.setTextSize(12);
			}
			
			textViewAnio.setTypeface(faceTab);
			textViewAnio.setSingleLine(false);
			textViewAnio.setTextColor(Color.BLACK);
			textViewAnio.setGravity(Gravity.CENTER);
			if(getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
				textViewAnio.setTextSize(12);
			}
		} else {
			Log.d("PESTANAS", "DENTRO DE PESTANAS X MERCADO");
			// Any type other than product has only the week, month and year tabs, at indices 0 to
			// 2.
			TextView textViewSemana = (TextView) tabHost.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title);
			TextView textViewMes = (TextView) tabHost.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title);
			TextView textViewAnio = (TextView) tabHost.getTabWidget().getChildTabViewAt(2).findViewById(android.R.id.title);
			
			textViewSemana.setTypeface(faceTab);
			textViewSemana.setSingleLine(false);
			textViewSemana.setTextColor(Color.BLACK);
			textViewSemana.setGravity(Gravity.CENTER);
			if(getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
				textViewSemana.setTextSize(12);
			}
			
			textViewMes.setTypeface(faceTab);
			textViewMes.setSingleLine(false);
			textViewMes.setTextColor(Color.BLACK);
			textViewMes.setGravity(Gravity.CENTER);
			if(getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
				textViewMes.setTextSize(12);
			}
			
			textViewAnio.setTypeface(faceTab);
			textViewAnio.setSingleLine(false);
			textViewAnio.setTextColor(Color.BLACK);
			textViewAnio.setGravity(Gravity.CENTER);	
			if(getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
				textViewAnio.setTextSize(12);
			}
		}
	}
	
	@UiThread
	void actualizarFavorito() {
		botonFavorito.setChecked(favoritoUtils.existeFavorito(favorito));
	}
	
	/**
	 * Portrait shows the header and landscape hides it; any other orientation value leaves the
	 * header as it is.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			
			header.setVisibility(View.VISIBLE); 

			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			
			header.setVisibility(View.GONE); 
			
			break;
		}
	}
	
}
