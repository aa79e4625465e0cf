/*
 * The find screen opened on its own (not in a sliding panel): OK returns the chosen values to
 * the screen that opened it, whose Find3ActivityShower applies them to its list.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.activity.fun.FindActivityShower;
import com.garbenor.waiqing.activity.fun.FindActivityShower2;
import com.garbenor.waiqing.activity.fun.FindIntentListener;
import com.garbenor.waiqing.activity.fun.FindReceiver;
import com.garbenor.waiqing.activity.fun.FindSourceInterface;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Find3Activity extends Find2Activity{

	public static final int RequestCode = 20001;

	/** Opens Find3Activity from a screen and applies what it returns to the screen's list. */
	public static class Find3ActivityShower extends ActivityPlugin<BaseActivity> implements FindActivityShower2{

		private final BaseActivity mHost;
		private FindReceiver mReceiver;
		private FindIntentListener mFindIntentListener;

		public Find3ActivityShower(BaseActivity activity){
			mHost = activity;
			activity.registerPlugin(this);
		}

		@Override
		public void showFindActivity(FindReceiver receiver, Bundle bundle) {
			mReceiver = receiver;
			showFindActivity(Find3Activity.class, bundle);
		}

		@Override
		public void showFindActivity(Bundle bundle) {
			showFindActivity(Find3Activity.class, bundle);
		}

		@Override
		public void showFindActivity(Class<?> clazz, Bundle bundle) {
			FindReceiver receiver = mReceiver != null ? mReceiver
					: (mHost instanceof FindReceiver ? (FindReceiver) mHost : WUtils.getSinglePlugin(mHost, FindReceiver.class));
			mReceiver = receiver;
			Bundle b = bundle == null ? new Bundle() : new Bundle(bundle);
			b.putString("fun_id", WUtils.getFunId(mHost));
			if(receiver != null){
				HashMap<String, DataContext> values = new HashMap<String, DataContext>();
				for(FilterItem item : receiver.getAllFilterItems()){
					values.put(item.getId(), item.getCurrentFilterData());
				}
				b.putSerializable("data", values);
			}
			Intent intent = new Intent(mHost, clazz == null ? Find3Activity.class : clazz);
			intent.putExtras(b);
			if(mFindIntentListener != null){
				mFindIntentListener.onInitFindActivityIntent(intent);
			}
			mHost.startActivityForResult(intent, RequestCode);
		}

		@Override
		public void findFinish() {
		}

		@Override
		public FindActivityShower setFindIntentListener(FindIntentListener listener) {
			mFindIntentListener = listener;
			return this;
		}

		@Override
		public FindSourceInterface getFindSource() {
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(requestCode == RequestCode && resultCode == BaseActivity.RESULT_OK && data != null && mReceiver != null){
				Serializable s = data.getSerializableExtra("data");
				if(s instanceof Map){
					HashMap<String, DataContext> values = new HashMap<String, DataContext>((Map<String, DataContext>) s);
					for(FilterItem item : mReceiver.getAllFilterItems()){
						if(values.containsKey(item.getId())){
							item.setCurrentFilterData(values.get(item.getId()));
						}
					}
					mReceiver.refresh(values);
				}
			}
		}
	}

	@Override
	public void findFinish() {
		Intent data = new Intent();
		data.putExtra("data", getMapDataContext());
		setResult(RESULT_OK, data);
		finish();
	}
}
