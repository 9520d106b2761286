/*
 * Key-value entry whose inherited value holds a name, with a career id and an occupation id that
 * come from the constructor and can be changed later.
 */
package com.fenvotro.nusaresearchApp.models;

public class OccupationModel extends KeyValueModel{
	
	private int careerId;
	private int occupationId;
	
	public OccupationModel(int careerId, int occupationId, String name){
		super();
		
		this.careerId = careerId;
		this.occupationId = occupationId;
		this.value =  name;
	}

	public int getOccupationId() {
		return occupationId;
	}

	public void setOccupationId(int occupationId) {
		this.occupationId = occupationId;
	}

	public int getCareerId() {
		return careerId;
	}

	public void setCareerId(int careerId) {
		this.careerId = careerId;
	}

}
