package com.garbenor.common;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

/** When a delete event succeeds, removes the item whose id was its first param from the adapter. */
public class DeleteItemActivityEventHandler implements BaseActivity.ActivityEventHandler {

	protected SetBaseAdapter<?> mAdapter;
	private boolean mDeleteAllWhenIdEmpty;

	public DeleteItemActivityEventHandler(SetBaseAdapter<?> adapter) {
		mAdapter = adapter;
	}

	/** When the event has no id, the whole list is emptied (a "clear all"). */
	public DeleteItemActivityEventHandler setDeleteAllWhenIdEmpty(boolean all) {
		mDeleteAllWhenIdEmpty = all;
		return this;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if (event.isSuccess()) {
			Object id = event.getParamAtIndex(0);
			if (id != null && String.valueOf(id).length() > 0) {
				mAdapter.removeItemById(String.valueOf(id));
			} else if (mDeleteAllWhenIdEmpty) {
				mAdapter.clear();
			}
		}
	}
}
