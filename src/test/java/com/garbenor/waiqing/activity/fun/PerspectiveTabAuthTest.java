package com.garbenor.waiqing.activity.fun;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garbenor.standin.FieldServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A function's screen asks for the user's rights first: a leader may see his own and his subordinates' records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ListFilterTest.NoSdkSandbox.class)
public class PerspectiveTabAuthTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void leaderGetsBothViewTypes() throws Exception {
		PerspectiveTab2Activity tab = ListFilterTest.openApprovals(servers, "zhang");
		assertEquals(ViewTypeUtils.VIEW_TYPE_MY | ViewTypeUtils.VIEW_TYPE_SUB, tab.getViewType());
		// the list screen is started again and takes the view type along
		assertEquals(tab.getViewType(), tab.getCurrentActivity().getIntent().getBundleExtra("transfer").getInt("view_type"));
	}
}
