package com.garbenor.waiqing.ui.a;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.standin.FieldServers;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;

import org.robolectric.RuntimeEnvironment;

/** Test support: the field-work stand-in up and the field-staff app logged in to it, as its login screen does. */
public final class WQSession {

	public final FieldServers servers;

	private WQSession(FieldServers servers) {
		this.servers = servers;
	}

	/** The app takes the server address once per process (URLUtils), so every login reuses the first port. */
	private static int httpPort;

	public static WQSession login(String account) throws Exception {
		FieldServers servers = FieldServers.start(httpPort, 0);
		httpPort = servers.http.getPort();
		System.setProperty(URLUtils.SERVER_SETTING, "http://127.0.0.1:" + servers.http.getPort());
		WQApplication.Init(RuntimeEnvironment.getApplication());
		WQSharedPreferenceDefine.setCompany("demo");
		Event e = AndroidEventManager.getInstance().runEvent(WQEventCode.HTTP_Login, account, "123456", Boolean.FALSE);
		assertTrue("login " + e.getFailMessage(), e.isSuccess());
		return new WQSession(servers);
	}

	/** Lets running events end and their answers reach the screen. */
	public static void settle(Object code) throws InterruptedException {
		for (int i = 0; i < 300 && AndroidEventManager.getInstance().hasEventRunning(code); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void stop() {
		servers.stop();
	}
}
