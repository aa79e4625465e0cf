/*
 * The field-staff app's own main tabs: the function grid (first) and the address book. Each is a
 * manager WQApplication registers.
 */
package com.garbenor.waiqing.activity.main;

import com.garbenor.core.R;
import com.garbenor.waiqing.addressbooks.WQAddressBooksActivity;

public class MainTabs {

	public static class FunctionTab implements MainActivityTabPlugin {
		@Override
		public MainTabInfo onLoadTab(MainActivity mainActivity) {
			return new MainTabInfo(FunctionActivity.class, mainActivity.getString(R.string.tab_function),
					R.drawable.selector_tab_function, 10);
		}
	}

	public static class AddressBookTab implements MainActivityTabPlugin {
		@Override
		public MainTabInfo onLoadTab(MainActivity mainActivity) {
			return new MainTabInfo(WQAddressBooksActivity.class, mainActivity.getString(R.string.tab_address_book),
					R.drawable.selector_tab_adb, 30);
		}
	}
}
