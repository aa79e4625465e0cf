/*
 * The tips offered while a place is typed in the location chooser: each row shows the tip's name
 * over its district.
 */
package com.garbenor.waiqing.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;

public class SearchLocationTipAdapter extends SetBaseAdapter<Tip> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = SystemUtils.inflate(parent.getContext(), android.R.layout.simple_list_item_2);
		}
		Tip tip = (Tip) getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(tip.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(tip.getDistrict());
		return convertView;
	}
}
