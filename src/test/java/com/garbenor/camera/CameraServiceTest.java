package com.garbenor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.garbenor.camera.video.RestartManager;
import com.garbenor.core.XApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** The camera service: its plug-ins, the restart of an interrupted run, shutdown broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraServiceTest {

	public static class TestCameraService extends CameraService {
		int restarts;
		boolean running;

		@Override
		public void restartRun() {
			restarts++;
		}

		@Override
		public boolean isRuning() {
			return running;
		}
	}

	static class Plugin implements CameraServicePlugin<CameraService>, CameraRunChangedPlugin,
			CameraService.OnBroadcastReceiverPlugin {
		CameraService attached;
		final List<Object> events = new ArrayList<Object>();

		@Override
		public void onAttachService(CameraService service) {
			attached = service;
		}

		@Override
		public void onServiceDestory() {
			events.add("destroyed");
		}

		@Override
		public void onRunChanged(boolean running) {
			events.add(running);
		}

		@Override
		public void onBroadcastReceive(CameraService service, Intent intent) {
			events.add(intent.getAction());
		}
	}

	private ServiceController<TestCameraService> controller;
	private TestCameraService service;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		new XApplication(app).init(app);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		controller = Robolectric.buildService(TestCameraService.class).create();
		service = controller.get();
	}

	@Test
	public void interruptedRunRestartsWhenCameraIsReadyAgain() {
		Plugin plugin = new Plugin();
		service.registerPlugin(plugin);
		assertSame(service, plugin.attached);
		assertSame(plugin, service.get(Plugin.class));

		service.onVideoRuningChanged(true);
		assertTrue(RestartManager.isRestart());
		assertEquals(true, plugin.events.get(0));

		service.onCameraPerpared(null);
		assertEquals(1, service.restarts);

		// a run going on already is not started twice
		service.running = true;
		service.onCameraPerpared(null);
		assertEquals(1, service.restarts);

		// the run ended normally: nothing to resume
		service.running = false;
		service.onVideoRuningChanged(false);
		service.onCameraPerpared(null);
		assertEquals(1, service.restarts);
	}

	@Test
	public void shutdownBroadcastReachesPluginsAndDestroyDetaches() {
		Plugin plugin = new Plugin();
		service.registerPlugin(plugin);
		assertFalse(service.isVideoRecording());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(plugin.events.contains(Intent.ACTION_SHUTDOWN));

		controller.destroy();
		assertTrue(plugin.events.contains("destroyed"));
	}
}
