/*
 * Watermark options that can be serialised. In the name and phone flags, "0" means the item is
 * shown, and any other value, null included, means it is hidden.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import java.io.Serializable;

public class WaterSettings implements Serializable{
	
	/**
	 * One shared instance with public fields, so changing it affects every handler that uses it.
	 */
	public final static WaterSettings defaultSettings = new WaterSettings(true,true);
	
	public boolean waterOn;
	
	public String water_no_name;
	public String water_no_phone;
	
	public WaterSettings(){
		 
	}
	
	public boolean isWaterOn() {
		return waterOn;
	}

	public void setWaterOn(boolean waterOn) {
		this.waterOn = waterOn;
	}

	public WaterSettings(boolean waterOnName,boolean waterOnPhone){
		this.water_no_name = waterOnName?"0":"1";
		this.water_no_phone = waterOnPhone?"0":"1";
	}
	
	public boolean isWaterOnName(){
		return "0".equals(water_no_name);
	}
	
	public boolean isWaterOnPhone(){
		return "0".equals(water_no_phone);
	}
	
}
