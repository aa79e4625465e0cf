/*
 * A manager that puts a tab in the main screen; null for no tab.
 */
package com.garbenor.waiqing.activity.main;

import com.garbenor.core.module.AppBaseListener;

public interface MainActivityTabPlugin extends AppBaseListener {
	MainTabInfo onLoadTab(MainActivity mainActivity);
}
