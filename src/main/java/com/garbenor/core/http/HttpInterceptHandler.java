package com.garbenor.core.http;

import com.garbenor.core.Event;
import com.garbenor.core.module.AppBaseListener;

import org.json.JSONObject;

/** May answer a request itself (a cache, say); a non-null answer skips the network. */
public interface HttpInterceptHandler extends AppBaseListener {
	JSONObject onInterceptHandleHttp(XHttpRunner runner, Event event, String url, RequestParams params) throws Exception;
}
