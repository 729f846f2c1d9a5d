/*
 * Extends SemanaFragment with the wiring its superclass depends on. onCreate first builds the
 * market and product data clients and the progress-dialog manager, then hands over to the
 * superclass. onCreateView keeps the superclass's view or inflates fragment_semana, and
 * onViewCreated binds every view field and then starts loading the chart data. llamarServicio runs
 * the superclass call on a background executor, while showServerError, showConnectionError and
 * mostrarTabla post their superclass calls to a Handler. Each wrapped call catches any
 * RuntimeException and logs it instead of letting it escape the runnable.
 */
package co.gov.quaretor.sipsa.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.gov.quaretor.sipsa.dto.PuntoGenerico;
import co.gov.quaretor.sipsa.service.cliente.PorMercadoCliente_;
import co.gov.quaretor.sipsa.service.cliente.PorProductoCliente_;
import co.gov.quaretor.sipsav4.R;
import co.gov.mellero.util.ProgressDialogManager_;

import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class SemanaFragment_
    extends SemanaFragment
{

    /**
     * Root view returned by onCreateView; findViewById searches only inside it, so lookups made
     * before onCreateView has stored it return null.
     */
    private View contentView_;
    /**
     * Created when the fragment object is constructed, so it posts to the Looper of the
     * constructing thread; the no-argument Handler constructor throws if that thread has no
     * Looper.
     */
    private Handler handler_ = new Handler();

    /**
     * Called ahead of super.onCreate, so these fields are already set when the superclass's
     * onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        fuenteDatosMercado = new PorMercadoCliente_();
        fuenteDatosProducto = new PorProductoCliente_();
        // getActivity() returns the host activity here because onCreate only runs after the
        // fragment is attached.
        dialog = ProgressDialogManager_.getInstance_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs from onViewCreated, after contentView_ is set, so every lookup here searches the
     * inflated layout; a field stays null if the layout has no view with that id.
     */
    private void afterSetContentView_() {
        textoConvencion2 = ((TextView) findViewById(R.id.texto_convencion2));
        convencion2 = ((LinearLayout) findViewById(R.id.convencion2));
        imagenConvencion3 = ((ImageView) findViewById(R.id.imagen_convencion3));
        textoConvencion3 = ((TextView) findViewById(R.id.texto_convencion3));
        valoresElementos = ((LinearLayout) findViewById(R.id.listaElementos));
        convenciones = findViewById(R.id.convenciones);
        sin_datos = ((TextView) findViewById(R.id.sin_datos));
        separadorConvencion1 = findViewById(R.id.separador_convencion1);
        imagenConvencion2 = ((ImageView) findViewById(R.id.imagen_convencion2));
        textoConvencion1 = ((TextView) findViewById(R.id.texto_convencion1));
        convencion1 = ((LinearLayout) findViewById(R.id.convencion1));
        tabla = ((GridView) findViewById(R.id.gridview));
        separadorConvencion2 = findViewById(R.id.separador_convencion2);
        separadorConvencion3 = findViewById(R.id.separador_convencion3);
        imagenConvencion1 = ((ImageView) findViewById(R.id.imagen_convencion1));
        convencion3 = ((LinearLayout) findViewById(R.id.convencion3));
        ((ProgressDialogManager_) dialog).afterSetContentView_();
        cargarDatosGrafica();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass takes precedence; only a null result falls back to
        // inflating fragment_semana, with attachToRoot false because the fragment manager adds the
        // view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_semana, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Gives the fragment an Activity-style lookup; it returns null until onCreateView has stored a
     * root view.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void showServerError() {
        // Posted rather than run inline, so it can be called from any thread; the superclass code
        // runs later on the handler's thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SemanaFragment_.super.showServerError();
                } catch (RuntimeException e) {
                    Log.e("SemanaFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void showConnectionError() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SemanaFragment_.super.showConnectionError();
                } catch (RuntimeException e) {
                    Log.e("SemanaFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void mostrarTabla(final PuntoGenerico[] elementos) {
        // elementos is captured by reference, so any change made to the array before the runnable
        // runs is what mostrarTabla receives.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SemanaFragment_.super.mostrarTabla(elementos);
                } catch (RuntimeException e) {
                    Log.e("SemanaFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void llamarServicio() {
        // Returns immediately, and the superclass call runs on a BackgroundExecutor thread, so any
        // view updates it makes have to go through handler-posted methods such as mostrarTabla.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SemanaFragment_.super.llamarServicio();
                } catch (RuntimeException e) {
                    Log.e("SemanaFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_ {

        /**
         * Bundle handed to each fragment that build() creates; nothing adds entries, so the
         * fragment receives an empty argument Bundle.
         */
        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public SemanaFragment build() {
            // Always instantiates this subclass, so the lifecycle wiring above applies to every
            // fragment the builder returns.
            SemanaFragment_ fragment_ = new SemanaFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

}
