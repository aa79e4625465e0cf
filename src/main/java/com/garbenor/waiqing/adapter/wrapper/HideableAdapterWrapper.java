/*
 * Shows the wrapped rows or none.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.Hideable;

public class HideableAdapterWrapper extends AdapterWrapper implements Hideable{

	private boolean mIsShow = true;

	public HideableAdapterWrapper(ListAdapter adapter){
		super(adapter);
	}

	@Override
	public int getCount() {
		return mIsShow ? super.getCount() : 0;
	}

	@Override
	public void setIsShow(boolean show) {
		if(mIsShow != show){
			mIsShow = show;
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean isShow() {
		return mIsShow;
	}
}
