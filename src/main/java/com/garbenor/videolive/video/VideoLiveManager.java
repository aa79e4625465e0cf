/*
 * Coordinates a camera activity's local video recording with a live "video back" stream. It keeps
 * the record button, elapsed-time row, progress panel and dialogs in step with both. On attach it
 * creates a VideoLiveRecoder and a VideoBackPlugin, registers both on the activity and listens to
 * them. Clicks then start or stop a recording, or start or stop the stream after authorization,
 * network and confirmation checks. Stopping a stream can set mResumeRecord, which makes
 * checkResumeRecord restart recording 300 ms later. Stream callbacks drive the progress text, the
 * running view and the error dialogs, and are fanned out to other activity plugins through the
 * interfaces declared here.
 */
package com.garbenor.videolive.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.camera.CameraActivityPlugin;
import com.garbenor.camera.CameraFile;
import com.garbenor.camera.CameraOrientationActivityPlugin;
import com.garbenor.camera.CameraOrientationManager;
import com.garbenor.camera.CameraService;
import com.garbenor.camera.CameraServiceActivityPlugin;
import com.garbenor.camera.CameraUtil;
import com.garbenor.camera.VideoCamera2;
import com.garbenor.camera.XCamera;
import com.garbenor.camera.video.RestartManager;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.util.XbLog;
import com.garbenor.utils.SystemUtils;
import com.garbenor.video.R;
import com.garbenor.gallery.BroadcastActivityPlugin;
import com.garbenor.videolive.SystemService;
import com.garbenor.videolive.X1App;
import com.tencent.qcloud.suixinbo.XDialog;
import com.garbenor.videolive.utils.SoundUtils;
import com.garbenor.videolive.utils.XUtils;
import com.garbenor.videolive.video.preview.VideoLiveUtil;
import com.garbenor.videolive.video.preview.XPreviewTakePicture;
import com.garbenor.videolive.video.videoback.VideoBackEngine;
import com.garbenor.videolive.video.videoback.VideoBackListener2;
import com.garbenor.waiqing.vediolive.OnLiveCameraActivity;
import com.garbenor.waiqing.vediolive.ResumeVideoActivityPlugin;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class VideoLiveManager extends ActivityPlugin<OnLiveCameraActivity> implements View.OnClickListener,
	VideoCamera2.OnInterceptTakeVideoListener,CameraActivityPlugin,CameraOrientationActivityPlugin.OnOrientationchangedPlugin,
	BroadcastActivityPlugin.OnBroadcastReceiverPlugin,VideoBackListener2,CameraServiceActivityPlugin,ResumeVideoActivityPlugin{
    
	private final static String tag = "VideoLiveManager"; 
	
	/**
	 * Implemented by other plugins on the activity; every registered one is told about stream
	 * start, failure and close (reason 0 from onVideoBackEnd).
	 */
	public static interface VideoBackListenerPlugin extends ActivityBasePlugin{
		public void onVideoBackError(int errorCode,String errMsg);
		public void onVideoBackStart(String url);
		public void onVideoBackClosed(int reason);
	}
	
	/**
	 * Receives the elapsed milliseconds since mStartVideoTime on each timer tick, about once per
	 * second while the running view is shown.
	 */
	public static interface OnVideoInfoListener extends ActivityBasePlugin{
		public void onUpdateTime(long time);
	}
	
	public static interface OnVideoBackCameraListener extends ActivityBasePlugin{
		public void cameraHasPaused(VideoLiveManager videoLiveManager);//相机暂停

		public void willOpenCamera(VideoLiveManager videoLiveManager,boolean isBack);//即将开启相机

		public void haseCloseCamera(VideoLiveManager videoLiveManager);//关闭相机之后
	}
	
	@Override
	protected void onAttachActivity(OnLiveCameraActivity act) {
		super.onAttachActivity(act);

		mIvVideo = mActivity.findViewById(R.id.video);
		mTvVideoTime = mActivity.findViewById(R.id.tvTime);
		mIvVideo.setOnClickListener(this);
		// Fills the @ViewInject fields (mRecordTip, recordball, mTvProgress, volumeimg and the
		// rest) from the content view; they stay null until this runs, so nothing below may touch
		// them earlier.
		FinalActivity.initInjectedView(this, act.findViewById(android.R.id.content));

		
		// Registered as a plugin so it gets the activity's lifecycle calls; take-video decisions
		// come back here through onIntercepTakeVideo and go on to the activity.
		mVideoLiveRecoder = new VideoLiveRecoder();
		mVideoLiveRecoder.setOnInterceptTakeVideoListener(this);
		act.registerPlugin(mVideoLiveRecoder);
		
		
		mVideoBackView = act.findViewById(R.id.videobackup);
		mVideoBackView.setOnClickListener(this);
		// The application builds the stream plugin, and this manager becomes its listener for
		// start, progress, http, heartbeat, error and end callbacks.
		mVideoBack = VideoBaseApplication.getInstance().createVideoBack(mActivity);
		act.registerPlugin(mVideoBack);
		mVideoBack.setVideoBackListener(this);
	}
	
	
	/**
	 * Passes the audio flag to the stream when one exists. The volume icon is visible and selected
	 * only while audio is off, and INVISIBLE otherwise, so its layout space is kept.
	 */
	public void setAudioEnable(boolean isEnable) {
	    if (mVideoBack != null) {
	        mVideoBack.setAudioEnable(isEnable);
        }
	    if (!isEnable) {
	    	volumeimg.setVisibility(View.VISIBLE);
	    	volumeimg.setSelected(!isEnable);
		}else {
			volumeimg.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// While a stream or recording keeps the camera in use, back sends the task to the
		// background instead of finishing, so capture goes on.
		if(mIsKeepCameraAlive){
			mActivity.moveTaskToBack(true);
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTvVideoTime.removeCallbacks(mTimeRunnable);
		cancelRecordAnim();
	}
	
	/**
	 * Returns true only when the application reports stream authorization. Otherwise it shows a
	 * non-cancelable notice with one dismiss button, plays an alert sound when XUtils.isPowerClose
	 * is true, and returns false so callers abort.
	 */
	protected boolean checkVideoLive(){
		if(VideoBaseApplication.isVideoBackAuthed()){
			return true;
		}else{
			if(dialog!=null){
				dialog.dismiss();
			}
			
			XDialog dialog = new XDialog(mActivity);
			dialog.setTitle(mActivity.getString(R.string.duijiang_authorization_tiptitle));
			dialog.setMessage(mActivity.getString(R.string.duijiang_authorization_tip));
			dialog.setPositiveButton(mActivity.getString(R.string.duijiang_good), null);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			if(XUtils.isPowerClose(mActivity)){
				SoundUtils.play(R.raw.dududu);
			}
			showDialog(dialog);
		}
		return false;
	}
	
	/**
	 * The single dialog this manager currently owns; showDialog replaces it and dismissErrorDialog
	 * closes it.
	 */
	Dialog dialog;
	/**
	 * Dismisses the previous dialog before storing the new one, so at most one managed dialog is
	 * up. show() is skipped when the dialog is already showing, as happens when a caller has shown
	 * it first.
	 */
	public void showDialog(Dialog d){
		if(dialog!=null){
			dialog.dismiss();
		}
		this.dialog = d;
		if(!dialog.isShowing()){
			dialog.show();
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}

	@Override
	public void onClick(View v) {
	    int id = v.getId();
        if(id==R.id.video){
            if(isVideoBackRuning()){
				XDialog dialog = new XDialog(mActivity);
				// A null user list or one with at most one entry gets the plain stop tip; more
				// users switch to the audience warning.
				dialog.setMessage(mVideoBack.getUsers()==null||mVideoBack.getUsers().size() <= 1?
						R.string.video_backup_closerecord_tip:
						R.string.video_backup_closerecord_audience_tip);
				dialog.setPositiveButton(mActivity.getString(R.string.cancel), null);
				dialog.setNegativeButton(mActivity.getString(R.string.video_backup_stoprecord),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// false means recording is not resumed after the stream stops, because the
						// user chose to stop recording.
						stopVideoBackWithResumeRecord(false);
					}
				});
				showDialog(dialog);
			}else{
			    mVideoLiveRecoder.onClick(v);
			}
        }else if(id==R.id.videobackup){
            if(mVideoBack == null)
                return;
            if(!isVideoBackRuning()){
            	if(checkVideoLive()){
            		if(SystemUtils.isNetworkAvailable(mActivity)){
            			XDialog xd = new XDialog(mActivity);
            			int messageId;
            			if(VideoBaseApplication.getInstance().isTencentSdk()){
            				// On this SDK branch the red warning takes priority, then the near
            				// warning, then the generic tip; other SDKs always get the generic
            				// tip.
            				messageId = XUtils.isRedOpened(mActivity)?R.string.video_backup_tip_red:XUtils.isNearOpened(mActivity)?R.string.video_backup_tip_near:R.string.video_backup_tip;
            			}else{
            				messageId = R.string.video_backup_tip;
            			}
            			xd.setMessage(messageId);
						xd.setNegativeButton(mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// false is forwarded as isFilterDuration if a running recording
								// must be stopped before streaming.
								startVideoBack(false);
							}
						});
						xd.setPositiveButton(mActivity.getString(R.string.no), null);
						xd.show();
						showDialog(xd);
            		}else{
            			if(XUtils.isPowerClose(mActivity)){
    						SoundUtils.play(R.raw.dududu);
    					}
            			showDialog(VideoLiveUtil.createNetNotWork(mActivity));
            		}
            	}
                
            }else{
            	XDialog dialog = new XDialog(mActivity);
            	// Any viewer at all (getViewNumber of 1 or more) selects the audience warning.
            	dialog.setMessage(mVideoBack.getViewNumber()>=1?R.string.video_backup_close_audience_tip:R.string.video_backup_close_tip);
            	dialog.setNegativeButton(mActivity.getString(R.string.video_closebackup), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// true asks for recording to resume once the stream closes, subject to
						// storage being available.
						stopVideoBackWithResumeRecord(true);
					}
				});
            	dialog.setPositiveButton(mActivity.getString(R.string.cancel), null);
            	showDialog(dialog);
            }
        }
	}
	
	public void startVideoBack() {
		startVideoBack(false,0);
	}

    public void startVideoBack(boolean isSpecialModel) {
    	startVideoBack(isSpecialModel,0);
	}
	
	/**
	 * Sends the pre-start event, checks authorization, then stops any running recording; a failed
	 * stop aborts, with a toast except when X1App.isZ3(). With network it keeps the camera alive,
	 * shows the progress panel and starts the stream with mix passed through unchanged. Without
	 * network it shows the no-network dialog.
	 */
	public void startVideoBack(boolean isSpecialModel,int mix){
        startVideoBackPre();
        
        if(checkVideoLive()){
        	if(isVideoRecording()){
                if(!stopVideoRecord(isSpecialModel)){
                	if (!X1App.isZ3()) {
                		ToastManager.getInstance().show(R.string.video_time_short);
					}
                    return;
                }
            }
        	
        	if(SystemUtils.isNetworkAvailable(mActivity)){
        		// Set before the stream starts so that back presses and the activity keep the
        		// camera open while it connects.
        		mIsKeepCameraAlive = true;
                mActivity.setKeepCameraAlive(true);
                showProgress("");
                
                mVideoBack.start(mix);
        	}else{
        		showDialog(VideoLiveUtil.createNetNotWork(mActivity));
        		if(XUtils.isPowerClose(mActivity)){
					SoundUtils.play(R.raw.dududu);
				}
        	}
        }
	    
	}
	
	/**
	 * Pushes the configured event with no arguments, and only when SystemService.START_VIDEO_BACK
	 * is not empty.
	 */
	protected void startVideoBackPre(){
		if (!TextUtils.isEmpty(SystemService.START_VIDEO_BACK)) {
			AndroidEventManager.getInstance().pushEvent(SystemService.START_VIDEO_BACK, new Object[0]);
			Log.d("DevTrace", "startVideoBackPre: " + SystemService.START_VIDEO_BACK);
		}
	}
	
	/**
	 * Stop resumes local recording afterwards; finishVideoBack below does not.
	 */
	public void stopVideoBack() {
		stopVideoBackWithResumeRecord(true);
	}
	
	public void finishVideoBack() {
		stopVideoBackWithResumeRecord(false);
	}
	
	public boolean isVideoBackRuning() {
		return mVideoBack.isRuning();
	}
	
	public boolean isVideoBackOpening() {
		return mVideoBack.isConnecting();
	}

    /**
     * 停止视频直播并恢复录制
     * @param isResume 是否需要恢复录制（仅在存储可用时恢复）
     */
    public void stopVideoBackWithResumeRecord(boolean isResume) {
    	XbLog.i(tag, "stopVideoBackWithResumeRecord: resumeRecord" + isResume);
        // Resume happens only when it is asked for and storage is enabled. For example, isResume
        // true with storage unavailable yields false, so closeVideoBack hides the running view
        // instead of restarting recording.
        mResumeRecord = isResume ? StoragePlugin.get(mActivity).isStorageEnable() : isResume;
        closeVideoBack();
    }

	/**
	 * Returns false within the first second (canStop) or while the stream is still connecting.
	 * Otherwise a running stream is stopped first, without resuming recording; failing that, a
	 * recording is stopped and its result returned.
	 */
	public boolean stopVideo() {
		if(canStop()){
			if (isVideoBackOpening()) {
				return false;
			}else if (isVideoBackRuning()) {
				stopVideoBackWithResumeRecord(false);
				return true;
			}else if (isVideoRecording()) {
				return stopVideoRecord();
			}
		}
		return false;
	}
	
	public boolean isVideoRunning() {
		return isVideoBackRuning() || isVideoRecording();
	}
	
	public boolean isVideoRecording() {
		return mVideoLiveRecoder.isRecording();
	}

	public boolean isLocalVideoRecording(){
	    return mVideoLiveRecoder.isLocalRecording();
	}
	
	public boolean isPreviewVideoRecording(){
	    return mVideoLiveRecoder.isPreviewRecording();
	}
	
	/**
	 * Returns false and records nothing while a stream is running.
	 */
	public boolean startVideoRecord(){
        if(!isVideoBackRuning()){
            return mVideoLiveRecoder.startVideo();
        }
        return false;
	}
	
	public boolean stopVideoRecord(){
		return mVideoLiveRecoder.stopVideo();
	}
	
	/**
	 * startVideoBack treats a false result here as a reason to abort streaming.
	 */
	public boolean stopVideoRecord(boolean isFilterDuration) {
		return mVideoLiveRecoder.stopVideo(isFilterDuration);
	}
	
	public VideoLiveRecoder getVideoLiveRecoder(){
		return mVideoLiveRecoder;		
	}
	
	@Override
	public boolean onIntercepTakeVideo(VideoCamera2 camera) {
		return mActivity.onIntercepTakeVideo(camera);
	}	
	
	/**
	 * The first call after a hide captures the start time, starts the button and ball animations,
	 * shows the time row and starts the timer loop. Later calls only update the status text. Every
	 * call marks the video as running.
	 */
	public void showVideoView(String status){
	    View lltime = mActivity.findViewById(R.id.lltime);
	    if(mIsVideoViewShown == false){
	    	mStartVideoTime = mActivity.getVideoStartTime();
	    	AnimationDrawable animbageCino = (AnimationDrawable) mActivity.getResources().
		    		getDrawable(R.drawable.animlist_recording_1);
		    mIvVideo.setImageDrawable(animbageCino);
		    animbageCino.start();

		    startRecordAnimation();
		    
	        lltime.setVisibility(View.VISIBLE);
	        mTvVideoTime = lltime.findViewById(R.id.tvTime);
	        // Clearing any pending tick before starting a new one keeps a single self-rescheduling
	        // timer chain.
	        mTvVideoTime.removeCallbacks(mTimeRunnable);
	        updateRecordingTime();
	    }
	    
        TextView tvStatus = lltime.findViewById(R.id.tvStatus);
        XUtils.setTextEmptyGone(tvStatus, status, tvStatus);
        
        onVideoRuning(true);
        
        mIsVideoViewShown = true;
	}
	
	/**
	 * Does nothing while a resume is pending, so the running display stays up until the restarted
	 * recording takes over. Otherwise it restores the record button and stream button, clears the
	 * time and tip, and marks the video as stopped.
	 */
	public void hideVideoView(){
		if(mResumeRecord)
			return;
	    mIvVideo.setImageResource(R.drawable.btn_recorder);
	    mActivity.findViewById(R.id.lltime).setVisibility(View.GONE);
	    
	    SystemUtils.setTextColorResId(mVideoBackView, R.color.main_blue);
	    mVideoBackView.setText(R.string.video_back);
	    
	    mTvVideoTime.removeCallbacks(mTimeRunnable);
	    mTvVideoTime.setText("");
	    mRecordTip.setVisibility(View.GONE);
	    
	    cancelRecordAnim();
	    
	    onVideoRuning(false);
	    mIsVideoViewShown = false;
	}
	
	/**
	 * Central switch for the running state: sets the restart flag, clears mResumeRecord, keeps the
	 * camera alive on both manager and activity, rechecks the orientation tip and tells every
	 * OnVideoListenerPlugin. Because showVideoView calls this, showing the view also cancels a
	 * pending resume flag.
	 */
	protected void onVideoRuning(boolean runing){
		RestartManager.setRestart(runing);
		mResumeRecord = false;
		mIsKeepCameraAlive = runing;
		mActivity.setKeepCameraAlive(runing);
	    checkRecordTip(CameraOrientationManager.get().getOrientation());
	    for(OnVideoListenerPlugin plugin:mActivity.getPlugins(OnVideoListenerPlugin.class)){
	        plugin.onVideoRuning(runing);
	    }
	}
	
	/**
	 * Each run calls updateRecordingTime, which posts this runnable again, forming the tick loop.
	 */
	private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateRecordingTime();
        }
    };
    
	/**
	 * Formats uptimeMillis minus mStartVideoTime with CameraUtil.millisecondToTimeString and
	 * reports the same delta to listeners. For example, a start 65000 ms ago shows 65000 ms
	 * formatted. It then reposts itself in 999 ms on the time view.
	 */
	public void updateRecordingTime() {
		long now = SystemClock.uptimeMillis();
		long delta = now - mStartVideoTime;
		mTvVideoTime.setText(CameraUtil.millisecondToTimeString(delta, false));
		
		for(OnVideoInfoListener l : mActivity.getPlugins(OnVideoInfoListener.class)){
			l.onUpdateTime(delta);
		}

           
        mTvVideoTime.postDelayed(mTimeRunnable, 999);

	}
	
	public long getRecordTime(){
	    long now = SystemClock.uptimeMillis();
        return now - mStartVideoTime;
	}
	
	/**
	 * Stopping is allowed only after strictly more than 1000 ms; at exactly 1000 ms this returns
	 * false.
	 */
	public boolean canStop(){
	    long now = SystemClock.uptimeMillis();
	    long delta = now - mStartVideoTime;
        return delta > 1000;
	}
	
	/**
	 * Resets the stream button, stops the pusher, then lets checkResumeRecord either restart
	 * recording or hide the view, based on the mResumeRecord the caller set.
	 */
	public void closeVideoBack(){
		SystemUtils.setTextColorResId(mVideoBackView, R.color.main_blue);
        mVideoBackView.setText(R.string.video_back);
        
		mVideoBack.stopPusher();
		checkResumeRecord();
	}

	/**
	 * Runs 300 ms after resumeRecord. If nothing is recording it starts a recording, and on
	 * success clears the flag and keeps the camera alive. The picture button is re-enabled whether
	 * or not recording started, undoing resumeRecord.
	 */
	Runnable mResumeRecordRunnable = new Runnable() {
		
		@Override
		public void run() {
			XbLog.i(tag, "mResumeRecordRunnable");
			if (!isVideoRecording()) {
				XbLog.i(tag, "resume record start");
				if(startVideoRecord()){
					mResumeRecord = false;
					XbLog.i(tag, "resume record true");
					
					mActivity.setKeepCameraAlive(true);
				}else{
					XbLog.i(tag, "resume record false");
				}
			}
			mActivity.findViewById(R.id.picture).setEnabled(true);
		}
	};
	@Override
	public void onCameraOpend(XCamera camera) {
	    // Gives the recorder the raw camera, then checkResumeRecord either restarts a pending
	    // recording or hides the running view.
	    mVideoLiveRecoder.setCamera(camera.getCamera());
	    checkResumeRecord();
	}
	
	/**
	 * Three cases: resume requested but already recording clears the flag; requested and idle
	 * schedules the restart; not requested hides the view.
	 */
	public void checkResumeRecord(){
		if (mResumeRecord) {
			if (isVideoRecording()) {
				mResumeRecord = false;
			}else{
				resumeRecord();
			}
		}else{
			hideVideoView();
		}
	}
	
	/**
	 * True once showVideoView has done its one-time setup; hideVideoView resets it.
	 */
	boolean mIsVideoViewShown;
	
	/**
	 * Rebuilds the UI from the stream state when video resumes. Running and opening both grey the
	 * stream button and show the streaming status, and opening also shows the progress panel. A
	 * plain recording shows the recording status, and anything else hides the view.
	 */
	public void checkVideoView(){
	    int statu = mVideoBack.getStatus();
	    
	    // status 3 and 5 are handled as failures, 6 as a heartbeat timeout
	    if(statu == 3 || statu == 5){
	        onVideoBackFail(statu,"");
	    }else if(statu == 6){
	    	onVideoBackHttpTimeOut();
	    }else{
	        if (isVideoBackRuning()) {
		    	TextView videoBackView = mActivity.findViewById(R.id.videobackup);
		    	SystemUtils.setTextColorResId(videoBackView, R.color.gray);
		    	videoBackView.setText(R.string.video_back_close);
		    	showVideoView(mActivity.getString(R.string.video_backupingex));
		    }else if (isVideoBackOpening()) {
		    	showProgress(mActivity.getString(R.string.video_openbackuping_open));
		    	TextView videoBackView = mActivity.findViewById(R.id.videobackup);
		    	SystemUtils.setTextColorResId(videoBackView, R.color.gray);
		    	videoBackView.setText(R.string.video_back_close);
		    	showVideoView(mActivity.getString(R.string.video_backupingex));
		    }else if(isVideoRecording()){
		        showVideoView(mActivity.getString(R.string.video_recording));
		    }else{
		        hideVideoView();
		    }
	    }
	}
	
	/**
	 * Disables the picture button until the runnable runs. Removing the pending runnable first
	 * makes repeated calls within 300 ms lead to a single restart.
	 */
	public void resumeRecord(){
		mActivity.findViewById(R.id.picture).setEnabled(false);
		mActivity.removeCallbacks(mResumeRecordRunnable);
		mActivity.postDelayed(mResumeRecordRunnable, 300);
	}
	
	@Override
	public void onCameraClosed() {
	    // The recorder has no camera until the next onCameraOpend.
	    mVideoLiveRecoder.setCamera(null);		
	}
	
	@Override
	public void onOrientationchanged(int orientation) {
	    checkRecordTip(orientation);
	}
	
    /**
     * The tip is hidden at multiples of 180 (0, 180) and shown otherwise (90, 270), only while
     * video runs and the check is enabled. When the check is disabled, visibility is left
     * unchanged during a run.
     */
    public void checkRecordTip(int orientation){
	    if(isVideoRunning()){
            if(isCheckOrientation()){
                mRecordTip.setVisibility(orientation % 180 == 0 ? View.GONE : View.VISIBLE);
            }
        }else{
            mRecordTip.setVisibility(View.GONE);
        }
    }
    
    public boolean isCheckOrientation(){
		// false when X1App.isZ3() is true or the application version is XJ.
		return !X1App.isZ3() &&  VideoBaseApplication.mVersion != VideoBaseApplication.Version.XJ;
    }
    
    private void startRecordAnimation() {
        // A fresh drawable is loaded on every call, so each run starts its animation from the
        // first frame.
        AnimationDrawable animbageCino = (AnimationDrawable) mActivity.getResources().getDrawable(R.drawable.anima_top_recording);
        recordball.setImageDrawable(animbageCino);
        animbageCino.start();
	}
    
    private void cancelRecordAnim(){
        recordball.setImageDrawable(null);
    }
	
	/**
	 * True while a stream or recording needs the camera; onBackPressed reads it, and onVideoRuning
	 * keeps it equal to the activity's flag.
	 */
	boolean mIsKeepCameraAlive;
	
	ImageView mIvVideo;
	TextView mTvVideoTime;
	@ViewInject(idString="recordTip")TextView mRecordTip;
	@ViewInject(idString="recordball")ImageView recordball;
	@ViewInject(idString="thumbphoto")ImageView thumbphoto;
	@ViewInject(idString="tvprogress")TextView mTvProgress;
	@ViewInject(idString="volumeimg")private ImageView volumeimg;
		
	VideoLiveRecoder mVideoLiveRecoder;
	
	/**
	 * Set by stopVideoBackWithResumeRecord, read by checkResumeRecord and hideVideoView, cleared
	 * by onVideoRuning or a successful resume.
	 */
	boolean mResumeRecord;
	VideoBackPlugin mVideoBack;
	TextView mVideoBackView;
	OnVideoBackCameraListener mOnVideoBackCameraListener;
	
	/**
	 * Read from the activity in showVideoView and compared with SystemClock.uptimeMillis, so it
	 * must be on that clock.
	 */
	long mStartVideoTime;
	
	
	@Override
	public void onAttachService(CameraService cameraService) {
		
	}

	@Override
	public void onDeathService(CameraService cameraService) {
		// Hides the progress panel when the camera service dies, so it does not stay up.
		dismissProgress();
	}


	String mTempFile;
	
	/**
	 * Captures a preview frame to a new temp path; once captured, posts mTempFile through the
	 * HTTP_PostFile event to the given listener.
	 */
	public void postVideoBackCover(final EventManager.OnEventListener listener){
		mTempFile = CameraFile.generateCameraTempFilePath();
		mActivity.getPreviewTakePicture().takeData(mTempFile, new XPreviewTakePicture.TakeDataListener() {
			
			@Override
			public void takeComplete(String file) {
				AndroidEventManager.getInstance().pushEventEx(EventCode.HTTP_PostFile, 
						listener, "3",mTempFile);
			}
		});
	}
	
	@Override
	public void onVideoBackStart(VideoBackEngine engine) {
		// Clears any earlier error dialog and switches the progress text to the opening message.
		dismissErrorDialog();
		setProgress(mActivity.getString(R.string.video_openbackuping_open));
	}

	@Override
	public void onVideoBackEnd(VideoBackEngine engine) {
		// Hides the view unless a resume is pending, cancels any cover capture in flight, then
		// tells plugins with reason 0.
		hideVideoView();
		
		mActivity.getPreviewTakePicture().cancelTakeData();
		for(VideoBackListenerPlugin plugin:mActivity.getPlugins(VideoBackListenerPlugin.class)){
        	plugin.onVideoBackClosed(0);
        }
	}
	
	@Override
	public void onVideoBackError(VideoBackEngine engine,final int errCode,final String errStr) {
		XbLog.i(tag, "onVideoBackError"+errStr);
		onVideoBackFail(errCode,errStr);
	}
	
	/**
	 * Shared failure path for engine errors, failed http results and statuses 3 and 5 found by
	 * checkVideoView.
	 */
	protected void onVideoBackFail(int code,String str){
		dismissProgress();
		showErrorDialog(R.string.login_startvediobackfaile);
		for(VideoBackListenerPlugin plugin:mActivity.getPlugins(VideoBackListenerPlugin.class)){
        	plugin.onVideoBackError(code, str);
        }
	}
	
	@Override
	public void onVideoBackHttp(VideoBackEngine engine, int errCode,final String errStr) {
		// Counts as started when errCode is 0 or errStr is not empty. For example, code 7 with a
		// non-empty string still starts, while code 7 with an empty string becomes error 2. errStr
		// is handed to plugins as the stream URL.
		if (errCode == 0 || !TextUtils.isEmpty(errStr)) {
			dismissProgress();
			showVideoView(mActivity.getString(R.string.video_backupingex));
			
			TextView videoBackView = mActivity.findViewById(R.id.videobackup);
			videoBackView.setText(R.string.video_back_close);
			SystemUtils.setTextColorResId(videoBackView, R.color.text_gray);
			dismissErrorDialog();
			for(VideoBackListenerPlugin plugin:mActivity.getPlugins(VideoBackListenerPlugin.class)){
	        	plugin.onVideoBackStart(errStr);
	        }
		}else{
			onVideoBackError(engine,2,"videoback http fail");
		}
	}

    @Override
    public void onHeartBeatTimeOut(VideoBackEngine engine) {
        onVideoBackHttpTimeOut();
    }
    

	/**
	 * Tells the stream plugin about the timeout, stops with recording resumed where storage
	 * allows, then shows the retry dialog with its own message.
	 */
	protected void onVideoBackHttpTimeOut(){
        mVideoBack.onHeartBeatTimeOut();
        stopVideoBackWithResumeRecord(true);
        showErrorDialog(R.string.login_startvediobackfaile_check);
    }
	
	// error dialog
	public void showErrorDialog(int resId) {
		// Brings the activity forward if it is in the background, so the dialog is seen. Retry
		// closes and restarts the stream; the other button stops it with recording resumed, and
		// the alert sound plays when XUtils.isPowerClose is true.
		XbLog.i(tag, "showErrorDialog");
		if(VideoBaseApplication.isInBackground(mActivity)){
			XUtils.resumeActivity(mActivity);
		}
		showDialog(VideoLiveUtil.showCustomTip(mActivity,resId,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closing first resets the pusher and runs checkResumeRecord with the
						// current flag before a fresh start.
						closeVideoBack();
						startVideoBack();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopVideoBackWithResumeRecord(true);
					}
				}));

		if(XUtils.isPowerClose(mActivity)){
			SoundUtils.play(R.raw.dududu);
		}
	}
	
	public void dismissErrorDialog() {
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
	
	@Override
	public void onProgress(VideoBackEngine vb,String progressText, int value) {
		setProgress(progressText);
	}
	
	/**
	 * Sets the text before making the progress panel visible, so old text is never shown.
	 */
	public void showProgress(String text) {
		setProgress(text);
		mActivity.findViewById(R.id.llprogress).setVisibility(View.VISIBLE);
		XbLog.i(tag, "showProgressView");
	}
	
	public void setProgress(int resId) {
		setProgress(mActivity.getString(resId));
	}
	
	public void setProgress(String text) {
		mTvProgress.setText(XUtils.safeText(text));
		XbLog.i(tag, "showProgress "+text);
	}
	
	public void dismissProgress() {
		// Clears the text as well as hiding the panel, so the next showProgress starts empty.
		setProgress("");
		mActivity.findViewById(R.id.llprogress).setVisibility(View.GONE);
		XbLog.i(tag, "dismissProgress ");
	}
	
	@Override
	public void onBroadcastReceive(BaseActivity act,Intent intent) {
        String action = intent.getAction();
        if("com.garbenor.waiqing.vediolive.settings".equals(action)){
            
            boolean isOpen = intent.hasExtra("sound_30");
        }
	}
	
	@Override
	public void onResumeVideo() {
		// Called when video resumes; rebuilds the UI from the stream and recording state.
		checkVideoView();
	}
}
