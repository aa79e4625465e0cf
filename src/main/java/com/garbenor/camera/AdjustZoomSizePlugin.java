/*
 * Drives camera zoom and tap focus for an activity. Zoom-in and zoom-out buttons and pinch
 * gestures from PointFocusManager only move the seek bar. Seek-bar changes then post mSetZoom,
 * which pushes the latest progress to the camera. The zoom panel is shown while zooming and hidden
 * after five idle seconds. Recording turns zoom and touch off until it ends or fails.
 */
package com.garbenor.camera;

import android.hardware.Camera;
import android.view.View;
import android.widget.SeekBar;

import com.garbenor.camera.ui.FastFocusRectangle;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.util.XbLog;
import com.garbenor.utils.SystemUtils;

public class AdjustZoomSizePlugin extends ActivityPlugin<BaseActivity> implements CameraActivityPlugin, 
																				  PointFocusManager.MuiltPointerZoomSizeChangeListener, SeekBar.OnSeekBarChangeListener
																			    , View.OnClickListener, VideoCamera.OnVideoListener,PointFocusManager.PointFocusManagerInterface{
	
	
	static final String tag = AdjustZoomSizePlugin.class.getSimpleName();
	
	View mRootView;
	PointFocusManager mPointFocusManager;
	SeekBar mSeekBar;
	View mLayoutZoom;
	int mMaxHeight;
	/**
	 * When false, progress changes no longer reach the camera and PointFocusManager ignores touch.
	 */
	boolean mIsEnable = true;
	
	public void setEnable(boolean enable){
		mIsEnable = enable;
		mPointFocusManager.setIsTouchEnable(enable);
	}
	
	/**聚焦圈*/
	FastFocusRectangle mFastFocusRectangle;
	public void setOffsetx(int offsetx) {
		this.offsetx = offsetx;
	}
	public void setOffsety(int offsety) {
		this.offsety = offsety;
	}
	int offsetx;//聚焦圈偏移量
	int offsety;
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		setZoom(activity.findViewById(R.id.layoutZoom));
		mSeekBar = activity.findViewById(R.id.zoomSeek);
		mSeekBar.setOnSeekBarChangeListener(this);
		// If the lookup fails, mFastFocusRectangle stays null and autoFocus skips placing the
		// rectangle.
		try {//手动添加view使用，如果xml模式继承了错误的id，程序会进入catch部分
			mFastFocusRectangle = activity.findViewById(R.id.fastfocus_rectangle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mRootView = activity.findViewById(R.id.rootView);
		
		mPointFocusManager = new PointFocusManager(mRootView);
		mPointFocusManager.setZoomlistener(this);
		mPointFocusManager.setLinstener(this);
		// A pinch distance of 200 dp maps to the full zoom range.
		mMaxHeight = SystemUtils.dipToPixel(mActivity, 200);
		// Gives 0 if the camera isn't alive yet. onCameraOpend sets the maximum again later.
		mSeekBar.setMax(getZoomHeigt());
		
		if(XCamera.isCameraAlive()){
			mPointFocusManager.setCamera(XCamera.get().camera);
		}
	}
	
	/**
	 * 设置缩放栏view
	 * @param view
	 */
	public void setZoom(View view){
		this.mLayoutZoom = view;
		mLayoutZoom.setVisibility(View.GONE);
		mLayoutZoom.findViewById(R.id.zoomin).setOnClickListener(this);
		mLayoutZoom.findViewById(R.id.zoomout).setOnClickListener(this);
	}
	

	public static XCamera camera(){
		return XCamera.get();
	}
	public int getZoomMax(){
		if(camera().isAlive()){
			return camera().getParameters().getMaxZoom();
		}
		return 0;
	}
	public void zoomIn(){
		if(camera().isAlive()){
			int maxZoom = camera().getParameters().getMaxZoom();
			int cur = camera().getParameters().getZoom();
			// Each step is a tenth of the maximum zoom: with max 30 and current 12, the bar moves
			// to 15. SeekBar clamps the value to its range.
			int zoom = cur+maxZoom/10;
			mSeekBar.setProgress(zoom);
		}
	}
	public void zoomOut(){
		if(camera().isAlive()){
			int maxZoom = camera().getParameters().getMaxZoom();
			int cur = camera().getParameters().getZoom();
			int zoom = cur-maxZoom/10;
			mSeekBar.setProgress(zoom);
		}
	}
	
	protected void onZoomChanged(int progress) {
		resetGoneRunnable();
	}
	
	/**
	 * cur holds the seek-bar progress captured when a pinch starts, and each Zooming offset is
	 * added to it.
	 */
	int cur = 0;
	int max = 0;
	@Override
	public boolean zoomSizeChange(PointFocusManager.ZoomChangeStatus status, int size) {
		XbLog.i(tag, "zoomSizeChange size:"+size);
		switch (status) {
		case Start:
			cur = mSeekBar.getProgress();
			mLayoutZoom.setVisibility(View.VISIBLE);
			break;
		case Zooming:
			// Example: a size of 100 px, mMaxHeight 400 and a zoom height of 30 give 7 (7.5
			// truncated). With cur at 10 the progress becomes 17, clamped to between 0 and max.
			int s = (int) ((float)size/mMaxHeight*getZoomHeigt());
			max = mSeekBar.getMax();
			int progress = Math.max(0, Math.min(max, (cur+s)));
			mSeekBar.setProgress(progress);
			break;
		case End:
			cur = mSeekBar.getProgress();
			resetGoneRunnable();
			break;
		
		}
		return false;
	}
	int mZoomHeight;
	public int getZoomHeigt(){
		// A zero counts as not yet known, so a value read while the camera was closed is fetched
		// again later.
		if(mZoomHeight == 0){
			mZoomHeight= getZoomMax();
		}
		return mZoomHeight;
	}

	@Override
	public void onCameraOpend(final XCamera camera) {
		mSeekBar.setMax(getZoomHeigt());
		// Resets the bar to 0, which also sends zoom 0 to the camera through onProgressChanged.
		mSeekBar.setProgress(0);
		if(mPointFocusManager != null){
			mPointFocusManager.setCamera(camera.getCamera());
			if(mFastFocusRectangle != null){
				int rootWidth = mRootView.getMeasuredWidth(),
					rootHeight = mRootView.getMeasuredHeight(),
					width = mFastFocusRectangle.getMeasuredWidth(),
					height = mFastFocusRectangle.getMeasuredHeight();
				// Passes the point that centres the rectangle horizontally in the root view.
				// autoFocus then places the top one rectangle height above that y.
				autoFocus(rootWidth/2-width/2,rootHeight/2-height/2);
			}
		}
	}

	@Override
	public void onCameraClosed() {
		
	}


	/**
	 * Reads the progress when it runs, so only the newest value reaches the camera.
	 */
	private Runnable mSetZoom = new Runnable() {
		
		@Override
		public void run() {
			if(camera().isAlive()){
				int progree = mSeekBar.getProgress();
				camera().setZoom(progree);
				onZoomChanged(progree);
			}
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(mIsEnable){
			// Removing before posting merges a burst of changes into one setZoom call, made 10 ms
			// after the last change.
			mSeekBar.removeCallbacks(mSetZoom);
			mSeekBar.postDelayed(mSetZoom, 10);
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Keeps the panel visible for as long as the thumb is being dragged.
		mLayoutZoom.removeCallbacks(mGoneRunnable);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		resetGoneRunnable();
	}
	
	public Runnable mGoneRunnable = new Runnable() {
		
		@Override
		public void run() {
			mLayoutZoom.setVisibility(View.GONE);
		}
	};
	public void resetGoneRunnable(){
		mLayoutZoom.removeCallbacks(mGoneRunnable);
		// Each call restarts the five-second countdown to hide the panel.
		mLayoutZoom.postDelayed(mGoneRunnable, 5*1000);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.zoomin){
			zoomIn();
		}else if(id == R.id.zoomout){
			zoomOut();
		}
	}
	@Override
	public void onRecordStart(XVideoRecorder recorder) {
			setEnable(false);
	}

	@Override
	public void onRecordEnd(XVideoRecorder recorder) {
		setEnable(true);
	}

	@Override
	public void onRecordError(XVideoRecorder recorder, int result) {
		setEnable(true);
	}
	
	@Override
	public boolean interfacePointFocus() { //true: 需要自己定义聚焦圈  false：使用本插画的聚焦圈
		
		return false;
	}
	
	@Override
	public void autoFocus(int x, int y) {
		if(mFastFocusRectangle != null){
			int top = y-mFastFocusRectangle.getHeight(),
				left = x;
			mFastFocusRectangle.setX(left);
			mFastFocusRectangle.setY(top);
		}
		focus();
	}
	
	/**
	 * showEnd(true) is posted from the focus callback and is also scheduled after 500 ms, so the
	 * rectangle finishes even if the callback is slow.
	 */
	public void focus() {
		if(mFastFocusRectangle != null){
			mFastFocusRectangle.showStart();
		}
		camera().autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				if(mFastFocusRectangle == null){
					return;
				}
				mFastFocusRectangle.post(new Runnable() {
					@Override
					public void run() {
						mFastFocusRectangle.showEnd(true);
					}
				});
			}
		});
		if(mFastFocusRectangle == null){
			return;
		}
		mFastFocusRectangle.postDelayed(new Runnable() {
			@Override
			public void run() {
				mFastFocusRectangle.showEnd(true);
			}
		}, 500);
	}

}
