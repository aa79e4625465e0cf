/*
 * Runs an HTTP GET for an event on the calling thread and stores the body as return params.
 * Relative paths go to EasyConfig.ip on port 10008.
 */
package com.garbenor.videolive.video;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class EasyRunner implements EventManager.OnEventRunner {
	String mUrl;
	public EasyRunner(String url){
		mUrl = url;
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		String url = mUrl;
		if(!url.startsWith("http")){
			url = "http://"+EasyConfig.ip+":10008"+mUrl;
		}
		Request request = new Request.Builder().url(url).build();
        // Blocking call with a new client per request. Non-2xx bodies are still read, and only a
        // parse failure stops setSuccess.
        Response response=new OkHttpClient().newCall(request).execute();
        String result = response.body().string();
        onHanldeResult(event, result);
        event.setSuccess(true);
	}

	/**
	 * Adds the raw body first and the parsed JSONObject second; subclasses append after these, so
	 * index order matters.
	 */
	protected void onHanldeResult(Event event,String ret) throws Exception{
        XApplication.getLogger().info(getClass().getName() + " ret:" + ret);
        event.addReturnParam(ret);
        event.addReturnParam(new JSONObject(ret));
	}
}
