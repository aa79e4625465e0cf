/*
 * A text field. On a fill screen its row is edited in place unless setAutoAddEditLaunchProvider
 * turned that off (subclasses with their own editor do).
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.view.View;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.EditFieldsItemTextWatcher;

public class SimpleFieldsItem extends FieldsItem{

	private boolean mAutoAddEditLaunchProvider = true;

	public SimpleFieldsItem(String id,String name){
		super(id, name);
	}

	public SimpleFieldsItem(String id,int nameResId){
		super(id, nameResId);
	}

	public SimpleFieldsItem setAutoAddEditLaunchProvider(boolean auto){
		mAutoAddEditLaunchProvider = auto;
		return this;
	}

	@Override
	protected void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		super.onBuildFillItem(activity, adapter);
		if(mAutoAddEditLaunchProvider){
			InfoItem item = adapter.findInfoItem(getId());
			if(item != null){
				// a tap on the row edits it in place; the typed text is the field's value
				item.useEdit(true).addEditTextWatcher(new EditFieldsItemTextWatcher(getId(), activity));
				activity.setInfoItemLaunchProvider(getId(), new FillActivity.InfoItemLaunchProvider() {
					@Override
					public void onLaunch(FillActivity.InfoItemLaunchInfo info, InfoItem ii, View view, FillActivity a) {
						ii.mIsEditing = true;
						a.notifyInfoItemChanged(ii.getId());
					}
				});
			}
		}
	}
}
