/*
 * A grey separator band above the wrapped rows while there are any.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.garbenor.utils.SystemUtils;

public class GraySeperatorAutoTopAdapterWrapper extends AutoTopAdapterWrapper{

	public GraySeperatorAutoTopAdapterWrapper(ListAdapter adapter){
		super(adapter);
	}

	@Override
	public View getTopView(View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = new View(parent.getContext());
			convertView.setBackgroundColor(Color.rgb(0xf2, 0xf2, 0xf2));
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					SystemUtils.dipToPixel(parent.getContext(), 12)));
		}
		return convertView;
	}
}
