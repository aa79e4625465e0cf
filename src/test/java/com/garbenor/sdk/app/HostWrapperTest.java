package com.garbenor.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garbenor.app.AppLauncher;
import com.garbenor.app.AppPlugin;
import com.garbenor.app.AppPluginInfo;
import com.garbenor.app.BaseApplication;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.LoginKeyHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The host's start of the plug-in runtime and its opening of the walkie-talkie. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostWrapperTest {

	/** The started screen of the test plug-in. */
	public static class PttStart extends Activity {
	}

	@Test
	public void consentStartsTheMainProcessRuntimeAndOpensThePtt() {
		Application app = RuntimeEnvironment.getApplication();
		HostWrapper.init(app, false);
		HostWrapper.getInstance().openPtt("c1");
		assertEquals(app.getString(R.string.unagree), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		HostWrapper.init(app, true);
		assertTrue(XApplication.getInstance() instanceof SdkHostApplication);
		// the main-process plug-in list was loaded
		assertFalse(XApplication.getManagers(LoginKeyHandler.class).isEmpty());

		BaseApplication.registerAppPlugin("com.garbenor.waiqing_duijiang", new AppPlugin() {
			@Override
			public AppLauncher makeApp(Activity launchActivity, AppPluginInfo info) {
				return new AppLauncher(info, PttStart.class);
			}
		});
		HostWrapper.getInstance().openPtt("c1");
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PttStart.class.getName(), started.getComponent().getClassName());
		assertEquals("c1", started.getStringExtra("code"));
		assertFalse(started.getBooleanExtra("logout", true));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
