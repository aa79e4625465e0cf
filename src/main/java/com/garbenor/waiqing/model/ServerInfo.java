/*
 * Keeps the single server configuration record, always under the fixed id "serverinfo", so save
 * overwrites it and read and delete act on that one row. The JSON constructor parses the fields
 * and then trims an imurl given as a full URL down to host and port.
 */
package com.garbenor.waiqing.model;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfo extends IDObject{

	private static final long serialVersionUID = 1L;
	public String url;
	public String com_id;
	public String private_info_url;
	public boolean web_is_https;
	public String imurl;
	@JsonAnnotation(jsonKey="import")
	public int im_port;
	public String sso_token;
	public String oss_endpoint;
	public String oss_bucket;

	public ServerInfo(String url) {
		super("serverinfo");
		this.url = url;
	}

	public ServerInfo(JSONObject json) throws JSONException {
		super("serverinfo");
		JsonParseUtils.parse(json, this);
		if(imurl != null && imurl.startsWith("http")){
			try {
				URL url = new URL(imurl);
				imurl = url.getAuthority();
			} catch (Exception e) {
				
			}
		}
	}

	public static ServerInfo save(ServerInfo ii) {
		XDB.getInstance().updateOrInsert(ii, false);
		return ii;
	}

	public static ServerInfo read() {
		return XDB.getInstance().readById("serverinfo", ServerInfo.class,
				false);
	}

	public static void delete() {
		XDB.getInstance().delete("serverinfo", ServerInfo.class, false);
	}
	
	@Override
	public String toString() {
		return "ServerInfo [url=" + url + ", com_id=" + com_id + ", imurl="
				+ imurl + ", im_port=" + im_port + ", private_info_url="
				+ private_info_url + "]";
	}
	
}
