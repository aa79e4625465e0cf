/*
 * Service that owns the camera preview and the recording while camera screens come and go. It
 * opens the shared XCamera, keeps the preview view (a SurfaceView, TextureView or GL view, see
 * useGL/useTexture) and lends it to the bound screen; when no screen holds it, the view stays in
 * mBackgroundLayout. Its plug-ins (CameraServicePlugin and the nested plug-in interfaces) are told
 * of the camera, of screens binding and leaving, of broadcasts and of the service's end. A run
 * (recording, pushing) that was going when the service ended is restarted (restartRun) once the
 * camera is prepared again (RestartManager).
 */
package com.garbenor.camera;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.garbenor.camera.ui.ExSurfaceView;
import com.garbenor.camera.ui.ExTextureView;
import com.garbenor.camera.ui.GLCameraView;
import com.garbenor.camera.ui.OnSurfaceCallBack;
import com.garbenor.camera.video.RestartManager;
import com.garbenor.camera.video.VideoServicePlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.PluginHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class CameraService extends Service implements XCameraListener, XCameraPerparedListener, OnSurfaceCallBack,
		SurfaceHolder.Callback {

	/** Told when a camera screen binds to and leaves the service. */
	public interface BindActivityPlugin extends CameraBasePlugin {
		void onAttachActivity(Activity activity);

		void onDeathActivity(Activity activity);
	}

	/** Told of the broadcasts the service listens to (shutdown and the added actions). */
	public interface OnBroadcastReceiverPlugin extends CameraBasePlugin {
		void onBroadcastReceive(CameraService service, Intent intent);
	}

	/** Told when the camera opens and closes. */
	public interface CameraListenerPlugin extends CameraBasePlugin {
		void onCameraOpend(Camera camera);

		void onCameraClosed();
	}

	public class CameraServiceBinder extends Binder {
		public CameraService getService() {
			return CameraService.this;
		}
	}

	protected XCamera mCamera = XCamera.get();
	protected AndroidEventManager mEventManager;
	public VideoServicePlugin mVideoServicePlugin;
	/** Holds the preview view while no screen does. */
	protected ViewGroup mBackgroundLayout;

	private final CameraServiceBinder mBinder = new CameraServiceBinder();
	private final PluginHelper<Object> mPlugins = new PluginHelper<Object>();
	private final ArrayList<String> mBroadcastActions = new ArrayList<String>();
	private View mSurfaceView;
	private Object mSurface;
	private BroadcastReceiver mReceiver;

	private final BroadcastReceiver mActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onBroadcastReceive(intent);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mEventManager = AndroidEventManager.getInstance();
		mBackgroundLayout = new FrameLayout(this);
		mSurfaceView = createSurfaceView();
		mBackgroundLayout.addView(mSurfaceView, new FrameLayout.LayoutParams(1, 1));
		addBroadcastAction(Intent.ACTION_SHUTDOWN);
		onCreateCamera();
	}

	private View createSurfaceView() {
		if (useGL()) {
			GLCameraView v = new GLCameraView(this);
			v.setKeepSurfaceAlive(true);
			v.setOnSurfaceCallBack(this);
			return v;
		}
		if (useTexture()) {
			ExTextureView v = new ExTextureView(this);
			v.setKeepSurfaceAlive(true);
			v.setOnSurfaceCallBack(this);
			return v;
		}
		ExSurfaceView v = new ExSurfaceView(this);
		v.setKeepSurfaceAlive(true);
		v.addCallback(this);
		return v;
	}

	/** Preview through an OpenGL view. */
	public boolean useGL() {
		return false;
	}

	/** Preview through a TextureView (else a SurfaceView). */
	public boolean useTexture() {
		return false;
	}

	/** Registers the plug-ins and opens the camera. */
	protected void onCreateCamera() {
		registerPlugin(mVideoServicePlugin = new VideoServicePlugin());
		mCamera.addCameraListener(this);
		mCamera.addCameraPerparedListener(this);
		mCamera.onResume();
	}

	protected void onDestoryCamera() {
		for (CameraServicePlugin<?> p : getPlugins(CameraServicePlugin.class)) {
			p.onServiceDestory();
		}
		mCamera.removeCameraListener(this);
		mCamera.removeCameraPerparedListener(this);
		mCamera.onPause();
	}

	@Override
	public void onDestroy() {
		onDestoryCamera();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	// ---------------- plug-ins ----------------

	/** Adds a plug-in; a CameraServicePlugin is attached at once. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void registerPlugin(Object plugin) {
		if (plugin == null) {
			return;
		}
		mPlugins.addManager(plugin);
		if (plugin instanceof CameraServicePlugin) {
			((CameraServicePlugin) plugin).onAttachService(this);
		}
	}

	public <T> Collection<T> getPlugins(Class<T> c) {
		return mPlugins.getManagers(c);
	}

	/** The first plug-in of the type, or null. */
	public <T> T get(Class<T> c) {
		Iterator<T> it = getPlugins(c).iterator();
		return it.hasNext() ? it.next() : null;
	}

	// ---------------- screens ----------------

	protected void onAttachActivity(Activity activity) {
		for (BindActivityPlugin p : getPlugins(BindActivityPlugin.class)) {
			p.onAttachActivity(activity);
		}
	}

	/** The screen gave the preview view back: it returns to the background layout. */
	protected void onDeathActivity(Activity activity) {
		if (mSurfaceView.getParent() == null) {
			mBackgroundLayout.addView(mSurfaceView, new FrameLayout.LayoutParams(1, 1));
		}
		for (BindActivityPlugin p : getPlugins(BindActivityPlugin.class)) {
			p.onDeathActivity(activity);
		}
	}

	public View getSurfaceView() {
		return mSurfaceView;
	}

	public void removeSurfaceFromParent(ViewGroup parent) {
		parent.removeView(mSurfaceView);
	}

	/** The preview view is in a screen now: it gets the preview's proportions. */
	public void onSurfaceAttachParent(ViewGroup parent) {
		Camera.Parameters p = mCamera.getParameters();
		if (p != null && p.getPreviewSize() != null) {
			adjustSurfaceView(p.getPreviewSize().width, p.getPreviewSize().height);
		}
	}

	/** Fits the preview view to its parent's width at the preview's proportions. */
	public void adjustSurfaceView(int previewWidth, int previewHeight) {
		View parent = (View) mSurfaceView.getParent();
		if (parent == null || previewWidth == 0) {
			return;
		}
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		int width = parent.getWidth();
		boolean portrait = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;
		lp.width = width;
		lp.height = portrait ? (int) (width * ((float) previewWidth / previewHeight))
				: (int) (width * ((float) previewHeight / previewWidth));
		mSurfaceView.setLayoutParams(lp);
	}

	public int getCameraDeviceDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(XCamera.getCameraId(), info);
		int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int degrees = rotation * 90;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	// ---------------- camera and surface ----------------

	@Override
	public void onCameraOpend(Camera camera) {
		mCamera.setDisplayOrientation(getCameraDeviceDisplayOrientation());
		if (mSurface != null) {
			attachSurface();
			mCamera.startPreview();
		}
		for (CameraListenerPlugin p : getPlugins(CameraListenerPlugin.class)) {
			p.onCameraOpend(camera);
		}
	}

	@Override
	public void onCameraClose() {
		for (CameraListenerPlugin p : getPlugins(CameraListenerPlugin.class)) {
			p.onCameraClosed();
		}
	}

	@Override
	public void onCameraError(int error) {
		stopRun();
	}

	@Override
	public void onCameraPerpared(Camera camera) {
		onCameraPerpared();
	}

	/** The camera is ready: a run that was going when the service last ended starts again. */
	protected void onCameraPerpared() {
		if (RestartManager.isRestart() && !isRuning()) {
			restartRun();
		}
	}

	private void attachSurface() {
		if (mSurface instanceof SurfaceTexture) {
			mCamera.setPreviewTexture((SurfaceTexture) mSurface);
		} else if (mSurface instanceof SurfaceHolder) {
			mCamera.setPreviewSurface((SurfaceHolder) mSurface);
		}
	}

	private void previewSurfaceCreated(Object surface) {
		mSurface = surface;
		attachSurface();
		onSurfaceCreated();
	}

	private void previewSurfaceDestroyed(Object surface) {
		if (mSurface == surface) {
			mSurface = null;
		}
	}

	@Override
	public void onSurfaceCreated(SurfaceTexture surface) {
		previewSurfaceCreated(surface);
	}

	@Override
	public void onSurfaceChanged(SurfaceTexture surface, int width, int height) {
		mSurface = surface;
	}

	@Override
	public void onSurfaceDestroyed(SurfaceTexture surface) {
		previewSurfaceDestroyed(surface);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		previewSurfaceCreated(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mSurface = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		previewSurfaceDestroyed(holder);
	}

	/** A preview surface exists: the preview starts on it. */
	protected void onSurfaceCreated() {
		restartPreview();
	}

	public void restartPreview() {
		mCamera.restartPreview();
	}

	// ---------------- runs ----------------

	/** Whether something records or pushes now. */
	public boolean isRuning() {
		return isVideoRecording();
	}

	public void stopRun() {
		stopVideo();
	}

	/** Starts again the run that was going when the service last ended. */
	public void restartRun() {
	}

	protected void onVideoRuningChanged(boolean run) {
		RestartManager.setRestart(run);
		for (CameraRunChangedPlugin p : getPlugins(CameraRunChangedPlugin.class)) {
			p.onRunChanged(run);
		}
	}

	public boolean startVideo(String filePath) {
		return mVideoServicePlugin != null && mVideoServicePlugin.startVideo(filePath);
	}

	public boolean stopVideo() {
		return mVideoServicePlugin != null && mVideoServicePlugin.isVideoRecording() && mVideoServicePlugin.stopVideo();
	}

	public boolean isVideoRecording() {
		return mVideoServicePlugin != null && mVideoServicePlugin.isVideoRecording();
	}

	// ---------------- broadcasts ----------------

	/** Listens to action too; the plug-ins get it through onBroadcastReceive. */
	public void addBroadcastAction(String action) {
		if (mBroadcastActions.contains(action)) {
			return;
		}
		mBroadcastActions.add(action);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		IntentFilter filter = new IntentFilter();
		for (String a : mBroadcastActions) {
			filter.addAction(a);
		}
		mReceiver = mActionReceiver;
		registerReceiver(mReceiver, filter);
	}

	protected void onBroadcastReceive(Intent intent) {
		for (OnBroadcastReceiverPlugin p : getPlugins(OnBroadcastReceiverPlugin.class)) {
			p.onBroadcastReceive(this, intent);
		}
	}
}
