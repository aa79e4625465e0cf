/*
 * Drives the top control bar of the live camera screen as an activity plugin. On attach it wires
 * the near, night-vision and more buttons, and it builds the more popup only when first opened;
 * the popup holds camera switch, flash on/off and logout. Camera, video and infrared callbacks all
 * feed the notify methods, which recompute icons and visibility from XCamera, InfraredHelper and
 * mIsRedOpen rather than keeping their own copy. Opening or closing the camera calls reset, which
 * clears infrared and night vision before refreshing the bar. A light-sensor listener is
 * registered on attach and unregistered on destroy.
 */
package com.garbenor.videolive;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.app.account.AppAccountManager;
import com.garbenor.camera.CameraActivityPlugin;
import com.garbenor.camera.CameraConfig;
import com.garbenor.camera.CameraUtil;
import com.garbenor.camera.SurfaceCameraActivity;
import com.garbenor.camera.XCamera;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.util.XbLog;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ViewUtils;
import com.garbenor.vediolive.InfraredLamp.InfraredLampCheck;
import com.garbenor.video.R;
import com.garbenor.videolive.video.OnVideoListenerPlugin;
import com.garbenor.waiqing.vediolive.OnLiveCameraActivity;
import com.garbenor.waiqing.vediolive.VedioLiveLogin;

import java.util.HashMap;
import java.util.Map;

public class VideoLiveTopView extends ActivityPlugin<BaseActivity> implements View.OnClickListener, InfraredLampCheck.InfraredLampChangeListener,
		OnVideoListenerPlugin, CameraActivityPlugin,SurfaceCameraActivity.UpdateCameraParametersPlugin{

	final static String tag = "VideoLiveTopView";
	ImageView mIvNear,mIvMore,mIvNightVision;
	View flashopen,flash,flashclose;
	View mViewMore;
	View mVideoBack,lltime;
	/**
	 * Last state reported by infraredLampOpened. While it is true, the near toggle is refused and
	 * isNear reports true.
	 */
	boolean mIsRedOpen;

	protected Map<String, Boolean> isOpens = new HashMap<String, Boolean>();


	

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);

		// The listener is registered here and released in onDestroy through unsensor, so it lives
		// as long as the attachment.
		sensor();

		// near and more are used without a null check, so the layout must contain them.
		// night_vision is optional, and every later use of mIvNightVision checks for null.
		mIvNear = activity.findViewById(R.id.near);
		mIvNear.setOnClickListener(this);

		mIvNightVision = activity.findViewById(R.id.night_vision);
		if(mIvNightVision != null) {
			mIvNightVision.setOnClickListener(this);
		}
		
		mIvMore = activity.findViewById(R.id.more);
		mIvMore.setOnClickListener(this);

		mVideoBack = activity.findViewById(R.id.videobackup);
		lltime = activity.findViewById(R.id.lltime);

		// Sets the initial visibility of both buttons before any camera callback arrives.
		notifyNear();
		notifyLight();

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.more) {
			toggleMore();
		} else if (id == R.id.near) {
			// On B350 and B310 the near button toggles night vision instead of the polarizer.
			if (CameraConfig.isB350() || CameraConfig.isB310()) {
				toggleNightVision();
			} else {
				toggleNear();
			}

		} else if (id == R.id.flashclose) {
			// On Z3 the flash buttons set the ir-status camera parameter instead of the flash
			// mode. isFlashOpened then reads the button selection rather than the camera.
			if(X1App.isZ3()) {
				setZ3Infrared(0);
			} else {
				closeFlash();
			}
		
			hideMore();
			flashopen.setSelected(false);
			v.setSelected(true);
		} else if (id == R.id.flashopen) {
			if(X1App.isZ3()) {
				setZ3Infrared(1);
			} else {
				openFlash();
			}
			
			flashopen.setSelected(false);
			v.setSelected(true);
			hideMore();
		} else if (id == R.id.camera) {
			// Switches only while the camera is alive. notifyCameraSwitch afterwards enables or
			// disables the flash controls for the new facing.
			if(XCamera.get().isAlive())
			{
				XCamera.get().switchCamera();
				notifyCameraSwitch();
				hideMore();
			}else
	        {
	            XbLog.i(tag, "camera busy");
	        }
		} else if (id == R.id.tvAccount) {
			// Logout is refused while XCamera reports busy. Otherwise the popup closes, the
			// session is cleared and the login check runs again.
			if(XCamera.isCameraBusy()) {
				ToastManager.getInstance().show(R.string.case_busy_now);
			} else {
				hideMore();
				XApplication.Logout();
				VedioLiveLogin.get(mActivity).checkLogin();
			}
		} else if (id == R.id.night_vision) {
			toggleNightVision();
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		unsensor();

	}

	/**
	 * Sets the opposite mode first and then the target mode. The buttons are refreshed only if the
	 * final setFlashMode returns true.
	 */
	public void openFlash() {
		setFlashMode("off");
		if (setFlashMode("on")) {
			setFlashUI();
		}
	}

	public void closeFlash() {
		setFlashMode("on");
		if (setFlashMode("off")) {
			setFlashUI();
		}
	}

	public boolean setFlashMode(String flashMode){
		return XCamera.get().setFlashMode(flashMode);
	}

	public void toggleMore() {
		if (isMoreShown()) {
			hideMore();
		} else {
			showMore();
		}
	}

	/**
	 * Acts only inside an OnLiveCameraActivity. The more button hides while video runs, while near
	 * is on, or while lltime is shown. Whenever the button ends up not shown, the popup is hidden
	 * too.
	 */
	public void notifyMore() {
		if(mActivity instanceof OnLiveCameraActivity) {
			boolean isVideoRuning = ((OnLiveCameraActivity) mActivity).isVideoRuning();
			if(isVideoRuning) {
				mIvMore.setVisibility(View.GONE);
			} else {
				mIvMore.setVisibility(isNear() || lltime.isShown() ? View.GONE : View.VISIBLE);
			}

			if (!mIvMore.isShown()) {
				hideMore();
			}
		}
	}

	/**
	 * The near button is visible only on X devices while the back camera faces the scene.
	 */
	public void notifyNear() {
		if (X1App.isXDevice()) {
			mIvNear.setVisibility(XCamera.isFacingbackCamera() ? View.VISIBLE: View.GONE);
		} else {
			mIvNear.setVisibility(View.GONE);
		}
	}
	
	public void notifyLight() {
		if(mIvNightVision != null) {
			mIvNightVision.setVisibility(canOpenNightVision() ? View.VISIBLE : View.GONE);
		}
	}

	private boolean canOpenNightVision() {
		return X1App.isB350() || X1App.isB310();
	}

	public void toggleNightVision() {
		XCamera.get().toggleNightVision(mActivity);
		notifyNightVisionChanged();
	}

	/**
	 * Refused with a toast while the infrared lamp is on, because isNear stays true through
	 * mIsRedOpen whatever the polarizer holds. Otherwise it flips the polarizer only when canNear
	 * allows.
	 */
	public void toggleNear() {
		if (mIsRedOpen) {
			ToastManager.getInstance(mActivity).show(R.string.near_must);
			return;
		}
		if (canNear()) {
			if (isNear()) {
				closeNear();
			} else {
				openNear();
			}
		}
	}

	/**
	 * Allowed when the camera is idle. Inside the live activity it is also allowed while
	 * background video runs.
	 */
	public boolean canNear() {
		if(mActivity instanceof OnLiveCameraActivity){
			return XCamera.isCameraIdll() || ((OnLiveCameraActivity) mActivity).isVideoBackRuning();
		}
		return XCamera.isCameraIdll();
	}

	public void openNear() {
		setPolarizer(101);
	}

	public void closeNear() {
		setPolarizer(102);
	}

	/**
	 * True when InfraredHelper holds 101, which openNear sets, or when the lamp is on.
	 */
	public boolean isNear() {
		return InfraredHelper.isValue(101)
				|| mIsRedOpen;
	}

	/**
	 * Applies the value, refreshes the more button and the near listeners, and toasts the new
	 * state. The flash is turned off whenever near ends up on. Any exception from this chain is
	 * printed and swallowed.
	 */
	public void setPolarizer(int value) {
		try {
			InfraredHelper.setPolarizer(value);
			notifyMore();
			notifyNearChanged();
			ToastManager.getInstance(mActivity).show(
					isNear() ? R.string.near_opened : R.string.near_close);
			if (isNear()) {
				closeFlash();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void notifyNearChanged() {
		// Mirrors the near state into the activity intent under near_opened, then tells every
		// OnNearChanged plugin of the activity.
		mActivity.getIntent().putExtra("near_opened", isNear());
		mIvNear.setImageResource(isNear() ? R.drawable.top_mirco_p: R.drawable.top_mirco);
		for (OnNearChanged onNearChanged : mActivity
				.getPlugins(OnNearChanged.class)) {
			onNearChanged.onNearChanged(isNear());
		}
	}
	
	public void notifyNightVisionChanged() {
		if(mIvNightVision != null) {
			mIvNightVision.setImageResource(XCamera.get().isOpenNightVision() ? R.drawable.top_mirco_p: R.drawable.top_mirco);
		}
		
	}

	/**
	 * When the lamp goes off, InfraredHelper is reset before the near, night-vision and more
	 * indicators are recomputed.
	 */
	@Override
	public void infraredLampOpened(boolean opened) {
		XbLog.i(tag, "infraredLampOpened :" + opened);
		mIsRedOpen = opened;
		if (opened == false) {
			InfraredHelper.reset();
		}
		notifyNearChanged();
		notifyNightVisionChanged();
		notifyMore();
	}

	/**
	 * Implemented by other plugins of the same activity to receive near changes from
	 * notifyNearChanged.
	 */
	public interface OnNearChanged extends ActivityBasePlugin {
		void onNearChanged(boolean near);
	}

	/**
	 * False before the popup is first built and after hideMore, because isShown needs the view and
	 * its ancestors to be visible.
	 */
	public boolean isMoreShown() {
		return mViewMore != null && mViewMore.isShown();
	}

	/**
	 * The first call inflates the popup, places it 60dp below the top and 15dp from the right
	 * edge, and wires its buttons. Later calls only make it visible. In both cases the account row
	 * is evaluated again, and the camera and flash controls are refreshed to match the camera.
	 */
	private void showMore() {
		if (mViewMore == null) {
			mViewMore = SystemUtils.inflate(mActivity,R.layout.video_control_more);
			mViewMore.setClickable(true);
	
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = SystemUtils.dipToPixel(mActivity, 60);
			lp.gravity = Gravity.RIGHT;
			lp.rightMargin = SystemUtils.dipToPixel(mActivity, 15);
			mActivity.addContentView(mViewMore, lp);
			View cameraView = mViewMore.findViewById(R.id.camera);
			cameraView.setOnClickListener(this);
			// Camera switching is disabled on Z3 through isFacingbackCameraEnable.
			ViewUtils.setViewEnable(cameraView, isFacingbackCameraEnable());
			flash = mViewMore.findViewById(R.id.flash);
			flashopen = mViewMore.findViewById(R.id.flashopen);
			flashclose = mViewMore.findViewById(R.id.flashclose);
			flashopen.setOnClickListener(this);
			flashclose.setOnClickListener(this);
			TextView tvAccount = mViewMore.findViewById(R.id.tvAccount);
			tvAccount.setOnClickListener(this);
			mViewMore.findViewById(R.id.layoutAccount).setVisibility(isShowAccount() ? View.VISIBLE : View.GONE);
		} else {
			mViewMore.setVisibility(View.VISIBLE);
			mViewMore.findViewById(R.id.layoutAccount).setVisibility(isShowAccount() ? View.VISIBLE : View.GONE);
		}
		mViewMore.findViewById(R.id.content).requestLayout();

		notifyCameraSwitch();
		setFlashUI();

	}
	
	private boolean isShowAccount() {
		return !X1App.isXbRom() && !AppAccountManager.isAutoLogin(); 
	}
	
	public boolean isFacingbackCameraEnable() {
		return !X1App.isZ3();
	}

	private void hideMore() {
		if (mViewMore != null) {
			mViewMore.setVisibility(View.GONE);
		}
	}

	/**
	 * A touch outside the open popup closes it and is consumed, so it never reaches views beneath.
	 * The visible rect is moved to the screen location so it can be compared with raw coordinates.
	 * Example: a 200x300 popup at (600,120) does not contain a touch at (100,500), so the popup
	 * hides and the method returns true.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		if (isMoreShown()) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			Rect rect = new Rect();
			int[] location = new int[2];
			mViewMore.getGlobalVisibleRect(rect);
			mViewMore.getLocationOnScreen(location);
			rect.offsetTo(location[0], location[1]);
			if (!rect.contains(x, y)) {
				hideMore();
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Flash controls are disabled on the front camera. Near visibility is also refreshed because
	 * it depends on the facing.
	 */
	public void notifyCameraSwitch() {
		boolean isFacingFrontCamera = XCamera.isFacingFrontCamera();
		if(flashopen != null && flashclose != null) {
			CameraUtil.setViewEnable(flash, !isFacingFrontCamera);
			CameraUtil.setViewEnable(flashopen, !isFacingFrontCamera);
			CameraUtil.setViewEnable(flashclose, !isFacingFrontCamera);
		}
		
		notifyNear();
	}
	
	public void setFlashUI() {
		if(isMoreShown()) {
			boolean isOpen = isFlashOpened();
			flashopen.setSelected(isOpen);
			flashclose.setSelected(!isOpen);
		}
	}
	
	/**
	 * On Z3 the state lives only in the flashopen selection, so it reads false before the popup
	 * exists. On other devices it asks the camera for its flash mode.
	 */
	public boolean isFlashOpened() {
		if(X1App.isZ3()) {
			return flashopen != null && flashopen.isSelected();
		}
		return "on".equals(XCamera.get().getFlashMode());
	}

	/**
	 * While video runs, videobackup moves from centered to right-aligned; stopping restores the
	 * centering. -1 is RelativeLayout.TRUE.
	 */
	@Override
	public void onVideoRuning(boolean isRuning) {
		if (isRuning) {
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mVideoBack
					.getLayoutParams();
			linearParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
			linearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			mVideoBack.setLayoutParams(linearParams);
		} else {
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mVideoBack
					.getLayoutParams();
			linearParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			linearParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			mVideoBack.setLayoutParams(linearParams);

		}

		notifyMore();
		notifyNear();
	}

	@Override
	public void onCameraOpend(XCamera camera) {
		reset();
	}

	@Override
	public void onCameraClosed() {
		reset();
	}

	/**
	 * Applies the current flash state again. It runs from onUpdateParameters after the camera
	 * parameters are rewritten.
	 */
	public void updateFlashMode() {
		if(isFlashOpened()) {
			openFlash();
		} else {
			closeFlash();
		}
	}
	
	/**
	 * On Z3 infrared and the flash buttons are reset to off first. isFlashOpened then reads false,
	 * so updateFlashMode closes the flash.
	 */
	@Override
	public void onUpdateParameters(Camera.Parameters parameters) {
		if(X1App.isZ3()) {
			resetZ3Infrared();
		}
		updateFlashMode();
	}
	
	/**
	 * Called on camera open and close. It clears the lamp flag and the polarizer, writes
	 * near_opened as false, closes night vision, and then refreshes all three indicators.
	 */
	public void reset() {
		mIsRedOpen = false;
		InfraredHelper.reset();
		mActivity.getIntent().putExtra("near_opened", false);
		notifyNearChanged();

		XCamera.get().closeNightVision(mActivity);
		notifyNightVisionChanged();
		notifyMore();
	}

	public void resetZ3Infrared() {
		if(flashopen != null) {
			flashopen.setSelected(false);
		}
		if(flashclose != null) {
			flashclose.setSelected(true);
		}
		
		setZ3Infrared(0);
		closeFlash();
	}

	/**
	 * The flash buttons pass 0 for off and 1 for on.
	 */
	public void setZ3Infrared(int index) {
		XCamera.get().setParameter("ir-status", index);
	}
	
	// 光线传感器部分
	SensorManager mSensorManager;
	/**
	 * The light sensor is optional. Without one nothing is registered.
	 */
	public void sensor() {
		mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		Sensor lightSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_LIGHT);
		if (lightSensor != null) {
			mSensorManager.registerListener(mLightListener, lightSensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void unsensor() {
		if(mSensorManager != null) {
			mSensorManager.unregisterListener(mLightListener);
		}
	}

	/**
	 * Handles only light events, delivered at SENSOR_DELAY_GAME rate.
	 */
	private SensorEventListener mLightListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
				float lux = event.values[0];// 获得环境光强
			}

		}
	};

}
