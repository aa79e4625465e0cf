package com.garbenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garbenor.core.db.PublicDatabaseManager;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The module runtime: event bus, login state and the object store, as the modules use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XRuntimeTest {

	@Before
	public void setUp() {
		new XApplication(RuntimeEnvironment.getApplication()).init(RuntimeEnvironment.getApplication());
	}

	private static void waitFor(Event e) throws InterruptedException {
		for (int i = 0; i < 500 && AndroidEventManager.getInstance().hasEventRunning(e.getCode()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushedEventRunsInBackgroundAndReturnsToItsListener() throws Exception {
		final List<String> threads = new ArrayList<String>();
		AndroidEventManager.getInstance().registerEventRunner("/t/echo", new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) {
				threads.add(Thread.currentThread().getName());
				event.addReturnParam(event.findParam(String.class) + "!");
				event.setSuccess(true);
			}
		});
		final List<Event> ended = new ArrayList<Event>();
		Event e = AndroidEventManager.getInstance().pushEventEx("/t/echo", new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				ended.add(event);
			}
		}, "hi");
		waitFor(e);
		assertEquals(1, ended.size());
		assertSame(e, ended.get(0));
		assertTrue(e.isSuccess());
		assertEquals("hi!", e.findReturnParam(String.class));
		assertTrue(threads.get(0).startsWith("event-"));
	}

	@Test
	public void pluginArraysBringUpTheListedManagers() {
		XApplication.loadStringArrayPlugin();
		assertFalse(XApplication.getManagers(com.garbenor.core.http.LoginKeyHandler.class).isEmpty());
	}

	@Test
	public void failingRunnerEndsTheEventWithItsException() {
		AndroidEventManager.getInstance().registerEventRunner("/t/fail", new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				throw new StringIdException(android.R.string.cancel);
			}
		});
		Event e = AndroidEventManager.getInstance().runEvent("/t/fail");
		assertFalse(e.isSuccess());
		assertEquals(android.R.string.cancel, ((StringIdException) e.getFailException()).getStringId());
	}

	@Test
	public void logoutTellsTheListenersAndForgetsTheUser() {
		final List<String> calls = new ArrayList<String>();
		XApplication.addManager(new UserInitialListener() {
			@Override
			public void onUserInitial(String userId, boolean isLogined) {
				calls.add("init " + userId);
			}
		});
		XApplication.addManager(new UserReleaseListener() {
			@Override
			public void onUserRelease(String userId) {
				calls.add("release " + userId);
			}
		});
		XApplication.setLocalUser("u1");
		assertTrue(XApplication.IsLogined());
		XApplication.Logout();
		assertFalse(XApplication.IsLogined());
		assertNull(SharedPreferenceDefine.getStringValue("user", null));
		assertTrue(calls.contains("init u1"));
		assertTrue(calls.contains("release u1"));
	}

	@Test
	public void objectStoreKeepsObjectsByIdAndTable() {
		XDB db = XDB.getInstance();
		db.updateOrInsert(new NameObject("7", "seven"), false);
		db.updateOrInsert("other", new NameObject("7", "elsewhere"), false);
		assertEquals("seven", db.readById("7", NameObject.class, false).getName());
		db.delete("7", NameObject.class, false);
		assertNull(db.readById("7", NameObject.class, false));
		assertEquals(1, db.readAll("other", false).size());
		PublicDatabaseManager.getInstance().release();
	}
}
