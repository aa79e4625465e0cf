/*
 * The strip of chosen entries under a chooser: it shows the choose plugin's items in the order
 * chosen, scrolled to the newest, and tapping one takes it out of the choice.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

public class ChooseItemAdapterActivityPlugin extends ActivityPlugin<BaseActivity>
	implements ChooseActivityPlugin.ChooseChangePlugin<BaseUser>{

	private final ChooseItemAdapter mAdapter;
	private HListView mHListView;

	public ChooseItemAdapterActivityPlugin(ChooseItemAdapter adapter) {
		mAdapter = adapter;
	}

	public ChooseItemAdapterActivityPlugin setHListView(HListView lv, final ChooseActivityPlugin<BaseUser> choosePlugin) {
		mHListView = lv;
		if (lv != null) {
			lv.setAdapter(mAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Object item = mAdapter.getItem(position);
					if (item != null) {
						choosePlugin.removeChooseItem((BaseUser) item);
					}
				}
			});
		}
		return this;
	}

	public ChooseItemAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void onChooseChanged(ChooseActivityPlugin<BaseUser> plugin) {
		mAdapter.replaceAll(plugin.getChooseItems());
		if (mHListView != null && mAdapter.getCount() > 0) {
			mHListView.setSelection(mAdapter.getCount() - 1);
		}
	}
}
