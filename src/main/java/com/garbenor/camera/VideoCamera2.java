/*
 * Adds video recording to a CameraBaseActivity by driving a VideoEngine it does not own, using the
 * shared XCamera instance. The engine comes from setVideoEngine, from setSimpleVideoEngine, or
 * from CameraService when the service attaches; setVideoEngine always moves this plugin's listener
 * to the current engine. A record-button click goes to toggleVideo. Starting a recording makes a
 * new file path, runs prepare to set rotation, engine camera and preview size, and then starts the
 * engine from a callback given to updateParameters. Engine callbacks update the button and the
 * optional choose view, and each one is passed on to every OnVideoListener plugin.
 */
package com.garbenor.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.camera.settings.XCameraSettings;
import com.garbenor.camera.video.VideoEngine;
import com.garbenor.camera.video.VideoRecoderListener;
import com.garbenor.camera.video.VideoRecorder;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.util.XbLog;

import java.io.File;

public class VideoCamera2 extends ActivityPlugin<CameraBaseActivity> 
						 implements CameraActivityPlugin,View.OnClickListener,
						 VideoRecoderListener,
						 CameraServiceActivityPlugin{

	final static String tag = "VideoCamera2";
	
	ImageView mIvVideo;
	
	/**
	 * Takes the shared instance from XCamera.get() when the plugin is constructed, not from
	 * onCameraOpend.
	 */
	XCamera mCamera = XCamera.get();
	/**
	 * Null until an engine is supplied or after onDestroy or onDeathService; isRecording and start
	 * handle null, while stopVideo, prepare, playVideo and getVideoRecordFile expect an engine.
	 */
	VideoEngine mVideoEngine;
	
	OnInterceptTakeVideoListener mOnInterceptTakeVideoListener;
	
	ChooseViewHelper mChooseViewHelper;
	View mChooseView;

	OnThumbResultListener mOnThumbResultListener;
	OnPrepareListener mOnPrepareListener;
	
	public VideoCamera2 setOnInterceptTakeVideoListener(
			OnInterceptTakeVideoListener onInterceptTakeVideoListener) {
		mOnInterceptTakeVideoListener = onInterceptTakeVideoListener;
		return this;
	}

	/**
	 * Removes the listener from the old engine before adding it to the new one, so callbacks only
	 * come from the current engine; passing null just detaches.
	 */
	public VideoCamera2 setVideoEngine(VideoEngine videoEngine){
		if(mVideoEngine != null){
			mVideoEngine.removeVideoRecoderListener(this);
		}
		mVideoEngine = videoEngine;
		if(mVideoEngine != null){
			mVideoEngine.addVideoRecoderListener(this);
		}
		return this;
	}

	
	/**
	 * Uses a standalone VideoRecorder instead of the engine supplied by CameraService.
	 */
	public VideoCamera2 setSimpleVideoEngine(){
		setVideoEngine(new VideoRecorder());
		return this;
	}
	
	@Override
	protected void onAttachActivity(CameraBaseActivity activity) {
		super.onAttachActivity(activity);
		mIvVideo = activity.findViewById(R.id.video);
		if(mIvVideo != null){
			mIvVideo.setOnClickListener(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The engine is released and the field cleared, so isRecording reports false from then on.
		if(mVideoEngine != null){
			mVideoEngine.release();
			mVideoEngine = null;
		}
	}
	
	public VideoCamera2 setOnThumbResultListener(OnThumbResultListener onThumbResultListener) {
		mOnThumbResultListener = onThumbResultListener;
		return this;
	}

	public void setIvVideo(ImageView ivVideo){
		mIvVideo = ivVideo;
		mIvVideo.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if(mIvVideo == v){
			// A true result from the intercept listener consumes the click; otherwise recording is
			// toggled.
			if(mOnInterceptTakeVideoListener == null
					|| !mOnInterceptTakeVideoListener.onIntercepTakeVideo(this)){
				toggleVideo();
			}
		}else if(viewId == R.id.thumbView){
			playVideo();
		}else if(viewId == R.id.cancel){
			mActivity.finish();
		}else if(viewId == R.id.done){
			mActivity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(getVideoRecordFile()))));
			mActivity.finish();
		}
	}

	public void toggleVideo(){
		if(isRecording()){
			stopVideo();
		}else{
			startVideo();
		}
	}
    
	public XCamera getCamera(){
		return mCamera;
	}
	
	public void startVideo(){
		// Every recording started this way gets a new path from CameraFile.
		startVideo(CameraFile.generateVideoFilePath());
	}

    public void startVideo(final String filePath){
        // Skips when the camera is busy. prepare runs first, and the actual start is passed to
        // updateParameters as a callback, so the engine only starts from inside that callback.
        if(XCamera.isCameraBusy()){
            XbLog.i(tag, "startVideo filePath isCameraBusy");
            return;
        }
        if(mVideoEngine == null){
            XbLog.i(tag, "startVideo filePath no video engine");
            return;
        }
        prepare();
        mCamera.updateParameters(new Runnable() {
			
			@Override
			public void run() {
				start(filePath);
			}
		});
    }
    
    /**
     * Returns false when there is no engine, otherwise whatever the engine reports; it is
     * protected so subclasses can change how recording begins.
     */
    protected boolean start(String filePath){
    	if(mVideoEngine != null){
    		return mVideoEngine.startVideo(filePath);
    	}
    	return false;
    }
    
    /**
     * Expects an engine to be set, and returns the engine's own result.
     */
    public boolean stopVideo(){
    	if(mVideoEngine.stopVideo()){
    		return true;
    	}
        return false;
    }
    
    protected void onChooseViewVisiableChanged(boolean visible){
            
    }
    
    /**
     * The same rotation goes to the camera and to the engine, and the engine is given the current
     * raw camera on each start. The listener runs before the preview size from
     * XCameraSettings.getVideoSize is applied, so that size is always set last.
     */
    protected void prepare(){
        final int rotation = CameraOrientationManager.get().getRotation();
        mCamera.setRotation(rotation);
        mVideoEngine.setCamera(mCamera.getCamera());
        mVideoEngine.setRotation(rotation);
        if(mOnPrepareListener != null){
            mOnPrepareListener.onPrepare(this);
        }
        
        String videoSize = XCameraSettings.getVideoSize();
        mCamera.setPreviewSize(videoSize);
    }
    
	public boolean isRecording(){
		if(mVideoEngine != null){
			return mVideoEngine.isVideoRecording();
		}
		return false;
	}
	
	public void playVideo(){
		final String path = mVideoEngine.getVideoFile();
		if(!TextUtils.isEmpty(path)){
		    final Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setDataAndType(Uri.parse("file://" + path), "video/*");
		    mActivity.startActivity(intent);
		}
	}
	
	@Override
	public void onRecordStart(VideoEngine videoRecoder) {
		// Switches the button to the recording drawable, then forwards the event to every
		// OnVideoListener plugin.
		mIvVideo.setImageResource(R.drawable.animlist_recording_1);
		
		for(OnVideoListener listener : mActivity
				.getPlugins(OnVideoListener.class)){
			listener.onRecordStart(videoRecoder);
		}
	}

	@Override
	public void onRecordEnd(VideoEngine videoRecoder) {
		// The thumbnail uses getVideoRecordFile on the current engine, while the thumb listener
		// gets the path from the engine that fired the event. An OutOfMemoryError while decoding
		// falls back to a choose view with no bitmap.
		mCamera.restartPreview();
		mIvVideo.setImageResource(R.drawable.btn_recorder);
		if(CameraUtil.isPickVideo(mActivity)){
			try {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(getVideoRecordFile(),MediaStore.Video.Thumbnails.MINI_KIND);//根据制定的视频创建缩略图
                showChooseView(bitmap);
            } catch (OutOfMemoryError e) {
                showChooseView(null);
            }
		}
		if(mOnThumbResultListener != null){
			mOnThumbResultListener.onThumbResult(null,videoRecoder.getVideoFile());
		}
		for(OnVideoListener listener : mActivity
				.getPlugins(OnVideoListener.class)){
			listener.onRecordEnd(videoRecoder);
		}
	}

	public String getVideoRecordFile(){
		return mVideoEngine.getVideoFile();
	}

	public void showChooseView(Bitmap bitmap) {
		// The helper is created on first use; the handlers for cancel, done and thumbView are set
		// again on every call.
		if(mChooseViewHelper == null){
			mChooseViewHelper = new ChooseViewHelper(mActivity);
		}
		mChooseView = mChooseViewHelper.showChooseView(bitmap, true);
		mChooseView.findViewById(R.id.cancel).setOnClickListener(this);
		mChooseView.findViewById(R.id.done).setOnClickListener(this);
		mChooseView.findViewById(R.id.thumbView).setOnClickListener(this);
		
		onChooseViewVisiableChanged(true);
	}
	
	public void hideChooseView(){
		if(mChooseViewHelper != null){
			mChooseViewHelper.hideChooseView();
		}
		onChooseViewVisiableChanged(false);
	}

	public VideoCamera2 setOnPrepareListener(OnPrepareListener onPrepareListener) {
		mOnPrepareListener = onPrepareListener;
		return this;
	}

	@Override
	public void onCameraOpend(XCamera camera) {
		
		// Shows the record button only when the activity reports that video is enabled, and checks
		// this again on every camera open.
		if(mIvVideo != null){
			mIvVideo.setVisibility(mActivity.isVideoEnable() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onCameraClosed() {
		
	}

	@Override
	public void onRecordError(VideoEngine videoRecoder,int errorCode) {
		for(OnVideoListener listener : mActivity
				.getPlugins(OnVideoListener.class)){
			listener.onRecordError(videoRecoder,errorCode);
		}
	}
	
	public static interface OnVideoListener extends ActivityBasePlugin{
		
		public void onRecordStart(VideoEngine videoRecoder);
    	public void onRecordEnd(VideoEngine videoRecoder);
    	
    	public void onRecordError(VideoEngine videoRecoder,int errorCode);
	}
	
	public static interface OnInterceptTakeVideoListener{
		
		public boolean onIntercepTakeVideo(VideoCamera2 cc);
	}
	
	public static interface OnPrepareListener{
		
		public void onPrepare(VideoCamera2 cc);
	}

	@Override
	public void onAttachService(CameraService cameraService) {
		setVideoEngine(cameraService.mVideoServicePlugin);
	}

	@Override
	public void onDeathService(CameraService cameraService) {
		setVideoEngine(null);
	}
}
