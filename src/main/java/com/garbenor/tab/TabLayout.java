package com.garbenor.tab;

import android.view.View;
import android.view.ViewGroup;

/** The strip holding the tab views (implemented by views). */
public interface TabLayout {
	void addTabView(View v, ViewGroup.LayoutParams layoutParams);

	void removeTabView(int position);

	void removeAllTabView();

	View getTabView(int position);

	void onTabSelected(int position);

	int indexOfTabView(View v);
}
