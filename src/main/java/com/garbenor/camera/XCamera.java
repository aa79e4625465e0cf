/*
 * Wraps one shared android.hardware.Camera behind a lazily created singleton. The singleton opens
 * and closes the device, keeps one cached Parameters object and passes events on to registered
 * listener lists. Opening runs on a dedicated handler thread, and its result goes to a main-looper
 * handler; on success that handler loads saved settings into the parameters and notifies
 * XCameraListeners. Parameter changes edit the cached object first and reach the device only when
 * applyParameters runs, usually posted to the camera thread by updateParameters. Preview frames
 * arrive here through the buffered preview callback, go to every registered PreviewCallback, and
 * then their buffer is handed back to the camera.
 */
package com.garbenor.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.garbenor.camera.settings.XCameraSettings;
import com.garbenor.core.CrashHandler;
import com.garbenor.core.XApplication;
import com.garbenor.util.LightHelper;
import com.garbenor.util.XbLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class XCamera implements Camera.PreviewCallback{
	private static final String tag = "XCamera";
	/**
	 * Created on the first get() call and reused from then on; the class never clears it.
	 */
	static XCamera mXCamera;
	
	/**
	 * Runs on the "camera thread" HandlerThread. Open, parameter application, picture taking and
	 * preview-callback changes are posted here, so they leave the UI thread and run one at a time
	 * in post order.
	 */
	Handler mCameraHandler;
	/**
	 * Bound to the main looper; receives the Opened and Error messages sent by open(), so
	 * onCameraOpend and listener callbacks run on the UI thread.
	 */
	Handler mMainHandler;
	
	/**
	 * Boxed so that null means not yet known. It is set from the device parameters on open;
	 * otherwise isSupportWater() fills it from saved settings.
	 */
	Boolean mIsSupportWater;
	
	/**
	 * True only between a successful onCameraOpend and onCameraClose. It is volatile because the
	 * camera thread and onPreviewFrame read it while the main thread writes it. isAlive needs this
	 * flag and a non-null camera.
	 */
	volatile boolean mCanCamera;
	/**
	 * Set by startPreview and cleared by stopPreview; takePicture fires only while it is true.
	 */
	boolean mPreviewing;
	/**
	 * Set by openAsync before the posted open runs and cleared when open() returns, so needOpen
	 * does not queue a second open while one is pending.
	 */
	boolean mIsOpening;
	boolean mIsOpenNightVision;
	/**
	 * Set in onPause; a camera that finishes opening while this is true is closed again in
	 * onCameraOpend.
	 */
	boolean mIsPause;
	
	int mFrameRate = 30;
	
	List<UpdateCameraParameters> mUpdateCameraParameters;
	List<XCameraListener> mXCameraListeners;
	Camera camera;
	Vector<PreviewCallback> mPreviewCallbacks;
	List<PreviewChangedListener> mPreviewChangedListeners;
	List<XCameraPerparedListener> mXCameraPerparedListeners;
	
	/**
	 * The single parameter set that every setter edits. It is captured from the device on open and
	 * pushed back only by applyParameters, so an edit stays local until something applies it.
	 */
	private Parameters mParameters;
	
	public static XCamera get(){
		if(mXCamera == null){
			mXCamera = new XCamera();
		}
		return mXCamera;
	}
	
	/**
	 * Starts the camera thread at display priority and builds both handlers. It also registers a
	 * crash hook that closes the device and empties every listener list, so an uncaught exception
	 * releases the hardware.
	 */
	private XCamera(){
		HandlerThread mHandlerThread = new HandlerThread("camera thread", Process.THREAD_PRIORITY_DISPLAY);
		XbLog.i("camera thread Priority", mHandlerThread.getPriority() + "");
		mHandlerThread.start();
		mCameraHandler = new Handler(mHandlerThread.getLooper());
		mMainHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case Opened:
					onCameraOpend();
					break;
				case Error:
					onCameraError(msg.arg1);
					break;
				}
			}
		};
		
		XApplication.addManager(new CrashHandler.OnCrashHandler() {
			
			@Override
			public void onUncaughtException(Thread thread, Throwable ex) {
				try {
					close();
					onDestory();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Master switch: while false, needOpen refuses and onResume will not reopen.
	 * setCameraEnable(true) opens at once, and a camera opened while paused is closed again by
	 * onCameraOpend.
	 */
	boolean mEnable = true;
	public void setCameraEnable(boolean enable){
		mEnable = enable;
		if(enable){
			openAsync();
		}else{
			close();
		}
	}
	
	/**
	 * Reopens only when enabled, not already alive and with no open queued.
	 */
	public void onResume(){
		XbLog.i(tag, "onResume");
		
		mIsPause = false;
		if(needOpen()){
			openAsync();
		}
	}
	
	/**
	 * Shared instance that openAsync always posts.
	 */
	Runnable mOpenSyn = new Runnable() {
		@Override
		public void run() {
			open();
		}
	};
	
	public void openAsync(){
		// Drops all queued camera-thread work, such as an earlier open or pending parameter
		// applies, so only the newest open runs. mIsOpening is set before posting, so
		// needOpen called immediately afterwards sees an open pending.
		mCameraHandler.removeCallbacksAndMessages(null);
		mIsOpening = true;
		mCameraHandler.post(mOpenSyn);
	}
	
	/**
	 * Stores the index in the shared CameraConfig.position, which open() reads later on the camera
	 * thread.
	 */
	public void openAsync(int mCameraId){
		XbLog.i(tag, "openAsync position:" + mCameraId);
		CameraConfig.position = mCameraId;
		openAsync();
	}
	protected boolean needOpen(){
		return mEnable &&  !isAlive() && !mIsOpening;
	}
	
	/**
	 * Sets the pause flag before closing on the caller's thread. An open still queued or in flight
	 * then ends with onCameraOpend closing it.
	 */
	public void onPause(){
		XbLog.i(tag, "onPause");
		mIsPause = true;
		close();
	}
	
	public boolean isClosed(){
		return camera == null;
	}
	
	/**
	 * Empties every listener list but keeps the list objects and leaves the device open; callers
	 * that also want the camera released call close first, as the crash hook does.
	 */
	public void onDestory(){
		XbLog.i(tag, "onDestory");
		if(mXCameraListeners != null){
			mXCameraListeners.clear();
		}
		if(mPreviewCallbacks != null){
			mPreviewCallbacks.clear();
		}
		if(mUpdateCameraParameters != null){
			mUpdateCameraParameters.clear();
		}
		if(mPreviewChangedListeners != null){
			mPreviewChangedListeners.clear();
		}
		if(mXCameraPerparedListeners != null){
			mXCameraPerparedListeners.clear();
		}
	}
	synchronized public void open(int position){
		CameraConfig.position = position;
		open();
	}
	/**
	 * Synchronized with close and the parameter methods, so a release cannot interleave with
	 * Camera.open. Does nothing if a device is already held. On success it sends Opened to the
	 * main handler, which runs onCameraOpend. If Camera.open throws, camera stays null and an
	 * Error_Camera message is sent instead. Listeners learn the outcome only after the main looper
	 * handles that message.
	 */
	synchronized public void open(){
		mIsOpening = true;
		if(camera == null){
			try {
				XbLog.i(tag, "open start");
				camera = Camera.open(CameraConfig.position);
				XbLog.i(tag, "open end");
			} catch (RuntimeException e) {
				e.printStackTrace();
				if(camera != null){
					camera.release();
					camera = null;
				}
	        	XbLog.i(tag, "create mCameraDevice null");
	        }
			if (camera != null) {
	            mMainHandler.sendEmptyMessage(Opened);
	        }else{
	        	cameraError(Error_Camera);
	        }
		}
		mIsOpening = false;
	}
	private void cameraError(int error){
		Message msg = new Message();
		msg.what = Error;
		msg.obj = error;
		mMainHandler.sendMessage(msg);
	}
	/**
	 * Runs the release on the camera thread after work already queued there, clearing camera at
	 * once. Listeners are notified when onCameraClose later runs on the main thread, unless a new
	 * device has opened by then.
	 */
	public synchronized void closeOnCameraHandler(){
		mCameraHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (XCamera.this) {
				if(camera != null){
		    		XbLog.i(tag, "close");
		    		stopPreview();
		    		// Removes work queued behind this runnable, so nothing posted earlier touches
		    		// the device after release.
		    		mCameraHandler.removeCallbacksAndMessages(null);
		    		camera.release();
		    		camera = null;
		    		mCanCamera = false;
		    		mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							synchronized (XCamera.this) {
								if(camera == null)
									onCameraClose();
							}
						}
					});
		    	}
				}
			}
		});
		
	}
	/**
	 * Runs on the caller's thread. It stops preview, which also detaches the buffered callback,
	 * then cancels queued camera-thread work such as a pending open or apply. Finally it releases
	 * the device and calls onCameraClose, which notifies listeners and clears the reference. A
	 * second call does nothing.
	 */
	synchronized public void close(){
    	if(camera != null){
    		XbLog.i(tag, "close");
    		stopPreview();
    		mCameraHandler.removeCallbacksAndMessages(null);
    		camera.release();
    		onCameraClose();
    	}
    }
	public static boolean isCameraAlive(){
    	return get().isAlive();
    }
	/**
	 * A held device counts as usable only after onCameraOpend has run on the main thread, so this
	 * returns false between Camera.open and that message.
	 */
	public boolean isAlive(){
		return camera != null && mCanCamera;
	}
	public static boolean isCameraIdll(){
    	return get().isAlive();
    }
    public static boolean isCameraBusy(){
    	return !isCameraIdll();
    }
    public boolean isPreviewing(){
    	return mPreviewing;
    }
	
    /**
     * Main-thread half of opening; if paused in the meantime, it closes the device instead.
     * Otherwise it caches the device parameters and marks the camera usable. Watermark support is
     * read from whether the xbcx-watermark-on parameter is non-empty. It then loads saved settings
     * and only after that tells XCameraListeners, so they receive a camera whose settings are
     * already queued for application.
     */
    protected void onCameraOpend(){
    	XbLog.i(tag, "onCameraOpend");
    	if(mIsPause){
    		close();
    		return;
    	}
    	if(camera == null)
    		return;
    	mParameters = camera.getParameters();
    	mCanCamera = true;
    	if (mParameters != null) {
    		mIsSupportWater = !TextUtils.isEmpty(mParameters.get("xbcx-watermark-on"));
    		XCameraSettings.switchWaterSupport(mIsSupportWater);
    		updateCameraParameters();
        }
    	if(mXCameraListeners != null){
    		for(XCameraListener l : mXCameraListeners){
    			l.onCameraOpend(camera);
    		}
    	}
    }
    /**
     * Before any open, this falls back to the saved setting and caches it; once a device opens,
     * onCameraOpend overwrites the value with what the hardware reports.
     */
    public boolean isSupportWater(){
    	if(mIsSupportWater == null){
    		mIsSupportWater = XCameraSettings.isSupportWater();
    	}
    	return mIsSupportWater;
    }
    /**
     * When called from close, listeners run before the reference is cleared, so getCamera()
     * inside their onCameraClose still returns the released device.
     */
    protected void onCameraClose(){
    	XbLog.i(tag, "onCameraClosed");
    	if(mXCameraListeners != null){
    		for(XCameraListener l : mXCameraListeners){
    			l.onCameraClose();
    		}
    	}
    	camera = null;
    	mCanCamera = false;
    }
    protected void onCameraError(int iError){
    	XbLog.i(tag, "onCameraError");
    	if(mXCameraListeners != null){
    		for(XCameraListener l : mXCameraListeners){
    			l.onCameraError(iError);
    		}
    	}
    }
    
    /**
     * Switches the preview to the mono color effect, applied asynchronously and only if supported,
     * then turns on the ir-led and ir-cut lights through LightHelper. The flag is set even when
     * the effect is unsupported or no camera is open.
     */
    public void openNightVision(Context context){
    	mIsOpenNightVision = true;
    	setColorEffect("mono", null);
    	LightHelper.openLight(context, "ir-led");
    	LightHelper.openLight(context, "ir-cut");
    }
    public void closeNightVision(Context context){
    	mIsOpenNightVision = false;
    	setColorEffect("none", null);
    	LightHelper.closeLight(context, "ir-led");
		LightHelper.closeLight(context, "ir-cut");
    }
    public boolean isOpenNightVision(){
    	return mIsOpenNightVision;
    }
    public void toggleNightVision(Context context){
    	if(mIsOpenNightVision){
    		closeNightVision(context);
    	}else{
    		openNightVision(context);
    	}
    }
    
    /**
     * Calls the device directly, so a camera must be held when this runs.
     */
    synchronized public void setDisplayOrientation(int orientation){
    	camera.setDisplayOrientation(orientation);
    }
    /**
     * Skipped unless isAlive(), so a call made before onCameraOpend has run does nothing; failures
     * are only printed.
     */
    synchronized public void setPreviewSurface(SurfaceHolder holder){
    	try {
    		if(isAlive()){
    			camera.setPreviewDisplay(holder);
    		}
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    }
    synchronized public void setPreviewTexture(SurfaceTexture surfaceTexture){
    	try {
    		if(isAlive()){
    			camera.setPreviewTexture(surfaceTexture);
    		}
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Acts only while the camera is alive. Tearing down the buffered callback also clears
     * mIsPreviewCallBack, so the next startPreview does not re-arm frames; startPreviewCallback
     * must be called again.
     */
    final synchronized public void stopPreview(){
    	if(camera != null){
    		XbLog.i(tag, "stopPreview");
    		if(isCameraAlive()){
    			camera.stopPreview();
    			mPreviewing = false;
    			if(mIsPreviewCallBack)
    				stopPreviewCallBack2();
    		}
    	}
    }
    
    /**
     * Resets firstFrame, so the first frame after a start is recycled without being dispatched. It
     * re-arms the buffered callback only if mIsPreviewCallBack is still set. If startPreview
     * throws, mPreviewing keeps its old value.
     */
    final synchronized public void startPreview() {
    	firstFrame = true;
    	
    	if(camera != null){
    		if(mParameters != null){
    			Size size = mParameters.getPreviewSize();
    			XbLog.i(tag, "startPreview size:"+size.width+"x"+size.height);
    		}
    		try {
    			camera.startPreview();
    			
    			mPreviewing = true;
    			// the preview runs: the camera is ready to shoot, which listeners hear on the UI thread
    			mMainHandler.post(new Runnable() {
    				@Override
    				public void run() {
    					perparedCamera();
    				}
    			});
    			if(mIsPreviewCallBack)
    				startPreviewCallback2();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
	final public void restartPreview() {
    	stopPreview();
    	startPreview();
    }
	
	protected void perparedCamera(){
		if(mXCameraPerparedListeners != null){
			for(XCameraPerparedListener l : mXCameraPerparedListeners){
				l.onCameraPerpared(getCamera());
			}
		}
	}
	
    /**
     * Queued on the camera thread behind pending parameter updates. It first pushes the cached
     * parameters, so rotation, size and flash edits take effect, then shoots only while preview
     * runs. A failure is printed and no callback fires.
     */
    synchronized public void takePicture(final ShutterCallback shutter, final PictureCallback raw,
            final PictureCallback postview, final PictureCallback jpeg){
    	mCameraHandler.post(new Runnable() {
			@Override
			public void run() {
				applyParameters();
		        if (isPreviewing()) {
		        	try {
		            	camera.takePicture(shutter, raw, postview, jpeg);
		            	
		            }catch(Throwable t){
		            	t.printStackTrace();
		            }
		        }
			}
		});
    }
    /**
     * Queued on the camera thread like takePicture; focuses only while preview runs.
     */
    synchronized public void autoFocus(final AutoFocusCallback callback){
    	mCameraHandler.post(new Runnable() {
			@Override
			public void run() {
		        if (isPreviewing()) {
		        	try {
		            	camera.autoFocus(callback);
		            }catch(Throwable t){
		            	t.printStackTrace();
		            }
		        }
			}
		});
    }
    
    public Camera getCamera(){
    	return camera;
    }
    
    /**
     * Last value given to Parameters.setRotation by setRotation.
     */
    private int mRotation;
    
    private RotationWrapper mRotationWrapper;
    
    /**
     * Maps the rotation through the installed RotationWrapper, or otherwise through the static
     * warpRotation. The result goes into the cached parameters and is not applied until the next
     * applyParameters, for example in takePicture, then returned. mParameters must already be set.
     */
    synchronized public int setRotation(int rotation){
    	int r;
    	if(mRotationWrapper != null){
    		r = mRotationWrapper.warpRotation(rotation);
    	}else{
    		r = warpRotation(rotation);
    	}
    	
    	mRotation = r;
    	mParameters.setRotation(r);
    	return r;
    }
    
    /**
     * With a 90-degree mount, 0 becomes 270, 90 becomes 0, 180 becomes 90 and 270 becomes 180.
     * With a 180-degree mount, 0 becomes 180, 90 becomes 270, 180 becomes 0 and 270 becomes 90.
     * Any other mount returns the input unchanged.
     */
    public static int warpRotation(int rotation){
    	if (CameraConfig.isCamera90()) {
			if(rotation <= 0){
				rotation = 270;
			}else if(rotation >= 90){
				rotation -= 90; 
			}
		}else if (CameraConfig.isCamera180()) {
			if (rotation <= 0) {
				rotation = 180;
			} else if(rotation <= 90){
				rotation = 270;
			}else if (rotation >= 180) {
				rotation -= 180;
			}
		}
    	return rotation;
    }
    
    synchronized public void updateParameters(){
    	updateParameters(null);
    }
    
    /**
     * Discards unapplied edits by re-reading the device's current parameters.
     */
    synchronized public void resetParameters(){
    	synchronized (mParameters) {
    		mParameters = camera.getParameters();
		}
    }
    
    /**
     * The only place the cached parameters reach the hardware. If setParameters throws, the error
     * is printed and swallowed; the device keeps its previous settings while mParameters keeps the
     * new values.
     */
    synchronized public void applyParameters(){
		if(mParameters == null)
			return;
		synchronized (mParameters) {
			try {
				if(camera != null && mParameters != null){
					camera.setParameters(mParameters);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Posts the apply to the camera thread, so setters can edit parameters from any thread. run is
     * posted back to the main thread after the apply, once the change is in effect. openAsync
     * clears this queue, so an update posted just before a reopen does not run.
     */
    synchronized public void updateParameters(final Runnable run){
    	mCameraHandler.post(new Runnable() {
			@Override
			public void run() {
				applyParameters();
				if(run != null){
					mMainHandler.post(run);
				}
			}
		});
    	
    }
    
    public int getRotation(){
    	return mRotation;
    }
    
    public static int getCameraId(){
    	return CameraConfig.position;
    }
    public static boolean isCameraId(int id){
    	return CameraConfig.position == id;
    }
	/**
	 * Compares the stored camera index directly with the facing constant (back is 0, front is 1),
	 * without a CameraInfo lookup.
	 */
	public static boolean isFacingbackCamera(){
		return CameraConfig.position == Camera.CameraInfo.CAMERA_FACING_BACK;
	}
	
	public static boolean isFacingFrontCamera(){
		return CameraConfig.position == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}
	
	/**
	 * Persists the mode under KEY_FLASH_MODE only when the device lists it, so
	 * updateCameraParameters restores it on the next open. Needs mParameters, which exists only
	 * after an open.
	 */
	synchronized public boolean setFlashMode(String flashMode){
		if(isSupported(flashMode, mParameters.getSupportedFlashModes())){
			XCameraSettings.setStringSetting("KEY_FLASH_MODE", flashMode);
			mParameters.setFlashMode(flashMode);
			updateParameters();
			return true;
		}
		return false;
	}
	/**
	 * Ignored before open or when the device reports no zoom support.
	 */
	synchronized public void setZoom(int value){
		if(mParameters != null){
			if(mParameters.isZoomSupported()){
				mParameters.setZoom(value);
				updateParameters();
			}
		}
	}
	/**
	 * run is posted only when a camera is open and the effect is supported; otherwise it never
	 * runs.
	 */
	synchronized public void setColorEffect(String value,Runnable run){
		if(mParameters != null){
			if(isSupported(value, mParameters.getSupportedColorEffects())){
				mParameters.setColorEffect(value);
				updateParameters(run);
			}
		}
	}
	
	/**
	 * Goes through getParameters, which fetches parameters from a live device when none are
	 * cached.
	 */
	public void setParameter(String key,int value){
		Camera.Parameters p = getParameters();
		if(p != null){
			p.set(key, value);
			updateParameters();
		}
	}
	
	/**
	 * Returns the shared cached object itself, so a caller's edits take effect on the next
	 * applyParameters. Null while nothing is cached and the camera is not alive.
	 */
	public Parameters getParameters(){
		if(mParameters == null && isAlive()){
			mParameters = camera.getParameters();
		}
		return mParameters;
	}
	/**
	 * Before the first open, this falls back to the saved flash mode, defaulting to auto.
	 */
	public String getFlashMode(){
		if(mParameters == null){
			return XCameraSettings.readStringSetting("KEY_FLASH_MODE", Camera.Parameters.FLASH_MODE_AUTO);
		}else{
			return mParameters.getFlashMode();
		}
	}
	public void enableShutterSound(boolean enabled) throws Exception{
		if(camera != null){
			camera.enableShutterSound(enabled);
		}
	}
    /**
     * Closes synchronously, advances CameraConfig.position and wraps to 0 past the last id. With
     * two cameras, position 1 becomes 2 and then 0. The new device opens asynchronously.
     */
    synchronized public void switchCamera(){
    	int numberOfCameras = Camera.getNumberOfCameras();
    	close();
    	CameraConfig.position += 1;
    	if (CameraConfig.position >= numberOfCameras) {
			CameraConfig.position = 0;
		}
    	
    	openAsync(CameraConfig.position);
    }
    
    /**
     * Duplicates are ignored; the list is created on first use and is never set back to null.
     */
    public void addCameraListener(XCameraListener l){
    	if(mXCameraListeners == null){
    		mXCameraListeners = new ArrayList<XCameraListener>();
    	}
    	if(!mXCameraListeners.contains(l)){
    		mXCameraListeners.add(l);
    	}
    }
    
    public void removeCameraListener(XCameraListener l){
    	if(mXCameraListeners != null){
    		mXCameraListeners.remove(l);
    	}
    }
    
	/**
	 * Uses a Vector and locks it while adding, because onPreviewFrame iterates the list under the
	 * same lock on the thread whose looper opened the camera.
	 */
	public void addPreviewCallBack(PreviewCallback l) {
		if(mPreviewCallbacks == null){
			mPreviewCallbacks = new Vector<Camera.PreviewCallback>();
    	}
		synchronized (mPreviewCallbacks) {
			if(!mPreviewCallbacks.contains(l)){
				mPreviewCallbacks.add(l);
	    	}
		}
	}
	public void removePreviewCallBack(PreviewCallback l) {
		if(mPreviewCallbacks != null){
			synchronized (mPreviewCallbacks) {
				mPreviewCallbacks.remove(l);
			}
    	}
	}
	
	/**
	 * A null list, which Parameters returns for an unsupported feature, counts as unsupported.
	 */
	public static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }
	/**
	 * Parses a WIDTHxHEIGHT string with CameraUtil.parseSize and checks for an exact match.
	 */
	public static boolean isSupportedSize(String size,List<Size> supported){
		int[] s = CameraUtil.parseSize(size);
		return isSupportedSize(s[0], s[1], supported);
	}
	public static boolean isSupportedSize(Size value,List<Size> supported){
		return isSupportedSize(value.width, value.height, supported);
	}
	public static boolean isSupportedSize(int width,int height,List<Size> supported){
		if(supported == null)
			return false;
		
		for(Size s : supported){
			if(s.width == width && s.height == height){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the usable flag directly. False makes isAlive false and makes onPreviewFrame drop
	 * frames while the device stays open.
	 */
	public void camera(boolean camera){
		mCanCamera = camera;
	}
	
	/**
	 * Edits the cache only; nothing reaches the device until the next apply.
	 */
	public void setParameters(String key, String value){
		mParameters.set(key, value);
	}
	
	/**
	 * Loads the saved settings into the cached parameters on open or after a picture-size change.
	 * Each of shutter sound, color effect, exposure, scene mode, white balance and flash is set
	 * only when the device supports the saved value. JPEG quality is then fixed at 70. Registered
	 * UpdateCameraParameters hooks run last, so they can override any of these before the whole
	 * set is applied asynchronously.
	 */
	synchronized public void updateCameraParameters(){
		updateCameraPictureSize();//先更新照片的分辨率，才能根据拍摄比例取相应的预览分辨率
		updateCameraPreviewSize();
        try {
			enableShutterSound(XCameraSettings.soundEnable());
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        String colorEffect = XCameraSettings.readStringSetting("key_color_effect", "none");
        if(isSupported(colorEffect, mParameters.getSupportedColorEffects())){
        	mParameters.setColorEffect(colorEffect);
        }
        // Exposure is saved as a string; a value that cannot be parsed or lies outside the range
        // keeps the device default. With min -3 and max 3, a saved 2 is applied and a saved 5 is
        // skipped.
        String ev = XCameraSettings.readStringSetting("key_exposure", "0");
        try {
			int v = Integer.parseInt(ev);
			int max = mParameters.getMaxExposureCompensation();
			int min = mParameters.getMinExposureCompensation();
			if(v >= min && v <= max)
				mParameters.setExposureCompensation(v);
		} catch (NumberFormatException e) {
		}
        
        // The scene mode is set only when it differs from the current one.
        String scene = XCameraSettings.readStringSetting("key_scene_mode", Camera.Parameters.SCENE_MODE_AUTO);
        if(isSupported(scene, mParameters.getSupportedSceneModes()) 
        		&& !mParameters.getSceneMode().equals(scene)){
        	mParameters.setSceneMode(scene);
		}
        
        String wb = XCameraSettings.readStringSetting("key_white_balance", Camera.Parameters.WHITE_BALANCE_AUTO);
        if(isSupported(wb, mParameters.getSupportedWhiteBalance())){
        	mParameters.setWhiteBalance(wb);
        }else{
        	mParameters.getWhiteBalance();
        }
        String flashMode = XCameraSettings.readStringSetting("KEY_FLASH_MODE",
				Camera.Parameters.FLASH_MODE_AUTO);
		if(isSupported(flashMode, mParameters.getSupportedFlashModes())){
			mParameters.setFlashMode(flashMode);
		}else{
			mParameters.getFlashMode();
		}
        
		mParameters.setJpegQuality(70);
		
		if(mUpdateCameraParameters != null){
			for(UpdateCameraParameters u : mUpdateCameraParameters){
				u.onUpdateParameters(mParameters);
			}
		}
		
		updateParameters();
    }
	
	/**
	 * Uses the saved picture size when the device lists it exactly; otherwise falls back to the
	 * largest supported area.
	 */
	private void updateCameraPictureSize(){
		String pictureSizeString = XCameraSettings.getPictureSize();
		List<Size> sizes = mParameters.getSupportedPictureSizes();
		if(!setCameraPictureSize(pictureSizeString, sizes, mParameters)){
			initialCameraPictureSize(mParameters);
		}else{
			for(Size size : sizes){
	            XbLog.i(tag, "PictureSize:" + size.width + "x" + size.height);
	        }
		}
        Size size = mParameters.getPictureSize();
        XbLog.i(tag, "current pictureSize:" + size.width + "x" + size.height);
	}
	
	private Size updateCameraPreviewSize(){
		//根据照片大小，匹配预览分辨率
		Size pictureSize = mParameters.getPictureSize();
		// Ratio is width over height, so 4000x3000 gives about 1.333, and CameraUtil.fixSize
		// chooses from the supported preview sizes. When it returns null, the current preview size
		// is left in place.
		float ratio = (float)pictureSize.width/pictureSize.height;
        List<Size> sizes = mParameters.getSupportedPreviewSizes();
        Size size = CameraUtil.fixSize(ratio,sizes);
        if(size != null){
        	mParameters.setPreviewSize(size.width, size.height);
        }
        for(Size s : sizes){
        	XbLog.i(tag, "previewSize:" + s.width + "x" + s.height);
        }
        XbLog.i(tag, "current previewSize:" + mParameters.getPreviewSize().width + "x" + mParameters.getPreviewSize().height);
        return size;
	}
	
	/**
	 * Splits at the first 'x': "1920x1080" gives width 1920 and height 1080. A string without 'x'
	 * returns false. Non-numeric parts throw NumberFormatException to the caller.
	 */
	protected boolean setCameraPictureSize(String pictureSizeString,List<Size> sizes,Parameters parameters){
		int pos = pictureSizeString.indexOf('x');
		if(pos == -1)
			return false;
		
		int width = Integer.parseInt(pictureSizeString.substring(0,pos));
		int height = Integer.parseInt(pictureSizeString.substring(pos + 1));
		for(Size size : sizes){
			if(size.width == width && size.height == height){
				parameters.setPictureSize(width, height);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Picks the largest width times height, and on a tie the first one listed wins. With 4000x3000
	 * and 3264x2448, 4000x3000 wins. An empty list leaves the size untouched.
	 */
	private void initialCameraPictureSize(Camera.Parameters parameters) {
		
        List<Size> sizes = parameters.getSupportedPictureSizes();
        int maxWidth = 0;
        int maxHeight = 0;
        for (Size size : sizes) {
            XbLog.i(tag, "pictureSize:" + size.width + "x" + size.height);
            if (size.width * size.height > maxWidth * maxHeight) {
                maxWidth = size.width;
                maxHeight = size.height;
            }
        }
        if(maxWidth > 0)
        	parameters.setPictureSize(maxWidth, maxHeight);
    }
	
	/**
	 * <p>0:format unchanged</p>
	 * <p>1:success</p>
	 * <p>-1:not support</p>
	 * <p>-2:camera is close</p>
	 */
	public int setPreviewFormat(int format){
		// Only edits the cached parameters; startPreviewCallback(int) applies the format on the
		// camera thread before arming frames.
		if(isClosed())
			return -2;
		
		if(format != mParameters.getPreviewFormat()){
			if(mParameters.getSupportedPreviewFormats().contains(format)){
				mParameters.setPreviewFormat(format);
				return 1;
			}
			XbLog.i(tag, " not support format:" + format);
			return -1;
		}
		return 0;
	}
	
	/**
	 * Hook run at the end of updateCameraParameters with the cached parameters, before they are
	 * applied; implementations edit them in place.
	 */
	public static interface UpdateCameraParameters{
		public void onUpdateParameters(Parameters parameters);
	}
	
	public void addUpdateCameraParameters(UpdateCameraParameters update){
		if(mUpdateCameraParameters == null){
			mUpdateCameraParameters = new ArrayList<XCamera.UpdateCameraParameters>();
		}
		if(!mUpdateCameraParameters.contains(update)){
			mUpdateCameraParameters.add(update);
		}
	}
	public void removeUpdateCameraParameters(UpdateCameraParameters update){
		if(mUpdateCameraParameters != null){
			mUpdateCameraParameters.remove(update);
		}
	}
	
	
	
	/**
	 * Whether the buffered frame callback is armed; startPreview reads it to re-arm after a
	 * restart.
	 */
	boolean mIsPreviewCallBack;
	/**
	 * The format is set on the caller's thread. The apply and the arming then run in order on the
	 * camera thread, so buffers are sized after the new parameters are in place.
	 */
	public synchronized void startPreviewCallback(int format){
		setPreviewFormat(format);
		mCameraHandler.post(new Runnable() {
			@Override
			public void run() {
				applyParameters();
				startPreviewCallback2();
			}
		});
	}
	public synchronized void startPreviewCallback(){
		mCameraHandler.post(new Runnable() {
			@Override
			public void run() {
				startPreviewCallback2();
			}
		});
	}
	
	/**
	 * Needs an open, usable camera. Each buffer holds 12 bits per pixel, so a 640x480 preview
	 * needs 640*480*3/2 = 460800 bytes. The old callback is detached before reallocating, so the
	 * camera stops using arrays that are being dropped. With four buffers, listeners can hold up
	 * to three frames before the camera runs out of buffers.
	 */
	private synchronized void startPreviewCallback2(){
		if(isClosed() || !mCanCamera)
			return;
		
		firstFrame = true;
		XbLog.i(tag, "startPreviewCallback");
    	Size size = mParameters.getPreviewSize();
    	XbLog.i(tag, "startPreviewCallback: preview"+size.width+"x"+size.height + "format:" + mParameters.getPreviewFormat());
    	
    	// reallocate the four NV21 callback buffers when the preview size changed
    	if(this.buffer == null || this.buffer.length != size.height*size.width*3/2){
    		camera.setPreviewCallbackWithBuffer(null);
	    	this.buffer = null;this.buffer2 = null;this.buffer3 = null;this.buffer4 = null;
	    		
	    	this.buffer = new byte[size.height*size.width*3/2];
	    	this.buffer2 = new byte[size.height*size.width*3/2];
	    	this.buffer3 = new byte[size.height*size.width*3/2];
	    	this.buffer4 = new byte[size.height*size.width*3/2];
			camera.addCallbackBuffer(buffer);
			camera.addCallbackBuffer(buffer2);
			camera.addCallbackBuffer(buffer3);
			camera.addCallbackBuffer(buffer4);
    	}
    	camera.setPreviewCallbackWithBuffer(this);
    	
    	firstFrame = true;
    	
    	mIsPreviewCallBack = true;
	}
	
	/**
	 * The stop nulls all buffers, so the restart always allocates fresh ones for the current
	 * preview size.
	 */
	public void restartPreviewCallback(){
		mCameraHandler.post(new Runnable() {
			@Override
			public void run() {
				stopPreviewCallBack2();
				startPreviewCallback2();
			}
		});
	}
	
	public synchronized void stopPreviewCallBack(){
		mCameraHandler.post(new Runnable() {
			@Override
			public void run() {
				stopPreviewCallBack2();
			}
		});
	}
	
	/**
	 * Passing null to setPreviewCallbackWithBuffer removes the callback and its queued buffers;
	 * the fields are then dropped too, so the next start reallocates.
	 */
	private synchronized void stopPreviewCallBack2(){
		if(camera != null)
			camera.setPreviewCallbackWithBuffer(null);
    	
    	firstFrame = true;
    	buffer = null;
    	buffer2 = null;
    	buffer3 = null;
    	buffer4 = null;
    	mIsPreviewCallBack = false;
    	XbLog.i(tag, "stopPreviewCallBack");
	}
	private void setPreviewCallbackWithBuffer(final PreviewCallback cb){
		mCameraHandler.post(new Runnable() {
			@Override
			public void run() {
				if(camera != null){
					camera.setPreviewCallbackWithBuffer(cb);
				}
			}
		});
	}
	public boolean isPreviewCallBack(){
		return mIsPreviewCallBack;
	}
	/**
	 * While queued, these arrays belong to the camera; onPreviewFrame hands each frame's array
	 * back with addCallbackBuffer after dispatch.
	 */
	byte[] buffer;byte[] buffer2;byte[] buffer3;byte[] buffer4;
	/**
	 * Set at every start, so the first frame after arming goes back to the queue without reaching
	 * listeners.
	 */
	private boolean firstFrame = true;
	/**
	 * Frame-rate sampling: the start of the current window and the number of frames counted in it.
	 */
	private long time,times;
	/**
	 * Frames are dropped while the camera is marked unusable. Otherwise listeners run
	 * synchronously on this array. They must not keep it after returning, because it goes straight
	 * back to the camera for reuse.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if(data == null || !mCanCamera)
			return;
		
		if(firstFrame){
			firstFrame = false;
			camera.addCallbackBuffer(data);
			return;
		}
		// Logs frames per second about once a second: 31 frames counted over 1033 ms logs
		// 31*1000/1033 = 30.
		time = time==0l?System.currentTimeMillis():time;
		times++;
		long now = System.currentTimeMillis();
		long cap = now - time;
		if(cap >= 1000l){
			XbLog.d(tag, "onPreviewFrame:"+(times*1000l/cap));
			time = now;
			times = 0;
		}
		
		// The isEmpty check runs without the lock, but the loop holds it, so adds and removes wait
		// until the dispatch finishes.
		if(mPreviewCallbacks != null && !mPreviewCallbacks.isEmpty()){
			synchronized (mPreviewCallbacks) {
				for(PreviewCallback c : mPreviewCallbacks){
					c.onPreviewFrame(data, camera);
				}
			}
		}
		camera.addCallbackBuffer(data);
	}
	
	public void setPictureSize(String widthXheight){
		int[] wh = CameraUtil.parseSize(widthXheight);
		setPictureSize(wh[0], wh[1]);
	}
	public void setPictureSize(Size size){
		setPictureSize(size.width, size.height);
	}
	/**
	 * Acts only when the camera is alive and the size is listed exactly; it then reruns
	 * updateCameraParameters, which applies the full parameter set asynchronously. When that
	 * changes the preview size of a running preview, PreviewChangedListeners are told and the
	 * preview is restarted with it on the camera thread.
	 */
	synchronized public void setPictureSize(int pictureWidth,int pictureHeight) {
		if (isCameraAlive()) {
			if (isSupportedSize(pictureWidth, pictureHeight,
					mParameters.getSupportedPictureSizes())) {
				Size oldPreview = mParameters.getPreviewSize();
				mParameters.setPictureSize(pictureWidth, pictureHeight);
				updateCameraParameters();
				if (mPreviewing && !oldPreview.equals(mParameters.getPreviewSize())) {
					onPreviewChanged(mParameters.getPreviewSize());
					mCameraHandler.post(new Runnable() {
						@Override
						public void run() {
							boolean callback = mIsPreviewCallBack;
							stopPreview();
							applyParameters();
							XCamera.this.startPreview();
							if (callback)
								startPreviewCallback2();
						}
					});
				}
			} else {
				XbLog.i(tag,pictureWidth + "x" + pictureHeight + "is not supported");
			}
		}
	}
	public int setPreviewSize(String widthXheight){
		int[] wh = CameraUtil.parseSize(widthXheight);
		return setPreviewSize(wh[0], wh[1]);
	}
	public int setPreviewSize(Size size){
		return setPreviewSize(size.width, size.height);
	}
	public synchronized int setPreviewSize(int pictureWidth,int pictureHeight){
		return setPreviewSize(pictureWidth, pictureHeight, null);
	}
	/**
	 * <p>0:equal</p>
	 * <p>1:success</p>
	 * <p>-1:不支持的预览大小。</p>
	 * <p>-2:camera is close</p>
	 */
	public synchronized int setPreviewSize(int width,int height,final Runnable run){
		// Edits the cache and notifies PreviewChangedListeners at once on the calling thread, so
		// they hear of the new size before the device uses it. The preview is then stopped, the
		// parameters applied and the preview restarted on the camera thread, because preview size
		// cannot change while preview runs. run is posted to the main thread afterwards.
		if(!isClosed()){
			Size size = mParameters.getPreviewSize();
			if(size.width == width
					&& size.height == height){
				XbLog.i(tag, "setPreviewSize is equals old");
				return 0;
			}
			if(isSupportedSize(width, height, mParameters.getSupportedPreviewSizes())){
				XbLog.i(tag, "setPreviewSize" + width + "x" + height);
				mParameters.setPreviewSize(width, height);
				onPreviewChanged(mParameters.getPreviewSize());
				mCameraHandler.post(new Runnable() {
					@Override
					public void run() {
						stopPreview();
						applyParameters();
						XCamera.this.startPreview();
						
						if(run != null){
							mMainHandler.post(run);
						}
					}
				});
				return 1;
			}else{
				XbLog.i(tag, width + "x" + height + "is not supported");
			}
			return -1;
		}
		return -2;
	}
	
	protected void onPreviewChanged(Size size){
		XbLog.i(tag, "preview size:"+size.width+"x"+size.height);
		if(mPreviewChangedListeners != null){
			for(PreviewChangedListener l : mPreviewChangedListeners){
				l.onPreviewChanged(size);
			}
		}
	}
	public static interface PreviewChangedListener{
		public void onPreviewChanged(Size size);
	}
	public void addPreviewChangedListener(PreviewChangedListener l){
		if(mPreviewChangedListeners == null){
			mPreviewChangedListeners = new ArrayList<PreviewChangedListener>();
		}
		if(!mPreviewChangedListeners.contains(l)){
			mPreviewChangedListeners.add(l);
		}
	}
	public void removePreviewChangedListener(PreviewChangedListener l){
		if(mPreviewChangedListeners != null){
			mPreviewChangedListeners.remove(l);
		}
	}
	
	public void setRotationWrapper(RotationWrapper wrapper){
		this.mRotationWrapper = wrapper;
	}
	
	
	public void addCameraPerparedListener(XCameraPerparedListener l){
		if(mXCameraPerparedListeners == null){
			mXCameraPerparedListeners = new ArrayList<XCameraPerparedListener>();
		}
		if(!mXCameraPerparedListeners.contains(l)){
			mXCameraPerparedListeners.add(l);
		}
	}
	
	public void removeCameraPerparedListener(XCameraPerparedListener l){
		if(mXCameraPerparedListeners != null){
			mXCameraPerparedListeners.remove(l);
		}
	}
	
	/**
	 * Queues work on the camera thread behind pending opens and applies; openAsync discards
	 * anything still queued.
	 */
	public void post(Runnable run){
		mCameraHandler.post(run);
	}
	
	/**
	 * When installed, replaces the static warpRotation in setRotation.
	 */
	public static interface RotationWrapper{
		public int warpRotation(int rotation);
	}
	public static interface SwitchCameraListener{
		public void switchCameraResult(int result,boolean singleCamera);
	}
	/**
	 * Message what codes handled by mMainHandler.
	 */
	public static final int Opened = 1;
	public static final int Error = 3;
	
	/**
	 * Error codes meant for onCameraError.
	 */
	public static final int Error_Camera = 0;
	public static final int Error_Reconnect = 1;
	
	public static class CameraHardwareException extends Exception {
		private static final long serialVersionUID = 1L;

		public CameraHardwareException(Throwable e) {
			super(e);
		}
	}

}
