/*
 * Per-package settings: name, value, network id, and proxy host and port. As with AppInfo, the
 * package name comes from the id column and the other fields from the JSON in info. Writing stores
 * name, value and the whole object as JSON. isSpecialNet is true only when netId is exactly "1",
 * which AppAccountManager uses to switch the proxy on.
 */
package com.garbenor.app.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings{

	/**
	 * Maps the JSON key package_name onto this field.
	 */
	@JsonAnnotation(jsonKey="package_name")
	public String packageName;
	public String name;
	public String value;
	public String netId;
	public String proxy_host;
	/**
	 * Stays 0 when the info JSON lacks it, and it is passed to ProxyManager as is.
	 */
	public int proxy_port;
	
	public Settings(){}
	
	public Settings(Cursor cursor){
		packageName = cursor.getString(cursor.getColumnIndex(DBTables.Account.ID));
		try{
			int columns = cursor.getColumnIndex(DBTables.Account.INFO);
    		JsonParseUtils.parse(new JSONObject(cursor.getString(columns)), this);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		cv.put(DBTables.Account.ID, packageName);
		cv.put(DBTables.Account.PACKAGE_NAME, packageName);
		cv.put("name", name);
		cv.put("value", value);
		cv.put(DBTables.Account.INFO, JsonParseUtils.itemToJSONObject(this).toString());
		return cv;
	}
	
	public Settings(String packageName){
		this.packageName = packageName;
	}
	
	public Settings(String packageName,String name,String value){
		this.packageName = packageName;
		this.name = name;
		this.value = value;
	}

	public void setNetId(String netId){
		this.netId = netId;

	}
	
	public boolean isSpecialNet(){
		return "1".equals(netId);
	}
}
