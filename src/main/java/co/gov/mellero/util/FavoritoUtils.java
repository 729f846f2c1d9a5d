package co.gov.mellero.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import co.gov.quaretor.sipsa.dto.FavoritoGenericoDTO;
import co.gov.quaretor.sipsav4.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Keeps favorites as one JSON list under CLAVE_FAVORITOS, in a private preferences file of the
 * same name. New items go to the end, so index 0 is always the oldest.
 */
public class FavoritoUtils {

    // Llave para obtener el listado de favroitos
    public static final String CLAVE_FAVORITOS = "sispaFavoritos";

    // Llave para obtener la cadena id de un elemento marcado como favorito
    public static final String ID_FAVORITO = "favorito";

    // Número máximo de favoritos que se pueden guardar
    public static final int MAXIMO_FAVORITOS = 10;

    private Context context;

    private SharedPreferences favoritosGuardados;

    public interface OnFavoritoGuardadoListener {
        void onActualizarFavoritos();
    }

    private static String defaultFavoritosStr = "";

    private OnFavoritoGuardadoListener onFavoritoGuardadoListener;

    private FavoritoGenericoDTO favoritoAGuardar = null;

    public FavoritoUtils(Context context) {
        this.context = context;
        // Preferences come from the application context. The given context is kept for building
        // the confirmation dialog.
        this.favoritosGuardados = context.getApplicationContext().getSharedPreferences(CLAVE_FAVORITOS,
                Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Static and rewritten by every constructor. It is an empty JSON array, so an unset key
        // reads as an empty list.
        defaultFavoritosStr = gson.toJson(new ArrayList<FavoritoGenericoDTO>());
    }

    /**
     * Retorna la lista de elementos marcados como favoritos
     *
     * @return
     */
    public List<FavoritoGenericoDTO> obtenerListadoFavoritos() {
        List<FavoritoGenericoDTO> listaFavoritos;

        if (this.favoritosGuardados != null) {
            String favoritosGuardadosStr = this.favoritosGuardados.getString(CLAVE_FAVORITOS, defaultFavoritosStr);

            Gson gson = new Gson();
            Type listType = new TypeToken<List<FavoritoGenericoDTO>>() {
            }.getType();
            // Gson builds a new list on each read. Callers edit that copy and must pass it to
            // guardarListaFavoritos for the change to persist.
            listaFavoritos = gson.fromJson(favoritosGuardadosStr, listType);
        } else {
            // Sin preferencias disponibles, se crea una lista vacia
            listaFavoritos = new ArrayList<>();
        }

        return listaFavoritos;
    }

    /**
     * Guarda la lista de favoritos en las preferencias compartidas
     *
     * @param listaFavoritos
     */
    public void guardarListaFavoritos(List<FavoritoGenericoDTO> listaFavoritos) {
        if (this.favoritosGuardados != null) {
            // Obtiene una referencia para modificar el valor de los favoritos
            SharedPreferences.Editor editor = this.favoritosGuardados.edit();

            Gson gson = new Gson();
            String nuevoFavoritoStr = gson.toJson(listaFavoritos);
            // Modifica el valor de la llave de favoritos
            editor.putString(CLAVE_FAVORITOS, nuevoFavoritoStr);
            // apply() writes to disk in the background, but later reads from the same preferences
            // already see the new value.
            editor.apply();
        }
    }

    /**
     * Verifica si un elemento ya se encuentra registrado como favorito, por su cadea id
     *
     * @param favorito
     * @return
     */
    public boolean existeFavorito(FavoritoGenericoDTO favorito) {
        if (favorito != null) {
            List<FavoritoGenericoDTO> listaFavoritos = this.obtenerListadoFavoritos();

            for (FavoritoGenericoDTO favoritoDTO : listaFavoritos) {
                if (favoritoDTO.getId().equals(favorito.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Guarda un nuevo elemento favorito
     * Si se alcanzó MAXIMO_FAVORITOS, se solicita al usuario confirmar la eliminación del elemento más antiguo
     *
     * @param favorito
     */
    public void guardarFavorito(FavoritoGenericoDTO favorito, OnFavoritoGuardadoListener listener) {

        this.onFavoritoGuardadoListener = listener;

        List<FavoritoGenericoDTO> listaFavoritos = this.obtenerListadoFavoritos();
        // Duplicates are not checked here. Callers use existeFavorito first when they need that.
        if (listaFavoritos.size() < MAXIMO_FAVORITOS) {
            listaFavoritos.add(favorito);
            for (FavoritoGenericoDTO favoritoGenericoDTO : listaFavoritos) {
                Logger.getLogger("SIPSA").info("guardarFavorito - favoritos a guardar: " + favoritoGenericoDTO.getText());
            }
            // On this path the listener is not called. It is only called after the user confirms
            // replacing the oldest item.
            this.guardarListaFavoritos(listaFavoritos);
        } else {
            // Kept in a field because the dialog answers after this method has returned.
            this.favoritoAGuardar = favorito;

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);

            alertDialog.setTitle("Advertencia");

            FavoritoGenericoDTO favAntiguo = listaFavoritos.get(0);
            alertDialog.setMessage(context.getString(R.string.limite_favoritos) + favAntiguo.getText());

            alertDialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    FavoritoUtils.this.eliminarFavoritoMasAntiguo();
                    // Read again because eliminarFavoritoMasAntiguo has already saved the
                    // shortened list, so the list read above is out of date.
                    List<FavoritoGenericoDTO> listaFavoritos = FavoritoUtils.this.obtenerListadoFavoritos();
                    if (FavoritoUtils.this.favoritoAGuardar != null) {
                        listaFavoritos.add(FavoritoUtils.this.favoritoAGuardar);
                        FavoritoUtils.this.guardarListaFavoritos(listaFavoritos);

                        // Cleared after saving so that a second confirmation adds nothing.
                        FavoritoUtils.this.favoritoAGuardar = null;

                        FavoritoUtils.this.onFavoritoGuardadoListener.onActualizarFavoritos();
                    }
                }
            });

            // Botón negativo: no realiza ninguna acción
            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // Showing Alert Message
            alertDialog.show();

        }
    }

    /**
     * Elimina un elemento de la lista de favoritos, de acuerdo al elemento seleccionado
     *
     * @param favorito
     */
    public void eliminarFavorito(FavoritoGenericoDTO favorito) {

        List<FavoritoGenericoDTO> listaFavoritos = this.obtenerListadoFavoritos();

        // -1 means no match. The list is then saved unchanged.
        int index = -1;

        for (int i = 0; i < listaFavoritos.size(); i++) {
            FavoritoGenericoDTO favoritoDTO = listaFavoritos.get(i);
            if (favoritoDTO.getId().equals(favorito.getId())) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            listaFavoritos.remove(index);
        }

        this.guardarListaFavoritos(listaFavoritos);

    }

    /**
     * Elimina el elemento más antiguo añadido a la lista de favoritos
     */
    public void eliminarFavoritoMasAntiguo() {
        List<FavoritoGenericoDTO> listaFavoritos = this.obtenerListadoFavoritos();

        // With an empty list nothing is removed or written.
        if (listaFavoritos.size() > 0) {
            listaFavoritos.remove(0);
            this.guardarListaFavoritos(listaFavoritos);
        }
    }

    /**
     * Crea la cadena id de un favorito a partir de su tipo y sus ids
     *
     * @param tipoFavorito
     * @param idPrincipal
     * @param idsSecundarios
     * @return
     */
    public static String crearIdFavorito(FavoritoGenericoDTO.TipoFavorito tipoFavorito, String idPrincipal, String idsSecundarios) {
        // The parts are joined with no separator. For example, a Value of 2 with "05" and "001"
        // gives "205001".
        String idFavorito = String.valueOf(tipoFavorito.Value);
        return idFavorito.concat(idPrincipal).concat(idsSecundarios);
    }

}
