/*
 * Renders a selectable info row with the item's name and info, and shows a check mark when the
 * adapter reports the item as selected.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

public class InfoItemSelectViewProvider implements FillItemViewProvider{

	@Override
	public View getView(int position, InfoItem infoItem, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_info_item_selectable);
		}
		SimpleViewHolder lvp = SimpleViewHolder.get(convertView);	
		lvp.setText(R.id.tvName, infoItem.mName);
		lvp.setText(R.id.tvInfo, infoItem.mInfo);
		if(adapter.isSelected(infoItem)){
			lvp.setImageResId(R.id.ivCheck, R.drawable.gen_icon_check_s);
		}else{
			// Resource 0 clears the check image on recycled rows.
			lvp.setImageResId(R.id.ivCheck, 0);
		}
		return convertView;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality is delegated to WUtils.equalsCheckClass, not left to object identity.
		return WUtils.equalsCheckClass(this, o);
	}

}
