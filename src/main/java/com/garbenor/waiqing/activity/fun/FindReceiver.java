/*
 * A screen whose list is filtered by a find panel: it gives the panel its filter items and
 * reloads with the chosen values.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

import java.util.HashMap;
import java.util.List;

public interface FindReceiver extends ActivityBasePlugin{
	public List<FilterItem> getAllFilterItems();
	public void refresh(HashMap<String, DataContext> mapFindValue);
}
