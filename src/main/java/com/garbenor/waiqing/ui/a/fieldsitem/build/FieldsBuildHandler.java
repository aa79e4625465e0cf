/*
 * Connects a form screen with the builder that turns its queued fields into sections. Adapters
 * added by fields (comment lists and such) go through it so they land in order.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.build;

import android.widget.BaseAdapter;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;

import java.util.List;

public class FieldsBuildHandler{

	/** Queues fields and builds them into a screen's sections. */
	public static interface FieldsBuilder{
		public void addWaitBuildFieldsItem(FieldsItem item);
		public void addWaitBuildFieldsItemBottom(FieldsItem item);
		public void topWaitBuildFieldsItem();
		public void buildFieldsItems(FieldsBuildHandler handler);
		public void addAdapterToSection(BaseAdapter adapter);
		public InfoItemAdapter createInfoItemAdapter();
		public void onLoadCustomFields(FieldsBuildHandler handler,List<CustomFields> listCustomFields);
	}

	private FieldsBuilder mListener;

	public void setCustomFieldsListener(FieldsBuilder builder){
		mListener = builder;
	}

	public FieldsBuilder getCustomFieldsListener(){
		return mListener;
	}

	public void addAdapterToSection(BaseAdapter adapter,FieldsBuilder builder){
		(builder == null ? mListener : builder).addAdapterToSection(adapter);
	}

	/** The server's fields arrived: the builder makes and builds their form fields. */
	public void loadCustomFields(List<CustomFields> listCustomFields){
		if(mListener != null){
			mListener.onLoadCustomFields(this, listCustomFields);
		}
	}
}
