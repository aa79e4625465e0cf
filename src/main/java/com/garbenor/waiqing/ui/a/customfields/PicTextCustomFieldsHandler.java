/*
 * The photo handler of a text-and-photos custom field: the field is sent under its custom field
 * name as one JSON text {"text": typed text, "pic": [photo addresses]}, the form the detail
 * screen reads back (PicTextCustomFieldsItemCreator).
 */
package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PicTextCustomFieldsHandler extends PhotoFillItemHandler{

	private final CustomFields mCustomFields;

	public PicTextCustomFieldsHandler(CustomFields customFields){
		mCustomFields = customFields;
	}

	@Override
	public void onBuildFillHttpValue(String pluginId, DataContext result, Propertys httpValue) {
		if(getActivity().isBuildingDraft() || getActivity().isSavingOffline() || mCustomFields == null){
			super.onBuildFillHttpValue(pluginId, result, httpValue);
			return;
		}
		try{
			JSONObject content = new JSONObject();
			content.put("text", result == null || result.showString == null ? "" : result.showString);
			content.put("pic", buildPhotoJsonArray());
			httpValue.put(mCustomFields.name, content.toString());
		}catch(JSONException e){
			throw new IllegalStateException(e);
		}
	}
}
