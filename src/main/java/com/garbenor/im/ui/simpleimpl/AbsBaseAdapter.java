/*
 * A list adapter over items of type T whose rows keep a view holder H: subclasses inflate the row,
 * make and fill the holder once, and update it per item. Child views the subclass listens to (it
 * is their click listener) report to the OnChildViewClickListener with the row's item as tag.
 */
package com.garbenor.im.ui.simpleimpl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.ui.OnChildViewClickListener;

public abstract class AbsBaseAdapter<T, H extends AbsBaseAdapter.ViewHolder> extends SetBaseAdapter<T>
		implements View.OnClickListener {

	public static class ViewHolder {
	}

	protected Context mContext;
	private OnChildViewClickListener mOnChildViewClickListener;

	public AbsBaseAdapter(Context context) {
		mContext = context;
	}

	public void setOnChildViewClickListener(OnChildViewClickListener l) {
		mOnChildViewClickListener = l;
	}

	protected abstract View onCreateConvertView();

	protected abstract H onCreateViewHolder();

	protected abstract void onSetViewHolder(H holder, View convertView);

	protected void onSetChildViewTag(H holder, Object item) {
	}

	protected abstract void onUpdateView(H holder, T item, int position);

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H holder;
		if (convertView == null) {
			convertView = onCreateConvertView();
			holder = onCreateViewHolder();
			onSetViewHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (H) convertView.getTag();
		}
		T item = (T) getItem(position);
		onSetChildViewTag(holder, item);
		onUpdateView(holder, item, position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (mOnChildViewClickListener != null) {
			mOnChildViewClickListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}
}
