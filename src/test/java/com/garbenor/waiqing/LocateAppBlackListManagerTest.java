package com.garbenor.waiqing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.map.MockLocationCheckManager;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.ui.a.WQSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** At sign-in the app fetches the server's black list of mock-location apps: one installed makes locations count as mocked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocateAppBlackListManagerTest {

	private FieldServers servers;

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void listedAppInstalledCountsAsMock() throws Exception {
		servers = FieldServers.start(0, 0);
		servers.state.mockLocationApps.add("com.example.fakegps");
		PackageInfo fake = new PackageInfo();
		fake.packageName = "com.example.fakegps";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fake);
		System.setProperty(URLUtils.SERVER_SETTING, "http://127.0.0.1:" + servers.http.getPort());
		WQApplication.Init(RuntimeEnvironment.getApplication());
		WQSharedPreferenceDefine.setCompany("demo");
		assertTrue(AndroidEventManager.getInstance().runEvent(WQEventCode.HTTP_Login, "li", "123456", Boolean.FALSE).isSuccess());
		WQSession.settle(URLUtils.LocateAppBlackList);
		assertTrue(MockLocationCheckManager.getInstance().isMockSoftWareInstalled());
	}
}
