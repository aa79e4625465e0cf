/*
 * A one-row adapter showing a text (a section title, say). Padding is in dp.
 */
package com.garbenor.waiqing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

public class SimpleTextViewAdapter extends BaseAdapter{

	private final TextView mTextView;

	public SimpleTextViewAdapter(Context context){
		mTextView = new TextView(context);
		mTextView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public TextView getTextView(){
		return mTextView;
	}

	public SimpleTextViewAdapter setText(CharSequence text){
		mTextView.setText(text);
		return this;
	}

	public SimpleTextViewAdapter setColorResId(int resId){
		SystemUtils.setTextColorResId(mTextView, resId);
		return this;
	}

	public SimpleTextViewAdapter setPadding(int left,int top,int right,int bottom){
		Context c = mTextView.getContext();
		mTextView.setPadding(SystemUtils.dipToPixel(c, left), SystemUtils.dipToPixel(c, top),
				SystemUtils.dipToPixel(c, right), SystemUtils.dipToPixel(c, bottom));
		return this;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return mTextView.getText();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mTextView;
	}
}
