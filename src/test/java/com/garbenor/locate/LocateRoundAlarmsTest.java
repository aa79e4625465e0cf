package com.garbenor.locate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.amap.api.location.AMapLocationClient;
import com.garbenor.core.XApplication;
import com.garbenor.map.impl.gd.GDMapCreator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/** A locate round arms the fallback alarm, and its end lets go of the wake lock the chain alarm took. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocateRoundAlarmsTest {

	@Test
	public void roundArmsFallbackAndReleasesAlarmWakeLock() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new XApplication(app).init(app);
		Class.forName(GDMapCreator.class.getName());
		AMapLocationClient.updatePrivacyShow(app, true, true);
		AMapLocationClient.updatePrivacyAgree(app, true);
		AlarmDelayUploadReceiver.wakelockAcquire(app); // as the chain alarm's onReceive does
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		LocateInfo info = new LocateInfo(new JSONObject());
		info.islocation = LocateInfo.Location_need;
		ServiceController<LocateService> service = Robolectric.buildService(LocateService.class,
				new Intent(app, LocateService.class).putExtra("data", info)).create().startCommand(0, 1);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		boolean fallback = false;
		boolean daily = false;
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			Intent it = shadowOf(a.operation).getSavedIntent();
			assertNotNull(it.getComponent());
			fallback |= AlarmDelayUploadReceiver2.class.getName().equals(it.getComponent().getClassName());
			daily |= AlarmUploadReceiver.class.getName().equals(it.getComponent().getClassName());
		}
		assertTrue(fallback);
		assertTrue(daily);

		service.destroy();
		assertFalse(lock.isHeld());
	}
}
