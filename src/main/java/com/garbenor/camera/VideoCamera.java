/*
 * Adds video recording to a camera activity as a plugin, using one XVideoRecorder created when the
 * plugin attaches. The record button's clicks go to toggleVideo, which either stops recording or
 * runs prepare and then starts it. The recorder reports start, end and error back to this class,
 * and it passes each one on to every OnVideoListener plugin on the activity. When recording ends
 * in pick-video mode, a choose view with a thumbnail is shown, and its buttons let the user play
 * the file, cancel, or return it as the activity result. A shutdown broadcast and onDestroy both
 * stop a recording that is still running.
 */
package com.garbenor.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.util.XbLog;

public class VideoCamera extends ActivityPlugin<BaseActivity> 
						 implements CameraActivityPlugin,View.OnClickListener,XVideoRecorder.OnVideoRecoderListener{

	/**
	 * System shutdown action; the receiver registered in onAttachActivity reacts to it by stopping
	 * any recording in progress.
	 */
	private static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";

	final static String tag = "VideoCamera";
	
	ImageView mIvVideo;
	
	/**
	 * Set by onCameraOpend and null until then; onClick ignores the record button while it is
	 * null.
	 */
	XCamera mCamera;
	XVideoRecorder mXVideoRecorder;
	
	BroadcastReceiver mBroadcastReceiver;
	
	/**
	 * When set and returning true, a record-button click is consumed and recording is not toggled.
	 */
	OnInterceptTakeVideoListener mOnInterceptTakeVideoListener;
	
	ChooseViewHelper mChooseViewHelper;
	View mChooseView;

	OnThumbResultListener mOnThumbResultListener;
	OnPrepareListener mOnPrepareListener;
	
	public VideoCamera setOnInterceptTakeVideoListener(
			OnInterceptTakeVideoListener onInterceptTakeVideoListener) {
		mOnInterceptTakeVideoListener = onInterceptTakeVideoListener;
		return this;
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// The recorder is created only here, so most members that use mXVideoRecorder expect the
		// plugin to be attached first; isRecording is the only one that checks for null.
		mXVideoRecorder = new XVideoRecorder(mActivity);
		mXVideoRecorder.addOnVideoRecoderListener(this);
		mIvVideo = activity.findViewById(R.id.video);
		if(mIvVideo != null){
			mIvVideo.setOnClickListener(this);
		}
		
		// The receiver is kept in mBroadcastReceiver so that onDestroy can unregister the same
		// instance.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SHUTDOWN); // 关机广播
		mActivity.registerReceiver(mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onExceptionExit();
			}
		}, filter);
	}
	
	/**
	 * Shared by the shutdown receiver and onDestroy; checking isRecording first means stopRecord
	 * is only called on a recorder that is actually recording.
	 */
	protected void onExceptionExit() {
		if(isRecording()){
			stopVideo();
		}
	}

	@Override
	protected void onDestroy() {
		// Recording is stopped before super.onDestroy and before this plugin is removed as the
		// recorder's listener.
		onExceptionExit();
		super.onDestroy();
		
		if(mXVideoRecorder != null){
			mXVideoRecorder.removeVideoRecoderListener(this);
		}
		
		if(mBroadcastReceiver != null){
			mActivity.unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	public VideoCamera setOnThumbResultListener(OnThumbResultListener onThumbResultListener) {
		mOnThumbResultListener = onThumbResultListener;
		return this;
	}

	public void setIvVideo(ImageView ivVideo){
		mIvVideo = ivVideo;
		mIvVideo.setOnClickListener(this);
	}
	
	@Override
	public void onCameraOpend(XCamera camera) {
		mCamera = camera;
        // The recorder works with the raw camera object, and onCameraClosed sets it back to null,
        // so the recorder never keeps a closed camera.
        mXVideoRecorder.setCamera(mCamera.getCamera());
	}
	
	@Override
	public void onCameraClosed() {
        mXVideoRecorder.setCamera(null);
	}
	
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		// The record button is matched by reference, because setIvVideo can replace it; the ids
		// below belong to the choose view wired in showChooseView.
		if(mIvVideo == v){
			if(mOnInterceptTakeVideoListener == null
					|| !mOnInterceptTakeVideoListener.onIntercepTakeVideo(this)){
				if(mCamera != null){
					toggleVideo();
				}
			}
		}else if(viewId == R.id.thumbView){
			playVideo();
		}else if(viewId == R.id.cancel){
			mActivity.finish();
		}else if(viewId == R.id.done){
			setResultVideo();
		}
	}

    public void toggleVideo(){
        if(isRecording()){
            stopVideo();
        }else{
            startVideo();
        }
    }
    
    public void startVideo(){
        // Returns without doing anything while the camera is busy; otherwise prepare runs right
        // away and startRecord is handed to mActivity.post. This form leaves the output path to
        // the recorder.
        if(XCamera.isCameraBusy()){
            XbLog.i(tag, "startVideo isCameraBusy");
            return;
        }
        prepare();
        mActivity.post(new Runnable() {
            
            @Override
            public void run() {
                mXVideoRecorder.startRecord();
            }
        });
    }
    
    /**
     * Same as startVideo(), except that the recording is written to the given filePath.
     */
    public void startVideo(final String filePath){
        if(XCamera.isCameraBusy()){
            XbLog.i(tag, "startVideo filePath isCameraBusy");
            return;
        }
        prepare();
        mActivity.post(new Runnable() {
            
            @Override
            public void run() {
                mXVideoRecorder.startRecord(filePath);
            }
        });
    }
    
    public boolean stopVideo(){
        return mXVideoRecorder.stopRecord();
    }
    
    /**
     * Empty hook for subclasses; showChooseView calls it with true and hideChooseView with false.
     */
    protected void onChooseViewVisiableChanged(boolean visible){
            
    }
    
    /**
     * Reads the rotation once and gives the same value to the camera and to the recorder as its
     * orientation hint; mOnPrepareListener runs last, so it can still change the recorder before
     * startRecord. Expects mCamera to be set already.
     */
    protected void prepare(){
        final int rotation = CameraOrientationManager.get().getRotation();
        mCamera.setRotation(rotation);
        mXVideoRecorder.setOrientationHint(rotation);
        if(mOnPrepareListener != null){
            mOnPrepareListener.onPrepare(this,mXVideoRecorder);
        }
    }
    
	public boolean isRecording(){
		if(mXVideoRecorder != null){
			return mXVideoRecorder.isRecoding();
		}
		return false;
	}
	
	public void playVideo(){
		final String path = mXVideoRecorder.getVideoFile();
		if(!TextUtils.isEmpty(path)){
		    final Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setDataAndType(Uri.parse("file://" + path), "video/*");
		    mActivity.startActivity(intent);
		}
	}
	
	/**
	 * Reached through the choose view's done button: hands back the recorder's result intent with
	 * RESULT_OK and closes the activity.
	 */
	public void setResultVideo() {
		final Intent intent = mXVideoRecorder.getReslutIntent();
		mActivity.setResult(Activity.RESULT_OK, intent);
		mActivity.finish();
	}
	
	@Override
	public void onRecordStart(XVideoRecorder videoRecoder) {
		mIvVideo.setImageResource(R.drawable.animlist_recording_1);
		
		for(OnVideoListener listener : mActivity
				.getPlugins(OnVideoListener.class)){
			listener.onRecordStart(videoRecoder);
		}
	}

	@Override
	public void onRecordEnd(XVideoRecorder videoRecoder) {
		// The preview restarts and the button icon resets first. In pick-video mode a MINI_KIND
		// thumbnail is made, and if that runs out of memory the choose view is shown without a
		// bitmap. The thumb listener always receives a null bitmap and only the path, and the
		// plugins are told last.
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
			mOnThumbResultListener.onThumbResult(null,getVideoRecordFile());
		}
		for(OnVideoListener listener : mActivity
				.getPlugins(OnVideoListener.class)){
			listener.onRecordEnd(videoRecoder);
		}
	}

	public String getVideoRecordFile(){
		return mXVideoRecorder.getVideoFile();
	}

	public void showChooseView(Bitmap bitmap) {
		// The helper is created on first use and reused after that; the click handlers are set
		// again on every call, on whichever view the helper returns.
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

	public XVideoRecorder getVideoRecorder(){
		return mXVideoRecorder;
	}

	public VideoCamera setOnPrepareListener(OnPrepareListener onPrepareListener) {
		mOnPrepareListener = onPrepareListener;
		return this;
	}

	@Override
	public void onRecordError(XVideoRecorder videoRecoder,int errorCode) {
		for(OnVideoListener listener : mActivity
				.getPlugins(OnVideoListener.class)){
			listener.onRecordError(videoRecoder,errorCode);
		}
	}
	
	/**
	 * Implementers receive these events by being registered plugins of the activity, found through
	 * getPlugins, rather than through a setter.
	 */
	public static interface OnVideoListener extends ActivityBasePlugin{
		
		public void onRecordStart(XVideoRecorder videoRecoder);
    	public void onRecordEnd(XVideoRecorder videoRecoder);
    	
    	public void onRecordError(XVideoRecorder videoRecoder,int errorCode);
	}
	
	public static interface OnInterceptTakeVideoListener{
		
		public boolean onIntercepTakeVideo(VideoCamera cc);
	}
	
	/**
	 * Called at the end of prepare, with the recorder that is about to start.
	 */
	public static interface OnPrepareListener{
		
		public void onPrepare(VideoCamera cc,XVideoRecorder videoRecorder);
	}
}
