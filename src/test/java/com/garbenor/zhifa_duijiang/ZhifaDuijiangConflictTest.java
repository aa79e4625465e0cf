package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.garbenor.core.XApplication;
import com.garbenor.duijiang.uis.LoginConflictActivity;
import com.garbenor.im.IMSystem;
import com.garbenor.standin.FieldServers;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host opens the walkie-talkie with its user's code on a phone that has the host container
 * (auto-login), and the same account signs in on another phone: the user is told, the conflict
 * screen opens over the intercom screen, and its button signs him out and goes back to the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaDuijiangConflictTest {

	public static final String HOST = "com.garbenor.applicationcontainer";

	private FieldServers servers;
	private XMPPConnection other;

	@Before
	public void setUp() throws Exception {
		servers = ZhifaDuijiangPttTest.start();
	}

	@After
	public void tearDown() {
		// the server goes first: Smack 3's disconnect waits for its reader, which the closed stream releases
		servers.stop();
		if (other != null) {
			other.disconnect();
		}
	}

	/** The phone has the host container installed. */
	public static void installHost() {
		PackageInfo host = new PackageInfo();
		host.packageName = HOST;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(host);
	}

	/** The same account signs in to the XMPP stand-in from another phone (the app's resource). */
	public static XMPPConnection signInElsewhere(FieldServers servers, String uid) throws Exception {
		ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", servers.xmpp.getPort(),
				FieldServers.DOMAIN);
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection other = new XMPPConnection(cfg);
		other.connect();
		other.login(uid, servers.state.imTokenOf(uid), IMSystem.RESOURCE);
		return other;
	}

	/** The started screens up to the first of that class or package, or null. */
	public static Intent started(String name) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && (name.equals(i.getComponent().getClassName())
					|| name.equals(i.getComponent().getPackageName()))) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void secondSignInElsewhereEndsTheSessionThroughTheConflictScreen() throws Exception {
		installHost();
		servers.state.weakCodes.put("wc-1", "101");
		Intent live = ZhifaDuijiangPttTest.nextStarted(ZhifaDuijiangPttTest.openPtt("wc-1").get());
		ZhifaDuijiangPttTest.bindService(live);
		ZhifaDuijiangActivity screen = Robolectric.buildActivity(ZhifaDuijiangActivity.class, live).setup().get();
		ZhifaDuijiangPttTest.startIMSystem();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> servers.state.online.contains("101")));
		assertTrue(XApplication.IsLogined());

		other = signInElsewhere(servers, "101");
		Intent[] conflict = new Intent[1];
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> (conflict[0] = started(LoginConflictActivity.class.getName())) != null));
		assertEquals("对讲登录冲突", ShadowToast.getTextOfLatestToast());
		LoginConflictActivity dialogScreen = Robolectric.buildActivity(LoginConflictActivity.class, conflict[0]).setup().get();
		ZhifaDuijiangPttTest.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> dialogScreen.isFinishing()));
		assertFalse(XApplication.IsLogined());
		assertNotNull(started(HOST));
		assertTrue(screen.isFinishing());
	}
}
