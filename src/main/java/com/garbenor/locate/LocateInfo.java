/*
 * Holds the server's locate settings in serializable form, so they can travel in an Intent extra
 * such as "data". Its fields are filled by JsonParseUtils.parse from the given JSON object.
 * islocation is set to Location_No before parsing and stays that way unless parse assigns it.
 */
package com.garbenor.locate;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LocateInfo implements Serializable{
	
	public static final int Location_No = 0;
	public static final int Location_need = 1;
	public static final int Location_Wait = 2;
	
	private static final long serialVersionUID = 1L;
	
	public int islocation = Location_No;
	public int timeparam;
	public long servertime;
	public long start_time;
	public long end_time;
	public String texttime;
	public String textweek;
	public boolean istoday;
	
	public LocateInfo(JSONObject jsonObject){
		JsonParseUtils.parse(jsonObject, this);
	}

	public String getUploadTimeShow(){
		// If either field is null, Java string concatenation puts the text "null" in its place.
		return textweek+","+texttime;
	}
	
	@Override
	public String toString() {
		return "islocation:"+islocation+" timeparam:"+timeparam;
	}
	
	static class LocTimes implements Serializable{
		private static final long serialVersionUID = 1L;
		long start_time ;
		long end_time ;
	}
	
}
