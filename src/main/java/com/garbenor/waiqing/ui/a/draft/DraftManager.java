/*
 * Loads the drafts shown on a function's list screen.
 */
package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;

public class DraftManager{

	private static DraftManager sInstance;

	public static synchronized DraftManager getInstance(){
		if(sInstance == null){
			sInstance = new DraftManager();
		}
		return sInstance;
	}

	/** Before a reload: the draft rows shown now go. */
	public void onPreLoadDrafts(ListItemActivity<?> activity,SetBaseAdapter<?> draftAdapter){
		if(draftAdapter != null){
			draftAdapter.clear();
		}
	}

	/** The function's drafts, read with the given handler or one for the screen's function. */
	@SuppressWarnings("unchecked")
	public Collection<? extends BaseItem> loadDrafts(ListItemActivity<?> activity,DraftHandler handler){
		Class<?> c = activity.getFunctionConfiguration().getDraftClass();
		if(c == null || !BaseItem.class.isAssignableFrom(c)){
			return new ArrayList<BaseItem>();
		}
		DraftHandler h = handler == null ? new DraftHandler(WUtils.getFunId(activity)) : handler;
		return (Collection<? extends BaseItem>) h.readDrafts(c);
	}
}
