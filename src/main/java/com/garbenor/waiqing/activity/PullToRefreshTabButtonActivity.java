/*
 * Base screen for a pull-to-refresh list with a horizontal strip of tab buttons above it. The
 * strip's adapter is built lazily, either in onCreate or on an earlier getTabButtonAdapter call.
 * Tab button clicks pass a done-button guard, then activity plugins, and only then reach
 * onTabButtonClicked. Clicks, child-view clicks and long presses on InfoItem rows go to empty
 * hooks that subclasses override.
 */
package com.garbenor.waiqing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity.BaseAttribute;
import com.garbenor.core.R;
import com.garbenor.ui.OnChildViewClickListener;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonActivityPluginListener;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;

import it.sephiroth.android.library.widget.HListView;

public abstract class PullToRefreshTabButtonActivity extends PullToRefreshActivity
							implements OnChildViewClickListener, OnItemLongClickListener{

	protected TabButtonAdapter mTabButtonAdapter;
	
	protected HListView mTabButtonListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Long presses on the pull-to-refresh list are routed to onItemLongClick below.
		mPullToRefreshPlugin.setOnItemLongClickListener(this);
		initTabButtonAdapter();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_tab_btn;
	}

	/**
	 * Runs the lazy init, so callers get the single shared adapter whether or not onCreate has
	 * reached its own init yet.
	 */
	public TabButtonAdapter getTabButtonAdapter(){
		initTabButtonAdapter();
		return mTabButtonAdapter;
	}
	
	private void initTabButtonAdapter(){
		if(mTabButtonAdapter == null){
			mTabButtonListView = findViewById(R.id.hlv);
			// The adapter and its back item are created even when the layout has no hlv view, but
			// then it is never attached and never reports clicks.
			mTabButtonAdapter = onCreateTabButtonAdapter(mTabButtonListView);
			mTabButtonAdapter.addBackItem();
			if(mTabButtonListView != null){
				mTabButtonListView.setAdapter(mTabButtonAdapter);
				mTabButtonAdapter.setOnChildViewClickListener(this);
			}
		}
	}
	
	protected TabButtonAdapter onCreateTabButtonAdapter(HListView listView){
		return new TabButtonAdapter(this, listView);
	}
	
	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item,
			int type, View view) {
		if(item != null){
			if(item instanceof TabButtonAdapter.TabButtonInfo){
				TabButtonAdapter.TabButtonInfo info = (TabButtonAdapter.TabButtonInfo) item;
				// While the progress dialog shows, the default guard returns false, so a done
				// click at that moment reaches neither plugins nor the subclass.
				if(info.mIcon == R.drawable.tab_btn_done && !onPreTabButtonDoneClicked()){
					return;
				}
				// When a plugin reports it handled the click, the subclass hook is skipped.
				if(TabButtonActivityPluginListener.notifyTabButtonClickActivityPlugin(this, 
						mTabButtonAdapter, info)){
					return;
				}
				onTabButtonClicked(info);
			}else if(item instanceof InfoItemAdapter.InfoItem){
				onInfoItemChildViewClicked((InfoItem) item,type,view);
			}
		}
	}
	
	protected boolean onPreTabButtonDoneClicked(){
		if(this.isXProgressDialogShowing()){
			return false;
		}
		return true;
	}
	
	protected void onTabButtonClicked(TabButtonInfo info){
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, Object item, View view) {
		super.onItemClick(adapterView, item, view);
		if(item instanceof InfoItem){
			InfoItem infoItem = (InfoItem) item;
			// Exceptions thrown by the subclass hook are printed and swallowed, so the click
			// dispatch itself does not fail.
			try{
				onInfoItemClicked(infoItem,view);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	protected void onInfoItemClicked(InfoItem info,View itemView){
		
	}
	
	protected void onInfoItemChildViewClicked(InfoItem info,int type,View view){
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Object obj = adapterView.getItemAtPosition(position);
		if(obj != null && obj instanceof InfoItem){
			onInfoItemLongClicked((InfoItem) obj, view);
			// Consumed when the hook flagged the item (its dialog is showing), so the list does
			// not also click it; otherwise the list's default handling still runs.
			return ((InfoItem) obj).mIsOnLongClick;
		}
		// Other long presses are reported as not consumed, so the list's default long-press
		// handling still runs.
		return false;
	}
	
	protected void onInfoItemLongClicked(InfoItem infoItem,View view){
		
	}
}
