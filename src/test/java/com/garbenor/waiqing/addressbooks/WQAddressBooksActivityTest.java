package com.garbenor.waiqing.addressbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.garbenor.core.R;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.main.FunctionActivity;
import com.garbenor.waiqing.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The main screen's tabs and the address book: one's own colleagues, then the organisation and its search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WQAddressBooksActivityTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
		servers.state.users.get("101").contacts.add("103");
		FieldStaffLogin.allowScreenGroups();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void addressBookTabListsColleaguesAndOpensTheOrganisation() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				FieldStaffLogin.login(servers, "zhang", "123456")).setup().get();
		// Robolectric's TabHost keeps the tabs without starting their screens: the address-book
		// tab's screen is started from its tab intent
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(FunctionActivity.class.getName(), shadowOf(host).getCurrentTabSpec().getTag());
		Intent tab = shadowOf(shadowOf(host).getSpecByTag(WQAddressBooksActivity.class.getName())).getContentAsIntent();
		WQAddressBooksActivity adb = Robolectric.buildActivity(WQAddressBooksActivity.class, tab).setup().get();
		FieldStaffLogin.settle(URLUtils.InternalAddressBooks);
		InternalAddressBooksActivity own = (InternalAddressBooksActivity) adb.getActivity(0);
		ListView lv = own.findViewById(R.id.lv);
		String rows = FieldStaffLogin.rowTexts(lv, R.id.tvName);
		assertTrue(rows, rows.endsWith("Wang Fang\n"));

		lv.performItemClick(null, 0, 0);
		Intent org = shadowOf(own).getNextStartedActivity();
		assertEquals(OrgActivity.class.getName(), org.getComponent().getClassName());

		// typing a name searches the organisation
		OrgActivity orgScreen = Robolectric.buildActivity(OrgActivity.class, org).setup().get();
		((EditText) orgScreen.findViewById(R.id.etSearch)).setText("li");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		FieldStaffLogin.settle(orgScreen.getSearchEventCode());
		String found = FieldStaffLogin.rowTexts(orgScreen.getSearchPlugin().getListView(), R.id.tvName);
		assertEquals("Li Na\n", found);
	}
}
