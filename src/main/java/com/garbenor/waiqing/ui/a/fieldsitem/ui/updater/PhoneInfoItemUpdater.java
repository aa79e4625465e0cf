/*
 * The data context's id becomes the row's info, and the call icon appears as the arrow only when
 * that id is non-empty, else resource 0; always returns true.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.ui.updater;

import android.text.TextUtils;

import com.garbenor.core.R;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemUpdater;

public class PhoneInfoItemUpdater implements InfoItemUpdater{

	@Override
	public boolean onUpdateInfoItem(InfoItem item, DataContext dataContext) {
		item.info(dataContext.getId()).arrowResId(TextUtils.isEmpty(dataContext.getId()) ? 0 : R.drawable.tab_btn_call);
		return true;
	}

}
