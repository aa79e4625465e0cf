/*
 * Holds one location reply keyed by uid. It is built either from JSON, whose "uid" becomes the id
 * while JsonParseUtils fills the other fields, or from raw values. isMock reports type "5", the
 * value LocateUtils gives mock locations.
 */
package com.garbenor.locate;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocateReply extends IDObject{

	private static final long serialVersionUID = 1L;
	public double lat,lng;
	public String location;
	public String location_type;
	public float acc;
	
	public LocateReply(JSONObject jobj) throws JSONException{
		// getString throws JSONException when "uid" is missing, so field parsing never runs for
		// such objects.
		super(jobj.getString("uid"));
		JsonParseUtils.parse(jobj, this);
	}
	
	public LocateReply(String id,double lat,double lng,String locationString,int type,float acc){
		super(id);
		this.lat = lat;
		this.lng = lng;
		this.location = locationString;
		// Stored as a decimal string (3 becomes "3"), the same form LocateUtils produces.
		this.location_type = String.valueOf(type);
		this.acc = acc;
	}
	
	public boolean isMock() {
		return String.valueOf(5).equals(location_type);
	}
}
