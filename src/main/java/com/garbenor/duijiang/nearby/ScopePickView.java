/*
 * Shows a vertical column of text rows, one per name/value pair, with the row whose value equals
 * the picked value highlighted. A click re-highlights the rows, stores the clicked value and
 * reports it to the listener. setPickedValue should come before replaceAll, because the first
 * highlighting is decided while the rows are built.
 */
package com.garbenor.duijiang.nearby;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.duijiang_core.R;

import java.util.ArrayList;
import java.util.List;

public class ScopePickView extends LinearLayout implements View.OnClickListener{
	
	private String mPickedValue;
	private List<TextView> mViewList;
	private List<NameValue> mList;
	private OnPickListener mListener;
	
	public ScopePickView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		mList = new ArrayList<ScopePickView.NameValue>();
		mViewList = new ArrayList<TextView>();
		
		setBackgroundResource(R.drawable.map_pic_zoombg_nb);
		setPadding(Utils.dpToPx(2), Utils.dpToPx(18), Utils.dpToPx(2), Utils.dpToPx(18));
	}
	
	public ScopePickView setPickedValue(String value){
		mPickedValue = value;
		return this;
	}
	
	public String getPickedValue(){
		return mPickedValue;
	}
	
	public ScopePickView setOnPickListener(OnPickListener listener){
		mListener = listener;
		return this;
	}
	
	/**
	 * Copies the given list into its own list. A null or empty list hides the view without
	 * removing the old rows; otherwise all rows are rebuilt.
	 */
	public void replaceAll(List<NameValue> list){
		mList.clear();
		if(list != null){
			mList.addAll(list);
		}
		if(mList.isEmpty()){
			setVisibility(View.GONE);
		}else{
			setVisibility(View.VISIBLE);
			
			removeAllViews();
			mViewList.clear();
			
			Context ctx = getContext();
			for(NameValue nvalue:mList){
				TextView tv = new TextView(ctx);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				tv.setText(nvalue.name);
				tv.setOnClickListener(this);
				// TextUtils.equals treats two nulls as equal, so a null value matches when nothing
				// has been picked.
				if(TextUtils.equals(nvalue.value, mPickedValue)){
					tv.setTextColor(Utils.getColor(R.color.nearby_white));
					tv.setBackgroundColor(Utils.getColor(R.color.blue_28AAED));
				}else{
					tv.setTextColor(Utils.getColor(R.color.gray_434343));
					tv.setBackgroundColor(Utils.getColor(R.color.transparent));
				}
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
				addView(tv,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				mViewList.add(tv);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores clicks on views that are not its rows.
		if(mViewList.contains(v)){
			for(TextView tv : mViewList){
				if(tv.equals(v)){
					tv.setTextColor(Utils.getColor(R.color.nearby_white));
					tv.setBackgroundColor(Utils.getColor(R.color.blue_28AAED));
				}else{
					tv.setTextColor(Utils.getColor(R.color.gray_434343));
					tv.setBackgroundColor(Utils.getColor(R.color.transparent));
				}
			}
			
			// mViewList and mList are filled in the same loop, so a row's index is also its pair's
			// index.
			NameValue nValue =  mList.get(mViewList.indexOf(v));
			mPickedValue = nValue.value;
			
			if(mListener != null){
				mListener.onPicked(nValue);
			}
		}
	}

	
	public interface OnPickListener{
		public void onPicked(NameValue nameValue);
	}
	
	public static class NameValue{
		public String name;
		public String value;
		public NameValue(String name, String value) {
			super();
			this.name = name;
			this.value = value;
		}
	}
}
