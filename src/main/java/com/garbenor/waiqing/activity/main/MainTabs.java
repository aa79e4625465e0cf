/*
 * The field-staff app's own main tabs: the function grid (first), the recent chats and the address
 * book, and the address book's group tab. Each is a manager WQApplication registers.
 */
package com.garbenor.waiqing.activity.main;

import com.garbenor.core.R;
import com.garbenor.im.recentchat.RecentChatActivity;
import com.garbenor.waiqing.addressbooks.AddressBookTabPlugin;
import com.garbenor.waiqing.addressbooks.TabPlugin;
import com.garbenor.waiqing.addressbooks.WQAddressBooksActivity;
import com.garbenor.waiqing.im.ui.activity.IMGroupActivity;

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

	/** The recent chats, between the work and the contacts tabs. */
	public static class RecentChatTab implements MainActivityTabPlugin {
		@Override
		public MainTabInfo onLoadTab(MainActivity mainActivity) {
			return new MainTabInfo(RecentChatActivity.class, mainActivity.getString(R.string.recentchat),
					R.drawable.tab_btn_mail, 20);
		}
	}

	/** The user's group chats as a tab of the address book (the server setup hides its group row). */
	public static class GroupTab implements AddressBookTabPlugin {
		@Override
		public TabPlugin onCreateAddressBookTabPlugin(WQAddressBooksActivity activity) {
			return new TabPlugin(activity.getString(R.string.groups), IMGroupActivity.class);
		}
	}
}
