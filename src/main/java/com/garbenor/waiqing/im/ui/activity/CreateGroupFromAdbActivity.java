/*
 * The address-book page inside CreateGroupTabActivity: the organisation entry opens the org tree
 * page in the same tab, and tapping a colleague adds or removes them from the new group's members.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garbenor.core.R;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing.model.BaseUser;

public class CreateGroupFromAdbActivity extends InternalAddressBooksActivity {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		CreateGroupTabActivity tab = (CreateGroupTabActivity) getParent();
		if (item instanceof Plugin && ((Plugin) item).mId == PLUGIN_ORG) {
			tab.startOrgActivity();
		} else if (item instanceof BaseUser) {
			BaseUser bu = (BaseUser) item;
			if (tab.isChoosed(bu)) {
				tab.removeChooseItem(bu);
			} else {
				tab.addChooseItem(bu);
			}
		} else {
			super.onItemClick(parent, view, position, id);
		}
	}

	public void invalidateList() {
		((BaseAdapter) ((ListView) findViewById(R.id.lv)).getAdapter()).notifyDataSetChanged();
	}
}
