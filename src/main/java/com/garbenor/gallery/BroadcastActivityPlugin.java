/*
 * Activity plugin that owns one broadcast receiver for the actions collected through addAction. It
 * forwards each received intent first to the callback set by setBroadcastReceiver, then to every
 * OnBroadcastReceiverPlugin registered on the activity. get returns the activity's existing
 * instance or registers a new one, so chained calls configure a shared plugin. The receiver object
 * is made on attach, addAction calls must come before start, which registers it, and onDestroy
 * unregisters it.
 */
package com.garbenor.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.GalleryLog;

import java.util.Collection;

public class BroadcastActivityPlugin extends ActivityPlugin<BaseActivity>{
	static final String tag = "BroadcastActivityPlugin";
	BroadcastReceiver mReceiver;
	IntentFilter mIntentFilter;
	
	OnBroadcastReceiverPlugin mBroadcastReceiverPlugin;
	
	public BroadcastActivityPlugin setBroadcastReceiver(OnBroadcastReceiverPlugin receiver){
		mBroadcastReceiverPlugin = receiver;
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				GalleryLog.i(tag, "onReceive action:" + intent.getAction());
				if(mBroadcastReceiverPlugin != null){
					mBroadcastReceiverPlugin.onBroadcastReceive(mActivity, intent);
				}
				Collection<OnBroadcastReceiverPlugin> plugins = mActivity.getPlugins(OnBroadcastReceiverPlugin.class);
				for(OnBroadcastReceiverPlugin plugin : plugins){
					plugin.onBroadcastReceive(mActivity, intent);
				}
			}
		};
	}
	
	
	@Override
	protected void onDestroy() {
		stop();
		super.onDestroy();
	}

	/**可重复调用*/
	public void start(){
		// Unregisters first, so repeated calls never register the same receiver twice; the filter
		// as it stands at each call is the one used.
		stop();
		mActivity.registerReceiver(mReceiver, mIntentFilter);
	}
	
	public void stop(){
		// unregisterReceiver throws when the receiver is not registered, as on the first start, so
		// the error is swallowed.
		try{
			mActivity.unregisterReceiver(mReceiver);
		}catch(Exception e){}
	}
	
	public BroadcastActivityPlugin addAction(String action){
		if(mIntentFilter == null){
			mIntentFilter = new IntentFilter();
		}
		mIntentFilter.addAction(action);
		return this;
	}
	
	/**
	 * Returns the first registered instance; if there is none, a new one is registered and
	 * returned.
	 */
	public static BroadcastActivityPlugin get(BaseActivity activity){
		Collection<BroadcastActivityPlugin> listPlugins = activity.getPlugins(BroadcastActivityPlugin.class);
		for(BroadcastActivityPlugin plugin : listPlugins){
			return plugin;
		}
		BroadcastActivityPlugin plugin = new BroadcastActivityPlugin();
		activity.registerPlugin(plugin);
		return plugin;
	}
	
	public interface OnBroadcastReceiverPlugin extends ActivityBasePlugin{
		void onBroadcastReceive(BaseActivity activity,Intent intent);
	}
}
