package com.garbenor.waiqing.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.model.BaseUser;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A group chat made from a chosen department: the server adds the department's people. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddGroupMemberFromOrgActivityTest {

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
	public void chosenDepartmentBecomesTheMembers() throws Exception {
		FieldStaffLogin.login(servers, "zhang", "123456");
		AddGroupMemberFromOrgActivity org = Robolectric.buildActivity(AddGroupMemberFromOrgActivity.class).setup().get();
		BaseUser patrol = new BaseUser("11", "Patrol team");
		patrol.setIsDept(true);
		org.toggleChooseItem(patrol);
		org.onOKBtnClick(null);
		FieldStaffLogin.settle(URLUtils.CreateGroup);
		FieldState.Group g = null;
		for (FieldState.Group o : servers.state.groups.values()) {
			g = "im".equals(o.kind) ? o : g;
		}
		assertEquals(Arrays.asList("101", "102", "103"), g.uids);
	}
}
