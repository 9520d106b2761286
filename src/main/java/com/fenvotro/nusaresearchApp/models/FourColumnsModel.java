/*
 * Key-value entry built from the inherited id and value fields, plus family and individual flags
 * that default to false. The flags can be given to the constructor or set later. The entry is
 * written to a parcel field by field and rebuilt through CREATOR.
 */
package com.fenvotro.nusaresearchApp.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FourColumnsModel extends KeyValueModel{
	
	private boolean isFamily = false;
	private boolean isIndividual = false;
	
	public FourColumnsModel() {
		super();
	}
	
	public FourColumnsModel(int id, String value) {
		super();
		this.id = id;
		this.value = value;
	}
	
	public FourColumnsModel(int id, String value, boolean isFamily, boolean isIndividual) {
		super();
		this.id = id;
		this.value = value;
		this.isFamily = isFamily;
		this.isIndividual = isIndividual;
	}
	
	public boolean isFamily() {
		return isFamily;
	}
	
	public void setIsFamily(boolean isFamily) {
		this.isFamily = isFamily;
	}
	
	public boolean isIndividual() {
		return isIndividual;
	}

	public void setIsIndividual(boolean isIndividual) {
		this.isIndividual = isIndividual;
	}
	
	/**
	 * Scans the list in order and returns the index of the first entry whose id matches, or -1 for
	 * a null list or when nothing matches.
	 */
	public static int indexOf(ArrayList<FourColumnsModel> list, int id) {
		
		if (list == null) return -1;
		
		for (int i = 0; i < list.size(); i++) {
			FourColumnsModel item = list.get(i);
			if (item.getId() == id) {
				return i;
			} 
		}
		
		return -1;
	}
	
	@Override
	public void writeToParcel(Parcel out, int i) {

		out.writeInt(id);

		out.writeString(value);
		
		out.writeByte((byte) (isFamily ? 1 : 0));

		out.writeByte((byte) (isIndividual ? 1 : 0));

	}
	
	public static final Parcelable.Creator<FourColumnsModel> CREATOR = new Parcelable.Creator<FourColumnsModel>() {

		@Override
		public FourColumnsModel createFromParcel(Parcel in) {
			return new FourColumnsModel(in);
		}

		@Override
		public FourColumnsModel[] newArray(int size) {
			return new FourColumnsModel[size];
		}

	};

	/**
	 * Reads in exactly the order writeToParcel writes: id, value, then the two flags as bytes,
	 * where any nonzero byte means true.
	 */
	private FourColumnsModel(Parcel in) {
		id = in.readInt();
		value = in.readString();
		isFamily = in.readByte() != 0;
		isIndividual = in.readByte() != 0;
	}

}
