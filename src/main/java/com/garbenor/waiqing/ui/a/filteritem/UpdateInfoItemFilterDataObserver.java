/*
 * Shows a filter item's value in the row with the given id of the item's own adapter.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.waiqing.adapter.InfoItemAdapter;

public class UpdateInfoItemFilterDataObserver implements FilterItem.FilterDataObserver{

	private final String mInfoItemId;

	public UpdateInfoItemFilterDataObserver(String infoItemId){
		mInfoItemId = infoItemId;
	}

	@Override
	public void onFilterDataChanged(FilterItem filterItem) {
		InfoItemAdapter adapter = filterItem.getInfoItemAdapter();
		if(adapter != null){
			InfoItemAdapter.InfoItem item = adapter.findInfoItem(mInfoItemId);
			if(item != null){
				item.update(filterItem.getCurrentFilterData());
				adapter.notifyDataSetChanged();
			}
		}
	}
}
