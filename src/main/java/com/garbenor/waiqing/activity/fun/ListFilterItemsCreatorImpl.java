/*
 * Builds a list activity's filter items once and tells them, and an optional listener, when the
 * set is complete. Items come from the function configuration and are then adjusted by
 * FilterItemCreatorPlugin plugins. Each item gets its value restored from the intent's
 * "filter_data" map, keyed by item id. When the function uses custom fields, those are requested
 * asynchronously and the extra items they produce are appended. mIsCreated makes a second build
 * return an empty list until resetFilterItems is called.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FilterItemCreatorPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ListFilterItemsCreatorImpl implements ListFilterItemsCreator,EventManager.OnEventListener{

	BaseActivity mActivity;
	HashMap<String, DataContext> mDataValues;
	boolean						mIsCreated;
	private List<FilterItem>	mFilterItems = new ArrayList<FilterItem>();
	OnFilterItemsCreatedListener mOnFilterItemsCreatedListener;
	
	public ListFilterItemsCreatorImpl(BaseActivity activity){
		mActivity = activity;
		// May be null when the intent has no "filter_data"; items then keep their defaults.
		mDataValues = (HashMap<String, DataContext>) activity.getIntent().getSerializableExtra("filter_data");
	}
	
	@Override
	public List<FilterItem> createListFilterItems() {
		if(mIsCreated == false){
			mIsCreated = true;
			
			List<FilterItem> filterItems = FunctionManager.getFunctionConfiguration(
												WUtils.getFunId(mActivity)).createFilterItems(mActivity);
			for(FilterItemCreatorPlugin plugin : mActivity.getPlugins(FilterItemCreatorPlugin.class)){
				plugin.onCreateFilterItems(mActivity, filterItems);
			}
			// Added without per-item notification; the all-created signal is sent once, below.
			addFilterItems(filterItems);
			
			if(WUtils.isFilterItemUseCustomFields(mActivity)){
				// Completion is deferred until the custom-fields event ends, whether it succeeds
				// or fails.
				requestCustomFields();
			}else{
				onAllFilterItemsCreated();
			}
			// Holds only configuration and plugin items; custom-field items arrive later and show
			// up only in getAllFilterItems.
			return filterItems;
		}
		return Collections.emptyList();
	}
	
	public void resetFilterItems(){
		for(FilterItem item : mFilterItems){
			item.clearFilterData();
		}
		mFilterItems.clear();
		// Clearing the cached event means the next build sends a new custom-fields request instead
		// of joining the old one.
		mActivity.setIdTag("get_custom_event", null);
		mIsCreated = false;
	}
	
	public List<FilterItem> createListFilterItems2() {
		if(mIsCreated == false){
			mIsCreated = true;
			List<FilterItem> filterItems = FunctionManager.getFunctionConfiguration(
					WUtils.getFunId(mActivity)).createFilterItems(mActivity);
			for(FilterItemCreatorPlugin plugin : mActivity.getPlugins(FilterItemCreatorPlugin.class)){
				plugin.onCreateFilterItems(mActivity, filterItems);
			}
			addFilterItems(filterItems);
			// Unlike createListFilterItems, completion is signalled immediately, and again by
			// onEventRunEnd when custom fields are used, so the listener can be called twice.
			onAllFilterItemsCreated();

			if(WUtils.isFilterItemUseCustomFields(mActivity)){
				requestCustomFields();
			}
			return filterItems;
		}
		return Collections.emptyList();
	}
	
	public void requestCustomFields(){
		// The event is cached on the activity, so repeated calls attach to the pending request
		// instead of sending another.
		Event event = (Event) mActivity.getIdTag("get_custom_event");
		if(event == null){
			event = CustomFieldsManager.getInstance().requestCustomFields(
				WUtils.getFunId(mActivity), 
				mActivity.getIntent().getStringExtra("templateId"), mActivity, this);
			mActivity.setIdTag("get_custom_event", event);
		}else{
			event.addEventListener(this);
		}
		mActivity.manageEventListener(event, this);
	}
	
	public void addFilterItems(Collection<FilterItem> filterItems){
		for(FilterItem item : filterItems){
			addFilterItem(item,false);
		}
	}
	
	public void addFilterItem(FilterItem filterItem){
		addFilterItem(filterItem, true);
	}
	
	public void addFilterItem(FilterItem filterItem, boolean notify) {
		// Attached and given its restored value before the item joins mFilterItems.
		filterItem.addListActivityFilter(mActivity);
		if (mDataValues != null) {
			DataContext dv = mDataValues.get(filterItem.getId());
			if (dv != null) {
				filterItem.setCurrentFilterData(dv);
			}
		}
		mFilterItems.add(filterItem);
		
		if(notify){
			// A single add re-announces completion to every item, not only the new one.
			notifyAllFilterItemCreated();
		}
	}
	
	public void notifyAllFilterItemCreated(){
		for(FilterItem item : mFilterItems){
			item.setAllFilterItemCreated();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == CustomFieldsManager.getEventCode()){
			if(event.isSuccess()){
				buildFilterItemByCustomFields(event.findReturnParam(CustomFieldsGroup.class));
			}else{
				// A failed request still completes the set, without custom items, so waiting items
				// and listeners are not left pending.
				onAllFilterItemsCreated();
			}
		}
	}
	
	public void buildFilterItemByCustomFields(CustomFieldsGroup cfg){
		addFilterItems(FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity))
									.createFilterItemByCustomFields(mActivity,cfg));
		onAllFilterItemsCreated();
	}

	@Override
	public List<FilterItem> getAllFilterItems() {
		return mFilterItems != null ? mFilterItems : Collections.<FilterItem>emptyList();
	}

	protected void onAllFilterItemsCreated(){
		notifyAllFilterItemCreated();
		if(mOnFilterItemsCreatedListener != null){
			mOnFilterItemsCreatedListener.onAllFilterItemsCreated(this);
		}
	}
	
	public ListFilterItemsCreatorImpl setOnFilterItemsCreatedListener(OnFilterItemsCreatedListener listener){
		mOnFilterItemsCreatedListener = listener;
		return this;
	}
	
	public interface OnFilterItemsCreatedListener{
		void	onAllFilterItemsCreated(ListFilterItemsCreator listFilterItemsCreator);
	}
	
}
