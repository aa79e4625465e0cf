/*
 * Inserts the result of a successful event into a list adapter. The result is the event's return
 * parameter whose type matches the adapter's generic item type. It goes at the front or the end,
 * as chosen at construction.
 */
package com.garbenor.common;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;

public class AddItemActivityEventHandler implements BaseActivity.ActivityEventHandler{

	protected SetBaseAdapter mAdapter;
	protected boolean mAddHead;
	
	public AddItemActivityEventHandler(SetBaseAdapter adapter) {
		this(adapter,false);
	}
	
	public AddItemActivityEventHandler(SetBaseAdapter adapter,boolean addHead) {
		mAdapter = adapter;
		mAddHead = addHead;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if (event.isSuccess()) {
			// Failed events, and events with no return value of that class, leave the adapter
			// unchanged.
			Object obj = event.findReturnParam(SystemUtils.getSingleGenericClass(mAdapter.getClass(), SetBaseAdapter.class));
			if (obj != null) {
				if (mAddHead) {
					mAdapter.addItem(0, obj);
				}else{
					mAdapter.addItem(obj);
				}
			}
		}
	}

}
