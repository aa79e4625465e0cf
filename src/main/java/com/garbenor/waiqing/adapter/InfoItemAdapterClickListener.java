/*
 * A click listener for child views of info item rows: the clicked view's tag is the row's
 * InfoItem, and the listener registered for the view's id is told.
 */
package com.garbenor.waiqing.adapter;

import android.util.SparseArray;
import android.view.View;

public class InfoItemAdapterClickListener implements View.OnClickListener{

	private final SparseArray<InfoItemChildViewClickListener> mListeners = new SparseArray<InfoItemChildViewClickListener>();

	public InfoItemAdapterClickListener addInfoItemChildViewClickListener(int viewId,InfoItemChildViewClickListener listener){
		if(listener != null){
			mListeners.put(viewId, listener);
		}
		return this;
	}

	@Override
	public void onClick(View v) {
		InfoItemChildViewClickListener listener = mListeners.get(v.getId());
		if(listener != null && v.getTag() instanceof InfoItemAdapter.InfoItem){
			listener.onInfoItemChildViewClicked((InfoItemAdapter.InfoItem) v.getTag(), v.getId(), v);
		}
	}
}
