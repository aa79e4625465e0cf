/*
 * Defines a filter with a fixed list of choices, built fluently, that fills a filter adapter and
 * turns the current choice into one HTTP parameter keyed by the filter's own id. The current
 * choice is held as a DataContext whose id is the chosen item's id. onAddHttpParam first asks a
 * provider registered under that id for the value, then falls back to the id itself, or to the
 * all-default value when nothing is chosen. Whether a leading all entry is added also decides
 * which choice is the default.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultiItemFilterItem extends FilterItem{

	/**
	 * Lets a choice send a value computed at request time instead of its own id.
	 */
	public static interface HttpValueProvider{
		public String getHttpValue();
	}
	
	private List<InfoItem> mInfoItems = new ArrayList<InfoItem>();
	/**
	 * Created on the first registration, so it stays null when no provider is registered, which
	 * onAddHttpParam checks; registering twice under one id keeps the later provider.
	 */
	private HashMap<String, HttpValueProvider> mMapIdToHttpValueProvider;
	/**
	 * Sent when no choice is current; empty unless set.
	 */
	private String mAllDefaultValue = "";
	/**
	 * When true, the adapter gets a leading all entry and the default selection comes from the
	 * superclass; when false, the first added item becomes the default.
	 */
	private boolean mAddAll = true;
	/**
	 * Only exposed through getColumnNum; nothing in this class lays out views with it.
	 */
	private int mColumnNum = 3;
	
	public MultiItemFilterItem(String id) {
		super(id);
	}
	
	public MultiItemFilterItem(String id,int nameResId) {
		super(id, WUtils.getString(nameResId));
	}
	
	public MultiItemFilterItem setAllDefaultValue(String allDefaultValue){
		mAllDefaultValue = allDefaultValue;
		return this;
	}
	
	public MultiItemFilterItem setAddAll(boolean addAll){
		mAddAll = addAll;
		return this;
	}
	
	public MultiItemFilterItem registerHttpValueProvider(String id,HttpValueProvider provider){
		if(mMapIdToHttpValueProvider == null){
			mMapIdToHttpValueProvider = new HashMap<String, HttpValueProvider>();
		}
		mMapIdToHttpValueProvider.put(id, provider);
		return this;
	}
	
	public MultiItemFilterItem addInfoItem(String id,int nameResId){
		return addInfoItem(InfoItem.build(id, WUtils.getString(nameResId)));
	}
	
	public MultiItemFilterItem addInfoItem(String id,String name){
		return addInfoItem(InfoItem.build(id, name));
	}
	
	public MultiItemFilterItem addInfoItem(InfoItem infoItem){
		mInfoItems.add(infoItem);
		return this;
	}
	
	/**
	 * Returns the live list rather than a copy, so a caller's changes affect later adapter builds.
	 */
	public List<InfoItem> getInfoItems(){
		return mInfoItems;
	}
	
	public MultiItemFilterItem setColumnNum(int num){
		mColumnNum = num;
		return this;
	}
	
	public int getColumnNum(){
		return mColumnNum;
	}
	
	protected void clearInfoItems(){
		mInfoItems.clear();
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> http) {
		DataContext context = getCurrentFilterData();
		boolean hasValue = false;
		// Example: with a provider registered under "week" and a current choice with id "week",
		// the parameter value is whatever the provider returns, not "week".
		if(context != null && mMapIdToHttpValueProvider != null){
			HttpValueProvider httpValueProvider = mMapIdToHttpValueProvider.get(context.getId());
			if(httpValueProvider != null){
				http.put(getId(), httpValueProvider.getHttpValue());
				hasValue = true;
			}
		}
		// Without a matching provider the choice's own id is sent, and with no choice at all
		// mAllDefaultValue is sent, so the key is always written.
		if(!hasValue){
			http.put(getId(), context!=null?context.getId():mAllDefaultValue);
		}
	}
	
	@Override
	public void onBuildFilterAdapter(FindStyle findStyle,InfoItemAdapter filterAdapter) {
		// Works on a copy so that inserting the all entry never changes mInfoItems.
		List<InfoItem> list = new ArrayList<InfoItemAdapter.InfoItem>(mInfoItems);
		if(mAddAll){
			InfoItem all = createDefaultAllItem();
			// createDefaultAllItem may return null, in which case no all entry is shown.
			if(all != null){
				list.add(0,all);
			}
		}
		// The find style may build the rows itself; only when it returns false are the items added
		// as plain rows.
		if(!findStyle.onBuildMultiItem(this, filterAdapter, list)){
			filterAdapter.addAll(list);
		}
	}
	
	@Override
	public DataContext buildDefaultDataContext() {
		if(mAddAll){
			return super.buildDefaultDataContext();
		}
		else{
			// Without an all entry the first item is the default; an empty list falls back to the
			// superclass default.
			return mInfoItems.size() > 0 ? createItemDataContext(mInfoItems.get(0)) : super.buildDefaultDataContext();
		}
	}
	
	@Override
	public void onOtherFindInfoItemChoosed(Activity activity,
			InfoItem infoItem) {
		super.onOtherFindInfoItemChoosed(activity, infoItem);
		// Stores the picked item as the current choice, in the same id-based form that
		// buildDefaultDataContext produces.
		setCurrentFilterData(createItemDataContext(infoItem));
	}
	
	/**
	 * Subclasses may override this to carry more than the id; every choice made here goes through
	 * it.
	 */
	protected DataContext createItemDataContext(InfoItem infoItem){
		return new DataContext(infoItem.getId());
	}
}
