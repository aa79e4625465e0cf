/*
 * Same request flow as EasyRunner, but relative paths go to port 88 on EasyConfig.ip.
 */
package com.garbenor.videolive.video;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class EasyRunner2 implements EventManager.OnEventRunner {
	String mUrl;
	public EasyRunner2(String url){
		mUrl = url;
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		String url = mUrl;
		if(!url.startsWith("http")){
			url = "http://"+EasyConfig.ip+":88"+mUrl;
		}
		Request request = new Request.Builder().url(url).build();
        // Executes synchronously, so it must run off the main thread; the body string is read in
        // full.
        Response response=new OkHttpClient().newCall(request).execute();
        String result = response.body().string();
        onHanldeResult(event, result);
        event.setSuccess(true);
	}

	/**
	 * Return params are the raw string then the JSONObject; a non-object body throws
	 * JSONException.
	 */
	protected void onHanldeResult(Event event,String ret) throws Exception{
        XApplication.getLogger().info(getClass().getName() + " ret:" + ret);
        event.addReturnParam(ret);
        event.addReturnParam(new JSONObject(ret));
	}
}
