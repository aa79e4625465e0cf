/*
 * Map screen that builds a bottom tab bar when it is created and re-declares the base map
 * activity's plugin interfaces in this package, so plugins here can implement them without naming
 * the base package.
 */
package com.garbenor.waiqing.map;

import android.os.Bundle;

import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;

public class XMapActivity extends com.garbenor.map.XMapActivity{
	
	/**
	 * Stays null until onCreate or the first getTabButtonAdapter call.
	 */
	TabButtonAdapter mTabButtonAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mTabButtonAdapter == null){
			mTabButtonAdapter = TabButtonAdapter.initBottomTabUI(this);
		}
	}
	
	public TabButtonAdapter getTabButtonAdapter() {
		// Builds the adapter on first use when this is called before onCreate.
		if(mTabButtonAdapter == null){
			mTabButtonAdapter = TabButtonAdapter.initBottomTabUI(this);
		}
		return mTabButtonAdapter;
	}
	
	public interface MapVisibleChangePlugin extends com.garbenor.map.XMapActivity.MapVisibleChangePlugin{}
	
	public interface OnCheckMoveCameraToMyLocationPlugin extends com.garbenor.map.XMapActivity.OnCheckMoveCameraToMyLocationPlugin{}
	
	public interface OnMapClickPlugin extends com.garbenor.map.XMapActivity.OnMapClickPlugin{}
	public interface OnMarkerClickPlugin extends com.garbenor.map.XMapActivity.OnMarkerClickPlugin{}
	public interface OnMapLoadedPlugin extends com.garbenor.map.XMapActivity.OnMapLoadedPlugin{}
	public interface OnMapCameraChangeFinishPlugin extends com.garbenor.map.XMapActivity.OnMapCameraChangeFinishPlugin{}
	public interface OnMapCameraChangePlugin extends com.garbenor.map.XMapActivity.OnMapCameraChangePlugin{}
}
