/*
 * A server answer kept for offline use, by request (see OfflineManager.buildHttpCacheDataId).
 */
package com.garbenor.waiqing.ui.offline;

import com.garbenor.core.IDObject;

public class HttpCacheData extends IDObject {

	private static final long serialVersionUID = 1L;

	public String mData;

	public HttpCacheData(String id, String data) {
		super(id);
		mData = data;
	}
}
