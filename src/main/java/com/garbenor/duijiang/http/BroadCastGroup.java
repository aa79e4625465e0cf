/*
 * Holds one broadcast notice: whether it is live, who leads it and which group ids it reaches. It
 * is either parsed from a JSON object or filled in field by field. Two instances are equal when
 * their gid matches, and GetGroupList's removeAll depends on that.
 */
package com.garbenor.duijiang.http;

import com.garbenor.core.NameObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadCastGroup implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public boolean status;
	public NameObject leader;
	public ArrayList<String> broadcast;
	public String gid;
	
	/**
	 * Not part of equality. Because it is a non-transient field of a Serializable class, it must
	 * be null or serializable when the object is serialized.
	 */
	private Object attach;
	
	public BroadCastGroup(){
		
	}
	public BroadCastGroup(JSONObject json){
		try {
			// status is true only for the string "2". A missing key prints the error and leaves
			// status false.
			status = "2".equals(json.getString("status"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		gid = json.optString("id");
		leader = new NameObject(json.optString("uid"), json.optString("uname"));
		// Comma-separated ids, e.g. "3,7" gives [3, 7]. A missing group_id gives a list holding
		// one empty string.
		String[] array = json.optString("group_id").split(",");
		broadcast = new ArrayList<String>();
		for(String tem:array){
			broadcast.add(tem);
		}
	}
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		if(broadcast != null){
			for(String tem:broadcast){
				builder.append(tem+",");
			}
		}else{
			builder.append("null");
		}
		
		return "leader:"+leader.getId()+"status:"+status+" broadcast:"+builder.toString();
	}
	@Override
	public boolean equals(Object o) {
		if(o == this){
			return true;
		}else if(o instanceof BroadCastGroup){
			return gid.equals(((BroadCastGroup)o).gid);
		}else{
			return false;
		}
	}
	public Object getAttach() {
		return attach;
	}
	public void setAttach(Object attach) {
		this.attach = attach;
	}
}
