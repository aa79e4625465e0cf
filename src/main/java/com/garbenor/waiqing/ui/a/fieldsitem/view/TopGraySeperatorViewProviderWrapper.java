/*
 * Variant of the gray separator wrapper that appends the wrapped row after the inflated layout's
 * first child, instead of inserting it before. It can also give that first child a top-line
 * background. setAddTopLine must be called before rows are inflated, because views that already
 * exist keep the background they were built with.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.TopLineDrawableWrapper;

public class TopGraySeperatorViewProviderWrapper extends GraySeperatorViewProviderWrapper {

	/**
	 * Read only at the moment a row layout is first inflated.
	 */
	private boolean mAddTopLine;

	public TopGraySeperatorViewProviderWrapper(FillItemViewProvider wrapper) {
		super(wrapper);
	}

	public TopGraySeperatorViewProviderWrapper setAddTopLine(boolean add) {
		mAddTopLine = add;
		return this;
	}

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent,
			InfoItemAdapter adapter) {
		if (convertView == null) {
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_gray_seperator_wrap);
			if (mAddTopLine) {
				// Child 0 of the inflated layout gets a statistic_bg color drawable wrapped in
				// TopLineDrawableWrapper.
				WUtils.setViewBackground(((ViewGroup) convertView).getChildAt(0),
						new TopLineDrawableWrapper(new ColorDrawable(WUtils.getColor(R.color.statistic_bg))));
			}
		}
		LinearLayout ll = (LinearLayout) convertView;
		// Index 1 is empty until the wrapped row has been appended after the layout's own child;
		// after that it is the view passed back for rebinding.
		View view = ll.getChildAt(1);
		if (view == null) {
			ll.addView(getWrapViewProvider().getView(position, item, null, ll, adapter),
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			getWrapViewProvider().getView(position, item, view, ll, adapter);
		}
		return convertView;
	}

}
