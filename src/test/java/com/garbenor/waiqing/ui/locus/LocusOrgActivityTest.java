package com.garbenor.waiqing.ui.locus;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.FieldStaffLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The track function tapped on the Work tab opens the organisation tree, to pick whose track to see. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocusOrgActivityTest {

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
	public void trackFunctionOpensTheOrganisation() throws Exception {
		Intent it = FieldStaffLogin.openFunction(servers, "zhang", "轨迹");
		assertEquals(LocusOrgActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("4", it.getStringExtra("fun_id"));
	}
}
