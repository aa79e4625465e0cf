package com.garbenor.waiqing.ui.locus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.im.recentchat.RecentChatActivity;
import com.garbenor.standin.FieldServers;
import com.garbenor.standin.Json;
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.URLUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The recent chats' fence-warning row opens the warnings: a colleague who left a fence, none for one never located. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FenceWarningActivityTest {

	/** The app takes the server address once per process (URLUtils), so every test reuses the first port. */
	private static int httpPort;

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(httpPort, 0);
		httpPort = servers.http.getPort();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	/** The company's depot fence; Li was in it two hours ago and five kilometres off an hour ago; Wang never reported a place. */
	private void liLeftTheDepotAnHourAgo() {
		long now = System.currentTimeMillis() / 1000;
		servers.state.fences.add(Json.obj("comId", "1", "name", "Depot", "lat", 30.0, "lng", 104.0, "radius", 500));
		servers.state.addLocation("102", 30.0, 104.0, 10, now - 7200, "");
		servers.state.addLocation("102", 30.05, 104.0, 10, now - 3600, "");
	}

	/** Zhang logs in and taps the recent chats' fence-warning row, which opens the warnings. */
	private FenceWarningActivity openWarnings() throws Exception {
		FieldStaffLogin.login(servers, "zhang", "123456");
		RecentChatActivity chats = Robolectric.buildActivity(RecentChatActivity.class).setup().get();
		FieldStaffLogin.tapRow((ListView) chats.findViewById(R.id.lv), chats.getString(R.string.fence_warning));
		Intent it = shadowOf(chats).getNextStartedActivity();
		assertEquals(FenceWarningActivity.class.getName(), it.getComponent().getClassName());
		FenceWarningActivity list = Robolectric.buildActivity(FenceWarningActivity.class, it).setup().get();
		FieldStaffLogin.settle(URLUtils.LocusOffDutyList);
		return list;
	}

	@Test
	public void warningRowListsWhoLeftAFence() throws Exception {
		liLeftTheDepotAnHourAgo();
		FenceWarningActivity list = openWarnings();
		assertEquals("Li Na(Patrol team)\n", FieldStaffLogin.rowTexts(list.getListView(), R.id.tvName));
		String info = FieldStaffLogin.rowTexts(list.getListView(), R.id.tvInfo);
		assertTrue(info, info.endsWith(",离开围栏: Depot\n"));
	}

	@Test
	public void warningRowOpensTheLeavingsByDay() throws Exception {
		servers.state.fences.add(Json.obj("comId", "1", "name", "Depot", "lat", 30.0, "lng", 104.0, "radius", 500));
		// yesterday Li left the depot at 08:30, was back at 09:00 and has been out since 09:24
		LocalDateTime day = LocalDate.now().minusDays(1).atStartOfDay();
		int[] minutes = { 480, 510, 540, 564 };
		for (int i = 0; i < minutes.length; i++) {
			servers.state.addLocation("102", 30.0 + i % 2 * 0.05, 104.0, 10,
					day.plusMinutes(minutes[i]).atZone(ZoneId.systemDefault()).toEpochSecond(), "");
		}
		FenceWarningActivity list = openWarnings();
		FieldStaffLogin.tapRow(list.getListView(), "Li Na");
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(FenceWarningDetailActivity.class.getName(), it.getComponent().getClassName());
		FenceWarningDetailActivity detail = Robolectric.buildActivity(FenceWarningDetailActivity.class, it).setup().get();
		FieldStaffLogin.settle(URLUtils.LocusUserOffDutyDetail);
		ListView lv = detail.getListView();
		assertEquals(DateFormatUtils.format(day.atZone(ZoneId.systemDefault()).toEpochSecond(), DateFormatUtils.getYMd())
				+ "(离岗2次)", ((TextView) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv)).getText().toString());
		// still outside: the leaving lasts until now
		String before = DateFormatUtils.format(System.currentTimeMillis() / 1000, DateFormatUtils.getHm());
		String rows = FieldStaffLogin.rowTexts(lv, R.id.tvTime1);
		String after = DateFormatUtils.format(System.currentTimeMillis() / 1000, DateFormatUtils.getHm());
		assertTrue(rows, rows.equals("09:24~" + before + "\n08:30~09:00\n") || rows.equals("09:24~" + after + "\n08:30~09:00\n"));
	}

	@Test
	public void swipedRowIsDeleted() throws Exception {
		liLeftTheDepotAnHourAgo();
		FenceWarningActivity list = openWarnings();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

		// a finger that stays put on Li's row opens her warnings; one that swipes it from right to
		// left shows 删除 at its end, and a tap on that (and yes) deletes the row
		ListView lv = list.getListView();
		View row = null;
		for (int i = 0; row == null && i < lv.getChildCount(); i++) {
			row = lv.getChildAt(i).findViewById(R.id.btnDelete) != null ? lv.getChildAt(i) : null;
		}
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, lv.getWidth() / 2f, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, lv.getWidth() / 2f, y, 0));
		assertEquals(FenceWarningDetailActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		for (int step = 0; step <= 4; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			lv.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action, lv.getWidth() * (0.9f - step * 0.2f), y, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		FieldStaffLogin.tap(row.findViewById(R.id.btnDelete), "删除");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FieldStaffLogin.settle(URLUtils.LocusOffDutyClear);
		assertEquals("", FieldStaffLogin.rowTexts(lv, R.id.tvName));
	}
}
