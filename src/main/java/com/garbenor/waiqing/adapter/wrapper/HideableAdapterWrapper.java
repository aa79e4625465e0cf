/*
 * Shows the wrapped rows or none; its listeners are told of each change.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.Hideable;
import com.garbenor.waiqing.ui.HideableListener;

import java.util.ArrayList;
import java.util.List;

public class HideableAdapterWrapper extends AdapterWrapper implements Hideable{

	private boolean mIsShow = true;
	private final List<HideableListener> mListeners = new ArrayList<HideableListener>();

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
			for(HideableListener listener : mListeners){
				listener.onHideableChanged(this, show);
			}
		}
	}

	public void addHideableListener(HideableListener listener){
		if(listener != null && !mListeners.contains(listener)){
			mListeners.add(listener);
		}
	}

	@Override
	public boolean isShow() {
		return mIsShow;
	}
}
