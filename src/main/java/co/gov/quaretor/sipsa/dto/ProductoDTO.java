package co.gov.quaretor.sipsa.dto;

import android.os.Parcel;
import android.os.Parcelable;

import co.gov.mellero.util.dto.TextValueParseableDTO;

/**
 * Producto del catálogo (productos.json). El texto es el nombre y el valor es el id.
 */
public class ProductoDTO extends TextValueParseableDTO implements Parcelable {

	private String id;
	private String label;

	public ProductoDTO() {
	}

	/**
	 * Fila sin producto (por ejemplo "Ninguno"): su id es "-1".
	 */
	public ProductoDTO(String label) {
		this.id = "-1";
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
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

	public static final Parcelable.Creator<ProductoDTO> CREATOR = new Parcelable.Creator<ProductoDTO>() {

		@Override
		public ProductoDTO createFromParcel(Parcel in) {
			ProductoDTO producto = new ProductoDTO();
			producto.id = in.readString();
			producto.label = in.readString();
			return producto;
		}

		@Override
		public ProductoDTO[] newArray(int size) {
			return new ProductoDTO[size];
		}
	};
}
