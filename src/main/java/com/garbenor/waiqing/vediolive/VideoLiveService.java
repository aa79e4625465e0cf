/*
 * Runs the camera service behind live video and chooses among three modes: local recording through
 * VideoServicePlugin, frame-based recording through PreviewVideoEngine, and back-streaming through
 * VideoBackEngine. The plugins registered in onCreateCamera supply these engines, and the status
 * queries ask them directly. Engine callbacks funnel into onVideoRuningChanged, which starts or
 * stops the storage logic, the once-a-second clip timer, the 30-second beep and the floating
 * background popup together. All timers run on the main-thread handler and are removed before
 * being re-posted, so each is pending at most once. Storage errors, logout and login-conflict
 * events stop whatever mode is running.
 */
package com.garbenor.waiqing.vediolive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.camera.CameraConfig;
import com.garbenor.camera.CameraOrientationManager;
import com.garbenor.camera.CameraService;
import com.garbenor.camera.CameraUtil;
import com.garbenor.camera.XCamera;
import com.garbenor.camera.video.RestartManager;
import com.garbenor.camera.video.VideoServicePlugin;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.map.XLocation;
import com.garbenor.media.utils.SDKINT;
import com.garbenor.util.XbLog;
import com.garbenor.video.R;
import com.garbenor.videolive.InfraredHelper;
import com.garbenor.videolive.X1App;
import com.garbenor.videolive.settings.VideoLiveSettings;
import com.garbenor.videolive.utils.SoundUtils;
import com.garbenor.videolive.video.StorageManager;
import com.garbenor.videolive.video.VideoAppManager;
import com.garbenor.videolive.video.VideoPath;
import com.garbenor.videolive.video.preview.PreviewVideoEngine;
import com.garbenor.videolive.video.preview.PreviewVideoServicePlugin;
import com.garbenor.videolive.video.videoback.VideoBackEngine;
import com.garbenor.videolive.video.videoback.VideoBackListenerPlugin;
import com.garbenor.videolive.video.videoback.VideoBackServicePlugin;

public class VideoLiveService extends CameraService implements VideoBackListenerPlugin, LocationProvider,
        StorageManager.StorageChangedListener,XCamera.UpdateCameraParameters,XCamera.RotationWrapper,
        FloatViewManager.OnViewShownListener,EventManager.OnEventListener{
	
	private static final String tag = "VideoLiveService";
	
    /**
     * Main-thread handler shared by the three runnables below; each one is cancelled with
     * removeCallbacks before it is posted again.
     */
    Handler mMainHandler = XApplication.getMainThreadHandler();
    FloatViewManager mFloatViewManager;
    LocateServicePlugin mLocateServicePlugin;
    
    StorageManager mStorageManager = StorageManager.get();
    
    /**
     * Posted with a 500 ms delay by startBackroundRuning and cancelled by stopBackroundRuning, so
     * the popup shows mBackText only if no stop arrives within that window.
     */
    Runnable mShowBackroundRuning = new Runnable() {
        @Override
        public void run() {
            mFloatViewManager.showPopupWindowWithOpenBackLive(mBackText);
        }
    };
    
    /**
     * Re-posts itself every 30 000 ms to beep while recording; it is started and stopped only
     * through notify30RemindTime.
     */
    private Runnable m30TimeRemind = new Runnable() {

        @Override
        public void run() {
            SoundUtils.play(R.raw.di);
            mMainHandler.postDelayed(this, 30 * 1000);
        }
    };
    
    /**
     * Ticks about once a second (999 ms) while recording, so onVideoTime can check whether the
     * clip interval has passed.
     */
    private Runnable mTimeRunnable = new Runnable() {
        
        @Override
        public void run() {
            onVideoTime();
            mMainHandler.postDelayed(this, 999);
        }
    };
    
    /**
     * Popup text, set just before the delayed show is posted.
     */
    String mBackText;
    /**
     * Set by restartRun and cleared when recording stops; while it is true, a start of recording
     * also shows the popup and notifies AliveServicePlugin.
     */
    boolean mIsRestart;
	@Override
	public void onCreate() {
		super.onCreate();

        mFloatViewManager = new FloatViewManager(this);
        mFloatViewManager.setOnViewShownListener(this);
		
		// Registering before refreshStorage lets any change that refresh reports reach
		// onStorageChanged.
		mStorageManager.addStorageChangedListener(this);
        mStorageManager.refreshStorage();
        
        // The settings screen sends this action; onBroadcastReceive reacts only when it carries
        // the sound_30 extra.
        addBroadcastAction("com.garbenor.waiqing.vediolive.settings");
        
        // Both events end in onEventRunEnd, which stops recording.
        mEventManager.addEventListener(EventCode.IM_Conflict,this);   	//互踢
        mEventManager.addEventListener(EventCode.IM_LoginOuted,this);	//登出

	}
	
	@Override
	protected void onCreateCamera() {
	    mCamera.setRotationWrapper(this);
	    mCamera.addUpdateCameraParameters(this);
	    // Every engine that get(...) looks up later comes from a plugin registered here, and one
	    // VideoBackServicePlugin is added per VideoAppManager; all of them are registered before
	    // super.onCreateCamera.
	    registerPlugin(mLocateServicePlugin = new LocateServicePlugin());
	    registerPlugin(new AliveServicePlugin());
	    registerPlugin(new PreviewVideoServicePlugin());
		for(VideoAppManager appManager:XApplication.getManagers(VideoAppManager.class)){
			registerPlugin(appManager.createVideoBackServicePlugin());
		}
		super.onCreateCamera();
	}

	@Override
	public boolean useGL() {
		return X1App.isZ3();
	}
	
	@Override
	public boolean useTexture() {
		// Texture preview is used from API 26 (O) upward.
		return SDKINT.isMin(Build.VERSION_CODES.O);	
	}
	
	@Override
	protected void onDestoryCamera() {
	    InfraredHelper.reset();
        super.onDestoryCamera();
        mCamera.removeUpdateCameraParameters(this);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        mStorageManager.removeStorageChangedListener(this);
        mEventManager.removeEventListener(EventCode.IM_LoginOuted, this);
        mEventManager.removeEventListener(EventCode.IM_Conflict, this);
	}
	
	@Override
	protected void onCameraPerpared() {
		super.onCameraPerpared();
	}

	/**
	 * Resumes work after a restart. A saved videoback_run flag (set in onVideoBackStart, cleared
	 * in onVideoBackEnd) wins. Otherwise a ROM that draws the watermark itself gets plain local
	 * recording. On other ROMs, watermark on picks preview recording and watermark off picks local
	 * recording.
	 */
	@Override
	public void restartRun() {
		XbLog.i(tag, "restartRun");
	    // Marked before starting, so the first onVideoRuningChanged(true) shows the popup.
	    mIsRestart = true;
		if(RestartManager.isRestart("videoback_run")){
			startVideoBack();
		}else if(VideoBaseApplication.isRomSupportRecordWater()){
			startLocalVideo();
		}else{
		    if(VideoLiveSettings.isCameraWaterOn()){
		        startPreviewVideo();
		    }else{
		        startLocalVideo();
		    }
		}
	}
	
	public void startVideoBack() {
		VideoBackEngine backEngine = get(VideoBackEngine.class);
		// Rotation is set from the current device orientation before the stream starts.
		backEngine.setRotation(CameraOrientationManager.get().getRotation());
		backEngine.startVideoBack(0);
	}
	
	public void startLocalVideo() {
		VideoServicePlugin videoPlugin = get(VideoServicePlugin.class);
		videoPlugin.setRotation(CameraOrientationManager.get().getRotation());
		String videoSize = VideoLiveSettings.getVideoSize();
		// NV21 and the configured size are applied before startVideo; the file path uses prefix l
		// here and p in startPreviewVideo.
		mCamera.setPreviewFormat(ImageFormat.NV21);
		mCamera.setPreviewSize(videoSize);
		videoPlugin.startVideo(VideoPath.generateVideoPath("l"));	
	}
	
	public void startPreviewVideo(){
	    PreviewVideoEngine videoEngine = get(PreviewVideoEngine.class);
	    videoEngine.setRotation(CameraOrientationManager.get().getRotation());
        // parseSize splits a size string such as 1280x720 into {1280, 720}, the same form
        // resetDefaultPreview uses.
        int[] size = CameraUtil.parseSize(VideoLiveSettings.getVideoSize());
        mCamera.setPreviewFormat(ImageFormat.NV21);
        mCamera.setPreviewSize(size[0], size[1]);
        videoEngine.startVideo(VideoPath.generateVideoPath("p"));
	}
	
	public void setAudioEnable(boolean enable){
		VideoBackEngine backEngine = get(VideoBackEngine.class);
		// Does nothing when no VideoBackEngine is registered.
		if(backEngine != null){
		    backEngine.setAudioEnable(enable);
		}
	}
	
	@Override
	protected void onAttachActivity(Activity activity) {
	    super.onAttachActivity(activity);
	    // An activity coming to the front hides the background popup.
	    stopBackroundRuning();
	}
	
	@Override
	protected void onDeathActivity(Activity activity) {
	    super.onDeathActivity(activity);
	    // The task id is handed over before the popup check, which may now show the popup because
	    // the activity is gone.
	    mFloatViewManager.setTaskId(activity.getTaskId());
	    checkBackroundRuningFloatView();
	}
	
	@Override
	protected void onBroadcastReceive(Intent intent) {
        super.onBroadcastReceive(intent);
        if("com.garbenor.waiqing.vediolive.settings".equals(intent.getAction())){
            // Only a change to the 30-second sound setting matters here; the beep is rescheduled
            // or cancelled according to whether anything is running.
            if(intent.hasExtra("sound_30")){
                notify30RemindTime(isRuning());
            }
        }
	}
	
	private XLocation location;
	/**
	 * Stores the latest location for getLocation. During local recording on a watermark ROM with
	 * the watermark on, it also writes the address into the camera watermark parameter; a null
	 * location is stored but not written. It is synchronized with getLocation so readers on other
	 * threads see the latest value.
	 */
	public synchronized void resetLocation(XLocation l){
	    location = l;
	    if(isLocalVideoRecording() && VideoBaseApplication.isRomSupportRecordWater()){
	        if(VideoLiveSettings.isCameraWaterOn() && l != null){
	            mCamera.setParameters("xbcx-watermark-string2",""+l.getAddress());
	        }
	    }
	}
	
	@Override
	public synchronized XLocation getLocation() {
		return location;
	}
	
	public boolean isLocalVideoRecording(){
		// Reports the first registered VideoServicePlugin's state and false when none is
		// registered; the other status queries below follow the same pattern.
		for(VideoServicePlugin plugin:getPlugins(VideoServicePlugin.class)){
			return plugin.isVideoRecording();
		}
		return false;
	}
	
	public boolean isPreviewVideoRecording(){
	    for(PreviewVideoServicePlugin plugin:getPlugins(PreviewVideoServicePlugin.class)){
            return plugin.isVideoRecording();
        }
        return false;
	}

    public boolean isVideoBackRuning() {
    	for(VideoBackEngine plugin:getPlugins(VideoBackEngine.class)){
			return plugin.isVideoBackRuning();
		}
    	return false;
    }
    
    public boolean isVideoBackOpening() {
    	for(VideoBackEngine plugin:getPlugins(VideoBackEngine.class)){
			return plugin.isVideoBackOpening();
		}
    	return false;
    }
    
    /**
     * Checks modes in the same priority as stopRun (back-stream, local, preview) and returns 0
     * when nothing runs.
     */
    public long getVideoStartTime(){
        if(isVideoBackRuning()){
            return get(VideoBackEngine.class).getStartTime();
        }
        if(isLocalVideoRecording()){
            return get(VideoServicePlugin.class).getVideoStartTime();
        }
        if(isPreviewVideoRecording()){
            return get(PreviewVideoEngine.class).getVideoStartTime();
        }
        return 0;
    }

	@Override
	public boolean isRuning() {
		// A back-stream that is still opening also counts as running, which keeps the surface
		// callbacks from running base teardown.
		return isLocalVideoRecording() || isPreviewVideoRecording() || isVideoBackRuning() || isVideoBackOpening();
	}
	
	 @Override
    public void stopRun() {
        // Stops only the first active mode found, in the order back-stream, local, preview.
        if(isVideoBackRuning()){
            get(VideoBackEngine.class).stopVideoBack();
        }else if(isLocalVideoRecording()){
            get(VideoServicePlugin.class).stopVideo();
        }else if(isPreviewVideoRecording()){
            get(PreviewVideoEngine.class).stopVideo();
        }
    }
	
	@Override
	public void onVideoBackStart(VideoBackEngine plugin) {
	    mStorageManager.setIsVideoBack(true);
		// This flag lets restartRun resume back-streaming after a restart; onVideoBackEnd clears
		// it.
		RestartManager.setRestart("videoback_run", true);
		onVideoRuningChanged(true);
		requestLocation();
	}

	@Override
	public void onVideoBackEnd(VideoBackEngine plugin) {
	    mStorageManager.setIsVideoBack(false);
		RestartManager.setRestart("videoback_run", false);
		onVideoRuningChanged(false);
		// Puts the preview back to 1280x720 once streaming ends.
		resetDefaultPreview();
	}

    @Override
    public void onVideoBackError(VideoBackEngine plugin,int errorCode,String error) {
        onVideoBackFail(errorCode,error);
    }
    
    public void requestLocation(){
    	if(mLocateServicePlugin != null){
    		mLocateServicePlugin.requestGetLocation();
    	}
    }
    
    @Override
	public void onVideoBackHttp(int code,String log) {
		// A non-zero code or an empty log is treated as failure code 2; a heartbeat timeout uses
		// 3.
		if(code != 0 || TextUtils.isEmpty(log)){
			onVideoBackFail(2,"videoback http fail");
		}else{
			requestLocation();
			// In the background the popup is refreshed so it shows the streaming text.
			if(VideoBaseApplication.isInBackground(this)){
				checkBackroundRuningFloatView();
			}
		}
	}
    
    @Override
	public void onHeartBeatTimeOut(VideoBackEngine engine) {
	    onVideoBackFail(3,"videoback http ping fail");
	}
	
	/**
	 * Marks recording stopped. If the app is in the background, it brings the camera activity back
	 * and shows an error toast; code and log are not used here.
	 */
	protected void onVideoBackFail(int code, String log){
		onVideoRuningChanged(false);
		if(VideoBaseApplication.isInBackground(this)){
			OnLiveCameraActivity.resumeActivity(this);
			ToastManager.getInstance().show(R.string.video_back_error);
		}
	}
	
	public void startBackroundRuning(int resId){
	    startBackroundRuning(getString(resId));
	}
	
    /**
     * Each call cancels any pending show, so several calls within 500 ms show only the last text.
     */
    public void startBackroundRuning(String text) {
        mBackText = text;
        mMainHandler.removeCallbacks(mShowBackroundRuning);
        mMainHandler.postDelayed(mShowBackroundRuning, 500);
    }
    
    public void stopBackroundRuning(){
        mMainHandler.removeCallbacks(mShowBackroundRuning);
        mFloatViewManager.hidePopupWindow();
    }
    
    public boolean isShown(){
    	// isShown is a Boolean that can be null before any view was shown; null counts as not
    	// shown.
    	return mFloatViewManager.isShown != null && mFloatViewManager.isShown;
    }

    @Override
    protected void onVideoRuningChanged(boolean run) {
        super.onVideoRuningChanged(run);
        
        // Only a recording resumed by restartRun gets the popup and the AliveServicePlugin check;
        // any stop clears the restart mark.
        if(run){
            if(mIsRestart){
               checkBackroundRuningFloatView();
               get(AliveServicePlugin.class).checkVideoRuning(run);
            }
        }else{
            mIsRestart = false;
        }
        
        if(run){
            mStorageManager.runStorageLogic();
        }else{
            mStorageManager.stopStorageLogic();
        }
        
        // The clip timer and the 30-second beep follow the running state, while the popup is
        // hidden only on stop.
        runVideoTime(run);
        notify30RemindTime(run);
        
        if(!run){
            stopBackroundRuning();
        }
    }
    
    /**
     * Picks popup text by priority: an opening back-stream, then a running back-stream, then local
     * or preview recording; with nothing active it hides the popup.
     */
    public void checkBackroundRuningFloatView(){
    	if(isVideoBackOpening()){
    	    startBackroundRuning(R.string.video_openbackuping_open);
    	}else if(isVideoBackRuning()){
    	    startBackroundRuning(R.string.video_backuping);
    	}else if(isLocalVideoRecording() || isPreviewVideoRecording()){
    		startBackroundRuning(R.string.video_recording);
    	}else{
    	    stopBackroundRuning();
    	}
    }
    
    public void notify30RemindTime(boolean run){
        // Always cancels first, so a settings change or a stop leaves no stale beep; when running
        // and enabled, the next beep fires 30 s later.
        mMainHandler.removeCallbacks(m30TimeRemind);
        if (run && VideoLiveSettings.sound30Enable()) {
            mMainHandler.postDelayed(m30TimeRemind, 30 * 1000);
        }
    }
    
    long lastClipTime;
    public void runVideoTime(boolean run) {
        // Resets the clip reference time on every start or stop, so a new recording gets a full
        // interval before its first clip.
        lastClipTime = System.currentTimeMillis();
        mMainHandler.removeCallbacks(mTimeRunnable);
        if (run) {
            mMainHandler.post(mTimeRunnable);
        }
    }
    
    protected void onVideoTime() {
        long now = System.currentTimeMillis();
        // clip the recording into 15 minute segments
        if (now - lastClipTime > 900000L) {
            lastClipTime = now;
            clipVideo();
        }
    }

    public void clipVideo() {
        if (isLocalVideoRecording()) {
            // Local clipping is wrapped in camera(false) and camera(true) calls on XCamera;
            // back-stream clipping goes through VideoBackServicePlugin, and preview recording is
            // never clipped.
            XCamera.get().camera(false);
            get(VideoServicePlugin.class).clipVideo();
            XCamera.get().camera(true);
        } else if (isVideoBackRuning()) {
            get(VideoBackServicePlugin.class).clipVideo();
        }
    }
    
    @Override
    protected void onSurfaceCreated() {
        // A new surface during local recording stops it, restarts the preview, and starts a fresh
        // recording only if stopVideo returned true; preview and back-stream modes just restart
        // the preview and its frame callback.
        if(isLocalVideoRecording()){
            VideoServicePlugin videoPlugin = get(VideoServicePlugin.class);
            boolean isRestart = videoPlugin.stopVideo();
            restartPreview();
            if(isRestart){
                startLocalVideo();
            }
        }else if(isPreviewVideoRecording() || isVideoBackRuning()){
            restartPreview();
            mCamera.startPreviewCallback();
        }else{
            super.onSurfaceCreated();
        }
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        XbLog.i(tag, "surfaceDestroyed");
        // Base handling is skipped while any mode is running; onSurfaceCreated later reattaches
        // the running mode to the new surface.
        if(!isRuning()){
            super.surfaceDestroyed(holder);
        }
    }
    
    @Override
    public void onSurfaceDestroyed(SurfaceTexture holder) {
        XbLog.i(tag, "onSurfaceDestoryed");
        if(!isRuning()){
            super.onSurfaceDestroyed(holder);
        }
    }
    
    @Override
	public void onStorageChanged(StorageManager sm, long available) {
		// On a storage error, any running mode is stopped, and from the background the camera
		// activity is brought back.
		if(sm.isStorageError()){
			if(isRuning()){
				stopRun();
			}
			if(VideoBaseApplication.isInBackground(this)){
				OnLiveCameraActivity.resumeActivity(this);
			}
		}
	}

    @Override
    public void onUpdateParameters(Camera.Parameters parameters) {
    	// Prefers a 1280x720 preview when the camera lists it; otherwise the preview size is left
    	// unchanged.
    	if(XCamera.isSupportedSize(1280, 720, parameters.getSupportedPreviewSizes())) {
    		parameters.setPreviewSize(1280, 720);
		}
    	
    	if(VideoBaseApplication.isRomSupportRecordWater()) {
    	    // Only ROMs with a built-in watermark get this parameter, set on or off from the
    	    // setting.
    	    parameters.set("xbcx-watermark-on",VideoLiveSettings.isCameraWaterOn()?"on":"off");
    	}
    }
    
    /**
     * Shifts the base orientation on devices configured as camera-90 or camera-180; B310 devices
     * always use the base value. Camera-90: 0 or less gives 270, 90 gives 0, 180 gives 90, 270
     * gives 180, and 1 to 89 stays as is. Camera-180: 0 or less gives 180, 1 to 90 gives 270, 180
     * gives 0, 270 gives 90, and 91 to 179 stays as is.
     */
    @Override
    public int getCameraDeviceDisplayOrientation() {
        if(X1App.isB310()){
            return super.getCameraDeviceDisplayOrientation();
        }
        int orientation;
        if(CameraConfig.isCamera90()){
            orientation = super.getCameraDeviceDisplayOrientation();
            if(orientation <= 0){
                return 270;
            }else if(orientation >= 90){
                return orientation - 90;
            }else{
                return super.getCameraDeviceDisplayOrientation();
            }
        }else if(CameraConfig.isCamera180()){
            orientation = super.getCameraDeviceDisplayOrientation();
            if(orientation <= 0){
                return 180;
            }else if(orientation <= 90){
                return 270;
            }else if(orientation >= 180){
                return orientation - 180;
            }else{
                return super.getCameraDeviceDisplayOrientation();
            }
        }else{
            return super.getCameraDeviceDisplayOrientation();
        }
    }
    
	@Override
	public int warpRotation(int rotation) {
	    return XCamera.warpRotation(rotation);
	}
    
    public void resetDefaultPreview(){
        // Fixed default size; parseSize turns 1280x720 into {1280, 720}.
        int[] rulReportSize = CameraUtil.parseSize("1280x720");
        mCamera.setPreviewSize(rulReportSize[0], rulReportSize[1]);
    }
    
    @Override
    public void adjustSurfaceView(int previewWidth, int previewHeight) {
        // On camera-90 devices the surface fills the parent width and keeps the preview aspect.
        // For example, a 1080-wide parent with a 1280x720 preview gets height 1080 * 720 / 1280 =
        // 607 (607.5 truncated). Nothing changes when the surface has no parent yet.
        if(CameraConfig.isCamera90()){
            View sv = getSurfaceView();
            View parent = (View)sv.getParent();
            if(parent != null){
                int parentWidth = parent.getWidth();
                FileLogger.InfoLogger.log("adjustSurfaceView parent width:%s",parentWidth);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) sv.getLayoutParams();
                lp.width = parentWidth;
                lp.height = (int)(parentWidth * ((float)previewHeight / (float)previewWidth));
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                FileLogger.InfoLogger.log("surfaceView lp width:%s,height:%s",lp.width,lp.height);
                sv.setLayoutParams(lp);
            }
        }else{
            super.adjustSurfaceView(previewWidth, previewHeight);
        }
    }

    @Override
    public void onViewShownChanged(ViewGroup vg) {
        // When the view is shown, the background layout is added at index 0, behind the other
        // children; when hidden, it is removed.
        if(vg.getVisibility() == View.VISIBLE){
            vg.addView(mBackgroundLayout, 0);
        }else{
            vg.removeView(mBackgroundLayout);
        }
    }

    public void finishVideo(){
        stopRun();
    }

    @Override
    public void onEventRunEnd(Event event) {
        // Logout and login conflict both end any running mode.
        if(event.getEventCode() == EventCode.IM_LoginOuted || event.getEventCode() == EventCode.IM_Conflict){
            finishVideo();
        }
    }
}
