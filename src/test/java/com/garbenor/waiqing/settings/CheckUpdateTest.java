package com.garbenor.waiqing.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.R;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MoreActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The More tab's update check against the release the server has published. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckUpdateTest {

	private FieldServers servers;

	@Before
	public void setUp() throws Exception {
		servers = FieldServers.start(0, 0);
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	private static void clickCheckUpdate(MoreActivity more) throws InterruptedException {
		ListView lv = more.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof InfoItemAdapter.InfoItem
					&& ((InfoItemAdapter.InfoItem) o).equalTextId(R.string.setting_check_update)) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			}
		}
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!AndroidEventManager.getInstance().hasEventRunning(WQEventCode.HTTP_CheckUpdate)) {
				break;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onlyANewerReleaseIsOffered() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				FieldStaffLogin.login(servers, "li", "123456")).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		Intent tab = shadowOf(shadowOf(host).getSpecByTag(MoreActivity.class.getName())).getContentAsIntent();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, tab).setup().get();

		// the installed version (the manifest's) is the published one
		servers.state.appVersion = "3.6.2";
		clickCheckUpdate(more);
		assertEquals(more.getString(R.string.using_lastest_version), ShadowToast.getTextOfLatestToast());
		for (Intent it; (it = shadowOf(more).getNextStartedActivity()) != null;) {
			assertNotEquals(CheckUpdateActivity.class.getName(), it.getComponent() == null ? "" : it.getComponent().getClassName());
		}

		servers.state.appVersion = "3.7.0";
		servers.state.appNotes = "Faster sign-in";
		servers.state.appPackage = new byte[] { 'P', 'K', 3, 4 };
		clickCheckUpdate(more);
		Intent it = shadowOf(more).getNextStartedActivity();
		assertEquals(CheckUpdateActivity.class.getName(), it.getComponent().getClassName());

		// the new version's screen: its version and notes; 下载 fetches the package, which then installs
		CheckUpdateActivity update = Robolectric.buildActivity(CheckUpdateActivity.class, it).setup().get();
		assertEquals("版本 3.7.0", ((TextView) update.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("Faster sign-in", ((TextView) update.findViewById(R.id.tvContent)).getText().toString());
		Button btn = update.findViewById(R.id.btn);
		FieldStaffLogin.tap(btn, update.getString(R.string.update_download));
		for (int i = 0; i < 200 && !btn.isEnabled(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		FieldStaffLogin.tap(btn, update.getString(R.string.update_install));
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(DownloadHelper.getInstance().getFilePath());
		assertArrayEquals(servers.state.appPackage, Files.readAllBytes(apk.toPath()));
	}
}
