package com.garbenor.zhifa_video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.hardware.Camera;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.sdk.app.HostWrapper;
import com.garbenor.waiqing.vediolive.VideoLiveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** The city app opens the recorder through the host wrapper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaVideoTest {

	@Test
	public void openVideoStartsTheRecorderScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// the city app has shown and had the map privacy terms agreed, as its location start does
		AMapLocationClient.updatePrivacyShow(app, true, true);
		AMapLocationClient.updatePrivacyAgree(app, true);
		HostWrapper.init(app, true);
		HostWrapper.getInstance().openVideo("c2");
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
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
