/*
 * Records video for the live camera screen by one of two routes: the activity's VideoCamera2 (the
 * "local" route, file suffix "l") or a pluggable preview-frame VideoEngine (the "preview" route,
 * suffix "p"). startVideo picks the route from the ROM watermark support flag and the watermark
 * setting. Start and stop requests come from clicks, from callers, or from willOpenCamera; each
 * route reports back through listener callbacks that show or hide the recording view. The view's
 * show time is stored in mStartVideoTime, which getRecordTime and canStop read, so no recording
 * can be stopped within its first two seconds. The preview engine is taken from the camera service
 * in onAttachService and dropped in onDeathService or onDestroy.
 */
package com.garbenor.videolive.video;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.garbenor.camera.CameraActivityPlugin;
import com.garbenor.camera.CameraOrientationManager;
import com.garbenor.camera.CameraService;
import com.garbenor.camera.CameraServiceActivityPlugin;
import com.garbenor.camera.CameraUtil;
import com.garbenor.camera.VideoCamera2;
import com.garbenor.camera.XCamera;
import com.garbenor.camera.video.VideoEngine;
import com.garbenor.camera.video.VideoRecoderListener;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XApplication;
import com.garbenor.map.XLocation;
import com.garbenor.util.XbLog;
import com.garbenor.utils.FileHelper;
import com.garbenor.video.R;
import com.garbenor.videolive.picture.WaterUtils;
import com.garbenor.videolive.settings.VideoLiveSettings;
import com.garbenor.videolive.video.preview.MediaMuxerRunnable;
import com.garbenor.videolive.video.preview.PreviewVideoEncoder;
import com.garbenor.videolive.video.preview.PreviewVideoEngine;
import com.garbenor.videolive.video.preview.PreviewVideoRecoder3;
import com.garbenor.videolive.video.preview.PreviewVideoServicePlugin;
import com.garbenor.waiqing.vediolive.OnLiveCameraActivity;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;

import java.util.Iterator;

public class VideoLiveRecoder extends ActivityPlugin<OnLiveCameraActivity> 
	implements View.OnClickListener,PreviewVideoEncoder.PreviewVideoListener,VideoLiveManager.OnVideoBackCameraListener,CameraActivityPlugin,
				PreviewVideoEncoder.OnPerpareVideoListener,VideoRecoderListener,VideoCamera2.OnVideoListener,CameraServiceActivityPlugin{

    private static final String tag = "VideoLiveRecoder";

    TextView mTvVideoTime;
    
	Animation mVideoAnim;
    
    /**
     * Uptime in milliseconds when the recording view was last shown, i.e. when a start callback
     * arrived, not when startVideo was called. It stays zero until the first show, so until then
     * getRecordTime returns the whole uptime.
     */
    long mStartVideoTime;
    
    /**
     * Engine for the preview route; null is allowed, and then startPreviewVideo does nothing and
     * isPreviewRecording returns false. While set, this plugin is registered on it as a
     * VideoRecoderListener.
     */
    VideoEngine mPreviewVideoEncoder;
    
    /**
     * When set, startVideo asks it first, and a true answer cancels the start.
     */
    VideoCamera2.OnInterceptTakeVideoListener mOnInterceptTakeVideoListener;
    
    public VideoLiveRecoder setOnInterceptTakeVideoListener(VideoCamera2.OnInterceptTakeVideoListener li){
    	mOnInterceptTakeVideoListener = li;
    	return this;
    }
    
    /**
     * Registers a new PreviewVideoRecoder3 built on the application context, moving the listener
     * registration through setPreviewVideoEngine.
     */
    public VideoLiveRecoder setSimplePreviewVideoEngine(){
    	setPreviewVideoEngine(new PreviewVideoRecoder3(XApplication.getApplication()));
    	return this;
    }
    
    public void setPreviewVideoEngine(PreviewVideoEngine e){
    	// Unregister from the old engine first so its callbacks stop reaching this plugin; passing
    	// null only detaches.
    	if(mPreviewVideoEncoder != null){
    		mPreviewVideoEncoder.removeVideoRecoderListener(this);
    	}
    	mPreviewVideoEncoder = e;
    	if(mPreviewVideoEncoder != null){
    		mPreviewVideoEncoder.addVideoRecoderListener(this);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Clearing the field after release makes later isPreviewRecording calls return false
    	// instead of querying a released engine.
    	if(mPreviewVideoEncoder != null){
    		mPreviewVideoEncoder.release();
    		mPreviewVideoEncoder = null;
    	}
    }

    @Override
	protected void onAttachActivity(OnLiveCameraActivity activity) {
		super.onAttachActivity(activity);
		// Runs on every prepare of the video camera, writing the NV21 preview format and the
		// custom watermark keys into the camera's Parameters object.
		activity.getVideoCamera().setOnPrepareListener(new VideoCamera2.OnPrepareListener() {
			
			@Override
			public void onPrepare(VideoCamera2 camera) {
				Camera.Parameters parameters = camera.getCamera().getParameters();
				parameters.setPreviewFormat(ImageFormat.NV21);

				boolean cameraWaterOn = VideoLiveSettings.isCameraWaterOn();
				// The on/off flag is always written; the text and orientation keys are written
				// only when the watermark is on.
				parameters.set("xbcx-watermark-on", cameraWaterOn?"on":"off");
				if(cameraWaterOn){
					String string = WaterUtils.buildWaterString1();
					// An empty first text line leaves its key unset rather than writing an empty
					// value.
					if(!TextUtils.isEmpty(string)){
						parameters.set("xbcx-watermark-string1", string);
					}
					XLocation xLocation = mActivity.getLocation();
					if(xLocation != null){
						parameters.set("xbcx-watermark-string2", "" + xLocation.getAddress());
					}
					int value = CameraOrientationManager.get().getOrientation();
					XbLog.i(tag, "video orientation:"+value);
					
					
					// Orientations that are multiples of 180 give 1 and the others give 0; for
					// example 270 % 180 = 90, so 270 gives 0, while 180 gives 1.
					parameters.set("xbcx-watermark-orientation", value % 180 == 0 ? 1 : 0);
					XbLog.i(tag, "xbcx-watermark-orientation:"+(value % 180 == 0 ? 1 : 0));
				}
			}
		});
	}
    
    @Override
    public void onClick(View v) {
        // Clicks do nothing while no camera is alive; otherwise each click toggles between stop
        // and start.
        if (XCamera.isCameraAlive()) {
            if (isRecording()) {
                stopVideo();
            } else {
                startVideo();
            }
        }
    }
    
    public boolean canVideo(){
    	return XCamera.isCameraAlive();
   	}
    
    // ------------------------------- Start Video -------------------------------------------    
    
    public synchronized boolean startVideo(){
    	XbLog.i(tag, "startVideo");
    	// The interceptor runs before the camera check, so it can veto a start even when recording
    	// would be possible.
    	if(mOnInterceptTakeVideoListener != null){
    		if(mOnInterceptTakeVideoListener.onIntercepTakeVideo(mActivity.getVideoCamera())){
    			XbLog.i(tag, "startVideo false");
    			return false;
    		}
    	}
    	
    	// Route choice: ROM support gives local; no ROM support with watermark on gives preview;
    	// no ROM support with watermark off gives local.
    	if(canVideo()){
    		if(VideoBaseApplication.isRomSupportRecordWater()){
    			startLocalVideo();
    		}else{
    			if(VideoLiveSettings.isCameraWaterOn()){
            		startPreviewVideo();
            	}else{
            		startLocalVideo();
            	}
    		}
    		// True means a start was requested; the actual start is reported later through
    		// onRecordStart or onPreviewVideoStart.
    		XbLog.i(tag, "startVideo true");
    		return true;
    	}
    	XbLog.i(tag, "startVideo false");
    	return false;
    }
    
    public boolean stopVideo(){
    	// The preview route is checked first; false means neither route is recording or the
    	// two-second rule refused the stop.
    	if(isPreviewRecording()){
    		return stopPreviewVideo();
    	}else if(isLocalRecording()){
    		return stopLocalVideo();
    	}
    	return false;
    }
    
    public boolean stopVideo(boolean deletelastRecord){
    	// Same as stopVideo(), but deletelastRecord is passed on so the stopped file is also
    	// removed.
    	if(isPreviewRecording()){
    		return stopPreviewVideo(deletelastRecord);
    	}else if(isLocalRecording()){
    		return stopLocalVideo(deletelastRecord);
    	}
    	return false;
    }
    
    // -------------------------------- Local Video ----------------------------------------
    public void startLocalVideo(){
    	// Camera parameters are reset and NV21 is forced before the VideoCamera2 starts on a new
    	// "l"-suffixed path.
    	XbLog.i(tag, "startLocalVideo");
    	XCamera camera = XCamera.get();
    	camera.resetParameters();
    	camera.setPreviewFormat(ImageFormat.NV21);
   	
        mActivity.getVideoCamera().startVideo(generateVideoPath("l"));
    }
    
    public boolean stopLocalVideo(){
    	return stopLocalVideo(false);
    }
    
    public boolean stopLocalVideo(boolean deletelastRecord){
    	XbLog.i(tag, "stopLocalVideo");
    	// Succeeds only if more than two seconds have passed and the camera's own stopVideo
    	// reports success; only then is the file deleted.
    	if(canStop() && mActivity.getVideoCamera().stopVideo()){
    		if(deletelastRecord){
    			// The path is read on this thread and the file is deleted in the background,
    			// keeping file I/O off the caller's thread.
    			final String file = mActivity.getVideoCamera().getVideoRecordFile();
    			XApplication.runOnBackground(new Runnable() {
					
					@Override
					public void run() {
						FileHelper.deleteFile(file);
					}
				});
    		}
    		return true;
    	}
    	return false;
    }
	
    // ----------------------------- Preview Video -------------------------------------------
    public synchronized void startPreviewVideo(){
    	XbLog.i(tag, "startPreviewVideo");
    	if(mPreviewVideoEncoder != null){
    		// Rotation and the preview size from settings are applied before the engine starts;
    		// parseSize turns the settings string into {width, height}.
    		int rotation = CameraOrientationManager.get().getRotation();
            mPreviewVideoEncoder.setRotation(rotation);
    		String measurement = VideoLiveSettings.getVideoSize();
    		XCamera camera = XCamera.get();
    		camera.setPreviewFormat(ImageFormat.NV21);
    		int[] size = CameraUtil.parseSize(measurement);
    		camera.setPreviewSize(size[0], size[1]);
    		mPreviewVideoEncoder.startVideo(generateVideoPath("p"));
    	}
    }
    
    public boolean stopPreviewVideo(){
    	XbLog.i(tag, "stopPreviewVideo");
    	// The same two-second rule as the local route; true means a stop was requested from the
    	// engine.
    	if(canStop()){
	    	mPreviewVideoEncoder.stopVideo();
	    	return true;
    	}
    	return false;
    }
    
    // 停止录制，并删掉录制文件
    public boolean stopPreviewVideo(boolean deletelastRecord){
    	XbLog.i(tag, "stopPreviewVideo deletelastRecord");
    	if(stopPreviewVideo()){
    		if(deletelastRecord){
    			// No path is passed here; MediaMuxerRunnable.deleteFile is called with no
    			// arguments.
    			MediaMuxerRunnable.deleteFile();
    		}
    		return true;
    	}
    	return false;
    }

    public boolean isPreviewRecording(){
    	if(mPreviewVideoEncoder != null){
    		return mPreviewVideoEncoder.isVideoRecording();
    	}
    	return false;
    }
    
    public boolean isLocalRecording(){
    	return mActivity.getVideoCamera().isRecording();
    }
    
    public boolean isRecording(){
    	// True when either route is recording; the preview engine is asked first.
    	boolean recording = false;
    	if(isPreviewRecording()){
    		recording = true;
    	}else if(isLocalRecording()){
    		recording = true;
    	}
    	return recording;
    }    
    // -------------------------- Video Path --------------------------------------
    public static String generateVideoPath(String prefix){
		return VideoPath.generateVideoPath(prefix);
	}

    public interface OnVideoInfoListener extends ActivityBasePlugin{
    	void onUpdateTime(long ms);
    }
    
    // -------------------------------------------------- video ------------------------------/
    
	@Override
	public void onPreviewVideoStart(PreviewVideoEncoder encoder) {
		onVideoStart();
	}

	@Override
	public void onPreviewVideoEnd(PreviewVideoEncoder encoder, String path) {
		onVideoEnd();
	}
	
	@Override
	public void onRecordError(VideoEngine encoder, int status) {
		
	}

	@Override
	public void onRecordStart(VideoEngine encoder) {
		onVideoStart();
	}

	@Override
	public void onRecordEnd(VideoEngine encoder) {
		// The local route sets the thumbnail from the engine's video file before hiding the
		// recording view.
		mActivity.setThumb(null, encoder.getVideoFile());
		onVideoEnd();
	}
	
	// -----------------------------------------------------------------------------------
	public void showVideoView(String text){
		mStartVideoTime = SystemClock.uptimeMillis();
		mActivity.showVideoView(text);
	}
	
	public void hideVideoView(){
		mActivity.hideVideoView();
	}
	
	/**
	 * uptimeMillis does not advance during deep sleep, so that time is not counted.
	 */
	public long getRecordTime(){
		return SystemClock.uptimeMillis() - mStartVideoTime;
	}

	public boolean canStop() {
		// The time must be strictly greater than 2000 ms; at exactly 2000 ms the stop is refused.
		return getRecordTime() > 2 * 1000;
	}
	
	
	@Override
	public void willOpenCamera(VideoLiveManager controller,
			boolean paused) {
		// Stops any recording before the camera is reopened; the paused flag doubles as
		// deletelastRecord, so the file is discarded when paused is true.
		stopVideo(paused);
	}

	@Override
	public void cameraHasPaused(VideoLiveManager controller) {
		
	}

	@Override
	public void haseCloseCamera(VideoLiveManager controller) {
		
	}
	
	/**
	 * Hands the opened camera to the preview engine; does nothing when no engine is attached.
	 */
	public void setCamera(Camera camera){
		if(mPreviewVideoEncoder != null){
			mPreviewVideoEncoder.setCamera(camera);
		}
	}
	
	@Override
	public void onCameraOpend(XCamera camera) {
		setCamera(camera.getCamera());
	}
	@Override
	public void onCameraClosed() {
		
	}
	
	@Override
	public void onPerpare(PreviewVideoEncoder encoder, Camera camera) {
		// The same rotation goes to both the camera and the encoder so their orientations agree.
		int rotation = CameraOrientationManager.get().getRotation();
		XCamera xCamera = XCamera.get();
		xCamera.setRotation(rotation);
		encoder.setRotation(rotation);
	}
	
	
	protected void onVideoStart(){
		showVideoView(mActivity.getString(R.string.video_recording));
	}
	
	protected void onVideoError(int status){
		hideVideoView();
	}
	
	protected void onVideoEnd(){
		hideVideoView();
	}

	@Override
	public void onAttachService(CameraService service) {
		// take the first preview video plugin of the service, if any
		Iterator iterator = service.getPlugins(PreviewVideoServicePlugin.class).iterator();
		PreviewVideoServicePlugin plugin = null;
		if (iterator.hasNext()) {
			plugin = (PreviewVideoServicePlugin) iterator.next();
		}
        // If the service has no such plugin, the current engine stays in place.
        if (plugin != null) {
            setPreviewVideoEngine(plugin);
        }
	}

	@Override
	public void onDeathService(CameraService service) {
		// Detaching unregisters the listener, and preview-route calls then see no engine.
		setPreviewVideoEngine(null);
	}
}
