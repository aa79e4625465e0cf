/*
 * Runs the video-live camera screen and hooks in settings, picture, thumbnail, top-bar, user,
 * login, infrared and preview-capture plugins. While it is resumed, it keeps a current location by
 * requesting one on resume and again every three minutes, and it stops on pause or destroy.
 * Picture and video buttons follow the storage state. When launched with the IMAGE_CAPTURE action,
 * each thumbnail path is collected and returned as the "data" result on back. It also fixes the
 * preview size and, where supported, switches the recording watermark.
 */
package com.garbenor.videolive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.garbenor.camera.CameraUtil;
import com.garbenor.camera.RotateImageView;
import com.garbenor.camera.RotateView;
import com.garbenor.camera.SurfaceCameraActivity;
import com.garbenor.camera.XCameraActivity;
import com.garbenor.camera.ui.ExSurfaceView;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.map.MapException;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.util.XbLog;
import com.garbenor.vediolive.InfraredLamp.InfraredLamp;
import com.garbenor.video.R;
import com.garbenor.videolive.picture.XPicturePlugin;
import com.garbenor.videolive.settings.VideoLiveSettings;
import com.garbenor.videolive.utils.XUtils;
import com.garbenor.videolive.video.OnVideoListenerPlugin;
import com.garbenor.videolive.video.StorageManager;
import com.garbenor.videolive.video.StoragePlugin;
import com.garbenor.videolive.video.preview.XPreviewTakePicture;
import com.garbenor.waiqing.vediolive.ChangeUserPlugin;
import com.garbenor.waiqing.vediolive.LocationProvider;
import com.garbenor.waiqing.vediolive.VedioLiveLogin;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;

import java.util.ArrayList;
import com.garbenor.gallery.BroadcastActivityPlugin;

public class VideoCameraActivity extends XCameraActivity implements 
	LocationProvider,
	XLocationManager.OnGetLocationListener2,
	StoragePlugin.OnStorageChangedPlugin,
	SurfaceCameraActivity.UpdateCameraParametersPlugin,
	OnVideoListenerPlugin{
	
	private static final String tag = "VideoCameraActivity";
	
	OneKeyActivityPlugin mOneKeyActivityPlugin;
    ThumbActivityPlugin mThumbActivityPlugin;
    
    /**
     * Last state applied to the buttons, starting true, matching the buttons' initial enabled state.
     */
    boolean buttonEnbale = true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XbLog.i("VideoCameraActivity", "onCreate");
		// Registering itself lets plugin callbacks for storage, camera parameters and video state
		// reach this activity.
		registerPlugin(this);
		registerPlugin(new SettingsActivityPlugin());
		registerPlugin(new XPicturePlugin(getPictureCamera()).setLocationProvider(this));
		registerPlugin(mThumbActivityPlugin = new ThumbActivityPlugin());
		registerPlugin(new VideoLiveTopView());
		registerPlugin(new ChangeUserPlugin());
		registerPlugin(new VedioLiveLogin());
		StoragePlugin.get(this);
		registerPlugin(new InfraredLamp());
		// The field is assigned inside the register call so the next line can set this activity as
		// its provider.
		registerPlugin(mPreviewTakePicture = new XPreviewTakePicture());
		mPreviewTakePicture.setProvider(this);
		
		RotateImageView pictureButton = findViewById(R.id.picture);
		pictureButton.setListener(new RotateImageView.RotateImageViewLongPressListener() {
			
			@Override
			public void stopLongPress() {
				mPreviewTakePicture.stopContinueTakePhoto();
			}
			
			@Override
			public boolean startLongPress() {
				// A long press starts continuous capture only when a picture can be taken;
				// returning false reports that no burst began.
				if(mPreviewTakePicture.isCanTakePicture()){
					return mPreviewTakePicture.startContinueTakePhoto();
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_videolive;
	}
	
	public boolean isXFCamera(){
		return "com.garbenor.camera.action.IMAGE_CAPTURE".equals(getIntent().getAction());
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Listens for settings changes, keyguard lock and unlock, and open-video broadcasts, and
		// the plugin handles them.
		BroadcastActivityPlugin.get(this)
			.addAction("com.garbenor.waiqing.vediolive.settings")
			.addAction("com.garbenor.xlockscreen.broadcast.keyguard_locked")
			.addAction("com.garbenor.xlockscreen.broadcast.keyguard_unlocked")
			.addAction("com.garbenor.xdeamon.broadcast.open_video")
			.start();
		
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
		requestGetLocation();
		super.onResume();
	}

	public void requestGetLocation(){
		// No pause in background, auto-clear, a 60000 ms timeout, and an address description for
		// every version except XJ.
		XLocationManager.requestGetLocation(this, new XLocationManager.LocateParamBuilder().setBackgroundPause(false)
				.setAutoClear(true)
				.setTimeOut(60000)
				.setNeedDesc(VideoBaseApplication.mVersion != VideoBaseApplication.Version.XJ));
		// Removing before posting keeps a single refresh pending; 3 * 60 * 1000 = 180000 ms, and
		// the runnable calls this method again, forming a loop until cancelLocation.
		removeCallbacks(mRefreshLocation);
		postDelayed(mRefreshLocation, 3 * 60 * 1000);
	}
	
	@Override
	protected void onPause() {
		InfraredHelper.reset();
		cancelLocation();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		cancelLocation();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(isXFCamera()){
			// A result is set only in IMAGE_CAPTURE mode with at least one picture; otherwise back
			// leaves the result unset.
			if(mPictures != null && mPictures.size() >0){
				Intent intent = new Intent();
				intent.putStringArrayListExtra("data", mPictures);
				setResult(Activity.RESULT_OK, intent);
			}
		}
		super.onBackPressed();
	}
	
	public void cancelLocation(){
		XLocationManager.cancelLocationListener(this);
		removeCallbacks(mRefreshLocation);
	}
	
	public boolean isLockScreen(){
		return XUtils.app_preview_status(this);
	}
	
	@Override
	public void takePicture() {
		getPictureCamera().takePicture();
	}
	
	public void checkPower(){
		// Skips the check once the activity is finishing; otherwise it only logs.
		if(isFinishing()){
			return;
		}
		XbLog.i(tag, "checkPower");
	}
	
	private XLocation location;
	
    Runnable mRefreshLocation = new Runnable() {
		
		@Override
		public void run() {
			requestGetLocation();
		}
	};
	
	@Override
	public void onGetLocationFinished(XLocation location, boolean finished) {
		XbLog.i(tag, "onGetLocationFinished");
        // Only a finished, non-null fix replaces the stored location; anything else cancels the
        // listener and keeps the previous one.
        if(finished && location != null){
        	resetLocation(location);
        	XbLog.i(tag, "location: Lat" + location.getLatitude() + ",Longitude:" + location.getLongitude());
        }else{
    		XLocationManager.cancelLocationListener(this);
        }
	}
	
	public void resetLocation(XLocation location){
		this.location = location;
	}

	@Override
	public void onGetLocationFail(MapException mapError) {
		XbLog.i(tag, "onGetLocationFail");
	}

	@Override
	public XLocation getLocation(){
		return location;
	}

	@Override
	public void onStorageChanged(StoragePlugin storagePlugin) {
		// The buttons are enabled exactly when the storage manager reports no storage error.
		enableButton(!StorageManager.get().isStorageError());
	}
	
	public boolean isStorageEnable(){
		return StoragePlugin.get(this).isStorageEnable();
	}
	
	public void enableButton(){
		enableButton(StoragePlugin.get(this).isStorageEnable());
	}
	
	public void enableButton(boolean enable){
		if(buttonEnbale == enable){
			return;
		}
		CameraUtil.setViewEnable(findViewById(R.id.picture), enable);
		CameraUtil.setViewEnable(findViewById(R.id.video), enable);
		buttonEnbale = enable;
	}
	
	public void setKeepCameraAlive(boolean keep){
		// Keeps the camera and, for an ExSurfaceView, its surface alive together, so the preview
		// can outlive the normal lifecycle.
		SurfaceCameraActivity surfaceCamera = SurfaceCameraActivity.get(this);
		surfaceCamera.setKeepCameraAlive(keep);
		SurfaceView surfaceView = getSurfaceView();
		if(surfaceView instanceof ExSurfaceView){
			((ExSurfaceView)surfaceView).setKeepSurfaceAlive(keep);
		}
	}
	
	XPreviewTakePicture mPreviewTakePicture;
	
	public XPreviewTakePicture getPreviewTakePicture(){
		return mPreviewTakePicture;
	}
	
	@Override
	public void onUpdateParameters(Camera.Parameters parameters) {
		// The preview is always requested at 1280x720; the watermark key is sent only on ROMs that
		// support recorded watermarks.
		parameters.setPreviewSize(1280, 720);
		
		if(VideoBaseApplication.isRomSupportRecordWater()){
			parameters.set("xbcx-watermark-on", VideoLiveSettings.isCameraWaterOn() ? "on" : "off");
		}
	}

	@Override
	public void stopPreviewCallBack() {
		SurfaceCameraActivity.get(this).stopPreviewCallBack();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Runs only after the login event finishes.
		if(event.getEventCode() == VideoBaseApplication.Logined ){
			requestUpdate();
		}
	}

	public void requestUpdate(){
	}
	
	@Override
	public void onVideoRuning(boolean running) {
	}
	
	ArrayList<String> mPictures;
	
	/**
	 * The list is created on first use; duplicate paths are kept, and removePicture drops only the
	 * first match.
	 */
	public void addPicture(String path){
		if(mPictures == null){
			mPictures = new ArrayList<String>(); 
		}
		mPictures.add(path);
	}
	
	public void removePicture(String path){
		if(mPictures != null){
			mPictures.remove(path);
		}
	}
	
	@Override
	public void setThumb(Bitmap bmp,String path) {
		// Thumbnails arriving after the activity is finishing or destroyed are ignored, so no path
		// is added then.
		if(isFinishing() || isDestroyed()){
			return;
		}
		mThumbActivityPlugin.hanldeThumb(bmp,path);
		if(isXFCamera()){
			addPicture(path);
		}
	}
}
