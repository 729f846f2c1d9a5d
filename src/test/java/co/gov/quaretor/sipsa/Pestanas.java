package co.gov.quaretor.sipsa;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric replaces TabActivity, TabHost and TabSpec with shadows that add no tabs, and cannot
 * start the activities that a TabHost hosts. These shadows let the framework's own tab classes run
 * and start each tab's activity through Robolectric, as LocalActivityManager does on a device.
 * Tests that open ResultadoActivity_ use them with @Config(shadows = ...).
 */
public final class Pestanas {

	private Pestanas() {
	}

	@Implements(TabActivity.class)
	public static class ActividadConPestanas extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class AnfitrionDePestanas extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Pestana {
	}

	@Implements(LocalActivityManager.class)
	public static class ActividadesLocales {

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(clase, Escenario.entregado(intent)).create().start().resume().get()
					.getWindow();
		}
	}
}
