package co.gov.quaretor.sipsav4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.gov.quaretor.sipsa.bus.event.EventoActualizarTamanioTabla;
import co.gov.quaretor.sipsa.bus.event.EventoAyuda;
import co.gov.quaretor.sipsa.bus.event.EventoCambiarSideBar;
import co.gov.quaretor.sipsa.bus.event.EventoCleanMercados;
import co.gov.quaretor.sipsa.bus.event.EventoCleanProductos;
import co.gov.quaretor.sipsa.bus.event.EventoEsconderSideBar;
import co.gov.quaretor.sipsa.bus.event.EventoIrABusquedaPorMercado;
import co.gov.quaretor.sipsa.bus.event.EventoIrABusquedaPorProducto;
import co.gov.quaretor.sipsa.bus.event.EventoIrAFavoritos;
import co.gov.quaretor.sipsa.bus.event.EventoIrAResultado;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.fragments.BuscarPorMercadoFragment_;
import co.gov.quaretor.sipsa.fragments.BuscarPorProductoFragment_;
import co.gov.quaretor.sipsa.fragments.FavoritosFragment_;
import co.gov.quaretor.sipsa.fragments.SeleccionFuncionalidadesFragment_;
import co.gov.quaretor.sipsa.menu.MenuHandler;
import co.gov.quaretor.sispa.tablet.PortadaMercadosFragment_;
import co.gov.quaretor.sispa.tablet.PortadaProductosFragment_;
import co.gov.quaretor.sispa.tablet.ResultadoFragment;
import co.gov.quaretor.sispa.tablet.ResultadoFragment_;
import co.gov.mellero.util.PreferencesHandler;
import co.gov.mellero.util.Utils;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.util.logging.Logger;

@EActivity(R.layout.activity_portada)
public class PortadaActivity extends FragmentActivity {

	/**
	 * Which main panel is showing; init uses it to restore the matching background after
	 * recreation.
	 */
	public static enum EstadoPantalla {
		FAVORITOS, BUSQUEDAPORPRODUCTO, BUSQUEDAPORMERCADO, RESULTADOS
	};

	Fragment favoritosFragment;
	Fragment busquedaPorProductoFragment;
	Fragment portadaMercadoFragment;
	Fragment busquedaPorMercadoFragment;

	Fragment resultadoFragment;

	Fragment portadaProductosFragment;

	@ViewById(R.id.contentLayout)
	LinearLayout content;
	@ViewById(R.id.sidebar)
	LinearLayout sidebar;
	@ViewById(R.id.id_textoTituloActual)
	TextView titulo;
	ImageView botonAyuda;

	/**
	 * Static, so it outlives the activity across rotation; null only before any screen has been
	 * chosen in this process.
	 */
	private static EstadoPantalla estadoPantalla;

	/**
	 * While a search flag is set, repeating the same search event posts a clean event instead of
	 * rebuilding the panels.
	 */
	boolean isSearchingProduct = false;
	boolean isSearchingMarket = false;

	/**
	 * The help button's context menu registration is done once per activity; later help requests
	 * only open the menu.
	 */
	public boolean isRegisteredForMenu = false;

	/**
	 * Static so the sidebar state survives recreation and can be reapplied in portrait.
	 */
	static Boolean hiddenSideBar = false;
	static Integer temp_id = 0;

	@AfterViews
	void init() {
		// Event bus registration is tablet-only; onDestroy unregisters under the same check, so
		// the two must stay in step.
		if (Utils.esTablet(this)) {
            // REGISTRAR EVENTOS PARA LA TABLET
            EventBus.getDefault().register(this);

			// FRAGMENT QUE SE ENCUENTRA EN EL HEAD
			Fragment fHeadlines = getSupportFragmentManager().findFragmentById(R.id.headlines_fragment);

			Fragment fArticle = getSupportFragmentManager().findFragmentById(R.id.article_fragment);
			Fragment fFiltros = getSupportFragmentManager().findFragmentById(R.id.filtros_fragment);

			// AL INICIAR LA APLICACION SE CREA EL FRAGMENT QUE SERA SELECCIONFUNCIONA
			// LIDADES
			if (fHeadlines == null) {
                Fragment seleccionFuncionalidades = new SeleccionFuncionalidadesFragment_();
				seleccionFuncionalidades.setRetainInstance(true);
				getSupportFragmentManager().beginTransaction().replace(R.id.headlines_fragment, seleccionFuncionalidades).commit();
			}

			// SI EXISTE EL FRAGMENT DE FILTROS SE VUELVE A COLOCAR
			if (fFiltros != null) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				fFiltros.setRetainInstance(true);
				transaction.replace(R.id.filtros_fragment, fFiltros);
				transaction.addToBackStack(null);
				transaction.commit();
			}

			// SI EL FRAGMENT ARTICULOS NO ES NULL LO REMPLAZA AL FRAGMENT ARTICULO
			// AL INICIO NO REEMPLAZA NADA
			if (fArticle != null) {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.article_fragment, fArticle);
				transaction.addToBackStack(null);
				transaction.commit();
			}

			// SOLICITA LA RECOLECCION DE BASURA
			System.gc();

			// SI ES EL ESTADO PANTALLA ES NULL O NO HAY FRAGMENT QUE RESTAURAR
			// SE LLAMA A FAVORITOS FRAGMENT
			if (estadoPantalla == null || fArticle == null) {
				addFavoritos();
			} else {
				content = null;
				cleanAttached();
				System.gc();
				content = (LinearLayout) findViewById(R.id.contentLayout);

				switch (estadoPantalla) {
					case FAVORITOS:
						addFavoritos();
						break;
					case BUSQUEDAPORPRODUCTO:
						// Product search uses fondo_mercados and market search fondo_productos,
						// matching the event handlers below; change both together.
						content.setBackgroundResource(R.drawable.fondo_mercados);
						break;
					case BUSQUEDAPORMERCADO:
						content.setBackgroundResource(R.drawable.fondo_productos);
						break;
					case RESULTADOS:
						content.setBackgroundResource(R.drawable.fondo_portada);
						break;
					default:
						break;
				}
			}

			PreferencesHandler handler = PreferencesHandler
					.getInstance(getApplicationContext());
			// howToShowed runs after the guide is launched so it appears only once; the zero delay
			// defers the launch until init has returned.
			if (handler.firstUsage()) {
				Handler rhandler = new Handler();
				rhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						PortadaActivity.this.goToComoUsar();
						handler.howToShowed();
					}
				}, 0);
			}
		}
		// In portrait the saved sidebar state is reapplied; landscape keeps the layout's own
		// sidebar.
		switch (getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				EventoEsconderSideBar ev = new EventoEsconderSideBar(hiddenSideBar);
				onEventMainThread(ev);
				break;

			case Configuration.ORIENTATION_LANDSCAPE:
				break;
		}
	}

	// SE ACCEDE A LOS EVENTOS REGISTRANDO LA CLASE EN EL EVENTBUS
	// Y SE ACCEDE A LA INFORMACION POR MEDIO DEL EVENTO

	// LLAMADO ACTIVITY 'COMO USAR'
	void goToComoUsar() {
		Intent intent = new Intent(this, ComoUsarActivity_.class);
		startActivity(intent);
	}

	// Llamado a Favoritos Fragment
	void addFavoritos() {
		Logger.getLogger("SIPSA").info("addFavoritos llamado");
		// The state is set first so a recreation during the transaction restores favorites.
		estadoPantalla = EstadoPantalla.FAVORITOS;
		cleanAttached();
		content.setBackgroundResource(R.drawable.fondo_portada);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		if (favoritosFragment == null) {}

            // SE CREA UNA NUEVA INSTANCIA DE FAVORITOS
			favoritosFragment = new FavoritosFragment_();
            // ESTE FRAGMENT NO RETIENE LA INSTANCIA
			favoritosFragment.setRetainInstance(false);
			transaction.addToBackStack(null);
			transaction.replace(R.id.article_fragment, favoritosFragment);

		transaction.commit();
		// Runs the commit now so findFragmentById returns the new fragment instead of the previous
		// one.
		getSupportFragmentManager().executePendingTransactions();
        // captura el fragment desde el activity
		favoritosFragment = getSupportFragmentManager().findFragmentById(R.id.article_fragment);

	}

	// PIDE LIMPIAR LOS FRAGMENTS DE BUSQUEDA ACTIVOS
	void cleanFragments() {
		Logger.getLogger("..::PortadaActivity::..").info(
				"PortadaActivity - Clean Fragments");

		// Only the search that is currently active is asked to clear.
		if (isSearchingProduct)
			EventBus.getDefault().post(new EventoCleanProductos(true));
		if (isSearchingMarket)
			EventBus.getDefault().post(new EventoCleanMercados(true));
    }

	public void onEventMainThread(EventoIrAFavoritos ev) {
		if (Utils.esTablet(this)) {
			// MUESTRA LA BARRA LATERAL POR MEDIO DEL EVENTBUS
			EventoEsconderSideBar eav = new EventoEsconderSideBar(false);
			EventBus.getDefault().post(eav);
		}
		// Clearing both flags makes the next search event rebuild its panels rather than clean
		// them.
		isSearchingProduct = false;
		isSearchingMarket = false;
		addFavoritos();
        //quita el fragment filtros
		Fragment fFiltros = getSupportFragmentManager()
				.findFragmentById(R.id.filtros_fragment);
        //Si el fragment filtros existe (no es null)
		if (fFiltros != null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.remove(fFiltros);
			transaction.commit();
			getSupportFragmentManager().executePendingTransactions();
		}

	}

	// ESCONDE O MUESTRA LA BARRA LATERAL
	// implementación con eventbus
	public void onEventMainThread(EventoEsconderSideBar ev) {
		Logger.getLogger("..::PortadaActivity::..").info("PortadaActivity - Hide sidebar");
		if (Utils.esTablet(getApplicationContext())) {
			// Has no effect on phones, so phone callers need no sidebar.
			if (ev.shouldHide()) {
				sidebar.setVisibility(View.GONE);
				hiddenSideBar = true;
			} else {
				sidebar.setVisibility(View.VISIBLE);
				hiddenSideBar = false;
			}
		}
	}

	// Reaplica el estado actual de la sidebar al actualizar el tamaño de la tabla
	public void onEventMainThread(EventoActualizarTamanioTabla ev) {
		// Posted rather than handled directly so every subscriber sees the current state.
		EventoEsconderSideBar event = new EventoEsconderSideBar(hiddenSideBar);
		EventBus.getDefault().post(event);
	}

	// Alterna la sidebar, Post
	public void onEventMainThread(EventoCambiarSideBar ev) {
		// Toggles: a hidden sidebar is shown and a visible one hidden.
		EventoEsconderSideBar event = new EventoEsconderSideBar(!hiddenSideBar);
		EventBus.getDefault().post(event);
	}

	/**
	 * Hides the sidebar only in portrait; landscape keeps it visible.
	 */
	private void hideSidebar() {
		Log.d("..::BuscarPorMercadoFragment::..",
				"BuscarPorMercadoFragment getResources().getConfiguration().orientation:"
						+ getResources().getConfiguration().orientation);

		switch (getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				EventoEsconderSideBar ev = new EventoEsconderSideBar(true);
				onEventMainThread(ev);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				break;
		}
	}

	// Se cargan las busquedas por producto
	public void onEventMainThread(EventoIrABusquedaPorProducto ev) {
		if (Utils.esTablet(this)) {
			// MUESTRA LA BARRA LATERAL POR MEDIO DEL EVENTBUS
			EventoEsconderSideBar eav = new EventoEsconderSideBar(false);
			EventBus.getDefault().post(eav);
		}
		// A second product-search event while already searching clears the search instead.
		if (!isSearchingProduct) {
			isSearchingProduct = true;
			isSearchingMarket = false;
			estadoPantalla = EstadoPantalla.BUSQUEDAPORPRODUCTO;
			cleanAttached();
			content.setBackgroundResource(R.drawable.fondo_mercados);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (busquedaPorProductoFragment == null) {}
				busquedaPorProductoFragment = new BuscarPorProductoFragment_();
			busquedaPorProductoFragment.setRetainInstance(true);
			transaction.replace(R.id.filtros_fragment,
					busquedaPorProductoFragment);
			// May run after state has been saved; this filter change can then be missing after a
			// restore.
			transaction.commitAllowingStateLoss();

			transaction = getSupportFragmentManager().beginTransaction();
			// The overview fragment is created once per activity instance and reused on later
			// searches.
			boolean newbie = portadaMercadoFragment == null;
			if (newbie) {
				portadaMercadoFragment = new PortadaMercadosFragment_();
				portadaMercadoFragment.setRetainInstance(true);
			}

			transaction.addToBackStack(null);
			transaction.replace(R.id.article_fragment, portadaMercadoFragment);
			transaction.commit();
			getSupportFragmentManager().executePendingTransactions();

			// Re-read from the manager so the fields hold the attached instances.
			busquedaPorProductoFragment = getSupportFragmentManager()
					.findFragmentById(R.id.filtros_fragment);
			portadaMercadoFragment = getSupportFragmentManager()
					.findFragmentById(R.id.article_fragment);
		} else
			cleanFragments();

	}

	// Callbacks nulls antes de eliminar los elementos
	private void cleanAttached() {
		// Detaching the old background's callback stops it referencing the view before a new
		// background is set.
		if (content != null && content.getBackground() != null) {
			content.getBackground().setCallback(null);
		}
		System.gc();
	}

	// SE CARGAN LAS BUSQUEDAS POR MERCADO
	public void onEventMainThread(EventoIrABusquedaPorMercado ev) {
		if (Utils.esTablet(this)) {
			// MUESTRA LA BARRA LATERAL POR MEDIO DEL EVENTBUS
			EventoEsconderSideBar eav = new EventoEsconderSideBar(false);
			EventBus.getDefault().post(eav);
		}

		// A second market-search event while already searching clears the search instead.
		if (!isSearchingMarket) {
			isSearchingMarket = true;
			isSearchingProduct = false;
			estadoPantalla = EstadoPantalla.BUSQUEDAPORMERCADO;

			cleanAttached();
			content.setBackgroundResource(R.drawable.fondo_productos);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (busquedaPorMercadoFragment == null) {}
				busquedaPorMercadoFragment = new BuscarPorMercadoFragment_();
			busquedaPorMercadoFragment.setRetainInstance(true);
			transaction.replace(R.id.filtros_fragment,
					busquedaPorMercadoFragment);
			transaction.commitAllowingStateLoss();

			transaction = getSupportFragmentManager().beginTransaction();
			// The overview fragment is created once per activity instance and reused on later
			// searches.
			boolean newbie = portadaProductosFragment == null;
			if (newbie) {
				portadaProductosFragment = new PortadaProductosFragment_();
				portadaProductosFragment.setRetainInstance(true);
			}
			transaction.addToBackStack(null);
			transaction.replace(R.id.article_fragment, portadaProductosFragment);
			transaction.commit();
			getSupportFragmentManager().executePendingTransactions();
			busquedaPorMercadoFragment = getSupportFragmentManager()
					.findFragmentById(R.id.filtros_fragment);
			portadaProductosFragment = getSupportFragmentManager()
					.findFragmentById(R.id.article_fragment);
		} else
			cleanFragments();

	}

	public void onEventMainThread(EventoIrAResultado ev) {

		estadoPantalla = EstadoPantalla.RESULTADOS;
		// Static flags are set before the fragment is created; clearing the last period keeps a
		// new result from inheriting the previous selection.
		ResultadoFragment.cargaInicial = true;
		FavoritoGenericoDTO favoritoGenericoDTO = ev.getFavorito();
		// The chosen favorite is carried in this activity's intent under "favorito".
		getIntent().putExtra("favorito", favoritoGenericoDTO);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		if (resultadoFragment == null) {}

		ResultadoFragment.ultimoTipoPeriodoSeleccionado = null;
		resultadoFragment = new ResultadoFragment_();
		resultadoFragment.setRetainInstance(true);
		transaction.addToBackStack(null);
		transaction.replace(R.id.article_fragment, resultadoFragment);

		transaction.commit();
		getSupportFragmentManager().executePendingTransactions();
		resultadoFragment = getSupportFragmentManager().findFragmentById(
				R.id.article_fragment);
		// Results take the full width in portrait.
		hideSidebar();

	}

	// PARA ABRIR EL ACERCA DE DESDE CUALQUIER FRAGMENT
	public void onEventMainThread(EventoAyuda ev) {
		ImageView botonAyuda = ev.getBoton();
		// Only the first button passed in gets registered; later events just open the menu.
		if (!isRegisteredForMenu) {
			registerForContextMenu(botonAyuda);
			isRegisteredForMenu = true;
		}
		openContextMenu(botonAyuda);
	}

		@Override
    public void onDestroy() {
		Logger.getLogger("..::PortadaActivity::..").info(
				"PortadaActivity - OnDestroy");
		// Mirrors the tablet-only registration in init.
		if (Utils.esTablet(this)) {
			EventBus.getDefault().unregister(this);
		}
        super.onDestroy();
        System.gc();
    }

    ////////////
	// se intercepta el evento onBackPressed
	// en tablet se pide confirmacion antes de salir

	@Override
	public void onBackPressed() {
		// Tablets confirm before finishing; "No" just dismisses the dialog, while phones use the
		// default back behaviour.
		if (Utils.esTablet(this)) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.app_name);
			alert.setMessage(R.string.salir);
			alert.setPositiveButton("Si",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					});
			alert.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			alert.show();

		} else {
			super.onBackPressed();
		}
	}

	//键盘事件的监听，如果监听的是点击menu键的点击事件的监听，将调用上面的关于菜单项的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the same context menu on the view the help button uses: the button on
		// a tablet, the cover fragment's view on a phone. The key is still passed on to the
		// superclass, and isRegisteredForMenu is left to the help button's own registration.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			View ancla = findViewById(Utils.esTablet(this) ? R.id.botonAyuda : R.id.article_fragment);
			registerForContextMenu(ancla);
			openContextMenu(ancla);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 创建菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// group Id : 菜单项分组，0表示默认分组
		// item id : 当前菜单项的id
		// 顺序（自定义，按照代码来定）：0表示按照添加的顺序显示
		// title ; 菜单显示的文字

		menu.setHeaderTitle("Acerca de");
		// All three items share group 0 and order 0, so they appear in the order added.
		menu.add(0, R.id.id_guide, 0, R.string.como_usar);
		menu.add(0, R.id.id_legal, 0, R.string.aviso_legal);
		menu.add(0, R.id.id_about, 0, R.string.sobre_esta_aplicacion);
	}

	/**
	 * 点击后执行的点击事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		MenuHandler.onOptionsItemSelected(this, item);
		// Every selection is reported as consumed, whatever MenuHandler did with it.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

}
