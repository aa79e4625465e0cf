package com.garbenor.zhifa_duijiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garbenor.duijiang.service.LiveService;
import com.garbenor.duijiang.uis.broadcast.Activity_BroadCastRecord;
import com.garbenor.duijiang.uis.broadcast.BroadCastRecord;
import com.garbenor.duijiang.uis.broadcast.GroupListSelectActivity;
import com.garbenor.duijiang.uis.broadcast.SendBroadCastActivity;
import com.garbenor.duijiang.uis.switchviw.SwitchButtonView;
import com.garbenor.duijiang_core.R;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.FieldState;
import com.tencent.qcloud.suixinbo.QavsdkApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A broadcast started and ended from the intercom screen's broadcast screens, then listed and played. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhifaDuijiangBroadcastTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = ZhifaDuijiangPttTest.startWithIntercom();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void broadcastsToTheChosenGroupThenListsIt() throws Exception {
		Intent live = ZhifaDuijiangPttTest.openAndLogin("zhang");
		final LiveService service = ZhifaDuijiangPttTest.bindService(live);
		ZhifaDuijiangActivity screen = Robolectric.buildActivity(ZhifaDuijiangActivity.class, live).setup().get();
		ZhifaDuijiangPttTest.startIMSystem();
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> service.isInRoom() && QavsdkApplication.isCanBroadcast()));

		screen.findViewById(R.id.broadnotify).performClick();
		SendBroadCastActivity send = Robolectric.buildActivity(SendBroadCastActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ZhifaDuijiangPttTest.waitFor(() -> false);
		// the grid's last cell opens the group picker, the current group chosen already
		ListView grid = send.findViewById(R.id.screen);
		((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0).performClick();
		Intent pick = shadowOf(send).getNextStartedActivity();
		GroupListSelectActivity select = Robolectric.buildActivity(GroupListSelectActivity.class, pick).setup().get();
		ZhifaDuijiangPttTest.tap(select.findViewById(R.id.btnOK));
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

		// the user drags the switch's knob up its track
		final SwitchButtonView button = send.findViewById(R.id.switchbutton);
		drag(button, true);
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> !servers.state.broadcasts.isEmpty()));
		final FieldState.Broadcast b = servers.state.broadcasts.values().iterator().next();
		assertTrue(b.active);
		assertEquals(servers.state.groupsOf("101").get(0).id, b.groupIds.get(0));
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> service.isOwnSpeack));
		// two seconds of talk
		final long end = System.currentTimeMillis() + 2000;
		ZhifaDuijiangPttTest.waitFor(() -> System.currentTimeMillis() > end);

		// dragged back down: the talk ends and its recording goes up with the end of the broadcast
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> button.isEnabled()));
		drag(button, false);
		ZhifaDuijiangPttTest.waitFor(() -> !b.active && !b.url.isEmpty());
		assertTrue(b.active + " " + b.url + " " + b.time, !b.active && !b.url.isEmpty());

		send.findViewById(R.id.record).performClick();
		Activity_BroadCastRecord records = Robolectric.buildActivity(Activity_BroadCastRecord.class,
				shadowOf(send).getNextStartedActivity()).setup().get();
		// the ended broadcast, with its uploaded recording, is listed
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> {
			ListView l = ZhifaDuijiangGroupsTest.list(records);
			return l.getCount() > 1 && l.getItemAtPosition(1) instanceof BroadCastRecord;
		}, 600));
		assertFalse(service.isOwnSpeack);

		// a tap on the recording downloads it, then plays it
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ListView l = ZhifaDuijiangGroupsTest.list(records);
		BroadCastRecord brc = (BroadCastRecord) l.getItemAtPosition(1);
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
		assertTrue(ZhifaDuijiangPttTest.waitFor(() -> VoicePlayProcessor.getInstance().isPlaying(brc)));
		assertTrue(new File(brc.getVoiceFilePath()).length() > 256);
	}

	/** A finger on the knob, drawn at the bottom of the track while off and at its top while on, moved to the other end. */
	private static void drag(SwitchButtonView button, boolean up) {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
		float dp = button.getResources().getDisplayMetrics().density;
		int knob = BitmapFactory.decodeResource(button.getResources(), R.drawable.talkback_bt_broadcastbt_n).getHeight();
		float top = 10 * dp + knob / 2f, bottom = button.getHeight() - 3 * dp - knob / 2f;
		float x = button.getWidth() / 2f, from = up ? bottom : top, to = up ? top : bottom;
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; ++i) {
			button.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, to, 0));
	}
}
