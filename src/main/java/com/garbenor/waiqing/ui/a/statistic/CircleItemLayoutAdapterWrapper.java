/*
 * Lays the circles side by side in equal shares of a horizontal row.
 */
package com.garbenor.waiqing.ui.a.statistic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;

public class CircleItemLayoutAdapterWrapper extends AdapterWrapper{

	public CircleItemLayoutAdapterWrapper(ListAdapter adapter){
		super(adapter);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return view;
	}
}
