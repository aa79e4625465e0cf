/*
 * Hosts a camera preview whose surface view is owned by a separately started and bound
 * CameraService, and forwards camera events to registered activity plugins. On resume it registers
 * itself with the shared XCamera, then starts and binds the service. When the binder arrives, it
 * borrows the service's surface view, re-parents it into the root layout and notifies plugins. On
 * pause the steps run in reverse. A short lock flag throttles picture and video requests coming
 * from PictureCamera and VideoCamera2.
 */
package com.garbenor.camera;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garbenor.camera.video.RestartManager;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.FileLogger;
import com.garbenor.util.XbLog;

import java.lang.ref.WeakReference;

public class CameraServiceActivity extends CameraBaseActivity implements 
	XCameraListener,ServiceConnection,OnThumbResultListener,
	PictureCamera.OnInterceptTakePictureListener,LockListener,
	VideoCamera2.OnInterceptTakeVideoListener,Camera.PreviewCallback,
	XCamera.UpdateCameraParameters,XCameraPerparedListener{

	private static final String Tag = "CameraServiceActivity";
	
	public static interface CameraPerparedActivityPlugin extends ActivityBasePlugin{
		public void onCameraPerpared(Camera camera);
	}
	
	public static interface PreviewCallBackPlugin2 extends ActivityBasePlugin{
        public void onPreviewFrame(byte[] data, Camera camera);
    }
	
	/**
	 * Taken from XCamera.get() in the constructor, so it is set before onCreate and never null
	 * afterwards.
	 */
	public XCamera mCamera;
	protected CameraService mCameraService;
	
	/**
	 * Held weakly because the view belongs to the service and can outlive or predecease this
	 * activity; it is set only in onAttachService.
	 */
	WeakReference<View> mSurfaceViewRef;
	/**
	 * True from setLock until mLockRunnable runs; read by isLocked and checkAndLocked.
	 */
	boolean mIsLock;
	PictureCamera mPictureCamera;
	VideoCamera2 mVideoCamera;
	
	protected RelativeLayout mRootView;
	
	public CameraServiceActivity(){
		mCamera = XCamera.get();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        XbLog.i(Tag,"onCreate");
        // RestartManager state is reset each time a new activity instance is created.
        RestartManager.reset();
        
        mRootView = findViewById(R.id.rootView);
        
        CameraOrientationActivityPlugin.get(this);
        // Both camera plugins report thumbnails and intercept checks back to this activity, which
        // is what routes them through the shared lock.
        registerPlugin(mPictureCamera = new PictureCamera().setOnThumbResultListener(this)
        		.setOnInterceptTakePictureListener(this));
        registerPlugin(mVideoCamera = new VideoCamera2().setOnThumbResultListener(this)
        		.setOnInterceptTakeVideoListener(this));
        
        // The zoom plugin is added only when the inflated layout actually contains the zoom
        // controls.
        if(findViewById(R.id.layoutZoom) != null){
        	registerPlugin(new AdjustZoomSizePlugin());
        }
    }
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba){
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_camera2;
	}
	
	public Class<?> getServiceClass(){
		return CameraService.class;
	}
	
	@Override 
	protected void onResume(){
		super.onResume();
		
		onResumeCamera();
	}
	
	@Override 
	protected void onPause(){
		super.onPause();
		onPauseCamera();
	}
	
	protected void onResumeCamera(){
		// Listeners are added before the service is started, so camera-open and prepared events
		// raised during startup are not missed.
		mCamera.addCameraListener(this);
		mCamera.addCameraPerparedListener(this);
		mCamera.addUpdateCameraParameters(this);
		startCameraService();
		bindCameraService();
	}

	protected void onPauseCamera(){
		// Unbinding runs first so the surface is detached and plugins see onDeathService while the
		// service still exists; listeners are removed last.
		unbindCameraService();
		stopCameraService();
		mCamera.removeCameraListener(this);
		mCamera.removeUpdateCameraParameters(this);
		mCamera.removeCameraPerparedListener(this);
	}
	
	public void setCameraEnable(boolean enable){
		getSurfaceView().setVisibility(enable ? View.VISIBLE : View.GONE);
		if(mCamera != null){
			mCamera.setCameraEnable(enable);
		}
	}

	@Override
	public void onCameraOpend(Camera camera) {
		XbLog.i(Tag, "onCameraOpend");
		for(CameraActivityPlugin cap : getPlugins(CameraActivityPlugin.class)){
			cap.onCameraOpend(mCamera);
		}
	}
	
	@Override
	public synchronized void takePicture() {
		mPictureCamera.takePicture();
	}

	@Override
	public void onCameraClose() {
		XbLog.i(Tag, "onCameraClose");
		for(CameraActivityPlugin cap : getPlugins(CameraActivityPlugin.class)){
			cap.onCameraClosed();
		}
	}

	@Override
	public void onCameraError(int error) {
		XbLog.i(Tag, "onCameraError");
		showYesNoDialog(R.string.ok, 0, R.string.camera_error, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setCancelable(false);
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		XbLog.i(Tag,"onServiceConnected");
		// The binder is assumed to be CameraService.CameraServiceBinder, which holds for the
		// service class returned by getServiceClass.
		mCameraService = ((CameraService.CameraServiceBinder)service).getService();
		mCameraService.onAttachActivity(this);
		onAttachService(mCameraService);
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// mCameraService is not cleared here; it is cleared only through unbindCameraService and
		// onDeathService.
		XbLog.i(Tag,"onServiceDisconnected");
	}
	
	public void startCameraService(){
		XbLog.i(Tag,"startCameraService");
		startService(new Intent(this, getServiceClass()));
	}
	
	public void stopCameraService(){
		XbLog.i(Tag,"stopCameraService");
		stopService(new Intent(this, getServiceClass()));
	}
	
	public void bindCameraService(){
		XbLog.i(Tag,"bindCameraService");
		bindService(new Intent(this, getServiceClass()),
				this,67108864);
	}
	
	public void unbindCameraService(){
		// A null mCameraService means the service never connected or was already detached, so
		// the detach callbacks are skipped.
		try{
			// Any exception from unbinding is swallowed so the detach callbacks below still
			// run.
			unbindService(this);
		}catch(Exception e){
		}
		if(mCameraService != null){
			XbLog.i(Tag,"unbindCameraService");
			mCameraService.onDeathActivity(this);
			onDeathService(mCameraService);
		}
	}
	
	public View getSurfaceView(){
		return mSurfaceViewRef != null ? mSurfaceViewRef.get() : null;
	}
	
	/**
	 * Stores the service's surface view and moves it into this activity before plugins are told,
	 * so plugins can rely on getSurfaceView.
	 */
	protected void onAttachService(CameraService service){
		XbLog.i(Tag,"onAttachService");
		mSurfaceViewRef = new WeakReference<View>(service.getSurfaceView());
		onSurfaceAttachActivity();
		
		for(CameraServiceActivityPlugin plugin : getPlugins(CameraServiceActivityPlugin.class)){
			plugin.onAttachService(service);
		}
	}
	
	/**
	 * Precondition: mSurfaceViewRef must already hold the service's view, as set just before this
	 * call in onAttachService.
	 */
	protected void onSurfaceAttachActivity(){
		final View v =getSurfaceView();
		
		// A view can have only one parent, so the service removes it from any earlier container
		// before it is added here.
		final ViewGroup parent = (ViewGroup)v.getParent();
		if(parent != null){
			removeSurfaceFromParent(parent);
		}
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		mRootView.addView(v, rlp);
		
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		FileLogger.InfoLogger.log("surfaceview lp width:%s,height:%s",lp.width,lp.height);
		// Posted so the service is notified after the root view has handled the new child on the
		// next message loop pass.
		mRootView.post(new Runnable() {
			
			@Override
			public void run() {
				if(mCameraService != null){
					onSurfaceAttachParent(mRootView);
				}
			}
		});
	}
	
	protected void removeSurfaceFromParent(ViewGroup parent){
		mCameraService.removeSurfaceFromParent(parent);
	}
	
	protected void onSurfaceAttachParent(ViewGroup parent){
		mCameraService.onSurfaceAttachParent(parent);
	}
	
	protected void onSurfaceDetachedActivity(){
		final View v = getSurfaceView();
		if(v != null){
			mRootView.removeView(v);
		}
	}
	
	protected void onDeathService(CameraService service){
		onSurfaceDetachedActivity();
		
		for(CameraServiceActivityPlugin cap : getPlugins(CameraServiceActivityPlugin.class)){
			cap.onDeathService(service);
		}
		
		// Clearing this makes later unbind calls skip the detach callbacks and marks the service
		// as gone for startVideo and the other service delegates.
		mCameraService = null;
	}

	public int getCameraDeviceDisplayOrientation(){
		return CameraUtil.determineDisplayOrientation(this, XCamera.getCameraId());
	}

	@Override
	public void setLock(long delay) {
		mIsLock = true;
		removeCallbacks(mLockRunnable);
		postDelayed(mLockRunnable, delay);
	}
	
	@Override
	public boolean isLocked() {
		return mIsLock;
	}
	
	@Override
	public boolean checkAndLocked(long delay) {
		if(isLocked()){
			return true;
		}else{
			setLock(delay);
			return false;
		}
	}
	
	Runnable mLockRunnable = new Runnable() {
		
		@Override
		public void run() {
			mIsLock = false;
		}
	};
	
	@Override
	public boolean onIntercepTakePicture(PictureCamera pc) {
		// Picture requests are throttled for 200 ms, and video requests below for 500 ms; both
		// share the same flag.
		return checkAndLocked(200);
	}
	
	@Override
	public boolean onIntercepTakeVideo(VideoCamera2 vc) {
		return checkAndLocked(500);
	}
	
	public boolean isPickVideo(){
		return CameraUtil.isPickVideo(this);
	}
	
	public boolean isPickImage(){
		return CameraUtil.isPickImage(this);
	}
	
	public void addRotateView(RotateView rv){
		CameraOrientationActivityPlugin.get(this).addRotateView(rv);
	}
	
	@Override
	public Camera getCamera(){
		return XCamera.get().getCamera();
	}
	
	@Override
	public void setThumb(Bitmap bitmap,String cameraFilePath){
		
	}
	
	@Override
	public boolean onThumbResult(Bitmap bitmap, String cameraFilePath) {
		setThumb(bitmap,cameraFilePath);
		return true;
	}
	
	public PictureCamera getPictureCamera(){
		return mPictureCamera;
	}
	
	public VideoCamera2 getVideoCamera(){
		return mVideoCamera;
	}
	
	/**
	 * Requires a connected service, because mCameraService is null before onServiceConnected and
	 * after onDeathService; it records to a freshly generated camera file path.
	 */
	public boolean startVideo(){
		return mCameraService.startVideo(CameraFile.generateCameraFilePath());
	}
	
	public boolean stopVideo(){
		return mCameraService.stopVideo();
	}
	
	public boolean isVideoRecording(){
		return mCameraService.isVideoRecording();
	}
	
	public int resetRotation(){
		// Applies the current orientation-manager rotation to the camera and returns the value it
		// used.
		int rotation = CameraOrientationManager.get().getRotation();
		mCamera.setRotation(rotation);
		return rotation;
	}
	
	@Override
    public void startPreviewCallBack() {
        // Registration happens only while the camera is alive; otherwise the call does nothing.
        if(mCamera.isAlive()){
            mCamera.addPreviewCallBack(this);
            mCamera.startPreviewCallback();
        }
    }

    @Override
    public void stopPreviewCallBack() {
        if(mCamera.isAlive()){
            mCamera.removePreviewCallBack(this);
            mCamera.stopPreviewCallBack();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        for(PreviewCallBackPlugin2 pcb : getPlugins(PreviewCallBackPlugin2.class)){
            pcb.onPreviewFrame(data, camera);
        }
    }

    @Override
	public void onCameraPerpared(Camera camera) {
		for(CameraPerparedActivityPlugin pcb : getPlugins(CameraPerparedActivityPlugin.class)){
            pcb.onCameraPerpared(camera);
        }
	}
    
    @Override
    public void onUpdateParameters(Camera.Parameters parameters) {
        for(SurfaceCameraActivity.UpdateCameraParametersPlugin plugin : getPlugins(SurfaceCameraActivity.UpdateCameraParametersPlugin.class)){
        	plugin.onUpdateParameters(parameters);
        }
    }
    
    /**
     * All three overloads return whatever the shared XCamera returns for the requested preview
     * size.
     */
    public int setPreviewSize(String strSize){
    	return mCamera.setPreviewSize(strSize);
    }
    
    public int setPreviewSize(Camera.Size size){
    	return mCamera.setPreviewSize(size);
    }
    
    public int setPreviewSize(int width,int height){
    	return mCamera.setPreviewSize(width, height);
    }
}
