package com.garbenor.zhifa_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.garbenor.sdk.app.HostWrapper;
import com.garbenor.waiqing.vediolive.VideoLiveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The city app opens the recorder through the host wrapper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaVideoTest {

	@Test
	public void openVideoStartsTheRecorderScreen() {
		Application app = RuntimeEnvironment.getApplication();
		HostWrapper.init(app, true);
		HostWrapper.getInstance().openVideo("c2");
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ZhifaVideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("c2", started.getStringExtra("code"));

		// the device's camera service, bound as the system would
		VideoLiveService service = Robolectric.buildService(VideoLiveService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoLiveService.class),
				service.onBind(new Intent(app, VideoLiveService.class)));
		ActivityController<ZhifaVideoActivity> c = Robolectric.buildActivity(ZhifaVideoActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(c.get().isFinishing());
	}
}
