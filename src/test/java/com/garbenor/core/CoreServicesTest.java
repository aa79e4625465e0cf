package com.garbenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;

import com.amap.api.location.AMapLocationClient;
import com.garbenor.aliyun.AliyunClient;
import com.garbenor.aliyun.AliyunKey;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.LoginKeyHandlerImpl;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.core.permission.WriteSettingsPermissionPlugin;
import com.garbenor.sdk.app.HostWrapper;
import com.garbenor.ui.dialog.DownloadDialog;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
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

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Services of the runtime the host starts: permissions, per-user store, login-key signing, downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreServicesTest {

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
		XApplication.Logout();
	}

	@Test
	public void permissionsAreAskedForAndTheAnswerReachesTheCaller() {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		final List<Integer> answers = new ArrayList<Integer>();
		assertFalse(PermissionManager.getInstance().checkRecordAudio(a, new PermissionManager.SimpleRequestPermissionsListener() {
			@Override
			public void onRequestPermissionsResult(BaseActivity activity, int requestCode, String[] permissions, int[] grantResults) {
				answers.add(grantResults[0]);
			}
		}));
		String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
		assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.RECORD_AUDIO));
		shadowOf(app).grantPermissions(asked);
		a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, asked, new int[] {
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertEquals(1, answers.size());
		assertTrue(PermissionManager.getInstance().checkRecordAudio(a));

		// writing system settings: asked through the settings screen, read again when it returns
		writeSettings(AppOpsManager.MODE_ERRORED);
		final List<Boolean> writable = new ArrayList<Boolean>();
		a.registerPlugin(new WriteSettingsPermissionPlugin() {
			@Override
			public void onRequestPermissionsResult(BaseActivity activity, boolean isOk) {
				writable.add(isOk);
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
		writeSettings(AppOpsManager.MODE_ALLOWED);
		shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals("[true]", writable.toString());
	}

	/** From API 30 write storage is never granted: with read storage and the rest granted, the checks pass. */
	@Test
	public void storageChecksPassWithoutWriteStorageFromApi30() {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WAKE_LOCK, Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
		assertTrue(PermissionManager.getInstance().checkStorage(a));
		assertTrue(PermissionManager.getInstance().checkPermission(a));
	}

	private void writeSettings(int mode) {
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
				android.os.Process.myUid(), app.getPackageName(), mode);
	}

	@Test
	public void privateStoreBelongsToTheLoggedInUser() {
		XDB db = XDB.getInstance();
		XApplication.setLocalUser("u1");
		db.updateOrInsert(new NameObject("1", "mine"), true);
		XApplication.Logout();
		XApplication.setLocalUser("u2");
		assertNull(db.readById("1", NameObject.class, true));
		XApplication.Logout();
		XApplication.setLocalUser("u1");
		assertEquals("mine", db.readById("1", NameObject.class, true).getName());
	}

	@Test
	public void requestsOfTheLoggedInUserAreSignedWithTheLoginKey() throws Exception {
		// the handler came up from the host start's plug-in list
		LoginKeyHandlerImpl h = (LoginKeyHandlerImpl) XApplication.getManagers(com.garbenor.core.http.LoginKeyHandler.class)
				.iterator().next();
		h.onHandleLoginKey(new Event("/t/login"), new JSONObject("{\"login_key\":\"k1\"}"));
		RequestParams login = new RequestParams().add("account", "zhang");
		h.onInterceptAddCommonParams(new Event("/t/login"), "/t/login", login);
		h.onInterceptHttpSign(login);
		assertFalse(login.contains("user"));
		assertFalse(login.contains("login_sign"));

		XApplication.setLocalUser("101");
		RequestParams p = new RequestParams().add("a", "1");
		h.onInterceptAddCommonParams(new Event("/t/list"), "/t/list", p);
		h.onInterceptHttpSign(p);
		assertEquals("101", p.get("user"));
		String sign = p.get("login_sign");
		p.remove("login_sign");
		assertEquals(XHttpRunner.buildSign(p, "k1"), sign);
	}

	private HttpServer fileServer(final int size) throws Exception {
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, size);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(new byte[size]);
			}
		});
		srv.start();
		return srv;
	}

	@Test
	public void downloadDialogFollowsTheTransferToItsEnd() throws Exception {
		HttpServer srv = fileServer(10000);
		final File dest = new File(app.getCacheDir(), "dl.bin");
		final String url = "http://127.0.0.1:" + srv.getAddress().getPort() + "/f/a.bin";
		AndroidEventManager.getInstance().registerEventRunner("/t/dl", new XHttpRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				doDownload(event, url, dest.getPath());
			}
		});
		try {
			Activity a = Robolectric.buildActivity(Activity.class).setup().get();
			final Event[] pushed = new Event[1];
			DownloadDialog d = new DownloadDialog(a, new DownloadDialog.DownloadProvider() {
				@Override
				public Event download() {
					return pushed[0] = AndroidEventManager.getInstance().pushEvent("/t/dl");
				}

				@Override
				public String getTitle() {
					return "file";
				}
			});
			d.show();
			for (int i = 0; i < 200 && AndroidEventManager.getInstance().hasEventRunning("/t/dl"); i++) {
				Thread.sleep(10);
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(pushed[0].isSuccess());
			assertEquals(10000, dest.length());
			assertEquals(100, ((ProgressBar) d.findViewById(com.garbenor.core.R.id.pb)).getProgress());
			assertFalse(d.isShowing());
		} finally {
			srv.stop(0);
		}
	}

	@Test
	public void failedOssDownloadFallsBackToHttp() throws Exception {
		HttpServer srv = fileServer(300);
		AliyunKey.initHost("bucket", "127.0.0.1");
		AliyunKey.initKey("id", "key");
		AliyunClient.reset();
		try {
			File dest = new File(app.getCacheDir(), "oss.bin");
			Event e = new Event("/t/oss");
			// the OSS client finds no OSS service at that host
			XHttpRunner.getHttpProvider().download(e, "http://127.0.0.1:" + srv.getAddress().getPort() + "/o/b.bin", dest.getPath());
			assertTrue(e.isSuccess());
			assertEquals(300, dest.length());
		} finally {
			AliyunKey.initHost("", "");
			AliyunClient.reset();
			srv.stop(0);
		}
	}
}
