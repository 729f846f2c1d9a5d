package co.gov.quaretor.sipsa.dto;

import android.os.Parcel;
import android.os.Parcelable;

import co.gov.mellero.util.dto.TextValueParseableDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Mercado del catálogo (mercados.json). El texto es el nombre y el valor es el id.
 */
public class MercadoDTO extends TextValueParseableDTO implements Parcelable {

	private String id;
	private String label;

	/**
	 * Ids de los productos que vende el mercado. Solo sirve para filtrar el catálogo, por eso no
	 * se guarda con los favoritos ni viaja en el Parcel.
	 */
	private transient List<String> idsProductos = new ArrayList<String>();

	public MercadoDTO() {
	}

	/**
	 * Fila sin mercado (por ejemplo "Ninguno"): su id es "-1".
	 */
	public MercadoDTO(String label) {
		this.id = "-1";
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public List<String> getIdsProductos() {
		return idsProductos;
	}

	@Override
	public void setText(String text) {
		this.label = text;
	}

	@Override
	public String getText() {
		return label;
	}

	@Override
	public void setValue(String value) {
		this.id = value;
	}

	@Override
	public String getValue() {
		return id;
	}

	/**
	 * ArrayAdapter muestra y filtra por este texto.
	 */
	@Override
	public String toString() {
		return label;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(label);
	}

	public static final Parcelable.Creator<MercadoDTO> CREATOR = new Parcelable.Creator<MercadoDTO>() {

		@Override
		public MercadoDTO createFromParcel(Parcel in) {
			MercadoDTO mercado = new MercadoDTO();
			mercado.id = in.readString();
			mercado.label = in.readString();
			return mercado;
		}

		@Override
		public MercadoDTO[] newArray(int size) {
			return new MercadoDTO[size];
		}
	};
}
