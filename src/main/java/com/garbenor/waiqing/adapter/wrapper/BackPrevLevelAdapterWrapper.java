/*
 * Adds an optional "back to previous level" row in front of a wrapped list adapter. While
 * setShowBackPrevView has it on, every position shifts by one: position 0 is the extra row, and
 * position n maps to wrapped position n-1 in getItem, getItemViewType and getView. The extra row
 * has its own view type, numbered just past the wrapped adapter's types, so list recycling never
 * hands it a wrapped row's view, or the other way round.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.BottomLineDrawableWrapper;

/** 返回上层 */
public class BackPrevLevelAdapterWrapper extends AdapterWrapper{

	/**
	 * Click handler set on the back row's TextView, so the view passed to it is that row.
	 */
	private OnClickListener mListener;
	private boolean mShowBackPrevView;
	/**
	 * Back row text size in sp; 0 or less means the 14sp default is used.
	 */
	private float mTextSize;
	
	public BackPrevLevelAdapterWrapper(ListAdapter wrapAdapter,OnClickListener listener) {
		super(wrapAdapter);
		mListener = listener;
	}
	
	public BackPrevLevelAdapterWrapper setTextSize(float textSize){
		mTextSize = textSize;
		return this;
	}
	
	/**
	 * Notifies only on a real change, so repeated calls with the same value cause no relayout.
	 */
	public void setShowBackPrevView(boolean b){
		if(mShowBackPrevView != b){
			mShowBackPrevView = b;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		if(mShowBackPrevView){
			return super.getCount() + 1;
		}
		return super.getCount();
	}
	
	/**
	 * One extra type is always reserved, even while the row is hidden, so the type count stays
	 * fixed as the row is toggled.
	 */
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	
	@Override
	public Object getItem(int position) {
		if(mShowBackPrevView){
			if(position == 0){
				return null;
			}
			return super.getItem(position - 1);
		}
		return super.getItem(position);
	}
	
	@Override
	public int getItemViewType(int position) {
		if(mShowBackPrevView){
			if(position == 0){
				// Equals the wrapped type count, which is the one reserved extra type index.
				return super.getViewTypeCount();
			}
			return super.getItemViewType(position - 1);
		}
		return super.getItemViewType(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(mShowBackPrevView){
			if(position == 0){
				// A recycled view here is always an earlier back row because of its separate view
				// type, so it is returned unchanged; changing mTextSize after creation does not
				// reach it.
				if(convertView == null){
					TextView btn = new TextView(parent.getContext());
					convertView = btn;
					SystemUtils.setTextColorResId(btn, R.color.gray);
					if(mTextSize > 0){
						btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
					}else{
						btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}
					btn.setCompoundDrawablePadding(WUtils.dipToPixel(1));
					btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_arrow_back, 0, 0, 0);
					btn.setMinHeight(WUtils.dipToPixel(60));
					btn.setGravity(Gravity.CENTER_VERTICAL);
					btn.setOnClickListener(mListener);
					btn.setText(R.string.back_prev_level);
					WUtils.setViewBackground(convertView, new BottomLineDrawableWrapper(null).setWrappedDrawable(R.drawable.multilevel_selector_left_bg));
					SystemUtils.setPaddingLeft(convertView, WUtils.dipToPixel(10));
				}
				return convertView;
			}
			return super.getView(position - 1, convertView, parent);
		}else{
			return super.getView(position, convertView, parent);
		}
	}
	
}
