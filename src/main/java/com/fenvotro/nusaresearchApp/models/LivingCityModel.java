/*
 * A city choice that carries its province id; its name goes into the inherited value, and the
 * inherited id stays 0.
 */
package com.fenvotro.nusaresearchApp.models;

public class LivingCityModel extends KeyValueModel{
	
	private int cityId;
	private int provinceId;
	
	public LivingCityModel(int cityId, int provinceId, String name){
		super();
		
		this.cityId = cityId;
		this.provinceId = provinceId;
		this.value =  name;
	}

	public int getCityId() {
		return cityId;
	}

	public int getProvinceId() {
		return provinceId;
	}

}
