/*
 * A builder for forms that take the server's custom fields: when they arrive, each field in use
 * becomes a form field (through CustomFieldsManager), queued after the screen's own fields, and
 * the whole queue is built.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.build;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;

import java.util.List;

public class CustomFieldsBuilder extends BaseFieldsBuilder{

	public CustomFieldsBuilder(FieldsBaseActivity activity,SectionAdapter sectionAdapter){
		super(activity, sectionAdapter);
	}

	@Override
	public void onLoadCustomFields(FieldsBuildHandler handler, List<CustomFields> listCustomFields) {
		if(listCustomFields != null){
			for(CustomFields cf : listCustomFields){
				if(cf.isCustomUse() && !mActivity.hasFieldsItem(cf.name)){
					FieldsItem item = CustomFieldsManager.getInstance().createFieldsItem(cf);
					mActivity.addFieldsItem(item);
					addWaitBuildFieldsItem(item);
				}
			}
		}
		buildFieldsItems(handler);
	}
}
