/*
 * Camera screen that registers picture and/or video capture plugins depending on CameraUtil's
 * pick-image and pick-video checks. When neither check holds, both plugins are registered, send
 * their thumbnails here and ask this activity before each capture. A timed lock, set on an
 * accepted capture and cleared by a posted runnable, rejects further captures until it expires.
 * Preview size changes resize the surface view inside its parent so that it keeps the preview's
 * aspect ratio.
 */
package com.garbenor.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.core.BaseActivity;

public class XCameraActivity extends CameraBaseActivity implements OnThumbResultListener
	,OnChooseViewListener,LockListener,PictureCamera.OnInterceptTakePictureListener,VideoCamera.OnInterceptTakeVideoListener
	,SurfaceCameraActivity.OnPreviewSizeChangedPlugin{

	PictureCamera mPictureCamera;
	VideoCamera mVideoCamera;
	
    /**
     * Posted by setLock to end the lock once the lock time has passed.
     */
    Runnable mLockRunnable = new Runnable() {
        
        @Override
        public void run() {
            mIsLock = false;
        }
    };
    
    boolean mIsLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isVideo()){
			registerPlugin(mVideoCamera = new VideoCamera());
			// Only the two single-mode branches set a zero close delay; the mixed branch calls
			// get(this) and leaves the delay unchanged.
			SurfaceCameraActivity.get(this).video().setCameraCloseDelay(0);
		}else if(isPicture()){
			registerPlugin(mPictureCamera = new PictureCamera().setOnChooseViewListener(this));
			SurfaceCameraActivity.get(this).picture().setCameraCloseDelay(0);
		}else{
			// In mixed mode both plugins route their intercepts here, so one shared lock covers
			// both pictures and videos.
			registerPlugin(mPictureCamera = new PictureCamera()
				.setOnThumbResultListener(this).setOnInterceptTakePictureListener(this));
			registerPlugin(mVideoCamera = new VideoCamera()
				.setOnThumbResultListener(this).setOnInterceptTakeVideoListener(this));
			SurfaceCameraActivity.get(this);
		}
		registerPlugin(this);
		registerPlugin(new AdjustZoomSizePlugin());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mHasTitle = false;
		attribute.mActivityLayoutId = R.layout.activity_camera;
	}
	
	public boolean isPicture(){
		return isPickImage();
	}
	
	public boolean isVideo(){
		return isPickVideo();
	}
	
	public boolean isPickVideo(){
		return CameraUtil.isPickVideo(this);
	}
	
	public boolean isPickImage(){
		return CameraUtil.isPickImage(this);
	}
	
	public SurfaceView getSurfaceView() {
		return (SurfaceView) findViewById(R.id.surface);
	}
	
	public void addRotateView(RotateView view){
		SurfaceCameraActivity.get(this).addRotateView(view);
	}
	
	@Override
	public void takePicture(){
		if(mPictureCamera != null){
			mPictureCamera.takePicture();
		}
	}

	@Override
	public boolean onThumbResult(Bitmap bmp, String thumbPath) {
		setThumb(bmp, thumbPath);
		return true;
	}
	
	@Override
	public void setThumb(Bitmap bmp,String thumbPath){
		
	}

	public PictureCamera getPictureCamera() {
		return mPictureCamera;
	}

	public VideoCamera getVideoCamera() {
		return mVideoCamera;
	}
	
	public int getRotation(){
		return SurfaceCameraActivity.get(this).getRotation();
	}

	@Override
	public void onChooseViewVisiableChanged(boolean visiable) {
		if(visiable){
			findViewById(R.id.layoutBottom).setVisibility(View.GONE);
			findViewById(R.id.layoutTop).setVisibility(View.GONE);
		}else{
			findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutTop).setVisibility(View.VISIBLE);
		}
	}

    @Override
    public void setLock(long time) {
        mIsLock = true;
        removeCallbacks(mLockRunnable);
        postDelayed(mLockRunnable, time);
    }
    
    @Override
    public boolean isLocked(){
        return mIsLock;
    }

    @Override
    public boolean checkAndLocked(long time) {
        if(isLocked()){
            return true;
        }
        setLock(time);
        return false;
    }

    @Override
    public boolean onIntercepTakePicture(PictureCamera camera) {
        // Pictures lock for 200 and videos for 500, so a second request inside that window is
        // intercepted.
        return checkAndLocked(200);
    }

    @Override
    public boolean onIntercepTakeVideo(VideoCamera camera) {
        return checkAndLocked(500);
    }

    @Override
    public void onPreviewSizeChanged(Camera.Size size) {
    	adjustSurfaceView(size.width, size.height);
    }
    
    // Resizes the surface view within its parent to keep the preview's aspect ratio
    public void adjustSurfaceView(int previewWidth,int previewHeight){
    	// In this branch the view fills the parent's width and its height follows
    	// previewHeight/previewWidth. For example, width 1080 with a 1920x1080 preview gives
    	// 1080*0.5625, which is 607.
    	if(CameraConfig.isCamera90()){
    		SurfaceView surfaceView = getSurfaceView();
    		View layoutSurface = (View)surfaceView.getParent();
    		if(layoutSurface != null){
    			int width = layoutSurface.getWidth();
    			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) surfaceView.getLayoutParams();
    			lp.width = width;
    			lp.height = (int) (width * ((float)previewHeight / previewWidth));
    			lp.leftMargin = 0;
    			lp.rightMargin = 0;
    			surfaceView.setLayoutParams(lp);
    		}
    	}else{
    		SurfaceView surfaceView = getSurfaceView();
    		View layoutSurface = (View)surfaceView.getParent();
    		if(layoutSurface != null){
    			// For a 1920x1080 preview the ratio is about 1.778, and it is applied to the
    			// parent's width and height below.
    			float ratio = (float)previewWidth / previewHeight;
    			int width = layoutSurface.getWidth();
    			int height = layoutSurface.getHeight();
    			// If the parent is too tall, the view takes the full height and is centred
    			// horizontally. For example, a 1080x2000 parent gives 1919 < 2000, so width =
    			// 2000/1.778 ≈ 1125, and the margins (1080-1125)/2 come out negative at -22.
    			if((int)(width * ratio) < height){
    				width = (int) (height / ratio);
    				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) surfaceView.getLayoutParams();
    				lp.width = width;
    				lp.height = height;
    				lp.topMargin = 0;
    				lp.bottomMargin = 0;
    				lp.leftMargin = (layoutSurface.getWidth() - width) / 2;
    				lp.rightMargin = lp.leftMargin;
    				surfaceView.setLayoutParams(lp);
    			}else{
    				// Otherwise the view takes the full width, and its height is width*ratio,
    				// split evenly into top and bottom margins.
    				height = (int) (width * ratio);
    				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) surfaceView.getLayoutParams();
    				lp.width = width;
    				lp.height = height;
    				lp.leftMargin = 0;
    				lp.rightMargin = 0;
    				lp.topMargin = (layoutSurface.getHeight() - height) / 2;
    				lp.bottomMargin = lp.topMargin;
    				surfaceView.setLayoutParams(lp);
    			}
    		}
    	}
    }
}
