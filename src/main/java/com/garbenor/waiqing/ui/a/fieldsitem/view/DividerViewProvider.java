/*
 * Renders a section-heading row as a plain gray 14sp TextView that shows the item's name, and
 * reports every such row as blank to the adapter. The TextView is built once and reused, and only
 * its text and top padding change on each bind.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.BlankChecker;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

public class DividerViewProvider implements FillItemViewProvider,BlankChecker{

	@Override
	public View getView(int position, InfoItem item, View view,ViewGroup parent, InfoItemAdapter adapter) {
		if(view == null){
			TextView tv = new TextView(parent.getContext());
			view = tv;
			SystemUtils.setTextColorResId(tv, R.color.gray);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			
			// The 12dp left and 8dp bottom padding are set once; the top padding is reset on every
			// bind below.
			tv.setPadding(WUtils.dipToPixel(12), 0, 0, WUtils.dipToPixel(8));
		}
		TextView tv = (TextView) view;
		InfoItemAdapter.setInfoItemInfo(item, tv, item.mNameDisplayer, item.mName);
		// No top padding when the adapter already leaves space above this position, otherwise
		// 12dp.
		if(adapter.hasTopSpace(position)){
			WUtils.setPaddingTop(tv, 0);
		}else{
			WUtils.setPaddingTop(tv, WUtils.dipToPixel(12));
		}
		return view;
	}

	@Override
	public boolean equals(Object o) {
		return WUtils.equalsCheckClass(this, o);
	}

	@Override
	public boolean isBlank(InfoItemAdapter adapter, InfoItem item, int position) {
		return true;
	}

}
