/*
 * Adds a delete button to each wrapped row (view id viewDel, tagged with the row's item) while
 * edit mode is on; a tap goes to the OnDelListener.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.core.R;

public class EditAdapterWrapper extends AdapterWrapper implements View.OnClickListener{

	public static interface OnDelListener{
		public void onDelClickListener(Object item);
	}

	private OnDelListener mOnDelListener;
	private boolean mIsEdit;

	public EditAdapterWrapper(ListAdapter adapter){
		super(adapter);
	}

	public EditAdapterWrapper setOnDelListener(OnDelListener listener){
		mOnDelListener = listener;
		return this;
	}

	public void setIsEdit(boolean edit){
		mIsEdit = edit;
		notifyDataSetChanged();
	}

	public boolean isEdit(){
		return mIsEdit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		View del = view.findViewById(R.id.viewDel);
		if(del != null){
			del.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
			del.setTag(getItem(position));
			del.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if(mOnDelListener != null){
			mOnDelListener.onDelClickListener(v.getTag());
		}
	}
}
