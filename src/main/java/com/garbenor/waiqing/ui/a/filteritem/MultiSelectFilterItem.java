/*
 * Implements a filter made of several select rows, each opening its own activity for a result, so
 * that several conditions can be set at once. Choosing a row launches its registered activity with
 * a title and that row's last result. onActivityResult files the returned DataContext under the
 * row that was launched and publishes the whole map as the current filter data.
 * onCurrentFilterDataChanged adopts a map held in the data's object and refreshes each row's text,
 * and onAddHttpParam sends one parameter per stored row, keyed by the row id.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用onActivityResult的Find条件模版，可同时查询多个条件
 *
 */
public class MultiSelectFilterItem extends FilterItem{
	
	private List<InfoItem> mInfoItems = new ArrayList<InfoItem>();
	/**
	 * The launch maps and the result map are keyed by the InfoItem objects created in
	 * addSelectItem.
	 */
	private HashMap<InfoItem, Class<?>> mLaunchClass = new HashMap<InfoItemAdapter.InfoItem, Class<?>>();
	private HashMap<InfoItem, Bundle> mLaunchBundle = new HashMap<InfoItemAdapter.InfoItem, Bundle>();
	/**
	 * Replaced wholesale by the map carried in new filter data, then extended by later results.
	 */
	private HashMap<InfoItem, DataContext> mCurrentResult = new HashMap<InfoItemAdapter.InfoItem, DataContext>();

	public MultiSelectFilterItem(String id) {
		super(id);
	}
	
	public MultiSelectFilterItem(String id,String name){
		super(id, name);
	}
	
	public void addSelectItem(String id,String name,Class<?> clazz,Bundle b){
		// The row label is the localized select string followed by the given name, shown with an
		// arrow.
		InfoItem infoItem = InfoItem.build(id, WUtils.getString(R.string.select)+name).showArrow(true);
		mInfoItems.add(infoItem);
		mLaunchClass.put(infoItem, clazz);
		mLaunchBundle.put(infoItem, b);
	}
	
	@Override
	public void onOtherFindInfoItemChoosed(Activity activity,
			InfoItem infoItem) {
		super.onOtherFindInfoItemChoosed(activity, infoItem);
		
		Class<?> cls = mLaunchClass.get(infoItem);
		if(cls != null){
			Bundle b = mLaunchBundle.get(infoItem);
			// A null bundle is replaced by a fresh one each time; a registered bundle is written
			// into directly, so its title and data entries stay in it between launches.
			if(b == null){
				b = new Bundle();
			}
			b.putString("title", infoItem.mName);
			b.putSerializable("data",  mCurrentResult.get(infoItem));
			SystemUtils.launchActivityForResult(activity, cls, b, getActivityRequestCode());
			// Remembers which row started the activity so the returned result can be filed under
			// it.
			lunchitem = infoItem;
		}
		
	}
	private InfoItem lunchitem;
	
	@Override
	public void onActivityResult(Intent data) {
		super.onActivityResult(data);
		DataContext dc = (DataContext) data.getSerializableExtra("result");
		// A missing result or no pending launch changes nothing, but the pending row is cleared
		// either way so a later result is never filed under it.
		if(lunchitem != null && dc != null){
			mCurrentResult.put(lunchitem, dc);
			// The id is the map's string form, so it differs whenever any row's result differs;
			// the map itself travels in object.
			DataContext mainDC = new DataContext(mCurrentResult.toString());
			mainDC.object = mCurrentResult;
			setCurrentFilterData(mainDC);
		}
		lunchitem = null;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCurrentFilterDataChanged(DataContext dc) {
		super.onCurrentFilterDataChanged(dc);
		
		if(dc != null && dc.object != null){
			// Adopts the incoming map as the live result map, so later results are added into it.
			mCurrentResult = (HashMap<InfoItem, DataContext>) dc.object;
			for(InfoItem infoItem : mInfoItems){
				DataContext c = mCurrentResult.get(infoItem);
				if(c != null){
					infoItem.update(c);
				}
				else{
					// Rows without a result have their info text cleared.
					infoItem.info("");
				}
			}
		}
		else{
			mCurrentResult = new HashMap<InfoItemAdapter.InfoItem, DataContext>();
			for(InfoItem infoItem : mInfoItems){
				infoItem.info("");
			}
		}
	}
	
	@Override
	public boolean useActivityResult() {
		return true;
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> http) {
		DataContext result = getCurrentFilterData();
		if(result != null && result.object != null){
			// Each stored row adds one parameter, row id to result id; rows never chosen add
			// nothing.
			for(Map.Entry<InfoItem, DataContext> entry : mCurrentResult.entrySet()){
				InfoItem item = entry.getKey();
				DataContext dc = entry.getValue();
				http.put(item.getId(), dc.getId());
			}
		}
	}

	@Override
	public void onBuildFilterAdapter(FindStyle findStyle,
			InfoItemAdapter filterAdapter) {
		filterAdapter.addAll(mInfoItems);
	}

	
}
