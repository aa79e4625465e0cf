/*
 * Adds zoom-in and zoom-out buttons, stacked vertically, to a map activity. They are built on
 * attach and placed once the map has loaded, immediately if it already has or later from
 * onMapLoaded. Clicks animate the camera, and the buttons hide and show with the map.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.R;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.ViewParentProvider;
import com.garbenor.waiqing.utils.WUtils;

public class MapViewZoomControlsPlugin extends ActivityPlugin<XMapActivity> 
									implements View.OnClickListener ,XMapActivity.OnMapLoadedPlugin,XMapActivity.MapVisibleChangePlugin{
	
	View mWrapView;
	ImageView magnify;
	ImageView shrink;
	ViewParentProvider mViewParentProvider;
	/**
	 * Default gap of 10dp between the two buttons; it is read in onAttachActivity, so
	 * setShrinkBtnTopMargin only affects buttons built after it is called.
	 */
	private int shrinkBtnTopMargin = SystemUtils.dipToPixel(WQApplication.getApplication(), 10);
	
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		LinearLayout wrapLayout = new LinearLayout(activity);
		wrapLayout.setOrientation(LinearLayout.VERTICAL);
        
        magnify = new ImageView(activity);
        magnify.setImageResource(R.drawable.track_btn_zoomin);
        wrapLayout.addView(magnify);
        magnify.setOnClickListener(this);
        
        shrink = new ImageView(activity);
        shrink.setImageResource(R.drawable.track_btn_zoomout);
        shrink.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = shrinkBtnTopMargin;
        wrapLayout.addView(shrink, params);
        mWrapView = wrapLayout;
        
        // If the map has not loaded yet, onMapLoaded places the buttons later.
        if(mActivity.isMapLoaded()){
        	loadView();
        }
	}
	
	public MapViewZoomControlsPlugin setViewParentProvider(ViewParentProvider p){
		mViewParentProvider = p;
		return this;
	}
	
	public MapViewZoomControlsPlugin setShrinkBtnTopMargin(int margin){
		shrinkBtnTopMargin = margin;
		return this;
	}
	
	@Override
	public void onMapLoaded() {
		loadView();
	}
	
	/**
	 * Without a provider the buttons go to the bottom-right of the content, raised by the space
	 * WUtils.getViewBottomSpace reports for the map view plus 10dp; a provider decides placement
	 * itself.
	 */
	private void loadView(){
		if(mViewParentProvider == null){
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			int bottom = WUtils.getViewBottomSpace(mActivity.getMapView(),
					mActivity.findViewById(android.R.id.content)) + WUtils.dipToPixel(10);
			params.bottomMargin = bottom;
			params.rightMargin = WUtils.dipToPixel(10);
			mActivity.addContentView(mWrapView, params);
		}else{
			mViewParentProvider.onAddView(mWrapView);
		}
	}

	@Override
	public void onClick(View view) {
		// Only the two buttons use this listener, so any view other than magnify zooms out.
		if(magnify == view){
			mActivity.getMap().animateCamera(XCameraUpdateFactory.zoomIn());
		}else{
			mActivity.getMap().animateCamera(XCameraUpdateFactory.zoomOut());
		}
	}

	private void setVisble(int visibility){
		magnify.setVisibility(visibility);
		shrink.setVisibility(visibility);
	}

	@Override
	public void onMapVisibleChange(boolean visible) {
		// GONE hides both buttons while the map is not visible.
		setVisble(visible?View.VISIBLE:View.GONE);
	}
}
