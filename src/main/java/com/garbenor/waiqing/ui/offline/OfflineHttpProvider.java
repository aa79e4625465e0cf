/*
 * Answers a function's request while offline, from what was downloaded.
 */
package com.garbenor.waiqing.ui.offline;

import com.garbenor.core.Event;
import com.garbenor.core.http.RequestParams;

import org.json.JSONObject;

public interface OfflineHttpProvider {
	JSONObject onHandleEvent(String parentFunId, Event event, String url, RequestParams params) throws Exception;
}
