package com.garbenor.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garbenor.standin.FieldServers;
import com.garbenor.videolive.receiver.VideoHotKeyReceiver;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;
import com.garbenor.zhifa_video.ZhifaVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The device's camera key reaches the recorder the host opened, once it is signed in, as a photo key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { RecorderGalleryTest.JpegCamera.class,
		RecorderGalleryTest.FileMediaRecorder.class })
public class RecorderHotKeyTest {

	private FieldServers servers;

	@After
	public void release() {
		servers.stop();
		RecorderGalleryTest.close();
	}

	@Test
	public void cameraKeyReachesTheRecorder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		servers = RecorderGalleryTest.startServers();
		RecorderGalleryTest.open();
		RecorderGalleryTest.waitFor(() -> VideoBaseApplication.isLogin());
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the screens signing in opened
		}
		// the camera key, pressed and released
		app.sendBroadcast(new Intent(VideoHotKeyReceiver.Photo_Down));
		app.sendBroadcast(new Intent(VideoHotKeyReceiver.Photo_Up));
		shadowOf(Looper.getMainLooper()).idle();
		Intent key = shadowOf(app).getNextStartedActivity();
		assertEquals(ZhifaVideoActivity.class.getName(), key.getComponent().getClassName());
		assertEquals("photo", key.getStringExtra("type"));
	}
}
