package com.garbenor.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.garbenor.app.AppLauncher;
import com.garbenor.app.AppPlugin;
import com.garbenor.app.AppPluginInfo;
import com.garbenor.app.BaseApplication;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.LoginKeyHandler;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.waiqing.vediolive.VideoLiveService;
import com.garbenor.zhifa_video.ZhifaVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The host's start of the plug-in runtime and its opening of the walkie-talkie and the recorder. */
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

		// the city app has shown and had the map privacy terms agreed, as its location start does
		AMapLocationClient.updatePrivacyShow(app, true, true);
		AMapLocationClient.updatePrivacyAgree(app, true);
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

		// the recorder: its app plug-in comes from the main-process plug-in list
		HostWrapper.getInstance().openVideo("c2");
		shadowOf(Looper.getMainLooper()).idle();
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(ZhifaVideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("c2", started.getStringExtra("code"));
		// the device: a back camera, and the camera service bound as the system would
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		VideoLiveService service = Robolectric.buildService(VideoLiveService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoLiveService.class),
				service.onBind(new Intent(app, VideoLiveService.class)));
		Robolectric.buildActivity(ZhifaVideoActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// the screen took the host's code for its login
		assertEquals("c2", AppAccountManager.getWeakCode());
	}
}
