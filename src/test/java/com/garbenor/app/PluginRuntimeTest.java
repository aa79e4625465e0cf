package com.garbenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;

import com.amap.api.location.AMapLocationClient;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.app.account.DBTables;
import com.garbenor.app.resources.ResourceConflictConfig;
import com.garbenor.broadcast.BootShutdownPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.sdk.app.HostWrapper;
import com.garbenor.zhifa_duijiang.DaemonService;
import com.garbenor.zhifa_video.ZhifaVideoSystemService;
import com.tencent.qcloud.suixinbo.QavsdkApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The plug-in runtime the host starts: daemons, install, proxy screen, host account, conflict, facade, boot fan-out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginRuntimeTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AMapLocationClient.updatePrivacyShow(app, true, true);
		AMapLocationClient.updatePrivacyAgree(app, true);
		HostWrapper.init(app, true);
	}

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(HostWrapper.class, "sInstance", null);
	}

	private Set<String> startedServices() {
		Set<String> names = new HashSet<String>();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void daemonKeeperStartsTheListedPluginDaemons() {
		startedServices();
		Robolectric.buildService(AppDaemonService.class).create();
		Set<String> daemons = startedServices();
		assertTrue(daemons.contains(DaemonService.class.getName()));
		assertTrue(daemons.contains(ZhifaVideoSystemService.class.getName()));
	}

	/** A plug-in the runtime installs. */
	public static class Plugin extends AppAplication {
		static int loads;
		static {
			loads++;
		}
	}

	@Test
	public void firstInstallLoadsThePluginAndStartsItsDaemonOnce() {
		startedServices();
		PackageInfo info = new PackageInfo.Builder().packageName("p.test").applicationClass(Plugin.class)
				.daemonServiceClass(DaemonService.class).build();
		BaseApplication.install("p.test", info);
		assertTrue(BaseApplication.isInstall("p.test"));
		assertTrue(Plugin.loads > 0);
		assertTrue(startedServices().contains(DaemonService.class.getName()));
		BaseApplication.install("p.test", info);
		assertTrue(startedServices().isEmpty());
	}

	/** A screen run inside the proxy. */
	public static class Hosted extends BaseActivity {
		static final List<String> calls = new ArrayList<String>();

		@Override
		public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
			calls.add("create");
		}

		@Override
		protected void onResume() {
			calls.add("resume");
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			calls.add("result " + requestCode);
		}
	}

	@Test
	public void proxyRunsTheNamedScreen() {
		Intent it = new Intent(app, AppActivityProxy.class);
		AppActivityProxy.addClassName(it, Hosted.class);
		Hosted.calls.clear();
		Robolectric.buildActivity(AppActivityProxy.class, it).setup();
		assertEquals("[create, resume]", Hosted.calls.toString());
	}

	@Test
	public void proxyPassesResultsToTheNamedScreen() {
		Intent it = new Intent(app, AppActivityProxy.class);
		AppActivityProxy.addClassName(it, Hosted.class);
		AppActivityProxy proxy = Robolectric.buildActivity(AppActivityProxy.class, it).setup().get();
		Intent pick = new Intent(Intent.ACTION_PICK);
		proxy.startActivityForResult(pick, 7);
		shadowOf(proxy).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertTrue(Hosted.calls.contains("result 7"));
	}

	/** The host container's account table, as its content provider answers. */
	public static class HostAccounts extends ContentProvider {
		static String code = "c1";

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (!uri.equals(DBTables.Account.CONTENT_URI)) {
				return null;
			}
			MatrixCursor c = new MatrixCursor(DBTables.Account.ALL_COLUMN);
			c.addRow(new Object[] { "p", "p", code, "{\"code\":\"" + code + "\"}", "", null });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void hostAccountLogsInUntilTheHostChangesAccount() {
		assertFalse(AppAccountManager.isAutoLogin());
		HostAccounts.code = "c1";
		Robolectric.setupContentProvider(HostAccounts.class, DBTables.Account.AUTHORITY);
		assertTrue(AppAccountManager.isAutoLogin());
		assertEquals("c1", AppAccountManager.readAndUpdateAppInfo().code);
		assertTrue(AppAccountManager.IsLogined());
		HostAccounts.code = "c2";
		assertFalse(AppAccountManager.IsLogined());
	}

	/** The login screen of the conflict test. */
	public static class Login extends Activity {
	}

	@Test
	public void conflictDialogLogsOutToLoginOrToTheHost() {
		com.garbenor.im.ui.ActivityType.registerActivityClass(com.garbenor.im.ui.ActivityType.LoginActivity, Login.class);
		XApplication.setLocalUser("101");
		AppConflictActivity a = Robolectric.buildActivity(AppConflictActivity.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(XApplication.IsLogined());
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// a host-container account (weak code): back to the host's start screen
		AppAccountManager.useWeakCode("w1");
		XApplication.setLocalUser("101");
		a = Robolectric.buildActivity(AppConflictActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(XApplication.IsLogined());
		assertEquals("com.garbenor.applicationcontainer",
				shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void facadeOpensDeclaredScreens() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AppAplication.getAppContext().launchSettingAboutActivity(a, null);
		QavsdkApplication.getAppContext().launchNearbyMapActivity(a, null);
		for (int i = 0; i < 2; i++) {
			Intent started = shadowOf(a).getNextStartedActivity();
			assertNotNull(app.getPackageManager().resolveActivity(started, 0));
		}
	}

	@Test
	public void shutdownReachesTheManagers() {
		final List<String> told = new ArrayList<String>();
		BootShutdownPlugin p = new BootShutdownPlugin() {
			@Override
			public void onBootShutdown() {
				told.add("shutdown");
			}
		};
		XApplication.addManager(p);
		try {
			app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, told.size());
		} finally {
			XApplication.removeManager(p);
		}
	}

	@Test
	public void moduleIdsAreRemappedOnlyForRegisteredModules() {
		ResourceConflictConfig.putModuleId("m1", 1);
		assertEquals(0x7F018005, ResourceConflictConfig.getRealId(0x7F010005, "m1"));
		assertEquals(0x7F010005, ResourceConflictConfig.getRealId(0x7F010005, "other"));
	}
}
