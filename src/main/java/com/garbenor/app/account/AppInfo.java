/*
 * Account record for one package: name, registration code, base URL and a logged-in flag. Read
 * from a provider row, it takes the package name from the id column and the other fields from the
 * JSON in the info column. Written as ContentValues, it stores id, package name and code columns
 * plus the whole object as JSON in info.
 */
package com.garbenor.app.account;

import android.content.ContentValues;
import android.database.Cursor;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo{

	public String package_name;
	public String code;
	/**
	 * The JSON mapping names both the base_url and host keys for this field.
	 */
	@JsonAnnotation(jsonKey="base_url,host")
	public String base_url;
	public boolean logined;
	
	public AppInfo(){}
	
	public AppInfo(String packageName,String code){
		this.package_name = packageName;
		this.code = code;
	}
	
	/**
	 * If the info text is not valid JSON, the error is printed and only package_name is set.
	 */
	public AppInfo(Cursor cursor){
		package_name = cursor.getString(cursor.getColumnIndex(DBTables.Account.ID));
		try{
			int columns = cursor.getColumnIndex(DBTables.Account.INFO);
    		JsonParseUtils.parse(new JSONObject(cursor.getString(columns)), this);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		// id and package_name both receive the package name, so AccountOperator's id-or-package
		// lookup finds the row either way.
		cv.put(DBTables.Account.ID, package_name);
		cv.put(DBTables.Account.PACKAGE_NAME, package_name);
		cv.put(DBTables.Account.CODE, code);
		cv.put(DBTables.Account.INFO, JsonParseUtils.itemToJSONObject(this).toString());
		return cv;
	}
	
	public void setLogined(boolean logined){
		this.logined = logined;
	}
	
	public boolean isLogined(){
		return logined;
	}
	
	@Override
	public String toString() {
		return "AppInfo{" +
				"package_name='" + package_name + '\'' +
				", code='" + code + '\'' +
				", logined=" + logined +
				'}';
	}

	public void setBaseUrl(String url){
		base_url = url;
	}
	
	public String getBaseUrl(){
		return base_url;
	}
	
	public String getPackage_name() {
		return package_name;
	}

	public String getCode() {
		return code;
	}

	public String getPackageName(){
		return package_name;
	}
}
