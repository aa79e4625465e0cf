/*
 * Contract for a find activity. The shower notifies it of conditions through
 * requestNotifyConditionChanged. It exposes its filter items, their infos and current values, a
 * bundle cache, and a way to request filter data loading and report when loading ends.
 */
package com.garbenor.waiqing.activity.fun;

import android.os.Bundle;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FilterItemInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public interface FindSourceInterface {
	
	void findFinish();
	
	void addCache(Bundle bundle);
	
	Bundle getCache();
	
	void requestNotifyConditionChanged(FindReceiver receiver);
	
	Collection<FilterItem> getAllFilterItems();
	
	ArrayList<FilterItemInfo> getAllFilterItemInfos();
	
	HashMap<String, DataContext> getMapDataContext();
	
	void requestLoadFilterData(FilterItem item);
	
	void loadFilterDataEnd(FilterItem item);
}
