package com.garbenor.tab;

import android.view.View;

/** A tab page that opens a menu from its tab (TabMenuPlugin). */
public interface TabMenuActivity {
	void openTabMenu(TabMenuPlugin plugin, View tabView);

	void closeTabMenu(TabMenuPlugin plugin, View tabView);
}
