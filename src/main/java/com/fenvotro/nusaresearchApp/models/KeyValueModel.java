package com.fenvotro.nusaresearchApp.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An id and its label; subclasses set the protected fields directly and write them to a Parcel
 * in the same order, id then value.
 */
public class KeyValueModel implements Parcelable {

	protected int id;
	protected String value;

	/**
	 * Leaves id at 0 and value null for a subclass to fill in.
	 */
	public KeyValueModel() {
	}

	public KeyValueModel(int id, String value) {
		this.id = id;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		// The order must match createFromParcel: the int first, then the string.
		out.writeInt(id);
		out.writeString(value);
	}

	public static final Parcelable.Creator<KeyValueModel> CREATOR = new Parcelable.Creator<KeyValueModel>() {

		@Override
		public KeyValueModel createFromParcel(Parcel in) {
			// Always builds the base type; a subclass without its own CREATOR comes back with only
			// id and value.
			return new KeyValueModel(in.readInt(), in.readString());
		}

		@Override
		public KeyValueModel[] newArray(int size) {
			return new KeyValueModel[size];
		}

	};

}
