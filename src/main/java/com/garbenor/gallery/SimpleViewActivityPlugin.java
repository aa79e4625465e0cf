/*
 * Shows one adapter-supplied view inside the gallery activity's root frame layout and hands the
 * previous view back to the adapter as convertView. show asks the ViewAdapter for the view and
 * makes the root visible. Back or activity destroy calls destory, which removes the view, hides
 * the root and unregisters the plugin. get returns the activity's existing instance or registers a
 * new one.
 */
package com.garbenor.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

import java.util.Iterator;

public class SimpleViewActivityPlugin extends ActivityPlugin<BaseGalleryActivity>{

	ViewAdapter mViewAdapter;
	View mContentView;
	FrameLayout mRootView;
	
	public static interface ViewAdapter{
		public View getView(View convertView,ViewGroup parent,Object...values);
	}
	
	@Override
	protected void onAttachActivity(BaseGalleryActivity act) {
		super.onAttachActivity(act);
		mRootView = act.getRootView();
	}

	@Override
	public boolean onBackPressed() {
		if(isShown()){
			destory();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		destory();
		super.onDestroy();
	}

	public SimpleViewActivityPlugin setViewAdapter(ViewAdapter viewAdapter) {
		// A different adapter drops the old view first, so it is never handed as convertView to an
		// adapter that didn't build it.
		if(mViewAdapter != null && mViewAdapter != viewAdapter){
			destoryView();
		}
		mViewAdapter = viewAdapter;
		return this;
	}

	public void show(Object...values){
		mContentView = mViewAdapter.getView(mContentView, mRootView,values);
		if(mContentView == null){
			throw new NullPointerException("getView return null");
		}
		// Clearing the root detaches a reused view, so its parent reads null and it is re-added as
		// the only child.
		mRootView.removeAllViews();
		if(mContentView.getParent() == null){
			mRootView.addView(mContentView);
			mRootView.setVisibility(View.VISIBLE);
		}
		mContentView.setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		if(mContentView != null) mContentView.setVisibility(View.GONE);
	}
	
	public boolean isShown(){
		return mContentView != null && mContentView.isShown();
	}
	
	public void destory(){
		destoryView();
		mRootView.setVisibility(View.GONE);
		// The plugin then leaves the activity, so a later get registers a fresh instance.
		mRootView = null;
		mActivity.removePlugin(this);
	}
	
	public void destoryView(){
		hide();
		mRootView.removeView(mContentView);
		mContentView = null;
	}

	public static SimpleViewActivityPlugin get(BaseActivity baseActivity){
		Iterator iterator = baseActivity.getPlugins(SimpleViewActivityPlugin.class).iterator();
		if(iterator.hasNext()){
			return (SimpleViewActivityPlugin) iterator.next();
		}
		SimpleViewActivityPlugin plugin = new SimpleViewActivityPlugin();
		baseActivity.registerPlugin(plugin);
		return plugin;
	}
	
}
