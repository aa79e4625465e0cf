/*
 * Main camera screen for live video. onCreate registers the activity plugins and then binds
 * VideoLiveService; mVideoLiveService is non-null only between onAttachService and onDeathService,
 * and most queries fall back to false or a cached value while it is null. Taking a picture uses
 * either the still camera or a grab from preview frames, depending on whether video is running.
 * Storage state enables or disables the picture and video buttons. The cached location feeds the
 * recording watermark. Pausing the camera is delayed by mCloseDelayTime, so a quick resume cancels
 * the close.
 */
package com.garbenor.waiqing.vediolive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.app.account.AppAccountManager;
import com.garbenor.camera.CameraConfig;
import com.garbenor.camera.CameraService;
import com.garbenor.camera.CameraServiceActivity;
import com.garbenor.camera.CameraUtil;
import com.garbenor.camera.RotateImageView;
import com.garbenor.camera.RotateView;
import com.garbenor.camera.XCamera;
import com.garbenor.camera.ui.ExSurfaceView;
import com.garbenor.camera.ui.ExTextureView;
import com.garbenor.camera.ui.GLCameraView;
import com.garbenor.camera.ui.GLCameraView2;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.core.permission.PermissionUtil;
import com.garbenor.map.MapException;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.util.XbLog;
import com.garbenor.vediolive.InfraredLamp.InfraredLamp;
import com.garbenor.video.R;
import com.garbenor.gallery.BroadcastActivityPlugin;
import com.garbenor.videolive.InfraredHelper;
import com.garbenor.videolive.OneKeyActivityPlugin;
import com.garbenor.videolive.PowerManagerActivityPlugin;
import com.garbenor.videolive.SettingsActivityPlugin;
import com.garbenor.videolive.ThumbActivityPlugin;
import com.garbenor.videolive.VideoLiveTopView;
import com.garbenor.videolive.X1App;
import com.garbenor.videolive.picture.XPicturePlugin;
import com.garbenor.videolive.settings.VideoLiveSettings;
import com.garbenor.videolive.utils.XUtils;
import com.garbenor.videolive.video.OnVideoListenerPlugin;
import com.garbenor.videolive.video.StorageManager;
import com.garbenor.videolive.video.StoragePlugin;
import com.garbenor.videolive.video.VideoLiveManager;
import com.garbenor.videolive.video.preview.XPreviewTakePicture;
import com.garbenor.waiqing.vediolive.http.VideoUrls;

public class OnLiveCameraActivity extends CameraServiceActivity
			implements LocationProvider,XLocationManager.OnGetLocationListener2,StoragePlugin.OnStorageChangedPlugin,
			XPreviewTakePicture.OnTakePictureListener,OnVideoListenerPlugin{
	
	static final String tag = "OnLiveCameraActivity";

	XPreviewTakePicture mPreviewTakePicture;
	VideoLiveService mVideoLiveService;
	
	VideoLiveManager mVideoLiveManager;
	OneKeyActivityPlugin mOneKeyActivityPlugin;
	ThumbActivityPlugin mThumbActivityPlugin;

	/**
	 * Last fix from XLocationManager; getLocation returns it only while no service is bound.
	 */
	private XLocation location;

    public void requestUpdate(){
    	
    }
	
	Runnable mRefreshLocation = new Runnable() {
		
		@Override
		public void run() {
			requestGetLocation();
		}
	};
	
	/**
	 * Default 200 ms; setCameraCloseDelayTime changes it for later pauses.
	 */
	long mCloseDelayTime = 200;
	Runnable mCloseDelay = new Runnable() {
		
		@Override
		public void run() {
			// Calls the base pause directly, skipping this class's override, which would only
			// schedule the close again.
			OnLiveCameraActivity.super.onPauseCamera();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDestroyWhenLoginActivityLaunch = false;
		super.onCreate(savedInstanceState);
		FileLogger.InfoLogger.log("onCreate");
		// On an Xb ROM with no login yet, requestUpdate is deferred until the Logined event
		// reaches onEventRunEnd.
		if(X1App.isXbRom()){
			if(X1App.isLogin()){
				requestUpdate();
			}else{
				addAndManageEventListener(VideoBaseApplication.Logined);
			}
		}else{
			requestUpdate();
		}
		checkAndUseWeakCode();
		registerPlugin(this);
		registerPlugin(new SettingsActivityPlugin());
		registerPlugin(new PowerManagerActivityPlugin());
		// Passing this as the location provider lets pictures get their location from getLocation.
		registerPlugin(new XPicturePlugin(getPictureCamera()).setLocationProvider(this));
		registerPlugin(mThumbActivityPlugin = new ThumbActivityPlugin());
		registerPlugin(new VideoLiveTopView());
		registerPlugin(new ChangeUserPlugin());
		VedioLiveLogin.get(this);
		StoragePlugin.get(this);
		registerPlugin(new InfraredLamp());
		registerPlugin(mPreviewTakePicture = new XPreviewTakePicture());
		// The preview grabber gets a camera here only if one is already alive.
		if(XCamera.isCameraAlive()){
			mPreviewTakePicture.setCamera(getCamera());
		}
		mPreviewTakePicture.setProvider(this);
		mPreviewTakePicture.setOnTakePictureListener(this);
		((RotateImageView)findViewById(R.id.picture)).setListener(new RotateImageView.RotateImageViewLongPressListener() {
            @Override
            public void stopLongPress() {
            	mPreviewTakePicture.stopContinueTakePhoto();
            }
            
            @Override
            public boolean startLongPress() {
                // A long press starts continuous shooting only when a picture can be taken, and
                // reports whether it started; releasing the press stops it.
                if(mPreviewTakePicture.isCanTakePicture()){
                	return mPreviewTakePicture.startContinueTakePhoto();
                }
                return false;
            }
        });
		registerPlugin(mVideoLiveManager = new VideoLiveManager());
		registerPlugin(mOneKeyActivityPlugin = new OneKeyActivityPlugin());
		VideoBaseApplication.getInstance().onAttachCameraActivity(this);
	}
	
	private void checkAndUseWeakCode(){
		String code = getIntent().getStringExtra("code");
		// With no "code" extra or an empty one, nothing changes. Otherwise the account switches to
		// the weak code and the static VideoUrls.GetServer path is replaced for all later
		// requests.
		if(!TextUtils.isEmpty(code)){
			AppAccountManager.useWeakCode(code);
			AppAccountManager.setWeakCodeXzUrl(com.garbenor.waiqing.URLUtils.toLocal("http://203.0.113.1:11081/wq"));
			VideoUrls.GetServer = "/api/core/login/config";
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Prompts when overlay permission is missing; only the positive button goes on to request
		// it.
		if(!PermissionUtil.hasPermissionOverlays(this)){
			showYesNoDialog("体验完整的app功能请开启悬浮窗权限！",  new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						PermissionUtil.requestAlertWindowPermission();
					}
				}
			});
		}
	}
	
	@Override
	public Class<?> getServiceClass() {
		return VideoLiveService.class;
	}

    public static void resumeActivity(Context mContext) {
    	Intent intent = new Intent(mContext,VideoBaseApplication.getMainClass());
    	// Needed because the context may not be an Activity, and Android requires a new task flag
    	// to start an activity from a non-Activity context.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	mContext.startActivity(intent);
	}

	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_videolive;
	}
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		FileLogger.InfoLogger.log("onPostCreate");
		BroadcastActivityPlugin.get(this).addAction("com.garbenor.waiqing.vediolive.settings")
				.addAction("com.garbenor.xlockscreen.broadcast.keyguard_locked")
				.addAction("com.garbenor.xlockscreen.broadcast.keyguard_unlocked")
				.addAction("com.garbenor.xdeamon.broadcast.open_video").start();
		addRotateView((RotateView)findViewById(R.id.picture));
		addRotateView((RotateView)findViewById(R.id.video));
		addRotateView((RotateView)findViewById(R.id.thumbbg));
		addRotateView((RotateView)findViewById(R.id.thumbPicture));
		addRotateView((RotateView)findViewById(R.id.thumbVideo));
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(mOneKeyActivityPlugin != null){
			mOneKeyActivityPlugin.onNewIntent(intent);
		}
	}

	
	@Override
	protected void onResume() {
		XbLog.i(tag, "onResume");
		super.onResume();
	}
	
	
	public void requestGetLocation() {
		// Locating times out after 60 s and asks for an address description. The refresh that
		// follows, posted on the activity, repeats the request every 180 s; removing it first
		// keeps only one pending.
		XLocationManager.requestGetLocation(this, new XLocationManager.LocateParamBuilder().setBackgroundPause(false).setAutoClear(true).setTimeOut(60*1000).setNeedDesc(true));
    	
    	removeCallbacks(mRefreshLocation);
    	postDelayed(mRefreshLocation, 180000);
    }
	
	@Override
	protected void onPause() {
		InfraredHelper.reset();
		super.onPause();
		XbLog.i(tag, "onPause");
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		XbLog.i(tag, "onDestroy");
	}
	
	@Override
    protected void onResumeCamera() {
		// Cancels a pending delayed close, so resuming within mCloseDelayTime keeps the camera
		// open.
		XApplication.getMainThreadHandler().removeCallbacks(mCloseDelay);
		super.onResumeCamera();
    }
	
    @Override
	protected void onPauseCamera() {
    	// Each pause restarts the timer. For example, a pause followed by a resume 100 ms later
    	// never closes the camera with the default 200 ms.
    	XApplication.getMainThreadHandler().removeCallbacks(mCloseDelay);
    	XApplication.getMainThreadHandler().postDelayed(mCloseDelay, mCloseDelayTime);
    }
    
    @Override
    public void stopCameraService() {
    	XbLog.i(tag, "stopCameraService isVideoRuning" + mIsKeepCameraAlive);
    	// While keep-alive is set, neither the surface nor the service is torn down.
    	if(mIsKeepCameraAlive){
    		return;
    	}
    	// The surface is detached before the service stops.
    	superSurfaceDetachedActivity();
    	super.stopCameraService();
    }
    
    boolean mIsKeepCameraAlive;
    public void setCameraCloseDelayTime(long delayTime){
    	mCloseDelayTime = delayTime;
    }
    
	public void cancelLocation() {
		XLocationManager.cancelLocationListener(this);
		
		removeCallbacks(mRefreshLocation);
	}

	public boolean isLockScreen() {
		return XUtils.app_preview_status(this);
	}

	public boolean startVideoRecord() {
		// Recording is refused on a B350 when camera id 2 is active, and before the manager
		// exists.
		if(isVideoEnable() && mVideoLiveManager != null){
			return mVideoLiveManager.startVideoRecord();
		}
		return false;
	}

	public void startVideoBack() {
		if(mVideoLiveManager != null){
			mVideoLiveManager.startVideoBack(true);
		}
	}
	
	public void startVideoBack(int videoViewType) {
		if(mVideoLiveManager != null){
			mVideoLiveManager.startVideoBack(true,videoViewType);
		}
	}

	public boolean isVideoBackRuning() {
		return mVideoLiveManager != null ? mVideoLiveManager.isVideoBackRuning() : false;
	}
	
	public boolean closeVideo() {
		return mVideoLiveManager != null ? mVideoLiveManager
				.stopVideo() : false;
	}

	@Override
	public boolean isVideoRuning() {
		return mVideoLiveService != null ? mVideoLiveService
				.isRuning() : false;
	}
	
	@Override
	public boolean isVideoRecording() {
		return mVideoLiveManager != null ? mVideoLiveManager
				.isVideoRecording() : false;
	}
	
	public boolean isLocalVideoRecording() {
		return mVideoLiveManager != null ? mVideoLiveManager
				.isLocalVideoRecording() : false;
	}

	public boolean isPreviewVideoRecording() {
		return mVideoLiveManager != null ? mVideoLiveManager
				.isPreviewVideoRecording() : false;
	}

	public boolean isVideoBackRun() {
		// Unlike isVideoBackRuning, this also counts back video that is still opening.
		return mVideoLiveManager != null
				&& (mVideoLiveManager.isVideoBackOpening() || mVideoLiveManager
						.isVideoBackRuning());
	}

	@Override
	public synchronized void takePicture() {
		// With no back video and no local recording, the still camera takes the picture. Otherwise
		// B350 and B310 still use it, while other devices grab the picture from preview frames.
		if(!isVideoBackRuning() && !isLocalVideoRecording()){
			getPictureCamera().takePicture();
		}else{
			if(CameraConfig.isB350() || CameraConfig.isB310()){
				getPictureCamera().takePicture();
			}else{
				mPreviewTakePicture.takePhoto();
			}
		}
	}
	
	public void checkPower() {
		if(isFinishing()){
			return;
		}
		getPlugins(PowerManagerActivityPlugin.class).iterator().next().checkPower();
		XbLog.i(tag, "checkPower");
	}
	
	@Override
	public void onGetLocationFinished(XLocation location, boolean success) {
		XbLog.i(tag, "onGetLocationFinished");
		// On failure or a null fix the listener is cancelled and the previously cached location
		// stays.
		if(success&&location != null){
			resetLocation(location);
			XbLog.i(tag, "location: Lat" + location.getLatitude() + ",Longitude:" + location.getLongitude());
		}else{
			XLocationManager.cancelLocationListener(this);
		}
	}
	
	/**
	 * The location is always cached, but the watermark is written only during local recording on a
	 * ROM that supports it, with the watermark setting on and a non-null location. A null address
	 * is written as the text "null".
	 */
	public void resetLocation(XLocation location){
		this.location = location;
		//设置水印
        if (isLocalVideoRecording()) {
        	if(VideoBaseApplication.isRomSupportRecordWater()){
				if (VideoLiveSettings.isCameraWaterOn() && location != null) {
					XCamera.get().setParameters(
							"xbcx-watermark-string2",
							location.getAddress() + "");
				}
			}
        }
	}
	
	
	@Override
	public void onGetLocationFail(MapException e) {
		XbLog.i(tag, "onGetLocationFail");
	}
	
	@Override
	public XLocation getLocation() {
		// A bound service's location takes precedence over the one cached here.
		if(mVideoLiveService != null){
			return mVideoLiveService.getLocation();
		}
		return location;
	}
	
	public void showVideoView(String poitname) {
		if(mVideoLiveManager != null){
			mVideoLiveManager.showVideoView(poitname);
		}
	}
	
	public void hideVideoView() {
		if(mVideoLiveManager != null){
			mVideoLiveManager.hideVideoView();
		}
	}

	public void resumeVideo(){
    
    	for (ResumeVideoActivityPlugin p : getPlugins(ResumeVideoActivityPlugin.class)) {
    		p.onResumeVideo();
		}
    }
	
	
	@Override
	public void onStorageChanged(StoragePlugin sp) {
		// A storage error disables both buttons and stops any recording in progress.
		if(StorageManager.get().isStorageError()){
			enableButton(false);
			if(isVideoRecording()){
				mVideoLiveManager.stopVideoRecord();
			}
		}else{
			enableButton(true);
		}
	}

	/**
	 * Starts true, matching the buttons' initial enabled state.
	 */
	boolean buttonEnbale = true;
	public boolean isStorageEnable() {
		return StorageManager.get().isStorageEnable();
	}
	
	public void enableButton() {
		enableButton(isStorageEnable());
	}
	
	public void enableButton(boolean enable) {
		// Skips redundant view updates when the state is unchanged.
		if(buttonEnbale == enable){
			return ;
		}
		CameraUtil.setViewEnable(findViewById(R.id.picture), enable);
		CameraUtil.setViewEnable(findViewById(R.id.video), enable);
		buttonEnbale = enable;
	}
	
	//保持surface存活
	public void setKeepCameraAlive(boolean isKeepCameraAlive){
		// The flag is read by stopCameraService and superSurfaceDetachedActivity, and is also
		// passed to whichever surface view type is in use.
		mIsKeepCameraAlive = isKeepCameraAlive;
		View v = getSurfaceView();
		if(v instanceof ExSurfaceView){
			((ExSurfaceView)v).setKeepSurfaceAlive(isKeepCameraAlive);
		}else if(v instanceof GLCameraView){
			((GLCameraView)v).setKeepSurfaceAlive(isKeepCameraAlive);
		} else if (v instanceof GLCameraView2) {
			((GLCameraView2)v).setKeepSurfaceAlive(isKeepCameraAlive);
		}else if (v instanceof ExTextureView) {
			((ExTextureView)v).setKeepSurfaceAlive(isKeepCameraAlive);
		}
	}

	public XPreviewTakePicture getPreviewTakePicture() {
		return mPreviewTakePicture;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == VideoBaseApplication.Logined){
			requestUpdate();
		}
	}

	public boolean isTencentVideoBackRuning() {
		return VideoBaseApplication.getInstance().isTencentSdk() && isVideoBackRuning();
	}

	@Override
	public void stopPreviewCallBack() {
		// Preview callbacks keep running while back video or preview recording still consumes
		// frames.
		if(!isVideoBackRuning() && !isPreviewVideoRecording()){
			super.stopPreviewCallBack();
		}
	}

	@Override
	protected void onAttachService(CameraService s) {
		// The field is set before the base attach runs. The service's background running is then
		// stopped and the ResumeVideo plugins are notified.
		mVideoLiveService = (VideoLiveService) s;
		super.onAttachService(s);
		mVideoLiveService.stopBackroundRuning();
		resumeVideo();
		if(mOneKeyActivityPlugin != null){
			mOneKeyActivityPlugin.handleKeyEventResume();
		}
	}
	
	@Override
	protected void onDeathService(CameraService s) {
		super.onDeathService(s);
		mVideoLiveService = null;
	}
	
	public long getVideoStartTime(){
		if(mVideoLiveService != null){
			return mVideoLiveService.getVideoStartTime();
		}
		// Without a service, the current uptime is returned as the start time.
		return SystemClock.uptimeMillis();
	}

	public boolean isKeyCanTake() {
		return mVideoLiveService != null;
	}
	
	/**
	 * Set by the first surface attach and cleared only through superSurfaceDetachedActivity.
	 */
	boolean isSurfaceInActivty;
	@Override
	protected void onSurfaceDetachedActivity() {
	}
	
	@Override
	protected void onSurfaceAttachActivity() {
		// The first attach runs the base logic; later attaches only request a new layout of the
		// existing surface.
		if(!isSurfaceInActivty){
			super.onSurfaceAttachActivity();
			isSurfaceInActivty = true;
		}else{
			View v = getSurfaceView();
			v.requestLayout();
			if(v instanceof ExSurfaceView){
			}else if(v instanceof GLCameraView){
			}
		}
	}
	
	@Override
	protected void removeSurfaceFromParent(ViewGroup parent) {
		super.removeSurfaceFromParent(parent);
	}
	
	protected void superSurfaceDetachedActivity(){
		if(mIsKeepCameraAlive){
			return ;
		}
		super.onSurfaceDetachedActivity();
		isSurfaceInActivty = false;
	}
	
	@Override
	public void setThumb(final Bitmap bmp,final String path) {
		// Ignores thumbnails that arrive while the activity is finishing or already destroyed.
		if(isFinishing() || isDestroyed()){
			return;
		}
		mThumbActivityPlugin.hanldeThumb(bmp, path);
	}

	public void finishVideo() {
		if(mVideoLiveService != null){
			// Does nothing when no service is bound; otherwise the ResumeVideo plugins are
			// notified after finishing.
			mVideoLiveService.finishVideo();
			resumeVideo();
		}
	}

	@Override
	public boolean isVideoEnable() {
		if(X1App.isB350()){
			// On a B350, video is disabled only while camera id 2 is in use.
			return !XCamera.isCameraId(2);
		}else{
			return true;
		}
	}

	@Override
	public void onCameraOpend(Camera camera) {
		super.onCameraOpend(camera);
	}

	@Override
	public void onTakeEnd(XPreviewTakePicture previewTakePicture) {
	}

	@Override
	public void onTakeStart(XPreviewTakePicture previewTakePicture) {
	}

	@Override
	public void onVideoRuning(boolean running) {
	}
}
