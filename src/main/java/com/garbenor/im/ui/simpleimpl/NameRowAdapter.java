/*
 * A list of names, one adapter_member_delete row each: subclasses put the item's text in the
 * row's tvName.
 */
package com.garbenor.im.ui.simpleimpl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;

public abstract class NameRowAdapter<T> extends AbsBaseAdapter<T, NameRowAdapter.Holder> {

	public static class Holder extends AbsBaseAdapter.ViewHolder {
		public TextView mTextViewName;
	}

	public NameRowAdapter(Context context) {
		super(context);
	}

	@Override
	protected View onCreateConvertView() {
		return SystemUtils.inflate(mContext, R.layout.adapter_member_delete);
	}

	@Override
	protected Holder onCreateViewHolder() {
		return new Holder();
	}

	@Override
	protected void onSetViewHolder(Holder holder, View convertView) {
		holder.mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
	}
}
