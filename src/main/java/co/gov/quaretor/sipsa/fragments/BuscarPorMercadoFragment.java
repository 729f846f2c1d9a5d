/*
 * Drives a search-by-market screen in which the user picks one market from an autocomplete list
 * read from the local "mercados.json", then up to maximoProductosSeleccionados products that
 * "productos.json" lists for that market. Picked products move from the product suggestions into a
 * selected list shown through ProductosAdapter. That list starts with a single placeholder row
 * labelled by R.string.ninguno. The consult button packs the market and products into a
 * FavoritoGenericoDTO. On tablets it posts that object on the EventBus; on phones it opens
 * ResultadoActivity_ with it. An EventoCleanMercados event, or any edit of the market text, resets
 * the market, the products and the button.
 */
package co.gov.quaretor.sipsa.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import co.gov.quaretor.sipsa.bus.event.EventoCleanMercados;
import co.gov.quaretor.sipsa.bus.event.EventoIrAResultado;
import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsa.dto.MercadoDTO;
import co.gov.quaretor.sipsa.dto.ProductoDTO;
import co.gov.quaretor.sipsa.listview.ProductosAdapter;
import co.gov.quaretor.sipsav4.R;
import co.gov.quaretor.sipsav4.ResultadoActivity_;
import co.gov.mellero.util.FavoritoUtils;
import co.gov.mellero.util.JsonDataSource;
import co.gov.mellero.util.LocalJsonDataSource;
import co.gov.mellero.util.RequestInfo;
import co.gov.mellero.util.Utils;
import co.gov.mellero.util.adapter.TextValueDataAdapter;
import co.gov.mellero.util.dto.FormatoDTO;

import com.googlecode.androidannotations.annotations.AfterTextChange;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

@EFragment(R.layout.fragment_buscarpormercado)
public class BuscarPorMercadoFragment extends Fragment {

    static boolean		sideBarHidden = false;			// si se encuentra o no desplegada la caja de selección
    // en buscar por mercado
    static int 			maximoProductosSeleccionados = 3;

    /**
     * Set only by a click in the market list and cleared on any market text change or clean event;
     * the consult button reads its id, so a product can be picked only after it is set.
     */
    MercadoDTO 							mercadoSeleccionado;
    @ViewById(R.id.id_lista_mercados) 	AutoCompleteTextView 		mercado;
    @ViewById(R.id.id_lista_productos) 	AutoCompleteTextView 		lista_productos;
    @ViewById(R.id.id_btn_consultar)				Button 			boton_consultar;

    @ViewById(R.id.id_lista_productos_seleccionados) 	ListView 	lista_productos_seleccionados;

    ArrayAdapter<MercadoDTO>				mercadosAdapter;
    ArrayAdapter<ProductoDTO>				productosAdapter;
    /**
     * Replaced by a fresh adapter on every clean(), so code that keeps this reference must run
     * after the latest clean().
     */
    ProductosAdapter						productosSeleccionadosAdapter;
    TextView								tituloProductosSelecionados;
    Boolean registered=false;

    @ViewById(R.id.titulo_general)
    TextView titulo;

    /**
     * Last market text the change handler accepted; a callback carrying the same text is ignored,
     * so a reset runs once per real edit.
     */
    String textoMercadoSeleccionado="";
    /**
     * Filled only on tablets and read only by init, which replays these picks when the views are
     * built again on the same instance.
     */
    List<ProductoDTO> listaProductosSeleccionados = new ArrayList<ProductoDTO>();


    @Override
    public void onStart() {
        Log.d("BuscarPorProductoFragment", "..::OnStart()::..");
        // EventBus rejects registering the same subscriber twice, and onStart runs every time the
        // fragment becomes visible, so this flag keeps registration to once per attachment.
        if (!registered) {
            EventBus.getDefault().register(this);
            registered=true;
        }
        super.onStart();

    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onStart, which registers again on the next start.
        EventBus.getDefault().unregister(this);
        registered=false;
        super.onDetach();
    }



    /**
     * Runs on the main thread, as EventBus does for methods named onEventMainThread, so it may
     * touch views; on phones it acts only when the event forces it.
     */
    public void onEventMainThread(EventoCleanMercados ev) {

        if (ev.shouldForceIt() || Utils.esTablet(getActivity())) {

            Log.d("..::BuscarPorMercadoFragment::..", "BuscarPorMercadoFragment - clean");

            productosSeleccionadosAdapter.clear();
            productosSeleccionadosAdapter.setNotifyOnChange(true);
            mercadoSeleccionado = null;
            sideBarHidden = false;
            listaProductosSeleccionados.clear();

            lista_productos_seleccionados.setAdapter(productosSeleccionadosAdapter);

            boton_consultar.setEnabled(false);

            lista_productos.setEnabled(false);

            mercadosAdapter.clear();
            mercadosAdapter.setNotifyOnChange(true);
            textoMercadoSeleccionado="";
            // The stored text is set to "" before the field is cleared, so the text-change handler
            // sees equal strings and skips its own reset.
            mercado.setText(textoMercadoSeleccionado);

            mercado.clearListSelection();

            cargarListaMercados();

            // Makes the next clean() put the placeholder row back, giving the empty selected list
            // the same look it had when the screen opened.
            forceAddNone = true;
            clean();
        }
    }

    /**
     * Starts true, so the first clean() in init shows the placeholder; clean() sets it back to
     * false, so each true value yields exactly one placeholder.
     */
    private Boolean  forceAddNone=true; //esto es para forzar el adicionar ninguno despues del bus event, solo c arga 1 vez
    /**
     * True after each clean(); the first product pick then empties the adapter, which drops the
     * placeholder. Example: the count is 1 with the placeholder, goes to 0 on the clear, and to 1
     * after the add.
     */
    private boolean clearOnAdd = true; //Indica si se debe borrar todo el adatper para los prdocutos

    /**
     * Metodo que carga los DDI para mercados
     */
    private void cargarListaMercados() {

        // getActivity() is null once the fragment is detached, and then the market adapter and its
        // listener stay as they were.
        if(getActivity()!=null) {

            // Obteniendo JSON para mercados
            Context ctx = getActivity().getApplicationContext();
            String rutaArchivo = "mercados.json";
            RequestInfo ri = new RequestInfo(ctx, rutaArchivo);
            JsonDataSource fuenteJson = new LocalJsonDataSource(ri);
            InputStream inputStream = fuenteJson.getDataList();
            FormatoDTO formato = new FormatoDTO(FormatoDTO.Type.JSON, inputStream);
            List<MercadoDTO> values = TextValueDataAdapter.obtenerDtoMercados(formato);
            //COLOCANDO LOS MERCADOS EN EL COMBO
            mercadosAdapter = new ArrayAdapter<MercadoDTO>(getActivity(),
                    android.R.layout.simple_spinner_item, values);
            mercadosAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            mercado.setAdapter(mercadosAdapter);

            // Choosing an item replaces the field text before this listener runs, so the
            // text-change handler has already reset the products and set size 20; this listener
            // then sets size 15 and loads the chosen market.
            mercado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    mercado.setTextSize(15);
                    lista_mercadosItemSelect(position);
                }
            });

        }

    }

    /**
     * Runs each time the views are injected: it loads markets, adds the list header and footer,
     * resets the selected list and styling, and disables consulting until a product exists.
     */
    @AfterViews
    public void init() {
        cargarListaMercados();

        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/trebuchet.ttf");
        View header = getActivity().getLayoutInflater().inflate(R.layout.listview_header_row, null);

        tituloProductosSelecionados = ((TextView)header.findViewById(R.id.id_titulo_listview_header));
        tituloProductosSelecionados
                .setTypeface(face);
        tituloProductosSelecionados
                .setText(getString(R.string.seleccione_un_producto));

        lista_productos_seleccionados.addHeaderView(header);

        View footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer_row, null);
        lista_productos_seleccionados.addFooterView(footer);

        // clean() needs lista_productos and lista_productos_seleccionados, which are injected
        // before this method runs.
        clean();

        deseleccionarProducto();

        boton_consultar.setEnabled(false);

        // The replay goes through productosItemSelect rather than the click path, so clearOnAdd is
        // not consumed and listaProductosSeleccionados does not gain duplicates.
        if(Utils.esTablet(getActivity())) {

            if (mercadoSeleccionado!= null)
                mercadosItemSelect(mercadoSeleccionado);

            for (ProductoDTO productoDTO: listaProductosSeleccionados) {
                productosItemSelect(productoDTO);
            }

        } else {
            // Phones are locked to portrait; tablets keep any orientation and rely on the replay
            // above.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @AfterViews
    void colocarTitulo() {
        titulo.setTextSize(20);
        titulo.setText(R.string.mercado_titulo);
    }

    /**
     * The position indexes mercadosAdapter; without an adapter the click is ignored.
     */
    void lista_mercadosItemSelect(int position) {
        if (mercadosAdapter != null) {
            mercadoSeleccionado = mercadosAdapter.getItem(position);

            mercadosItemSelect(mercadoSeleccionado);
        }
    }

    /**
     * Re-reads and filters the whole product file on every market choice, and a new adapter
     * replaces the old one, so products removed earlier as picked reappear.
     */
    void mercadosItemSelect(MercadoDTO mercado) {
        //HABILITAR EL PRODUCTO
        seleccionarProducto();

        lista_productos.requestFocus();

        // Obteniendo JSON para productos
        Context ctx = getActivity().getApplicationContext();
        String rutaArchivo = "productos.json";
        RequestInfo ri = new RequestInfo(ctx, rutaArchivo);
        JsonDataSource fuenteJson = new LocalJsonDataSource(ri);
        InputStream inputStream = fuenteJson.getDataList();
        FormatoDTO formato = new FormatoDTO(FormatoDTO.Type.JSON, inputStream);
        List<ProductoDTO> values = TextValueDataAdapter
                .obtenerDtoProductosPorMercado(formato, mercado);
        //COLOCANDO LOS PRODUCTOS EN LOS COMBO
        productosAdapter = new ArrayAdapter<ProductoDTO>(getActivity(),
                android.R.layout.simple_spinner_item, values);
        productosAdapter
                .setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // Every picked product is removed from this adapter;
        // lista_productos_seleccionadosItemSelect puts it back when it is removed from the
        // selection.
        lista_productos.setAdapter(productosAdapter);
        lista_productos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                lista_productosItemSelect(position);
            }
        });
    }

    void lista_productosItemSelect(int position) {

        final ProductoDTO producto = productosAdapter.getItem(position);

        // The flag is cleared first, so only the first pick after a clean() wipes the placeholder.
        if (clearOnAdd) {

            clearOnAdd = false;
            productosSeleccionadosAdapter.clear();

            productosSeleccionadosAdapter.notifyDataSetChanged();

        }

        // The record is checked before productosItemSelect adds, so both see the same count.
        // Example: at count 2 the product is recorded, then added, making 3; at count 3 neither
        // happens.
        if(Utils.esTablet(getActivity())) {
            // SOLO TABLET
            if (productosSeleccionadosAdapter.getCount() < maximoProductosSeleccionados) {
                listaProductosSeleccionados.add(producto);
            }
        }

        productosItemSelect(producto);
    }

    /**
     * Also used by init to replay tablet picks; it adds only under the cap and updates the field,
     * button and header to the new count.
     */
    void productosItemSelect(ProductoDTO producto) {

        if (productosSeleccionadosAdapter.getCount() < maximoProductosSeleccionados) {
            productosSeleccionadosAdapter.add(producto);
            productosSeleccionadosAdapter.notifyDataSetChanged();

            // Remueve la opcion de los productos seleccionados
            productosAdapter.remove(producto);
            productosAdapter.setNotifyOnChange(true);

            lista_productos.setText("");
        }

        // At the cap the field stops taking focus, so no fourth product can be typed; removing a
        // product restores touch focus.
        if (productosSeleccionadosAdapter.getCount() >= maximoProductosSeleccionados) {
            // se deshabilita el autocompletar
            lista_productos.setFocusable(false);
            lista_productos.setFocusableInTouchMode(false);
            lista_productos.setText("");
        }

        // The header switches from the "pick a product" text to the selected-products title once
        // any product is present.
        if (productosSeleccionadosAdapter.getCount() > 0) {
            boton_consultar.setEnabled(true);
            tituloProductosSelecionados
                    .setText(getString(R.string.productos_seleccionados));
        }

        // Oculta el teclado virtual
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(lista_productos.getWindowToken(), 0);
    }

    /**
     * Called by the selected list's remove listener; the product goes back into the suggestions
     * and out of the tablet record.
     */
    void lista_productos_seleccionadosItemSelect(
            ProductoDTO productoSeleccionado) {
        if (productoSeleccionado != null) {
            Logger.getLogger("SIPSA").info("lista_productos_seleccionadosItemSelect llamado: " + productoSeleccionado.getLabel());
            productosSeleccionadosAdapter.remove(productoSeleccionado);
            productosSeleccionadosAdapter.notifyDataSetChanged();
            productosAdapter.add(productoSeleccionado);
            listaProductosSeleccionados.remove(productoSeleccionado);
            // Indica que debe actualizarse la lista al hacer un cambio.
            productosAdapter.setNotifyOnChange(true);
            // Any count below the cap means a slot is free again, so the field takes touch focus
            // and its text is cleared.
            if (productosSeleccionadosAdapter.getCount() < maximoProductosSeleccionados) {
                // Se habilita nuevamente la caja de texto para realizar una
                // nueva selección.
                lista_productos.setFocusableInTouchMode(true);
                lista_productos.setText("");
            }

            // The last product is gone, so the list is rebuilt with the placeholder and consulting
            // is disabled.
            if (productosSeleccionadosAdapter.getCount() == 0) {
                boton_consultar.setEnabled(false);
                forceAddNone = true;
                clean();
                tituloProductosSelecionados.setText(getString(R.string.seleccione_un_producto));
            }
        }
    }

    /**
     * Metodo de limpieza
     */
    private void clean() {

        // The next product pick will clear the new adapter, whether or not it holds the
        // placeholder.
        clearOnAdd = true;
        // The field may have stopped taking focus at the cap; a reset lets it take products again.
        lista_productos.setFocusableInTouchMode(true);

        // Holds one placeholder when forceAddNone is set, otherwise nothing.
        ArrayList<ProductoDTO> productoVacio = new ArrayList<ProductoDTO>();

        if (forceAddNone) {
            productoVacio.add(new ProductoDTO(getString(R.string.ninguno)));
            forceAddNone =false;
        }

        // A new adapter is built rather than clearing the old one, so the remove listener below
        // must be attached again each time.
        productosSeleccionadosAdapter = new ProductosAdapter(getActivity(), productoVacio);

        lista_productos_seleccionados.setAdapter(productosSeleccionadosAdapter);

        // Evento al seleccionar un item para remover de la lista
        productosSeleccionadosAdapter
                .setOnSeleccionarItem(new ProductosAdapter.OnItemSeleccionadoListener() {
                    public void onSeleccionarItem(
                            ProductoDTO productoSeleccionado) {
                        lista_productos_seleccionadosItemSelect(productoSeleccionado);
                    }
                });
    }

    /**
     * Bound by method name to the view with id id_btn_consultar; enabled only while the selected
     * adapter has a real product, which also needs a chosen market.
     */
    @Click
    void id_btn_consultar() {

        List<ProductoDTO> productosSeleccionados = new ArrayList<ProductoDTO>();
        String idsProductosSeleccionados = "";

        for (int i = 0; i < productosSeleccionadosAdapter.getCount(); i++) {
            ProductoDTO producto = productosSeleccionadosAdapter.getItem(i);
            productosSeleccionados.add(producto);
            // Ids are joined with no separator. Example: ids "12" and "7" give "127", which goes
            // into the favorite id with the market id.
            idsProductosSeleccionados = idsProductosSeleccionados.concat(producto.getId());
        }


        FavoritoGenericoDTO favorito = new FavoritoGenericoDTO();
        favorito.setId(FavoritoUtils.crearIdFavorito(FavoritoGenericoDTO.TipoFavorito.MERCADO, mercadoSeleccionado.getId(), idsProductosSeleccionados));
        favorito.setTipoFavorito(FavoritoGenericoDTO.TipoFavorito.MERCADO);
        favorito.setMercadoPorBuscar(mercadoSeleccionado);
        favorito.setProductosSeleccionados(productosSeleccionados);

        // Tablets show results inside the same screen through a subscriber to EventoIrAResultado;
        // phones start a separate activity with the favorite under the "favorito" key.
        if(Utils.esTablet(getActivity())) {

            EventoIrAResultado evento = new EventoIrAResultado();

            evento.setFavorito(favorito);

            EventBus.getDefault().post(evento);
        } else {

            Intent intent = new Intent(getActivity(),
                    ResultadoActivity_.class);
            intent.putExtra("favorito", favorito);
            startActivity(intent);

        }

    }

    /**
     * Marks the market as chosen with the filled background and white text, then lets the user
     * type products.
     */
    void seleccionarProducto() {
        //PRIMERO SELECCIONO EL MERCADO


        mercado.setBackgroundDrawable(getResources().getDrawable(R.drawable.autocompletado_fondo));
        mercado.setTextColor(getResources().getColor(R.color.white));

        lista_productos.setEnabled(true);
    }

    /**
     * Runs for every text change in the market field, including those caused by picking an item or
     * by the clean event.
     */
    @AfterTextChange(R.id.id_lista_mercados)
    void afterTextChangedOnMercado(TextView texto) {
        // si cambia el texto del mercado se reinicia la seleccion de productos

        if (!texto.getText().toString().equals(textoMercadoSeleccionado)) {

            // Any new market text disables products and the button, rebuilds the list with the
            // placeholder, and forgets the market and tablet picks until an item click selects a
            // market again.
            texto.setTextSize(20);

            //HAY UN MERCADO NUEVO SELECCIONADO
            lista_productos.setEnabled(false);//Desacativo este
            productosSeleccionadosAdapter.clear();
            productosSeleccionadosAdapter.notifyDataSetChanged();
            boton_consultar.setEnabled(false);
            forceAddNone =true;
            clean();
            deseleccionarProducto();
            mercadoSeleccionado = null;
            listaProductosSeleccionados.clear();
            // Storing the current text stops the next identical callback from resetting again.
            textoMercadoSeleccionado =texto.getText().toString();

        }

    }

    /**
     * Undoes seleccionarProducto's styling with black text and the plain background; it leaves the
     * product field's enabled state alone.
     */
    void deseleccionarProducto() {

        mercado.setTextColor(getResources().getColor(R.color.black));
        mercado.setBackgroundDrawable(getResources().getDrawable(R.drawable.autocompletado_fondo_limpio));

    }
}
