/*
 * A filter entry that offers fixed choices plus a "select" row which starts a chooser activity for
 * a result. When the filter list is built, the FindStyle gets the first chance to lay out the
 * rows; otherwise the optional "all" row comes first, then the extra rows, then the select row.
 * Tapping an extra row turns it into a DataContext through an optional creator. Tapping anything
 * else launches mLaunchClass, and the DataContext returned under "result" becomes the current
 * filter data. That data is shown on the select row and sent as an HTTP parameter under this
 * filter's id.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.Creator;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SimpleFilterItem extends FilterItem{
	
	/**
	 * Activity opened by the select row; while it is null, tapping that row does nothing.
	 */
	private Class<?> mLaunchClass;
	/**
	 * Defaults to true; when false, createDefaultAllItem returns null and no "all" row is added.
	 */
	private boolean mNeedShowAll = true;
	private String mSelectItemName;
	private List<InfoItemAdapter.InfoItem> mOtherInfoItems;

	/**
	 * Extra values copied into every launch bundle before "title" and "data" are written, so those
	 * two keys in it are always replaced.
	 */
	private Bundle mBundle;
	/**
	 * Maps a chosen extra row to its filter data; a null creator or a null result falls back to a
	 * DataContext made from the row id.
	 */
	private Creator<DataContext, InfoItemAdapter.InfoItem> mDataContextCreatorByOtherItem;
	
	public SimpleFilterItem(String id) {
		super(id);
	}
	
	public SimpleFilterItem(String id,String name) {
		super(id, name);
	}

	public SimpleFilterItem setLaunchClass(Class<?> clz){
		mLaunchClass = clz;
		return this;
	}
	
	public SimpleFilterItem setWhetherShowAll(boolean show){
		mNeedShowAll = show;
		return this;
	}
	
	public SimpleFilterItem setBundle(Bundle bundle){
		mBundle = bundle;
		return this;
	}
	
	/**
	 * Merges into the stored bundle, replacing equal keys; a null argument still leaves an empty
	 * bundle in place.
	 */
	public SimpleFilterItem putBundle(Bundle bundle){
		if(mBundle == null){
			mBundle = new Bundle();
		}
		if(bundle != null){
			mBundle.putAll(bundle);
		}
		return this;
	}
	
	public SimpleFilterItem setSelectItemName(String name){
		mSelectItemName = name;
		return this;
	}
	
	public SimpleFilterItem addOtherInfoItem(InfoItemAdapter.InfoItem infoItem){
		if(mOtherInfoItems == null){
			mOtherInfoItems = new ArrayList<InfoItemAdapter.InfoItem>();
		}
		mOtherInfoItems.add(infoItem);
		return this;
	}
	
	public SimpleFilterItem setDataContextCreatorByOtherItem(Creator<DataContext, InfoItemAdapter.InfoItem> creator){
		mDataContextCreatorByOtherItem = creator;
		return this;
	}
	
	/**
	 * Returns the stored list itself, or an immutable empty list when no extra row was added.
	 */
	public List<InfoItemAdapter.InfoItem> getOtherInfoItems(){
		return mOtherInfoItems == null ? Collections.<InfoItemAdapter.InfoItem>emptyList() : mOtherInfoItems;
	}
	
	@Override
	public void onBuildFilterAdapter(FindStyle findStyle, InfoItemAdapter adapter) {
		InfoItemAdapter.InfoItem infoItem = InfoItemAdapter.InfoItem.build(getSelectItemId(),
				TextUtils.isEmpty(mSelectItemName) ? 
						WUtils.getString(R.string.select) : (mSelectItemName)).showArrow(true);
		// FindStyle receives a copy, so whatever it does to the list leaves mOtherInfoItems
		// unchanged.
		List<InfoItemAdapter.InfoItem> otherInfoItems = new ArrayList<InfoItemAdapter.InfoItem>();
		if (mOtherInfoItems != null) {
		    otherInfoItems.addAll(mOtherInfoItems);
		}
		// A false return means FindStyle added nothing, so the default order is used.
		if(!findStyle.onBuildChooseItem(this, adapter, infoItem, otherInfoItems)){
			InfoItemAdapter.InfoItem allItem = createDefaultAllItem();
			if (allItem!=null) {
				adapter.addItem(allItem);
			}
			if(mOtherInfoItems != null){
				adapter.addAll(mOtherInfoItems);
			}
			adapter.addItem(infoItem);
		}
	}

	@Override
	public InfoItemAdapter.InfoItem createDefaultAllItem() {
		return mNeedShowAll ? super.createDefaultAllItem() : null;
	}
	
	/**
	 * For example, id "shop" gives "shop-select", which onCurrentFilterDataChanged uses to find
	 * the row again.
	 */
	public String getSelectItemId(){
		return getId() + "-select";
	}
	
	/**
	 * Precondition: at least one row was added with addOtherInfoItem and position indexes that
	 * list.
	 */
	public SimpleFilterItem setCurrentOtherInfoItem(int position){
		return setCurrentOtherInfoItem(mOtherInfoItems.get(position));
	}
	
	public SimpleFilterItem setCurrentOtherInfoItem(InfoItemAdapter.InfoItem infoItem){
		setCurrentFilterData(buildOtherDataContext(infoItem));
		return this;
	}
	
	public DataContext buildOtherDataContext(int position){
		return buildOtherDataContext(mOtherInfoItems.get(position));
	}
	
	public DataContext buildOtherDataContext(InfoItemAdapter.InfoItem item){
		DataContext dataContext = mDataContextCreatorByOtherItem == null ? null : mDataContextCreatorByOtherItem.createObject(item);
		if(dataContext == null){
			dataContext = new DataContext(item.getId());
		}
		return dataContext;
	}
	
	@Override
	public void onOtherFindInfoItemChoosed(Activity activity,InfoItemAdapter.InfoItem infoItem) {
		// Membership is decided by InfoItem.equals against the added rows.
		if(mOtherInfoItems != null && mOtherInfoItems.contains(infoItem)){
			DataContext dataContext = mDataContextCreatorByOtherItem == null ? null : mDataContextCreatorByOtherItem.createObject(infoItem);
			if(dataContext == null){
				dataContext = new DataContext(infoItem.getId());
			}
			setCurrentFilterData(dataContext);
		}else{
			Class<?> clz = getLaunchClass();
			if(clz != null){
				Bundle bundle = new Bundle();
				if(mBundle != null){
					bundle.putAll(mBundle);
				}
				bundle.putString("title", WUtils.getString(R.string.select)+getName());
				bundle.putSerializable("data", getCurrentFilterData());
				// Runs after the defaults, so subclasses can add keys or overwrite them.
				onInitLaunchBundle(bundle);
				SystemUtils.launchActivityForResult(activity, clz, bundle, getActivityRequestCode());
			}
		}
	}
	
	public void onInitLaunchBundle(Bundle bundle){}
	
	public Class<?> getLaunchClass() {
		return mLaunchClass;
	}

	@Override
	public boolean useActivityResult() {
		return true;
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> map) {
		// For example, id "shop" with data id "12" puts shop=12; with no current data nothing is
		// added.
		DataContext dataContext = getCurrentFilterData();
		if(dataContext != null){
			map.put(getId(), dataContext.getId());
		}
	}

	@Override
	public void onActivityResult(Intent data) {
		super.onActivityResult(data);
		// A missing or null "result" leaves the current filter data as it was.
		DataContext dataContext = (DataContext) data.getSerializableExtra("result");
		if(dataContext != null){
			setCurrentFilterData(dataContext);
		}
	}

	@Override
	protected void onCurrentFilterDataChanged(DataContext dataContext) {
		super.onCurrentFilterDataChanged(dataContext);
		InfoItemAdapter infoItemAdapter = getInfoItemAdapter();
		if(infoItemAdapter != null){
			InfoItemAdapter.InfoItem infoItemSelect = infoItemAdapter.getSelectItem();
			InfoItemAdapter.InfoItem selectInfoItem = infoItemAdapter.findInfoItem(getSelectItemId());
			if(infoItemSelect == null){
				if(selectInfoItem != null){
					if(dataContext == null){
						selectInfoItem.info(null);
					}else{
						selectInfoItem.update(dataContext);
					}
				}
			}else{
				if(selectInfoItem != null){
					selectInfoItem.info(null);
				}
			}
		}
	}
	
}
