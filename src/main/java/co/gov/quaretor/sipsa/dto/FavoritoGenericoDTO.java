/*
 * Describes a favorito of one of two kinds: PRODUCTO, pairing one searched product with a list of
 * chosen markets, or MERCADO, pairing one searched market with a list of chosen products.
 * tipoFavorito decides which pair getText and getDetalle read, and the id doubles as the list
 * value through getValue and setValue. Instances travel between Android components as Parcelables,
 * with writeToParcel and readFromParcel walking the same six fields in the same order.
 */
package co.gov.quaretor.sipsa.dto;

import android.os.Parcel;
import android.os.Parcelable;

import co.gov.mellero.util.dto.TextValueParseableDTO;

import java.util.ArrayList;
import java.util.List;

public class FavoritoGenericoDTO  extends TextValueParseableDTO implements Parcelable{


    /**
     * Parcelled as its ordinal and restored by indexing values(), so the Value field plays no
     * part; e.g. MERCADO writes 1 and reads back values()[1].
     */
    public enum TipoFavorito implements Parcelable {
        PRODUCTO(0), MERCADO(1);
        public final int Value;

        TipoFavorito(int value) {
            this.Value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Creator<TipoFavorito> CREATOR = new Creator<TipoFavorito>() {
            @Override
            public TipoFavorito[] newArray(int size) {
                return new TipoFavorito[size];
            }

            @Override
            public TipoFavorito createFromParcel(Parcel in) {
                return TipoFavorito.values()[in.readInt()];
            }
        };
    }


    /**
     * Picks which pair of fields matters; with it null, getText and getDetalle both return an
     * empty string.
     */
    private TipoFavorito tipoFavorito;

    private List<ProductoDTO> productosSelecionados;
    private ProductoDTO productoPorBuscar;

    private List<MercadoDTO> mercadosSelecionados;
    private MercadoDTO mercadoPorBuscar;

    private String id;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TipoFavorito getTipoFavorito() {
        return tipoFavorito;
    }

    public void setTipoFavorito(TipoFavorito tipoFavorito) {
        this.tipoFavorito = tipoFavorito;
    }

    public List<ProductoDTO> getProductosSeleccionados() {
        return productosSelecionados;
    }

    public void setProductosSeleccionados(List<ProductoDTO> productosSelecionados) {
        this.productosSelecionados = productosSelecionados;
    }

    public MercadoDTO getMercadoPorBuscar() {
        return mercadoPorBuscar;
    }

    public void setMercadoPorBuscar(MercadoDTO mercadoPorBuscar) {
        this.mercadoPorBuscar = mercadoPorBuscar;
    }

    public List<MercadoDTO> getMercadosSeleccionados() {
        return mercadosSelecionados;
    }

    public void setMercadosSeleccionados(List<MercadoDTO> mercadosSelecionados) {
        this.mercadosSelecionados = mercadosSelecionados;
    }

    public ProductoDTO getProductoPorBuscar() {
        return productoPorBuscar;
    }

    public void setProductoPorBuscar(ProductoDTO productoPorBuscar) {
        this.productoPorBuscar = productoPorBuscar;
    }
    /**
     * Lists labels from the side opposite the searched one, each followed by a newline; e.g. a
     * PRODUCTO favorito with markets labelled A and B yields "A\nB\n". The matching list must be
     * non-null because the loop iterates it directly.
     */
    public String getDetalle(){
        String texto= "";
        if(this.tipoFavorito == TipoFavorito.PRODUCTO){
            for (MercadoDTO mercadoDTO : this.mercadosSelecionados){
                texto = texto.concat(mercadoDTO.getLabel() + "\n");
            }
            return texto;

        }else if(this.tipoFavorito == TipoFavorito.MERCADO){
            for (ProductoDTO productoDTO : this.productosSelecionados){
                texto = texto.concat(productoDTO.getLabel() + "\n");
            }
        }
        return texto;
    }

    @Override
    public String getValue() {
        // String.valueOf turns a null id into the text "null" rather than returning null.
        return String.valueOf(this.id);
    }

    @Override
    public String getText() {
        String texto= "";
        if(this.tipoFavorito == TipoFavorito.PRODUCTO){
            // Reads only the searched object matching the kind, so that one must be set; the other
            // is ignored.
            texto = productoPorBuscar.getText();

        }else if(this.tipoFavorito == TipoFavorito.MERCADO){
            texto = mercadoPorBuscar.getText();
        }
        return texto;
    }

    @Override
    public void setValue(String value) {
        this.setId(value);
    }

    // El texto se deriva del producto o mercado buscado; no se guarda
    @Override
    public void setText(String text) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Parcel data has no field names, so this order must match readFromParcel exactly; a new
        // field goes in the same position in both methods.
        out.writeString(this.id);
        out.writeParcelable(this.tipoFavorito, flags);
        out.writeParcelable(this.mercadoPorBuscar, flags);
        out.writeTypedList(this.productosSelecionados);
        out.writeParcelable(this.productoPorBuscar, flags);
        out.writeTypedList(this.mercadosSelecionados);

    }

    /**
     * Required by Parcelable; delegates to the Parcel constructor, which fills the fields via
     * readFromParcel.
     */
    public static final Parcelable.Creator<FavoritoGenericoDTO> CREATOR = new Parcelable.Creator<FavoritoGenericoDTO>() {

        @Override
        public FavoritoGenericoDTO createFromParcel(Parcel in) {
            return new FavoritoGenericoDTO(in);
        }

        @Override
        public FavoritoGenericoDTO[] newArray(int size) {
            return new FavoritoGenericoDTO[size];
        }
    };

    protected FavoritoGenericoDTO(Parcel in) {
        readFromParcel(in);
    }
    public void readFromParcel(Parcel in) {
        this.id = in.readString();
        // Class loaders are passed so readParcelable can resolve the stored class names to the
        // app's types.
        this.tipoFavorito = in.readParcelable(TipoFavorito.class.getClassLoader());
        this.mercadoPorBuscar = in.readParcelable(MercadoDTO.class.getClassLoader());


        // readTypedList fills a list that must already exist, so a fresh one is created before
        // each read.
        this.productosSelecionados = new ArrayList<>();
        in.readTypedList(this.productosSelecionados, ProductoDTO.CREATOR);


        this.productoPorBuscar = in.readParcelable(ProductoDTO.class.getClassLoader());


        this.mercadosSelecionados = new ArrayList<>();
        in.readTypedList(this.mercadosSelecionados, MercadoDTO.CREATOR);

    }


    /**
     * Leaves every field null; set tipoFavorito and its matching fields before calling getText or
     * getDetalle.
     */
    public FavoritoGenericoDTO(){

    }
}
