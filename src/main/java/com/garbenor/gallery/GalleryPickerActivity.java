/*
 * Shows a tabbed gallery screen whose two tabs are activities chosen through GalleryManager.
 * onCreate starts readConfig, which reads the configuration file on a background thread and hands
 * the text back on the main thread to onConfigReaded. Only then are the tabs added and the view
 * pager built. Touches are forwarded to ViewImageActivityPlugin for the current tab's activity
 * before normal dispatch.
 */
package com.garbenor.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.gallery.R;
import com.bumptech.glide.Glide;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.tab.SimpleTabPageActivityGroup;
import com.garbenor.tab.SimpleTabPlugin;
import com.garbenor.utils.GalleryUtils;

public class GalleryPickerActivity extends SimpleTabPageActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLinear(true);
		
		readConfig();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Glide.get(XApplication.getApplication()).clearMemory();
	}
	
	public final void readConfig(){
		showXProgressDialog();
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				// This runs off the main thread, so the file read does not block the UI. The
				// result is posted back because the dialog and tabs must be touched on the main
				// thread.
				final String reString = GalleryFile.readConfig(getGalleryFilePath());
				XApplication.getMainThreadHandler().post(new Runnable() {
					
					@Override
					public void run() {
						dismissXProgressDialog();
						onConfigReaded(reString);
					}
				});
			}
		});
	}
	
	
	
	public String getGalleryFilePath(){
		return GalleryFile.getAppConfigurationPath(this);
	}
	
	/**
	 * The json argument is not read here. Tabs are added in this order, so for a pick intent the
	 * page extra is set to 1, the second tab added above, before the pager is built.
	 */
	public void onConfigReaded(String json){
		addTab(R.string.gallery_executelaw_record, GalleryManager.sGalleryExecuteLawActivity);
		addTab(R.string.gallery_other, GalleryManager.sGalleryOtherActivity);
		if (GalleryUtils.isPickIntent(this)){
			getIntent().putExtra("page", 1);
		}
		initViewPager();
	}

	@Override
	public SimpleTabPlugin onCreateTabPlugin() {
		 return super.onCreateTabPlugin().setIndicator(null)
		 		.setTabViewProvider(new TabViewProvider());
	}




	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = false;
		baseAttribute.mActivityLayoutId = R.layout.gallery_activity_tab_picker;
	}


	private static class TabViewProvider extends SimpleTabPlugin.SimpleTabViewProvider{

		
		@Override
		public View onCreateTabView(SimpleTabPlugin plugin, int tabIndex) {
			View view = super.onCreateTabView(plugin, tabIndex);
			view.setBackgroundResource(R.drawable.gallery_selector_tab_bg);
			ImageView ivIcon = view.findViewById(R.id.icon);
			ivIcon.setImageResource(R.drawable.gallery_selector_tab_icon);
			return view;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Activity activity = getCurrentActivity();
		if (activity != null && activity instanceof BaseActivity){
			ViewImageActivityPlugin.dispatchTouchEvent((BaseActivity)activity, ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
}
