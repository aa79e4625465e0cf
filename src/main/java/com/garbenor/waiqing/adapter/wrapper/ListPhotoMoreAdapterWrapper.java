/*
 * Limits the wrapped adapter to mMaxCount rows and puts a dark rounded badge reading "+k" over the
 * last shown row, where k is how many wrapped rows are cut off. That row is a FrameLayout holding
 * the wrapped row's view at index 0 and the badge TextView at index 1. It has its own view type,
 * so only such frames are recycled into it.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.core.R;
import com.garbenor.waiqing.utils.WUtils;

/** 如果适配器的个数大于指定的个数，最后一个item将显示剩余总个数指示View。
 * 需要注意包装的item其布局需要明确指定size！！！ */
public class ListPhotoMoreAdapterWrapper extends AdapterWrapper {

	/**
	 * Maximum number of rows shown; the default is 4.
	 */
	private int mMaxCount = 4;
	
	public ListPhotoMoreAdapterWrapper(ListAdapter wrapAdapter) {
		super(wrapAdapter);
	}
	
	public ListPhotoMoreAdapterWrapper setMaxCount(int count) {
		mMaxCount = count;
		return this;
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// With 7 wrapped rows and the default maximum of 4, this gives 4 rows, the last one badged
		// "+3".
		if(count > mMaxCount){
			return mMaxCount;
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if(position == mMaxCount - 1){
			return super.getViewTypeCount();
		}
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The frame is built only at position mMaxCount - 1; when fewer rows exist, the list never
		// asks for that position.
		if(position == mMaxCount - 1){
			FrameLayout fl;
			if(convertView == null){
				FrameLayout fl0 = new FrameLayout(parent.getContext());
				convertView = fl0;
				fl = fl0;
				TextView tv = new TextView(parent.getContext());
				GradientDrawable drawable = new GradientDrawable();
				drawable.setShape(GradientDrawable.RECTANGLE);
				drawable.setColor(0x99000000);
				drawable.setCornerRadius(WUtils.dipToPixel(6));
				WUtils.setViewBackground(tv, drawable);
				tv.setId(R.id.tvNum);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				fl.addView(tv,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}else{
				fl = (FrameLayout) convertView;
			}
			// A reused frame already holds the wrapped view at index 0, so the wrapped adapter
			// rebinds it in place; a fresh frame has only the badge, so the wrapped view is
			// inserted under it at index 0.
			if(fl.getChildCount() > 1){
				super.getView(position, fl.getChildAt(0), fl);
			}else{
				fl.addView(super.getView(position, null, fl), 0,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
			TextView tvNum = (TextView) fl.getChildAt(1);
			int count = super.getCount();
			// The badge is hidden when nothing is cut off, for example exactly 4 rows with a
			// maximum of 4.
			if(count > mMaxCount){
				tvNum.setVisibility(View.VISIBLE);
				String text = "+"+ (count - mMaxCount);
				tvNum.setText(text);
			}else{
				tvNum.setVisibility(View.GONE);
			}
			return convertView;
		}
		return super.getView(position, convertView, parent);
	}

}
