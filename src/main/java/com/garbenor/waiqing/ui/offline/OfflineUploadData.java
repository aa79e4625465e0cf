/*
 * A form saved while offline, waiting to be uploaded: its request values (the names of its photo
 * fields under KEY_PicHttpName) and the error of its last upload.
 */
package com.garbenor.waiqing.ui.offline;

import com.garbenor.core.IDObject;

import java.util.HashMap;

public class OfflineUploadData extends IDObject {

	private static final long serialVersionUID = 1L;

	/** The request value listing the names of the photo fields. */
	public static final String KEY_PicHttpName = "offline_pic_http_names";

	public HashMap<String, String> mHttpValues = new HashMap<String, String>();
	public String mUploadError;
	public String mUploadSubError;

	public OfflineUploadData(String id, HashMap<String, String> httpValues) {
		super(id);
		if (httpValues != null) {
			mHttpValues.putAll(httpValues);
		}
	}
}
