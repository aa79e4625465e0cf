/*
 * Registers every item added to an InfoItemAdapter with the form activity, so the activity can
 * find, update and remove the item and its adapter by id.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class InfoItemManageAddListener implements InfoItemAdapter.InfoItemAddListener{

	private final FieldsBaseActivity mActivity;

	public InfoItemManageAddListener(FieldsBaseActivity activity){
		mActivity = activity;
	}

	@Override
	public void onInfoItemAdded(InfoItemAdapter adapter, InfoItemAdapter.InfoItem item) {
		mActivity.manageInfoItemAdapter(item, adapter);
		mActivity.onInfoItemAdded(adapter, item);
	}
}
