package com.garbenor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.TextureView;
import android.view.View;

import com.amap.api.location.AMapLocationClient;
import com.garbenor.camera.XCamera;
import com.garbenor.sdk.app.HostWrapper;
import com.garbenor.standin.FieldServers;
import com.garbenor.videolive.video.VideoPath;
import com.garbenor.video.R;
import com.garbenor.waiqing.FieldStaffLogin;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.vediolive.VideoLiveService;
import com.garbenor.zhifa_video.ZhifaVideoActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The recorder screen opened by the host: a photo and a video land in the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { RecorderGalleryTest.JpegCamera.class,
		RecorderGalleryTest.FileMediaRecorder.class })
public class RecorderGalleryTest {

	/** The camera device: a shot gives a small JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback postview, Camera.PictureCallback jpeg) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/** The video encoder device: stopping leaves frames in the output file. */
	@Implements(MediaRecorder.class)
	public static class FileMediaRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(new byte[64]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	private ZhifaVideoActivity recorder;

	@Before
	public void openRecorder() {
		recorder = open().get();
	}

	/** The field-work servers on loopback, the app pointed at them, the host's code "c2" known as user 101's. */
	static FieldServers startServers() throws Exception {
		FieldServers servers = FieldServers.start(0, 0);
		System.setProperty(URLUtils.SERVER_SETTING, "http://127.0.0.1:" + servers.http.getPort());
		servers.state.weakCodes.put("c2", "101");
		return servers;
	}

	/** Host start, openVideo with the host's code "c2", the recorder screen with its preview running. */
	static ActivityController<ZhifaVideoActivity> open() {
		return open(1 << 19);
	}

	/** As open(), with that many 4 KB blocks free on the device's storage (2 GB in open()). */
	static ActivityController<ZhifaVideoActivity> open(int freeBlocks) {
		Application app = RuntimeEnvironment.getApplication();
		for (File d = new File(VideoPath.getAppCameraParentPath(app)); d != null; d = d.getParentFile()) {
			ShadowStatFs.registerStats(d, 1 << 20, freeBlocks, freeBlocks);
		}
		Robolectric.buildContentProvider(GalleryDeleteTest.MediaStoreProvider.class).create("media");
		// the city app has had the map privacy terms agreed, as its location start does
		AMapLocationClient.updatePrivacyShow(app, true, true);
		AMapLocationClient.updatePrivacyAgree(app, true);
		HostWrapper.init(app, true);
		HostWrapper.getInstance().openVideo("c2");
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		VideoLiveService service = Robolectric.buildService(VideoLiveService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoLiveService.class),
				service.onBind(new Intent(app, VideoLiveService.class)));
		ActivityController<ZhifaVideoActivity> screen = Robolectric.buildActivity(ZhifaVideoActivity.class, started).setup();
		// the display gives the preview view its surface
		TextureView preview = (TextureView) service.getSurfaceView();
		preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
		waitFor(() -> XCamera.get().isAlive() && XCamera.get().isPreviewing());
		return screen;
	}

	@After
	public void release() {
		close();
	}

	static void close() {
		XCamera.get().close();
		ReflectionHelpers.setStaticField(XCamera.class, "mXCamera", null);
		ReflectionHelpers.setStaticField(HostWrapper.class, "sInstance", null);
	}

	@Test
	public void photoIsWrittenAndListed() {
		recorder.findViewById(R.id.picture).performClick();
		GalleryOtherActivity gallery = waitForGallery(1);
		IMedia media = gallery.getListImages().iterator().next();
		File picture = new File(media.getDataPath());
		assertTrue(picture.getName().endsWith(".jpg"));
		assertTrue(picture.length() > 0);
	}

	@Test
	public void videoIsRecordedAndListed() {
		recorder.findViewById(R.id.video).performClick();
		waitFor(() -> recorder.isVideoRecording());
		// recordings shorter than two seconds are not stopped
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		recorder.findViewById(R.id.video).performClick();
		waitFor(() -> !recorder.isVideoRecording());
		GalleryOtherActivity gallery = waitForGallery(1);
		File video = new File(gallery.getListImages().iterator().next().getDataPath());
		assertTrue(video.getName().endsWith(".mp4"));
		assertEquals(64, video.length());
	}

	@Test
	public void pickedVideoGoesBackToTheCaller() {
		recorder.getIntent().setAction(MediaStore.ACTION_VIDEO_CAPTURE);
		recorder.findViewById(R.id.video).performClick();
		waitFor(() -> recorder.isVideoRecording());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		recorder.findViewById(R.id.video).performClick();
		waitFor(() -> !recorder.isVideoRecording());
		tapChooseViewDone();
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		assertTrue(shadowOf(recorder).getResultIntent().getData().getPath().endsWith(".mp4"));
	}

	@Test
	public void pickedPhotoWithoutOutputUriGoesBackAsData() {
		recorder.getIntent().setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		recorder.findViewById(R.id.picture).performClick();
		tapChooseViewDone();
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		assertTrue(shadowOf(recorder).getResultIntent().hasExtra("data"));
	}

	/** Done on the choose view laid over the screen. */
	private void tapChooseViewDone() {
		waitFor(() -> recorder.findViewById(R.id.ivPic) != null);
		((View) recorder.findViewById(R.id.ivPic).getParent()).findViewById(R.id.done).performClick();
	}

	@Test
	public void thumbnailOpensGalleryWithTheNewPicture() {
		recorder.findViewById(R.id.picture).performClick();
		waitFor(() -> recorder.findViewById(R.id.thumbPicture).getVisibility() == View.VISIBLE);
		recorder.findViewById(R.id.thumbbg).performClick();
		Intent opened = shadowOf(recorder).getNextStartedActivity();
		assertEquals(GalleryPickerActivity.class.getName(), opened.getComponent().getClassName());
		FieldStaffLogin.allowScreenGroups();
		GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class, opened).setup().get();
		waitFor(() -> picker.getCurrentActivity() != null);
		picker.showPage(1);
		BaseGalleryActivity page = (BaseGalleryActivity) picker.getCurrentActivity();
		waitFor(() -> !page.mIsLoading && page.getListImages().size() == 1);
	}

	@Test
	public void fullStorageDisablesPictureAndVideo() {
		assertTrue(recorder.findViewById(R.id.picture).isEnabled());
		// the recorder opened again on a device whose storage is full starts with a storage error
		release();
		recorder = open(0).get();
		waitFor(() -> !recorder.findViewById(R.id.picture).isEnabled());
		assertFalse(recorder.findViewById(R.id.video).isEnabled());
	}

	@Test
	public void ringVolumeTheUserSetStaysWhenACallEnds() {
		AudioManager audio = (AudioManager) recorder.getSystemService(Context.AUDIO_SERVICE);
		TelephonyManager phone = (TelephonyManager) recorder.getSystemService(Context.TELEPHONY_SERVICE);
		// the user turns the ring down; a call rings while nothing is recorded and ends
		audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void tapOnThePreviewFocusesTheCamera() {
		recorder.findViewById(R.id.rootView).performClick();
		ShadowCamera camera = Shadow.extract(XCamera.get().getCamera());
		waitFor(() -> camera.hasRequestedAutoFocus());
	}

	static GalleryOtherActivity waitForGallery(int count) {
		GalleryOtherActivity gallery = Robolectric.buildActivity(GalleryOtherActivity.class).setup().get();
		waitFor(() -> !gallery.mIsLoading && gallery.getListImages().size() == count);
		return gallery;
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(Condition c) {
		for (int i = 0; i < 1000 && !c.holds(); i++) {
			// real time for the requests on background threads
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(c.holds());
	}
}
