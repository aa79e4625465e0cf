/*
 * Answers offline with the answer the same request got last time online (kept by
 * OfflineManager); an empty answer when there is none.
 */
package com.garbenor.waiqing.ui.offline;

import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.RequestParams;

import org.json.JSONObject;

public class HttpCacheDataOfflineHttpProvider implements OfflineHttpProvider {

	@Override
	public JSONObject onHandleEvent(String parentFunId, Event event, String url, RequestParams params) throws Exception {
		HttpCacheData data = XDB.getInstance().readById(OfflineManager.buildHttpCacheDataId(url, params),
				HttpCacheData.class, true);
		return data == null || data.mData == null ? new JSONObject() : new JSONObject(data.mData);
	}
}
