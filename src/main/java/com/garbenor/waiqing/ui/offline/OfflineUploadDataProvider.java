/*
 * How a function keeps its offline forms: saved in the function's table by their "id" value (a
 * new id when there is none), read back as items of the function's list, and uploaded to the
 * function's upload address.
 */
package com.garbenor.waiqing.ui.offline;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpException;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class OfflineUploadDataProvider {

	public OfflineUploadData onSave(String table, String funId, HashMap<String, String> values, Object obj) {
		String id = values.get("id");
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
		}
		OfflineUploadData data = new OfflineUploadData(id, values);
		XDB.getInstance().updateOrInsert(table, data, true);
		return data;
	}

	public void onDelete(String table, String funId, String id, Object obj) {
		XDB.getInstance().delete(table, id, true);
		AndroidEventManager.getInstance().runEvent(OfflineManager.Event_Notify_OfflineUploadDataRemoved, funId, id);
	}

	/** The saved forms as items of clazz (their values, with the record id as "id"). */
	public <T> List<T> onReadAll(String funId, Class<T> clazz, HashMap<String, String> values,
			HashMap<String, OfflineUploadData> map) {
		List<T> list = new ArrayList<T>();
		if (map != null) {
			for (OfflineUploadData data : map.values()) {
				T item = uploadDataToItem(data, clazz);
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}

	public <T> T uploadDataToItem(OfflineUploadData data, Class<T> clazz) {
		try {
			JSONObject jo = new JSONObject(data.mHttpValues);
			jo.put("id", data.getId());
			return JsonParseUtils.buildObject(clazz, jo);
		} catch (Exception e) {
			return null;
		}
	}

	/** Prepares the form before it is sent; true when it changed and is to be saved again. */
	public boolean onInterceptUpload(String table, Event event, OfflineUploadData data) throws Exception {
		return false;
	}

	/** The form was uploaded (OfflineManager then deletes it). */
	public void onUploadSuccess(String funId, String id, OfflineUploadData data) {
		OfflineManager.getInstance().recordUploaded(id);
	}

	/** The upload was refused; true when the provider kept the error itself (else it is saved). */
	public boolean onUploadFail(String funId, String id, OfflineUploadData data, XHttpException e) {
		return false;
	}

	public String getUploadUrl(String funId, OfflineUploadData data) {
		return OfflineManager.getInstance().getUploadUrl(funId);
	}
}
