/*
 * Makes and holds the filter items of a list screen.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

import java.util.List;

public interface ListFilterItemsCreator{
	public List<FilterItem> createListFilterItems();
	public List<FilterItem> getAllFilterItems();
	public void resetFilterItems();
}
