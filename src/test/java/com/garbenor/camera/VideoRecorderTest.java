package com.garbenor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.Camera;

import com.garbenor.camera.video.VideoEngine;
import com.garbenor.camera.video.VideoRecoderListener;
import com.garbenor.camera.video.VideoRecorder;
import com.garbenor.core.XApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** A recording is refused, with error 1, when its file cannot be made. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoRecorderTest {

	@Test
	public void unusablePathIsRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new XApplication(app).init(app);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		VideoRecorder recorder = new VideoRecorder(app);
		recorder.setCamera(Camera.open(0));
		final List<Integer> errors = new ArrayList<Integer>();
		recorder.addVideoRecoderListener(new VideoRecoderListener() {
			@Override
			public void onRecordStart(VideoEngine r) {
			}

			@Override
			public void onRecordEnd(VideoEngine r) {
			}

			@Override
			public void onRecordError(VideoEngine r, int error) {
				errors.add(error);
			}
		});
		// the folder would have to be made under a plain file
		File plain = File.createTempFile("plain", ".txt");
		assertFalse(recorder.startVideo(new File(plain, "VID_1.mp4").getPath()));
		assertEquals(1, (int) errors.get(0));
		assertFalse(recorder.isVideoRecording());

		File dir = new File(plain.getParentFile(), "rec-" + System.nanoTime());
		assertTrue(recorder.startVideo(new File(dir, "VID_2.mp4").getPath()));
		assertTrue(recorder.isVideoRecording());
	}
}
