/*
 * The field-work app's UI provider: besides the framework's parts it chooses the implementation
 * of the bottom tab button bar (the first style unless another creator is set).
 */
package com.garbenor.waiqing.baseui;

import android.app.Activity;

import com.garbenor.core.XUIProvider;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapterImpl;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapterImplVersion1;

import it.sephiroth.android.library.widget.HListView;

public class WQUIProvider extends XUIProvider{

	/** Makes the implementation behind a TabButtonAdapter. */
	public static interface TabButtonAdapterImplCreator{
		public TabButtonAdapterImpl onCreateTabButtonAdapter(Activity activity,HListView listView);
	}

	/** A screen that shows a taken photo before it is used. */
	public static interface LaunchCameraPreviewInterface{
		public boolean userPreview();
	}

	private static WQUIProvider sDefault;

	private TabButtonAdapterImplCreator mTabButtonAdapterImplCreator = new TabButtonAdapterImplCreator() {
		@Override
		public TabButtonAdapterImpl onCreateTabButtonAdapter(Activity activity, HListView listView) {
			return new TabButtonAdapterImplVersion1(activity, listView);
		}
	};

	/** The installed provider when it is a WQUIProvider, else a default one. */
	public static synchronized WQUIProvider getInstance(){
		XUIProvider provider = XUIProvider.getInstance();
		if(provider instanceof WQUIProvider){
			return (WQUIProvider) provider;
		}
		if(sDefault == null){
			sDefault = new WQUIProvider();
		}
		return sDefault;
	}

	public TabButtonAdapterImplCreator getTabButtonAdapterImplCreator(){
		return mTabButtonAdapterImplCreator;
	}

	public void setTabButtonAdapterImplCreator(TabButtonAdapterImplCreator creator){
		mTabButtonAdapterImplCreator = creator;
	}
}
