package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garbenor.duijiang.service.LiveService;
import com.garbenor.standin.FieldServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A talk recorded in a group deleted meanwhile: the record upload's answer takes the group off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaDuijiangDeletedGroupTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = ZhifaDuijiangPttTest.startWithIntercom();
		ZhifaDuijiangRecordsTest.microphoneTone();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void aRecordForADeletedGroupTakesTheGroupOffTheList() throws Exception {
		Intent live = ZhifaDuijiangPttTest.openAndLogin("zhang");
		final LiveService service = ZhifaDuijiangPttTest.bindService(live);
		Robolectric.buildActivity(ZhifaDuijiangActivity.class, live).setup();
		ZhifaDuijiangPttTest.startIMSystem();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> service.isInRoom()));
		final String gid = service.currentgduijiangroup.getId();
		servers.state.groups.get(gid).deleted = true;

		ZhifaDuijiangRecordsTest.talk(service);

		// the upload is refused (10086): the service is asked to drop the group
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] cmd = new Intent[1];
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> {
			for (Intent i; cmd[0] == null && (i = shadowOf(app).getNextStartedService()) != null;) {
				if (LiveService.Cmd_DeleteGroup.equals(i.getAction())) {
					cmd[0] = i;
				}
			}
			return cmd[0] != null;
		}));
		assertNotNull(service.getGroup(gid));
		service.onStartCommand(cmd[0], 0, 2);
		assertNull(service.getGroup(gid));
	}
}
