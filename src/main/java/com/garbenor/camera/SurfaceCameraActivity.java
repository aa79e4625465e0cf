/*
 * Binds the shared XCamera to one BaseActivity's lifecycle as a plugin, and passes camera events
 * on to the activity's other plugins. get() creates at most one instance per activity.
 * onAttachActivity chooses a SurfaceView or TextureView wrapper for the preview, and it opens the
 * camera at once if the activity has already resumed. open() registers this object with the camera
 * as listener, parameter updater and frame callback, then resumes the camera; close() reverses
 * both steps. onPause closes through a delayed main-thread runnable, so a quick resume cancels the
 * close.
 */
package com.garbenor.camera;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.camera.ui.SurfaceParent;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.util.XbLog;

import java.util.Collections;
import java.util.List;

public class SurfaceCameraActivity extends ActivityPlugin<BaseActivity>
					implements XCameraListener,XCamera.UpdateCameraParameters,
					View.OnClickListener,VideoCamera.OnVideoListener,Camera.PreviewCallback{
	
	private static final String tag = "SurfaceCameraActivity";
	
	public interface UpdateCameraParametersPlugin extends ActivityBasePlugin{
		public void onUpdateParameters(Camera.Parameters parameters);
	}
	public interface PreviewCallBackPlugin extends ActivityBasePlugin{
		public void onPreviewFrame(SurfaceCameraActivity sca,byte[] data, Camera camera);
	}
	public interface OnPreviewSizeChangedPlugin extends ActivityBasePlugin{
		public void onPreviewSizeChanged(Camera.Size newPreviewSize);
	}
	public interface OnOrientationchangedPlugin extends ActivityBasePlugin{
		public void onOrientationchanged(SurfaceCameraActivity sca,int newOrientation);
	}
	public interface CameraErrorListener{
		public boolean onCameraError(int errorType);
	}
	public interface CameraInterceptListener{
		public void onOpen();
		public void onClose();
	}
	public interface CameraView{
		public void setCameraView(SurfaceCameraActivity cameraActivity);
	}
    
    /**
     * The instance is cached as an id tag under the class name, so repeated calls for one activity
     * return the same registered plugin.
     */
    public static SurfaceCameraActivity get(BaseActivity activity){
    	SurfaceCameraActivity plugin = (SurfaceCameraActivity) activity.getIdTag(SurfaceCameraActivity.class.getName());
    	if(plugin == null){
    		plugin = new SurfaceCameraActivity();
    		activity.registerPlugin(plugin);
    		activity.setIdTag(SurfaceCameraActivity.class.getName(), plugin);
    	}
    	return plugin;
    }
    
    CameraView mCameraView;
    Handler mMainHandler;
    
    XCamera mXCamera;
    
    int mFrameRate = 30;
    
    boolean mUseCamera = true;
    
    private long mCameraCloseDelay = 50;//delay before the camera is closed in onPause
    
    /**
     * Set by the view wrapper's surface callbacks; the preview surface or texture is handed to the
     * camera only while this is true.
     */
    boolean mIsSurfaceAlive;
    
    CameraErrorListener mCameraErrorListener;
    
    /**
     * While true, onPause leaves the camera open; the delayed close sets it back to false after
     * closing.
     */
    boolean mKeepCameraAlive;
    
    SurfaceParent mSurfaceParent;
    
    /**
     * Posted by closeDelay and removed by onCreate, onResume and open, so a resume within the
     * delay keeps the camera open.
     */
    private Runnable mPauseCamera = new Runnable() {
		
		@Override
		public void run() {
			if(mXCamera != null){
				close();
				mKeepCameraAlive = false;
			}
		}
	};

	boolean mIsVideoPicture;
	
	CameraInterceptListener mCameraInterceptListener;
    
    public void setCameraCloseDelay(long delay){
    	mCameraCloseDelay = delay;
    }
    
    /**
     * Private, so instances come only from get().
     */
    private SurfaceCameraActivity(){
    	mMainHandler = XApplication.getMainThreadHandler();
    }
    
    public SurfaceCameraActivity setCameraErrorListener(CameraErrorListener listener){
    	mCameraErrorListener = listener;
    	return this;
    }
    
    public SurfaceCameraActivity setKeepCameraAlive(boolean keep){
    	mKeepCameraAlive = keep;
    	return this;
    }
    
    public SurfaceCameraActivity setCanVideoPicture(boolean can){
    	mIsVideoPicture = can;
    	return this;
    }
    
    public boolean canVideoPicture(){
    	return mIsVideoPicture;
    }

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// Runs first because it fetches the camera that every later call here uses.
		onCreate();
		mSurfaceParent = mActivity.findViewById(R.id.cameraLayout);
		
		// The view with id surface decides the preview path; if it is neither kind, mCameraView
		// stays null.
		View v = mActivity.findViewById(R.id.surface);
		if(v instanceof SurfaceView){
			mCameraView = new SurfaceViewCamera((SurfaceView) v,this);
		}else if(v instanceof TextureView){
			mCameraView = new TextureViewCamera((TextureView) v,this);
		}
		// The flash and camera-switch buttons are optional; a missing view throws here and the
		// exception is ignored.
		try{
			mActivity.findViewById(R.id.flashmode).setOnClickListener(this);
		}catch (Exception e) {
		}
		try{
	    	mActivity.findViewById(R.id.cameraid).setOnClickListener(this);
		}catch (Exception e) {
		}
		
		// Creates the orientation plugin now, because getRotation and addRotateView read it later.
		CameraOrientationActivityPlugin.get(activity);
    	// A plugin attached after the activity resumed never receives onResume, so the call is
    	// replayed here.
    	if(mActivity.isResume()){
    		onResume();
    	}
	}
	
	public int getOrientation(){
		return CameraOrientationManager.get().getOrientation();
	}
	
	public boolean isPortait(){
		return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
    
    /**
     * The picture, layoutTop and video ids must exist in the layout, because the results are used
     * without a null check.
     */
    public SurfaceCameraActivity video(){
    	mActivity.findViewById(R.id.picture).setVisibility(View.GONE);
    	mActivity.findViewById(R.id.layoutTop).setVisibility(View.GONE);
    	mActivity.findViewById(R.id.video).setVisibility(View.VISIBLE);
    	return this;
    }
    
    public SurfaceCameraActivity picture(){
    	mActivity.findViewById(R.id.video).setVisibility(View.GONE);
    	mActivity.findViewById(R.id.layoutTop).setVisibility(View.VISIBLE);
    	mActivity.findViewById(R.id.picture).setVisibility(View.VISIBLE);
    	return this;
    }
    
    /**
     * Closes at once, with no delay, then detaches this plugin from the activity.
     */
    public void release(){
    	XbLog.i(tag, "release");
    	close();
    	mActivity.removePlugin(this);
    	mActivity.setIdTag(SurfaceCameraActivity.class.getName(), null);
    }
    
    public SurfaceCameraActivity addRotateView(RotateView rotateView){
    	CameraOrientationActivityPlugin.get(mActivity).addRotateView(rotateView);
    	return this;
    }
    
    protected void onCreate(){
    	mXCamera = XCamera.get();
    	mMainHandler.removeCallbacks(mPauseCamera);
    }
    @Override
	protected void onResume() {
		super.onResume();
		XbLog.i(tag, "onResume");
		mMainHandler.removeCallbacks(mPauseCamera);
		if(needOpen()){
			open();
		}
	}
    
    /**
     * Reopens if camera use is enabled; otherwise it only stops and restarts the preview.
     */
    public void checkOpen(){
    	if(needOpen()){
    		open();
    	}else{
    		restartPreview();
    	}
    }
    
    @Override
	protected void onPause() {
    	XbLog.i(tag, "onPause");
    	// Example: with the default 50 ms, mPauseCamera is posted, and an onResume within 50 ms
    	// removes it, so the camera is never closed. A delay of 0 or less closes immediately.
    	if(colseAble()){
    		if(mCameraCloseDelay <= 0){
        		close();
        	}else{
        		closeDelay(mCameraCloseDelay);
        	}
    	}
		super.onPause();
	}
    
    public void closeDelay(long delay){
    	// Removing first leaves at most one pending close, timed from the latest call.
    	mMainHandler.removeCallbacks(mPauseCamera);
		mMainHandler.postDelayed(mPauseCamera, delay);
    }
    
    public boolean needOpen(){
    	return mUseCamera;
    }
    
    public boolean colseAble(){
    	return mUseCamera && !mKeepCameraAlive;
    }
    
    /**
     * The pending close is cancelled before registration. The intercept listener runs before
     * mXCamera.onResume, so the SurfaceView wrapper makes its view visible before the camera
     * opens.
     */
    public void open(){
    	mSurfaceParent.resume();
    	mMainHandler.removeCallbacks(mPauseCamera);
    	mXCamera.addCameraListener(this);
    	mXCamera.addUpdateCameraParameters(this);
    	mXCamera.addPreviewCallBack(this);
    	if(mCameraInterceptListener != null){
    		mCameraInterceptListener.onOpen();
    	}
    	mXCamera.onResume();
    }
    
    /**
     * The camera is paused before this object unregisters; the intercept listener hides the
     * SurfaceView wrapper's view.
     */
    public void close(){
    	mXCamera.onPause();
    	mSurfaceParent.pause();
    	
    	if(mCameraInterceptListener != null){
    		mCameraInterceptListener.onClose();
    	}
    	mXCamera.removeCameraListener(this);
    	mXCamera.removeUpdateCameraParameters(this);
    	mXCamera.removePreviewCallBack(this);
    }
    
    public boolean isAlive(){
    	return XCamera.get().isAlive();
    }
    
    /**
     * When disabling, close runs while mUseCamera is still true. Setting it false afterwards stops
     * onResume from reopening and onPause from closing.
     */
    public void setCameraEnable(boolean enable){
    	if(enable){
        	mUseCamera = true;
        	open();
        }else{
        	close();
        	mUseCamera = false;
        }
    }
    
	protected void onStop() {
    	XbLog.i(tag, "onDestroy");
	}

	/**
	 * Only drops this object's registrations; the camera itself is not paused here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		XbLog.i(tag, "onDestroy");
		mXCamera.removeCameraListener(this);
    	mXCamera.removeUpdateCameraParameters(this);
    	mXCamera.removePreviewCallBack(this);
	}

	
	/**
	 * Does nothing until the camera is alive. The wrapper passes its surface or texture on, and
	 * that is skipped while the surface flag is false.
	 */
	public void startPreview(){
		if(mXCamera.isAlive()){
			mCameraView.setCameraView(this);
        	mXCamera.startPreview();
		}
	}

    public void restartPreview(){
		stopPreview();
		startPreview();
	}
	
	public void setPreviewDisplayAsync(SurfaceHolder surfaceHolder){
		if(mXCamera != null && mIsSurfaceAlive){
			mXCamera.setPreviewSurface(surfaceHolder);
		}
	}
	
	public void setPreviewTextureAsync(SurfaceTexture surfaceTexture){
		if(mXCamera != null && mIsSurfaceAlive){
			mXCamera.setPreviewTexture(surfaceTexture);
		}
	}

	public void setSurfaceAlive(boolean alive){
		mIsSurfaceAlive = alive;
	}

    public void stopPreview(){
    	mXCamera.stopPreview();
	}
    
    /**
     * Pushes the orientation plugin's current rotation into the camera and returns it.
     */
    public int resetRotation(){
    	int rotation = getRotation();
		mXCamera.setRotation(rotation);
		return rotation;
    }
    
    public void setRotation(int rotation){
    	mXCamera.setRotation(rotation);
    }
	
	/**
	 * Display orientation is set before the preview restarts. If no surface exists yet, the
	 * surface callbacks start the preview later. Plugins then receive the current preview size and
	 * the open event.
	 */
	@Override
	public void onCameraOpend(Camera camera) {
		XbLog.i(tag, "onCameraOpend");
		setCameraDeviceDisplayOrientation();
		if(mIsSurfaceAlive){
			restartPreview();
		}
		onPreviewChanged(mXCamera.getParameters().getPreviewSize());
    	for(CameraActivityPlugin plugin : mActivity.getPlugins(CameraActivityPlugin.class)){
    		plugin.onCameraOpend(mXCamera);
    	}
	}
	
	public void setCameraDeviceDisplayOrientation(){
		try{
			// Errors from computing the orientation are printed and swallowed, so opening
			// continues.
			mXCamera.setDisplayOrientation(CameraUtil.determineDisplayOrientation(mActivity,XCamera.getCameraId()));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCameraClose() {
    	for(CameraActivityPlugin plugin : mActivity.getPlugins(CameraActivityPlugin.class)){
    		plugin.onCameraClosed();
    	}
	}
	
	/**
	 * A listener returning true marks the error as handled. Otherwise a non-cancelable dialog is
	 * shown, and its button finishes the activity.
	 */
	@Override
	public void onCameraError(int error) {
		XbLog.i(tag, "onCameraError"+error);
		boolean onErrorTodo = false;
		if(mCameraErrorListener != null){
			onErrorTodo = mCameraErrorListener.onCameraError(error);
		}
		if(!onErrorTodo){
			mActivity.showYesNoDialog(R.string.ok, 0, R.string.camera_error, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {						
					mActivity.finish();
				}
			}).setCancelable(false);
		}
	}

	/**
	 * Chooses the highest supported rate not above mFrameRate. Example: supported [15, 24, 60]
	 * with a limit of 30 gives 24. If every rate is above the limit, as in [60, 120], the loop
	 * leaves 0, and the list is sorted in place to take 120. A null or empty list leaves 0.
	 */
	@Override
	public void onUpdateParameters(Camera.Parameters parameters) {
		parameters.setRotation(getRotation());
		parameters.setRecordingHint(true);
		int frameRate = 0;
		List<Integer> list = parameters.getSupportedPreviewFrameRates();
		if(list != null){
			for (Integer integer : list) {
				if(integer <= mFrameRate && integer >= frameRate){
					frameRate = integer;
				}
			}
		}
		if(frameRate == 0){
			// no rate within mFrameRate: fall back to the highest supported one
			if(list != null && list.size() > 0){
				Collections.sort(list);
				frameRate = list.get(list.size()-1);
			}
		}
		parameters.setPreviewFrameRate(frameRate);
		XbLog.i(tag, "PreviewFrameRate:"+frameRate);
		for(UpdateCameraParametersPlugin plugin : mActivity.getPlugins(UpdateCameraParametersPlugin.class)){
			plugin.onUpdateParameters(parameters);
		}
	}

	 /**
	  * A camera-switch failure is printed and ignored. The flash toggles to "off" only when it is
	  * currently on; any other mode becomes "on".
	  */
	 @Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cameraid) {
			try{
				switchCamera();
			}catch (XCamera.CameraHardwareException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.flashmode) {
			if(isFlashOn()){
				setFlashMode("off");
			}else{
				setFlashMode("on");
			}
			onFlashModeChanged(isFlashOn());
		}
	}
	
	public void switchCamera() throws XCamera.CameraHardwareException{
		mXCamera.switchCamera();
		onCameraChanged();
	}
	
	/**
	 * The flash button is disabled whenever the active camera is not back-facing.
	 */
	protected void onCameraChanged(){
		View flash = mActivity.findViewById(R.id.flashmode);
		if(flash != null){
			if(!XCamera.isFacingbackCamera()){
				CameraUtil.setViewEnable(flash, false);
			}else{
				CameraUtil.setViewEnable(flash, true);
			}
		}
	}
	
	public void setFlashMode(String mode){
		mXCamera.setFlashMode(mode);
	}
	
	public boolean isFlashOn(){
		return Camera.Parameters.FLASH_MODE_ON.equals(mXCamera.getFlashMode());
	}
	
	protected void onFlashModeChanged(boolean on){
		((ImageView)mActivity.findViewById(R.id.flashmode)).setImageResource(isFlashOn() ? R.drawable.camera_light : R.drawable.camera_light_d);
	}
    
    public Camera getCamera(){
    	return mXCamera.getCamera();
    }
    
    public int getRotation(){
    	return CameraOrientationActivityPlugin.get(mActivity).getRotation();
    }

	@Override
	public void onRecordEnd(XVideoRecorder recorder) {
		XbLog.i(tag, "onRecordEnd");
	}
	
	/**
	 * parseSize gives the width at index 0 and the height at index 1.
	 */
	public int setPreviewSize(String size){
		int[] wh = CameraUtil.parseSize(size);
		return setPreviewSize(wh[0],wh[1]);
	}
    public int setPreviewSize(Camera.Size size){
    	return setPreviewSize(size.width,size.height);
    }
    /**
     * Returns 0 on success, and -1 when the camera is not alive or the size is not in the
     * supported list. The preview is stopped before the size is set and started again after, then
     * plugins are told the new size.
     */
    public int setPreviewSize(int width,int height){
    	if(mXCamera.isAlive()){
    		XbLog.i(tag, "setPreviewSize"+width+"x"+height);
			Camera.Parameters parameters = mXCamera.getParameters();
			int error = -1;
			if(XCamera.isSupportedSize(width, height, parameters.getSupportedPreviewSizes())){
				stopPreview();
				parameters.setPreviewSize(width, height);
				startPreview();
				onPreviewChanged(parameters.getPreviewSize());
				error = 0;
			}else{
				XbLog.i(tag, width+"x"+height+"is not supported");
			}
			return error;
		}
    	return -1;
    }
    
    protected void onPreviewChanged(Camera.Size previewSize){
    	XbLog.i(tag, "preview size:"+previewSize.width+"x"+previewSize.height);
    	for(OnPreviewSizeChangedPlugin plugin : mActivity.getPlugins(OnPreviewSizeChangedPlugin.class)){
    		plugin.onPreviewSizeChanged(previewSize);
    	}
    }
    
    /**
     * The format is set before callbacks start, so the first frames already use it.
     */
    public void startPreviewCallback(int previewFormat) {
    	mXCamera.setPreviewFormat(previewFormat);
    	startPreviewCallback();
	}
    
    public void startPreviewCallback(){
    	XbLog.i(tag, "startPreviewCallback");
    	mXCamera.startPreviewCallback();
    }
    
    public void restartPreviewCallback(){
    	stopPreviewCallBack();
    	startPreviewCallback();
    }
    
    public void stopPreviewCallBack() {
    	XbLog.i(tag, "stopPreviewCallBack");
    	mXCamera.stopPreviewCallBack();
	}
    
    public boolean isPreviewCallBack(){
    	return mXCamera.isPreviewCallBack();
    }

    public boolean isCameraClosed(){
    	return mXCamera.isClosed();
    }
    
	/**
	 * Frames are dropped when data is null or the camera is closed, so plugins get no frames after
	 * a close.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if(data != null && !isCameraClosed()){
			for(PreviewCallBackPlugin plugin : mActivity.getPlugins(PreviewCallBackPlugin.class)){
				plugin.onPreviewFrame(this, data, camera);
			}
		}
	}

	public void enableShutterSound(boolean enable) throws Exception{
		mXCamera.enableShutterSound(enable);
	}
	
	public boolean canCamera(){
		return isAlive();
	}

	@Override
	public void onRecordStart(XVideoRecorder recorder) {
	}
	
	public void setPictureSize(String size){
		int[] wh = CameraUtil.parseSize(size);
		setPictureSize(wh[0],wh[1]);
	}
	public void setPictureSize(Camera.Size size){
		setPictureSize(size.width,size.height);
	}
	/**
	 * Unlike setPreviewSize, this applies the size through updateCameraParameters and returns
	 * nothing; an unsupported size is only logged.
	 */
	public void setPictureSize(int width,int height){
		if(mXCamera.isAlive()){
			Camera.Parameters parameters = mXCamera.getParameters();
			if(XCamera.isSupportedSize(width, height, parameters.getSupportedPictureSizes())){
				parameters.setPictureSize(width, height);
				mXCamera.updateCameraParameters();
			}else{
				XbLog.i(tag, width+"x"+height+"is not supported");
			}
		}
	}
	
	public SurfaceCameraActivity setCameraInterceptListener(CameraInterceptListener listener){
		mCameraInterceptListener = listener;
		return this;
	}

	/**
	 * Only code 0 shows the non-cancelable dialog that finishes the activity; other codes are
	 * ignored.
	 */
	@Override
	public void onRecordError(XVideoRecorder recorder, int what) {
		if(what == 0){
			mActivity.showYesNoDialog(R.string.camera_video_error, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mActivity.finish();
				}
			}).setCancelable(false);
		}
	}
}
