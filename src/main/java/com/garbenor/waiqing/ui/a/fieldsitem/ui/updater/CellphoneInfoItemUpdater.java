/*
 * Shows the data context's id as the row's info and adds the call icon as its arrow only when that
 * id is non-empty, otherwise arrow resource 0; always returns true.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.ui.updater;

import android.text.TextUtils;

import com.garbenor.core.R;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemUpdater;

public class CellphoneInfoItemUpdater implements InfoItemUpdater{

	@Override
	public boolean onUpdateInfoItem(InfoItem item, DataContext dataContext) {
		item.info(dataContext.getId()).arrowResId(TextUtils.isEmpty(dataContext.getId()) ? 0 : R.drawable.tab_btn_call);
		return true;
	}

}
