/*
 * Holds a screen built from info items, each keyed by id and backed by an InfoItemAdapter inside
 * one SectionAdapter that subclasses fill in onSetSectionAdapter. addInfoItem records both the
 * item and its adapter, so later updates by id can find and redraw the right row. Child activities
 * launched for an item get a request code from registerLaunchInfo, and a RESULT_OK result carries
 * a DataContext that is written back into that item. After data changes, checkEmpty recomputes
 * whether all items are empty and reports the result to CheckInfoItemEmptyEndPlugin plugins.
 */
package com.garbenor.duijiang.infoitem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.duijiang_core.R;
import com.garbenor.ui.OnChildViewClickListener;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.WhiteStyleInfoItemViewProvider;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public abstract class InfoItemActivity extends PullToRefreshActivity{

	public interface CheckInfoItemEmptyEndPlugin extends ActivityBasePlugin{
		public void onHandleCheckInfoItemEmptyEnd(boolean isEmpty);
	}
	
	/**
	 * Static, so codes keep counting up across all instances: the first id registered anywhere
	 * gets 100, the next one 101.
	 */
	private static int mRequestCode = 100;

	/**
	 * Insertion-ordered, so getAllInfoItem returns items in the order they were added; re-adding
	 * an id replaces the item but keeps its position.
	 */
	private LinkedHashMap<String, InfoItem> mMapInfoItems = new LinkedHashMap<String, InfoItem>();
	
	protected HashMap<String, InfoItemAdapter> mMapIdToInfoItemAdapter = new HashMap<String, InfoItemAdapter>();
	
	private SectionAdapter mSectionAdapter;
	
	/**
	 * Two-way map between request code and item id, so a code can be found from an id and an id
	 * from a code.
	 */
	private DualHashBidiMap<Integer, String> mLaunchInfo = new DualHashBidiMap<Integer, String>();
	
	
	protected TabButtonAdapter mTabButtonAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Refresh is off by default; subclasses that want it, such as DetailActivity, turn it back
		// on after this call.
		disableRefresh();
		
		mTabButtonAdapter = WUtils.initBottomTabUI(this);
		mTabButtonAdapter.setOnChildViewClickListener(new OnChildViewClickListener() {
			
			@Override
			public void onChildViewClicked(BaseAdapter adapter, Object item, int position, View v) {
				if(item instanceof TabButtonInfo){
					onTabButtonClick((TabButtonInfo) item, v);
				}
			}
		});
		// Runs once at creation so plugins receive an initial empty state.
		checkEmpty();
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_linearlistview;
	}

	protected abstract void onSetSectionAdapter(SectionAdapter sectionAdapter);
	
	@Override
	public final ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		onSetSectionAdapter(sa);
		// Kept for notifyInfoItemChanged, which falls back to searching this adapter for ids that
		// were never registered here.
		mSectionAdapter = sa;
		return sa;
	}

	protected final InfoItemAdapter addInfoItem(String id, String name){
		InfoItem ii = InfoItem.build(id, name);
		return addInfoItem(ii);
	}
	
	protected final InfoItemAdapter addInfoItem(InfoItem ii){
		InfoItemAdapter ia = createInfoItemAdapter();
		addInfoItem(ii, ia);
		return ia;
	}
	
	protected InfoItemAdapter createInfoItemAdapter() {
		InfoItemAdapter ia = new InfoItemAdapter();
		ia.setDefaultViewProvider(new WhiteStyleInfoItemViewProvider());
		return ia;
	}

	protected final void addInfoItem(InfoItem ii,InfoItemAdapter ia){
		manageInfoItem(ii);
		ia.addItem(ii);
		manageInfoItemAdapter(ii.getId(), ia);
	}
	
	public final void manageInfoItem(InfoItem ii){
		mMapInfoItems.put(ii.getId(), ii);
	}
	
	public final void manageInfoItemAdapter(String id,InfoItemAdapter ia){
		mMapIdToInfoItemAdapter.put(id, ia);
	}
	
	/**
	 * Returns the same code for the same id every time: registering "a" gives 100, and registering
	 * "a" again still gives 100.
	 */
	public final int registerLaunchInfo(String id){
		Integer key = mLaunchInfo.getKey(id);
		if(key != null){
			return key.intValue();
		}
		mLaunchInfo.put(mRequestCode++, id);
		return mRequestCode - 1;
	}
	
	public Collection<InfoItem> getAllInfoItem(){
		// A read-only view over the live map, so it reflects items added later.
		return Collections.unmodifiableCollection(mMapInfoItems.values());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View v) {
		super.onItemClick(parent, item, v);
		if(item instanceof InfoItem){
			onInfoItemClick((InfoItem) item, v);
		}
	}
	
	public InfoItem getInfoItemById(String id){
		return mMapInfoItems.get(id);
	}
	
	protected void onInfoItemClick(InfoItem item,View v){}
	
	public void notifyInfoItemChanged(String id){
		InfoItem item = mMapInfoItems.get(id);
		// An unknown id redraws the whole list, because no single adapter can be found for it.
		if(item == null){
			invalidateViews();
		}else{
			InfoItemAdapter ia = mMapIdToInfoItemAdapter.get(id);
			if(ia != null){
				ia.notifyItemChanged(item);
			}
		}
	}
	
	public void notifyInfoItemChanged(String id,DataContext dc){
		InfoItem item = mMapInfoItems.get(id);
		if(item == null){
			// The id is not registered here, so the section adapter is asked to find and update
			// the matching item.
			InfoItemAdapter.updateInfoItem(mSectionAdapter, id, dc);
		}else{
			item.update(dc);
			InfoItemAdapter ia = mMapIdToInfoItemAdapter.get(id);
			if(ia != null){
				ia.notifyItemChanged(item);
			}
		}
		checkEmpty();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// Each request code maps to exactly one id, so at most one entry matches.
			for(int key : mLaunchInfo.keySet()){
				if(requestCode == key){
					String id = mLaunchInfo.get(key);
					InfoItem item = getInfoItemById(id);
					DataContext dc = (DataContext) data.getSerializableExtra("result");
					notifyInfoItemChanged(id, dc);
				}
			}
		}
	}
	
	public void checkEmpty(){
		// The subclass's answer is the starting point. If it returns false, the result stays false
		// without any item being examined; otherwise any item with a non-empty DataContext makes
		// the result false.
		boolean isEmpty = onInitCheckInfoItemEmpty();
		if(isEmpty){
			for(InfoItem item : mMapInfoItems.values()){
				if(isEmpty(item) == false){
					isEmpty = false;
					break;
				}
			}
		}
		onHandleCheckInfoItemEmptyEnd(isEmpty);
	}
	
	protected void onHandleCheckInfoItemEmptyEnd(boolean isEmpty){
		for(CheckInfoItemEmptyEndPlugin plugin : getPlugins(CheckInfoItemEmptyEndPlugin.class)){
			plugin.onHandleCheckInfoItemEmptyEnd(isEmpty);
		}
	}
	
	/** 子类重写  */
	protected boolean onInitCheckInfoItemEmpty(){
		return true;
	}
	
	public boolean isEmpty(InfoItem item){
		return WUtils.isEmptyDataContext(item.mDataContext);
	}
	
	public DataContext getDataContext(String id){
		InfoItem item = mMapInfoItems.get(id);
		if(item != null){
			return item.mDataContext;
		}
		return null;
	}
	
	public void setDataContext(String id,DataContext dc){
		InfoItem item = mMapInfoItems.get(id);
		if(item != null){
			// Unknown ids are ignored. No adapter is notified here, so this call does not redraw
			// the row.
			item.mDataContext = dc;
			item.update(dc);
			checkEmpty();
		}
	}
	
	protected void requestSubmit(){
		
	}
	
	protected void onTabButtonClick(TabButtonInfo info,View v){}
	
}
