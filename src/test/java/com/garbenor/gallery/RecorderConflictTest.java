package com.garbenor.gallery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.garbenor.core.XApplication;
import com.garbenor.standin.FieldServers;
import com.garbenor.video.R;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;
import com.garbenor.waiqing.vediolive.XConflictActivity;
import com.garbenor.zhifa_duijiang.ZhifaDuijiangConflictTest;
import com.garbenor.zhifa_duijiang.ZhifaDuijiangPttTest;
import com.garbenor.zhifa_video.ZhifaVideoActivity;
import com.garbenor.zhifa_video.im.ZhifaVideoIMSystem;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The recorder the host opened (signed in to IM by its login) records; the same account signs in
 * on another phone: the recording stops, and the recorder's conflict screen signs the user out and
 * goes back to the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { RecorderGalleryTest.JpegCamera.class,
		RecorderGalleryTest.FileMediaRecorder.class })
public class RecorderConflictTest {

	private FieldServers servers;
	private ServiceController<ZhifaVideoIMSystem> im;
	private XMPPConnection other;

	@After
	public void release() {
		servers.stop();
		if (other != null) {
			other.disconnect();
		}
		if (im != null) {
			im.destroy();
		}
		RecorderGalleryTest.close();
	}

	@Test
	public void signInElsewhereStopsTheRecordingThroughTheConflictScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		servers = RecorderGalleryTest.startServers();
		ActivityController<ZhifaVideoActivity> recorder = RecorderGalleryTest.open();
		RecorderGalleryTest.waitFor(() -> VideoBaseApplication.isLogin());
		Intent[] signIn = new Intent[1];
		RecorderGalleryTest.waitFor(() -> signIn[0] != null
				|| (signIn[0] = VideoBackInviteTest.nextService(app, ZhifaVideoIMSystem.class)) != null);
		im = Robolectric.buildService(ZhifaVideoIMSystem.class, signIn[0]).create().startCommand(0, 1);
		RecorderGalleryTest.waitFor(() -> im.get().isConnected());
		ZhifaDuijiangPttTest.tap(recorder.get().findViewById(R.id.video));
		RecorderGalleryTest.waitFor(() -> recorder.get().isVideoRecording());

		other = ZhifaDuijiangConflictTest.signInElsewhere(servers, "101");
		Intent[] conflict = new Intent[1];
		RecorderGalleryTest.waitFor(() -> conflict[0] != null
				|| (conflict[0] = ZhifaDuijiangConflictTest.started(XConflictActivity.class.getName())) != null);
		RecorderGalleryTest.waitFor(() -> !recorder.get().isVideoRecording());
		XConflictActivity dialogScreen = Robolectric.buildActivity(XConflictActivity.class, conflict[0]).setup().get();
		ZhifaDuijiangPttTest.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		RecorderGalleryTest.waitFor(() -> dialogScreen.isFinishing());
		assertFalse(XApplication.IsLogined());
		assertNotNull(ZhifaDuijiangConflictTest.started(ZhifaDuijiangConflictTest.HOST));
		assertTrue(recorder.get().isFinishing());
	}
}
