/*
 * Shows or hides another Hideable and tells the activity's HideableListener plugins.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.adapter.Hideable;
import com.garbenor.core.BaseActivity;

public class HideableListenerWrapper implements Hideable{

	private final BaseActivity mActivity;
	private final Hideable mHideable;

	public HideableListenerWrapper(BaseActivity activity,Hideable hideable){
		mActivity = activity;
		mHideable = hideable;
	}

	@Override
	public void setIsShow(boolean show) {
		mHideable.setIsShow(show);
		for(HideableListener listener : mActivity.getPlugins(HideableListener.class)){
			listener.onHideableChanged(this, show);
		}
	}

	@Override
	public boolean isShow() {
		return mHideable.isShow();
	}
}
