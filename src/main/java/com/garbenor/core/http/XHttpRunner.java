/*
 * Base of the runners that do an event over HTTP. doPost completes the request (common values
 * from the HttpCommonParamsIntercepters, which may also rewrite the url; then the sign), lets an
 * HttpInterceptHandler answer it (cache), else sends it through the transport, shows the answer
 * to the HttpResultHandlers and turns an error answer ("errorid" other than 0, message in
 * "error") into an XHttpException.
 */
package com.garbenor.core.http;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.http.SimpleHttpProvider;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class XHttpRunner implements EventManager.OnEventRunner {

	private static XHttpProvider sHttpProvider;

	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();

	public static synchronized XHttpProvider getHttpProvider() {
		if (sHttpProvider == null) {
			sHttpProvider = new SimpleHttpProvider();
		}
		return sHttpProvider;
	}

	public static synchronized void setHttpProvider(XHttpProvider provider) {
		sHttpProvider = provider;
	}

	/** The registered manager that keeps the login key, or null. */
	public LoginKeyHandler getLoginKeyHandler() {
		for (LoginKeyHandler h : XApplication.getManagers(LoginKeyHandler.class)) {
			return h;
		}
		return null;
	}

	/**
	 * The sign of a request: MD5 (hex) of the values sorted by key, joined as "k=v&..." and
	 * followed by key. The "sign" and "login_sign" values themselves are left out.
	 */
	public static String buildSign(RequestParams params, String key) {
		List<String> keys = new ArrayList<String>(params.getParams().keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			if ("sign".equals(k) || "login_sign".equals(k)) {
				continue;
			}
			sb.append(k).append('=').append(params.get(k)).append('&');
		}
		sb.append(key == null ? "" : key);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest(sb.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds the common values; answers the url to use. */
	protected String addUrlCommonParams(Event event, String url, RequestParams params) throws Exception {
		for (HttpCommonParamsIntercepter i : XApplication.getManagers(HttpCommonParamsIntercepter.class)) {
			String ret = i.onInterceptAddCommonParams(event, url, params);
			if (ret != null) {
				url = ret;
			}
		}
		return url;
	}

	protected void signParams(Event event, String url, RequestParams params) {
		SignGenerator gen = event.findParam(SignGenerator.class);
		if (gen != null) {
			params.add("sign", gen.onGenerateSign(event, url, params));
			return;
		}
		for (HttpSignInterceptHandler h : XApplication.getManagers(HttpSignInterceptHandler.class)) {
			h.onInterceptHttpSign(params);
		}
	}

	public JSONObject doPost(Event event, String url, RequestParams params) throws Exception {
		if (params == null) {
			params = new RequestParams();
		}
		url = addUrlCommonParams(event, url, params);
		signParams(event, url, params);
		for (HttpInterceptHandler h : XApplication.getManagers(HttpInterceptHandler.class)) {
			JSONObject jo = h.onInterceptHandleHttp(this, event, url, params);
			if (jo != null) {
				checkError(jo);
				return jo;
			}
		}
		return internalPost(event, url, params);
	}

	public JSONObject doGet(Event event, String url, RequestParams params) throws Exception {
		if (params == null) {
			params = new RequestParams();
		}
		url = addUrlCommonParams(event, url, params);
		signParams(event, url, params);
		String query = params.getParamString();
		String fixUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		String result = getHttpProvider().get(new XHttpProviderParams(fixUrl, params));
		return handleResult(event, url, params, result);
	}

	/** Sends the completed request and checks the answer (no intercepters). */
	public JSONObject internalPost(Event event, String url, RequestParams params) throws Exception {
		String result = getHttpProvider().post(new XHttpProviderParams(url, params));
		return handleResult(event, url, params, result);
	}

	private JSONObject handleResult(Event event, String url, RequestParams params, String result) throws Exception {
		if (TextUtils.isEmpty(result)) {
			throw new XHttpException("no answer from " + url);
		}
		JSONObject jo = new JSONObject(result);
		for (HttpResultHandler h : XApplication.getManagers(HttpResultHandler.class)) {
			h.onHandleHttpResult(event, url, params, result, jo);
		}
		checkError(jo);
		return jo;
	}

	private void checkError(JSONObject jo) throws Exception {
		if (jo.has("errorid") && jo.optInt("errorid", -1) != 0) {
			onHandleXError(jo);
		}
	}

	/** Throws the error an answer carries. */
	protected void onHandleXError(JSONObject json) throws Exception {
		String error = json.optString("error", null);
		FileLogger.InfoLogger.log("http error %s: %s", json.optString("errorid"), error);
		throw new XHttpException(json.optInt("errorid", -1), error, json);
	}

	/** Downloads url to path; the event's progress follows the transfer. */
	public void doDownload(Event event, String url, String path) throws Exception {
		getHttpProvider().download(event, url, path);
	}
}
