package com.garbenor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;
import com.garbenor.videolive.VideoBackDialogActivity;
import com.garbenor.videolive.video.EasyConfig;
import com.garbenor.video.R;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;
import com.garbenor.zhifa_video.ZhifaVideoActivity;
import com.garbenor.zhifa_video.ZhifaVideoSystemService;
import com.garbenor.zhifa_video.im.ZhifaVideoIMSystem;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The console asks the recorder the host opened (signed in to IM by its login) for video back: the
 * invitation comes over IM and rings, 开始 starts the push to the streaming server the server
 * lookup names, and the pusher (whose key no one can verify here) refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { RecorderGalleryTest.JpegCamera.class,
		RecorderGalleryTest.FileMediaRecorder.class })
public class VideoBackInviteTest {

	private FieldServers servers;
	private ServiceController<ZhifaVideoIMSystem> im;

	@After
	public void release() {
		if (im != null) {
			im.destroy();
		}
		servers.stop();
		RecorderGalleryTest.close();
	}

	/** The next started service of that class, or null. */
	static Intent nextService(Application app, Class<?> cls) {
		Intent it = shadowOf(app).getNextStartedService();
		while (it != null && !cls.getName().equals(it.getComponent().getClassName())) {
			it = shadowOf(app).getNextStartedService();
		}
		return it;
	}

	@Test
	public void acceptedInvitationPushesToTheStreamingServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		servers = RecorderGalleryTest.startServers();
		// the company bought video back
		servers.state.companies.get("1").modules.add(VideoBaseApplication.MODULE_VIDEO_BACK);
		ActivityController<ZhifaVideoActivity> recorder = RecorderGalleryTest.open();
		RecorderGalleryTest.waitFor(() -> VideoBaseApplication.isLogin());

		// the recorder's login signs it in to IM
		Intent[] signIn = new Intent[1];
		RecorderGalleryTest.waitFor(() -> signIn[0] != null || (signIn[0] = nextService(app, ZhifaVideoIMSystem.class)) != null);
		im = Robolectric.buildService(ZhifaVideoIMSystem.class, signIn[0]).create().startCommand(0, 1);
		RecorderGalleryTest.waitFor(() -> im.get().isConnected());

		// the console (Li Na at the command centre) invites user 101's recorder; the invitation
		// comes over IM
		FieldState.VideoInvite invite = servers.state.inviteVideoBack("102", "101");

		// the invitation rings; 开始
		Intent[] daemon = new Intent[1];
		RecorderGalleryTest.waitFor(() -> daemon[0] != null || (daemon[0] = nextService(app, ZhifaVideoSystemService.class)) != null);
		ZhifaVideoSystemService service = Robolectric.buildService(ZhifaVideoSystemService.class, daemon[0]).create().get();
		service.onStartCommand(daemon[0], 0, 1);
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoBackDialogActivity.class.getName(), ring.getComponent().getClassName());
		VideoBackDialogActivity dialog = Robolectric.buildActivity(VideoBackDialogActivity.class, ring).setup().get();
		Dialog ask = ShadowDialog.getLatestDialog();
		TextView start = ask.findViewById(R.id.btnCancel);
		assertEquals(dialog.getString(R.string.videoback_start), start.getText().toString());
		start.performClick();
		RecorderGalleryTest.waitFor(() -> "received".equals(invite.status));

		// the recorder takes the key and pushes to this machine's streaming server
		Intent key = shadowOf(app).getNextStartedActivity();
		assertEquals(ZhifaVideoActivity.class.getName(), key.getComponent().getClassName());
		assertEquals("video_back", key.getStringExtra("type"));
		recorder.newIntent(key);
		RecorderGalleryTest.waitFor(() -> ShadowDialog.getLatestDialog() != ask);
		TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
		assertEquals(recorder.get().getString(R.string.login_startvediobackfaile), tip.getText().toString());
		// the push went to this machine's streaming server (not stopped for want of one)
		assertEquals("127.0.0.1", EasyConfig.ip);
		assertNotEquals(recorder.get().getString(R.string.videoback_config_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unansweredInvitationClosesAfterAMinute() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new XApplication(app).init(app);
		servers = RecorderGalleryTest.startServers();
		// the daemon hands on Li Na's invitation as the IM notice brought it (one IM sign-in per class)
		Intent ring = new Intent(app, VideoBackDialogActivity.class);
		ring.putExtra("action", "live_invite");
		ring.putExtra("content", "{\"id\":\"1\",\"inviter\":{\"id\":\"102\",\"name\":\"李娜\"}}");
		VideoBackDialogActivity screen = Robolectric.buildActivity(VideoBackDialogActivity.class, ring).setup().get();

		// no one answers for a minute: the invitation and its screen close
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(screen.isFinishing());
	}
}
