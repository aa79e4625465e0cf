/*
 * A text field. On a fill screen its row is edited in place unless setAutoAddEditLaunchProvider
 * turned that off (subclasses with their own editor do).
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;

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
				item.useEdit(true);
			}
		}
	}
}
