package com.garbenor.tab;

import android.view.View;

/** The tabs of a tabbed screen. */
public interface TabPlugin {
	View addTab(String tab);

	void build();

	int getCount();

	void removeTab(int position);

	void removeAll();

	CharSequence getTab(int position);

	View getTabView(int position);

	void onTabSelected(int position);

	void hideTab();

	void showTab();
}
