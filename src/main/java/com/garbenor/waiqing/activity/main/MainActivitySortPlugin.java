/*
 * A manager that orders the main screen's tabs in its own way.
 */
package com.garbenor.waiqing.activity.main;

import com.garbenor.core.module.AppBaseListener;

import java.util.List;

public interface MainActivitySortPlugin extends AppBaseListener {
	void onSortMainTab(List<MainTabInfo> tabs);
}
