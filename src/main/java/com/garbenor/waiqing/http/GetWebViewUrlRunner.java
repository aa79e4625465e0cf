/*
 * Builds the final URL for a web view from a String param and an optional HashMap of parameters.
 * It adds the common request parameters, and switches the URL to https when the configured server
 * uses https. The URL comes back at return index 0 and the encoded parameter string at index 1.
 */
package com.garbenor.waiqing.http;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.waiqing.WQApplication;

import java.util.HashMap;
import java.util.Map;

public class GetWebViewUrlRunner  extends XHttpRunner{

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams((Map<String, String>)event.findParam(HashMap.class));
		// addUrlCommonParams adds the common parameters to params, which is why the parameter
		// string is read only after this call.
		String url = addUrlCommonParams(event,event.findParam(String.class),params);
		if(WQApplication.requestGetServerInfo().url.startsWith("https")){
			// Only the leading "http:" scheme is replaced, and only when the server URL starts
			// with "https".
			if(url.startsWith("http:")){
				url = "https:" + url.substring("http:".length());
			}
		}
		event.addReturnParam(url);
		event.addReturnParam(params.getParamString());
		XApplication.getLogger().info("WebUrl:"+event.findReturnParam(String.class)+" Params:"+event.getReturnParamAtIndex(1));
		event.setSuccess(true);
	}

}
