package com.garbenor.gallery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garbenor.core.XApplication;
import com.garbenor.standin.FieldServers;
import com.garbenor.video.R;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;
import com.garbenor.zhifa_duijiang.ZhifaDuijiangPttTest;
import com.garbenor.zhifa_video.ZhifaVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The recorder the host opened records; the host then opens the walkie-talkie in the same
 * process: the recording goes on, the recorder's screen stays and its user stays signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { RecorderGalleryTest.JpegCamera.class,
		RecorderGalleryTest.FileMediaRecorder.class })
public class RecorderPttTest {

	private FieldServers servers;

	@After
	public void release() {
		servers.stop();
		RecorderGalleryTest.close();
	}

	@Test
	public void openingTheWalkieTalkieLeavesTheRecordingGoingOn() throws Exception {
		servers = RecorderGalleryTest.startServers();
		ActivityController<ZhifaVideoActivity> recorder = RecorderGalleryTest.open();
		RecorderGalleryTest.waitFor(() -> VideoBaseApplication.isLogin());
		ZhifaDuijiangPttTest.tap(recorder.get().findViewById(R.id.video));
		RecorderGalleryTest.waitFor(() -> recorder.get().isVideoRecording());

		ZhifaDuijiangPttTest.openPtt("c2");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recorder.get().isVideoRecording());
		assertFalse(recorder.get().isFinishing());
		assertTrue(VideoBaseApplication.isLogin());
		assertTrue(XApplication.IsLogined());
	}
}
