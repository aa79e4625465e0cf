/*
 * Loads and caches the custom fields of each function (GET /index/field with fun_id and, when
 * given, the template id) and turns each field into a form field (FieldsItem) through the creator
 * registered for its type; fields of unknown types become plain text fields.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFieldsManager extends EventCode{

	/** Makes the form field of one custom field; content is its value on a loaded item. */
	public static interface CustomFieldsItemCreator{
		public FieldsItem onCreateCustomFieldsItem(CustomFields customFields,String content);
	}

	public static final int GetCustomFields = ++CODE_INC;

	private static CustomFieldsManager sInstance;

	private final Map<String, CustomFieldsItemCreator> mCreators = new HashMap<String, CustomFieldsItemCreator>();
	private final Map<String, List<CustomFields>> mCache = new HashMap<String, List<CustomFields>>();

	public static synchronized CustomFieldsManager getInstance(){
		if(sInstance == null){
			sInstance = new CustomFieldsManager();
			AndroidEventManager.getInstance().registerEventRunner(GetCustomFields, new GetRunner());
		}
		return sInstance;
	}

	public static int getEventCode(){
		return GetCustomFields;
	}

	private static class GetRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String funId = (String) event.getParamAtIndex(0);
			String templateId = (String) event.getParamAtIndex(1);
			RequestParams params = new RequestParams();
			params.put("fun_id", funId);
			if(!TextUtils.isEmpty(templateId)){
				params.put("template_id", templateId);
			}
			JSONObject jo = doGet(event, URLUtils.GetCustomFields, params);
			CustomFieldsGroup group = new CustomFieldsGroup();
			group.mCustomFields = JsonParseUtils.parseArrays(jo, "fields", CustomFields.class);
			getInstance().mCache.put(funId, group.mCustomFields);
			event.addReturnParam(group);
			event.setSuccess(true);
		}
	}

	public Event requestCustomFields(String funId,String templateId,BaseActivity activity,EventManager.OnEventListener listener){
		return AndroidEventManager.getInstance().pushEventObject(GetCustomFields, listener, false, funId, templateId);
	}

	/** The fields last loaded for the function; empty before the first load. */
	public List<CustomFields> getCacheCustomFields(String funId){
		List<CustomFields> list = mCache.get(funId);
		return list == null ? new ArrayList<CustomFields>() : list;
	}

	public void registerCustomFieldsItemCreator(String type,CustomFieldsItemCreator creator){
		mCreators.put(type, creator);
	}

	public FieldsItem createFieldsItem(CustomFields customFields){
		CustomFieldsItemCreator creator = customFields.type == null ? null : mCreators.get(customFields.type);
		FieldsItem item;
		if(creator == null){
			item = new SimpleFieldsItem(customFields.name, customFields.getAlias());
		}else{
			item = creator.onCreateCustomFieldsItem(customFields, customFields.name);
		}
		item.setCustomFields(customFields);
		item.setCanEmpty(!customFields.is_must);
		return item;
	}

	/** The read-only rows of one custom field with its value. */
	public List<InfoItemAdapter.InfoItem> buildInfoItems(BaseActivity activity,CustomFields customFields,ItemUIType itemUIType){
		List<InfoItemAdapter.InfoItem> items = new ArrayList<InfoItemAdapter.InfoItem>();
		items.add(InfoItemAdapter.InfoItem.build(customFields.name, customFields.getAlias()).info(customFields.val));
		return items;
	}

	public static CustomFields findCustomFieldsByName(List<CustomFields> list,String name){
		if(list != null){
			for(CustomFields cf : list){
				if(TextUtils.equals(cf.name, name)){
					return cf;
				}
			}
		}
		return null;
	}
}
