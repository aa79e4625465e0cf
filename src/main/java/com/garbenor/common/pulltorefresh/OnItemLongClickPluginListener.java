package com.garbenor.common.pulltorefresh;

import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.BaseActivity;

/** Hands list long clicks to the activity's OnItemLongClickPlugins until one takes it. */
public class OnItemLongClickPluginListener implements AdapterView.OnItemLongClickListener {

	private final BaseActivity mActivity;

	public OnItemLongClickPluginListener(BaseActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		for (OnItemLongClickPlugin p : mActivity.getPlugins(OnItemLongClickPlugin.class)) {
			if (p.onItemLongClicked(parent, item, view)) {
				return true;
			}
		}
		return false;
	}
}
