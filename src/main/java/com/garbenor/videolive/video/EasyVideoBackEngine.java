/*
 * Pushes the camera preview and microphone audio as an RTSP stream to the server in EasyConfig,
 * and can also record the same media to a local file. startVideoBack calls setQuality and
 * setPreview, which tear the encoders down in the background through closeAsyn. It then calls
 * startPusher, which rebuilds the consumer, muxer and audio stream in resetMediaCodec and starts
 * the pusher. Pusher codes from onCallback reach the Handler and become listener callbacks; code 5
 * opens the stream, starts polling the session list and arms the time limit.
 */
package com.garbenor.videolive.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.garbenor.camera.CameraOrientationManager;
import com.garbenor.camera.CameraUtil;
import com.garbenor.camera.XCamera;
import com.garbenor.camera.video.VideoEngine;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.easyvideo.R;
import com.garbenor.util.XbLog;
import com.garbenor.videolive.video.videoback.VideoBackEngine;
import com.garbenor.videolive.video.videoback.VideoBackListener;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.easydarwin.audio.AudioStream;
import org.easydarwin.bus.StreamStat;
import org.easydarwin.hw.EncoderDebugger;
import org.easydarwin.muxer.EasyMuxer;
import org.easydarwin.push.EasyPusher;
import org.easydarwin.push.InitCallback;
import org.easydarwin.push.Pusher;
import org.easydarwin.push.SWConsumer;
import org.easydarwin.push.VideoConsumer;
import org.easydarwin.push.XbConsumer;
import org.easydarwin.sw.JNIUtil;

/**
 * Implements the preview, orientation, recorder and event callbacks itself; the constructor
 * registers it for all of them and release unregisters it.
 */
public class EasyVideoBackEngine implements VideoBackEngine,InitCallback,XCamera.PreviewChangedListener,com.garbenor.camera.video.VideoRecoderListener,CameraOrientationManager.OrientationchangedListener,EventManager.OnEventListener{
	
	private static final String tag = "EasyVideoBackEngine";
	protected XCamera mCamera = XCamera.get();
	Context mContext;
	Pusher mEasyPusher;
	/**
	 * Receives every preview frame while mPreviewing is true. It is an SWConsumer or an XbConsumer
	 * depending on mSWCodec, and stays null until resetMediaCodec first runs.
	 */
	private VideoConsumer mVC;
	private boolean mPreviewing;
	QualityManager mQualityManager = QualityManager.getInstance();
	/**
	 * Persisted under "key-sw-codec"; it selects the consumer type, the local recorder path and
	 * the preview format in getImageFormat.
	 */
	private boolean mSWCodec;
	int mRotation;
	private int mTime_limit;
	
	/**
	 * True when no push is starting or running, so a new start may proceed. It is volatile because
	 * the wait loop in startVideoBack reads it on a background thread while the stop thread and
	 * the main thread write it.
	 */
	volatile boolean mCanVideoBack = true;
	/**
	 * Copy of the flag that startVideoBack's onEnd reads. setCanVideoBack keeps the two equal;
	 * only onStartPusherTimeOut lets them differ.
	 */
	boolean mCanVideoBackTemp = mCanVideoBack;
	Handler mMainHandler = XApplication.getMainThreadHandler();
	List<VideoBackListener> mVideoBackListeners;
	/**
	 * Preview size passed to mVC.onVideoStart; set by setPreview before teardown and again by
	 * onPreviewChanged.
	 */
	int mWidth,mHeight;
	/**
	 * resetMediaCodec considers swapping width and height only while this is 0.
	 */
	int mDgree = 0;
	private int mStatus;//1 opening, 2 running, 3 error, 4 closed
	AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	/**
	 * Holds a single listener, so each call replaces the previous one.
	 */
	public void setVideoRecoderListener(VideoRecoderListener listener){
		mVideoRecoderListener = listener;
	}
	VideoRecoderListener mVideoRecoderListener;
	List<String> mQualitys;
	TextView mTvInfo;
	TextView mTvQuality;
	ArrayList<EasyVideo> mEasyVideos = new ArrayList<EasyVideo>();
	public void setEasyVideoChangedListener(EasyVideoChangedListener easyVideoChangedListener) {
		this.mEasyVideoChangedListener = easyVideoChangedListener;
	}
	EasyVideoChangedListener mEasyVideoChangedListener;
	/**
	 * Local-recording callbacks, fired both when a muxer file is closed and when EasyVideoEngine
	 * reports its own recording.
	 */
	public interface VideoRecoderListener{
		void onRecordStart(EasyVideoBackEngine engine);
		void onRecordEnd(EasyVideoBackEngine engine,String path);
		void onRecordError(EasyVideoBackEngine engine);
	}
	
	public interface EasyVideoChangedListener{
		void onEasyVideoChanged(EasyVideoBackEngine engine,EasyVideo video);
	}
	/**
	 * Posted 15 s after a start request and cancelled when the pusher reports a result or the stop
	 * thread finishes.
	 */
	Runnable mStartPusherTimeOut = new Runnable() {
		
		@Override
		public void run() {
			onStartPusherTimeOut();
		}
	};
	
	public EasyVideoBackEngine(Context context,EasyVideoEngine easyVideoEngine){
		mContext = context;
		mEasyPusher = new EasyPusher();
		mSWCodec = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key-sw-codec", false);
		mEasyVideoEngine = easyVideoEngine;
		this.mEasyVideoEngine.addVideoRecoderListener(this);
		mCamera.addPreviewChangedListener(this);
		CameraOrientationManager.get().addOrientationchangedListener(this);
		
		// The "Sessions" key tells the runner which JSON array holds the list.
		this.mEventManager.registerEventRunner("/api/v1/getrtsplivesessions", new EasyListRunner("/api/v1/getrtsplivesessions", EasyVideo.class).jsonListKey("Sessions"));
		this.mEventManager.addEventListener("/api/v1/getrtsplivesessions", this);
		this.mEventManager.registerEventRunner("/rtsp/list", new EasyListRunner2("/rtsp/list", EasyVideo.class));
		this.mEventManager.addEventListener("/rtsp/list", this);
	}
	
	@Override
	public void setRotation(int rotation) {
		// Stored here and applied to the camera only in setPreview's onEnd, so it takes effect on
		// the next quality change.
		mRotation = rotation;
		this.mEasyVideoEngine.setRotation(rotation);
	}
	@Override
	public void onOrientationchanged(int orientation) {
		// mVC is null until the first resetMediaCodec, so early orientation events are dropped.
		if(mVC != null){
			mVC.setOrientation(orientation);
		}
	}
	@Override
	public void release() {
		mEventManager.removeEventListener("/api/v1/getrtsplivesessions", this);
		mEventManager.removeEventListener("/rtsp/list", this);
		CameraOrientationManager.get().removeOrientationchangedListener(this);
		mCamera.removePreviewChangedListener(this);
		// Releases the encoders asynchronously; the muxer file is reported later on the main
		// thread, after listeners may already be cleared below.
		this.closeAsyn(null);
		if(this.mEasyVideoEngine != null){
			this.mEasyVideoEngine.removeVideoRecoderListener(this);
			this.mEasyVideoEngine.release();
			this.mEasyVideoEngine = null;
		}
		if(mVideoBackListeners != null){
			mVideoBackListeners.clear();
		}
	}
	
	@Override
	public String getRoomId() {
		return getId();
	}
	
	@Override
	public boolean isVideoBackRuning() {
		// pushStream only becomes true on code 5, so this is false during status 1 (opening).
		return pushStream;
	}
	
	@Override
	public boolean isVideoBackOpening() {
		return mStatus == 1;
	}
	
	@Override
	public int getStatus() {
		return mStatus;
	}
	
	@Override
	public boolean startVideoBack(int timeLimit) {
		mTime_limit = timeLimit;
		// If a push is already live, only the time limit is restarted with the new value.
		if(isVideoBackRuning()){
			delayLimitTime();
			return true;
		}
		
		if(TextUtils.isEmpty(EasyConfig.ip)){
			XbLog.i(tag, "video ip is null");
			ToastManager.getInstance().show(R.string.videoback_config_tip);
			// An empty server IP fails at once with code 100 and never touches the camera.
			onVideoBackError(100,mContext.getString(R.string.videoback_config_tip));
			return false;
		}
		mStatus = 1;
		mCanVideoBackTemp = mCanVideoBack;
		startPusherTimeOut();
		final String piexl = mQualityManager.getQualityPiexl();
		boolean swCode = mQualityManager.isQualityPiexlSWCode(piexl);
			// setPreview runs onRun inside closeAsyn's background task, so this wait does not
			// block the main thread. onEnd runs after the camera parameters are updated.
			setQuality(piexl, swCode,new AsynRunListener() {
				
				@Override
				public void onRun(Bundle bundle) {
					// wait until a previous pusher stop has finished
					while(!mCanVideoBack){
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onEnd(Bundle bundle) {
					// False here means the start timeout released the wait, so the pusher is not
					// started.
					if(mCanVideoBackTemp){
						startPusher();
					}else{
						setCanVideoBack(false);
					}
				}
			});
		return true;
	}

	public void startPusherTimeOut() {
		mMainHandler.removeCallbacks(mStartPusherTimeOut);
		// 15 s budget, measured from the start request, for the pusher to report a result.
		mMainHandler.postDelayed(mStartPusherTimeOut, 1000 * 15);
		
	}
	
	public void removeStartTimeOut(){
		mMainHandler.removeCallbacks(mStartPusherTimeOut);
	}
	
	/**
	 * Acts only while mCanVideoBack is false, meaning it is waiting on an earlier stop or on the
	 * pusher's result. Storing false in the copy before setting the flag lets a waiting onRun loop
	 * exit while its onEnd skips startPusher.
	 */
	protected void onStartPusherTimeOut() {
		if(mCanVideoBack){
			return ;
		}
		onVideoBackError(100,mContext.getString(R.string.push_start_time_out));
		mCanVideoBackTemp = mCanVideoBack;
		mCanVideoBack = true;
	}


	public void startPusher() {
		String ip = EasyConfig.ip;
		String port = EasyConfig.port;
		if(TextUtils.isEmpty(ip)){
			XbLog.i(ip, "video ip is null");
			return;
		}
		String id = getId();
		resetMediaCodec();
		mStatus = 1;
		// The stream name is the local user id plus ".sdp", the same path that getVideoUrl builds.
		mEasyPusher.initPush(ip, port, String.format("%s.sdp", id), mContext,EasyVideoBackEngine.this);
		mPreviewing = true;
		// Blocks any later start until the stop thread or the timeout sets the flag back to true.
		setCanVideoBack(false);
	}

	private EasyMuxer mMuxer;
	/**
	 * Returns the file so the caller can delete it when empty or report it; returns null when
	 * there is no muxer.
	 */
	public File releaseMuxer(){
		if(mMuxer != null){
			mMuxer.release();
			File file = mMuxer.getRecordFile();
			mMuxer = null;
			return file;
		}
		return null;
	}
	public void resetMediaCodec(){
		XbLog.i("EasyVideoBackEngine", "resetMediaCodec");
		
		// close() first stops and reports any previous recording, so two muxers never write at
		// once.
		close();
		mCamera.restartPreviewCallback();
		
		if(mSWCodec){
			mVC = new SWConsumer(mContext, mEasyPusher);
		}else{
			try {
				// The hardware path records into a muxer. On IOException, mMuxer stays null
				// (close() cleared it), so the consumer and the audio stream get no muxer.
				mMuxer = new EasyMuxer(VideoPath.generateVideoPath("hc"),1000 * 60 * 15);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mVC = new XbConsumer(mContext, mEasyPusher).setMuxer(mMuxer);
		}
		try {
			// swap width and height when the camera is rotated by 90 or 270 degrees
			boolean needChange = false;
			// Example: a 1280x720 preview with camera rotation 90 calls onVideoStart(720, 1280).
			if(mDgree == 0){
				int ro = mCamera.getRotation();
				if(ro == 90 || ro == 270){
					needChange = true;
				}
				XbLog.i(tag, "rotation" + ro);
			}
			
			if(!needChange){
			    mVC.onVideoStart(mWidth,mHeight);
			}else{
				mVC.onVideoStart(mHeight, mWidth);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The software path records through EasyVideoEngine instead of a muxer.
		if(mSWCodec)
			startPreviewRecord2();
		
		// Audio always goes to the pusher and to mMuxer when one exists. The listener also feeds
		// EasyVideoEngine, but only while that engine is recording.
		audioStream = new AudioStream(mEasyPusher);
		audioStream.setMuxer(this.mMuxer);
		audioStream.setAudioListenner(new AudioStream.AudioListenner() {
			@Override
			public void pumpStream(ByteBuffer buffer, MediaCodec.BufferInfo info) {
				if(isPreviewRecord2()){
					mEasyVideoEngine.recordBuffer(buffer, info, false);
				}
			}

			@Override
			public void addTrack(MediaFormat mediaFormat) {
				if(isPreviewRecord2()){
					mEasyVideoEngine.addTrack(mediaFormat, false);
				}
			}
		});
		audioStream.startRecord();
		mPreviewing = true;
	}
	
	@Subscribe
	public void onStreamStat(StreamStat stat) {
		
	}

	@Override
	public boolean stopVideoBack() {
		setCanVideoBack(false);
		// Status 4 makes later onVideoBackOpened and onProgress calls return early.
		mStatus = 4;
		pushStream = false;
			close();
			onVideoBackClosed(0);
			// While a stop thread is still running, another call starts no second one.
			if(mStopThread == null){
				mStopThread = new Thread(){

					@Override
					public void run() {
						super.run();
						XbLog.i(tag, "mEasyPusher.stop() start");
						mEasyPusher.stop();
						XbLog.i(tag, "mEasyPusher.stop() end");
						removeStartTimeOut();
						setCanVideoBack(true);
						mStopThread = null;
					}
					
				};
				mStopThread.start();
			}
		
		return true;
	}
	Thread mStopThread;
	public void setCanVideoBack(boolean canVideoBack) {
		this.mCanVideoBack = canVideoBack;
		mCanVideoBackTemp = canVideoBack;
	}
	/**
	 * Cancels the time limit and the session-list polling before notifying listeners.
	 */
	protected void onVideoBackClosed(int code) {
		removeStopRunnable();
		cancelVideoInfo();
		XbLog.i(tag, "onVideoBackClosed code" + code);
		if(mVideoBackListeners != null){
			for (VideoBackListener listener : mVideoBackListeners) {
				listener.onVideoBackEnd(this);
			}
		}
	}
	@Override
	public void onCallback(int code) {
		
		switch(code){
			case -7:
				sendMessage("断授权使用商不匹配",code);
				sendResultMessage(code);
				break;
			case -6:
				sendMessage("平台不匹配",code);
				sendResultMessage(code);
				break;
			case -3:
				sendMessage("进程名称长度不匹配",code);
				sendResultMessage(code);
				break;
			case -1:
				sendMessage("无效Key",code);
				sendResultMessage(code);
				break;
			case 1:
				sendMessage("连接中",code);
				break;
			case 5:
				sendMessage("推流中",code);
				sendResultMessage(code);
				break;
			case 4:
				sendMessage("连接异常中断",code);
				sendResultMessage(code);
				break;
			case 3:
				sendMessage("连接失败",code);
				sendResultMessage(code);
				break;
			case 0:
				sendMessage("激活成功",code);
				break;
			case 6:
				sendResultMessage(code);
				break;
			case 2:
				sendMessage("连接成功",code);
				
			default:
				break;
		}
	}
	@Override
	public void onPreviewChanged(Camera.Size size) {
		mWidth = size.width;
		mHeight = size.height;
	}
	/**
	 * Synchronous teardown: stops audio, the consumer and the local recorder, releases the muxer
	 * and stops the preview callback. An empty file is deleted; a file that remains is reported
	 * through onRecordEnd.
	 */
	public void close(){
		mPreviewing = false;
		
		if(audioStream != null){
			audioStream.stop();
			audioStream = null;
		}
		if(mVC != null){
			mVC.onVideoStop();
		}
		stopPreviewRecord2();
		final File file = releaseMuxer();
		if(file != null && file.exists()){
			cleanupEmptyFile(file);
			if(file.exists()){
				onRecordEnd(file.getAbsolutePath());
			}
		}
		mMuxer = null;
		mCamera.stopPreviewCallBack();
	}
	private AudioStream audioStream;
	/**
	 * Stops audio and the consumer on a background thread, then calls listener.onRun on that same
	 * thread. The muxer is released and listener.onEnd called on the main thread. Unlike close(),
	 * this leaves the preview callback running.
	 */
	public void closeAsyn(final AsynRunListener listener){
		mPreviewing = false;
		XbLog.i(tag, "closeAsyn start");
		new AsyncTask<Void, Void, Bundle>() {

			@Override
			protected Bundle doInBackground(Void... params) {
				Bundle bundle = new Bundle();
				if(audioStream != null){
					audioStream.stop();
					audioStream = null;
				}
				if(mVC != null){
					mVC.onVideoStop();
				}
				if(listener != null){
					listener.onRun(bundle);
				}
				return bundle;
			}
			
			@Override
			protected void onPostExecute(Bundle result) {
				XbLog.i(tag, "closeAsyn end");
				stopPreviewRecord2();
				final File file = releaseMuxer();
				if(file != null){
					cleanupEmptyFile(file);
					if(file.exists()){
						onRecordEnd(file.getAbsolutePath());
					}
				}
				if(listener != null){
					listener.onEnd(result);
				}
			}
		}.execute();
	}
	
	private void cleanupEmptyFile(File tempVideoFile) {
		// A zero-length file means no media was written, so it is deleted instead of being
		// reported.
		if (tempVideoFile.exists() && tempVideoFile.length() == 0) {
			deleteVideoFile(tempVideoFile.getAbsolutePath());
		}
	}
	private void deleteVideoFile(String fileName) {
		new File(fileName).delete();
	}
	
	
	
	/**
	 * Sends each frame, with the current camera rotation and preview format, to the consumer and
	 * then to EasyVideoEngine.
	 */
	public void onPreviewFrame(byte[] data,Camera camera) {
		if(mPreviewing){
			
			if(mVC == null){
				return ;
			}
			// Read on every frame because setPreview can switch the format between YV12 and NV21.
			int format = mCamera.getParameters().getPreviewFormat();
			int orientation = mCamera.getRotation();
			if(mVC instanceof XbConsumer){
				((XbConsumer)mVC).onPreviewFrame(camera,orientation, data,mDgree,format);
			}else if(mVC instanceof SWConsumer){
				((SWConsumer)mVC).onPreviewFrame(camera,orientation, data,mDgree,format);
			}
			
			if(mEasyVideoEngine != null){
				mEasyVideoEngine.onPreviewFrame(XCamera.getCameraId(), data);
			}
		}
	}
	    

    /**
     * Rotates the planes in place and leaves other format values untouched. Example: for 640x480
     * with format 0, the Y plane is rotated at 0, then two 320x240 planes at 307200 and 384000.
     * With format 1, the interleaved plane at 307200 is rotated as 16-bit pairs.
     */
    static void yuvRotate(byte[] src,int format, int width, int height,int degree) {
        
    	if(format == 0){
	        // Y plane followed by two quarter-size chroma planes
	        int offset = 0;
	        
	        JNIUtil.rotateMatrix(src, offset, width, height, degree);
	        offset += width * height;
	        JNIUtil.rotateMatrix(src, offset, width/2, height/2, degree);
	        offset += width * height /4;
	        JNIUtil.rotateMatrix(src, offset, width/2, height/2, degree);
    	}else if(format == 1){
    		// Y plane followed by an interleaved chroma plane
    		int offset = 0;
	        
	        JNIUtil.rotateMatrix(src, offset, width, height, degree);
	        offset += width * height;
	        JNIUtil.rotateShortMatrix(src, offset, width/2, height/2, degree);
    	}
	        
	    
    }

	/**
	 * Runs on the looper of the thread that built the engine. what 1 carries progress text; what 2
	 * carries a pusher result code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				final String text = (String) msg.obj;
				onProgress(text,msg.arg1);
				XbLog.i(tag, "videoback msg:" + text);
				break;
			case 2://得到推流结果
				final int result = msg.arg1;
				// Only code 5 counts as success.
				boolean success = result == 5;
				XbLog.i(tag, "videoback code:" + result);
				removeStartTimeOut();
				if(success){
					onVideoBackOpened();
				}else{
					
					// Code 6 only cancels the start timeout.
					if(result == 6){
						// code 6 is not reported as an error
					}else{
						// Failure codes that arrive after the stream has opened do not raise an
						// error.
						if(pushStream){
							return ;
						}
						onVideoBackError(result,(String) msg.obj);
					}
				}
				break;
			}
		};
	};
	private boolean pushStream;
	private void sendMessage(String text,int code) {
		Message message = Message.obtain();
		message.what = 1;
		message.arg1 = code;
		message.obj = text;
		handler.sendMessage(message);
	}

	private void sendResultMessage(int result) {
		Message message = Message.obtain();
		message.what = 2;
		message.arg1 = result;
		handler.sendMessage(message);
	}
	/**
	 * Sets status 3 and cancels the time limit; the pusher and the encoders are left as they are.
	 */
	public void onVideoBackError(int code,String msg) {
		removeStopRunnable();
		mStatus = 3;
		if(mVideoBackListeners != null){
			for (VideoBackListener listener : mVideoBackListeners) {
				listener.onVideoBackError(this,code, msg);
			}
		}
	}
	private long mStartTime ;
	protected void onVideoBackOpened() {
		// A stop that arrives while opening wins, so a late code 5 does not reopen the stream.
		if(mStatus == 4){
			return ;
		}
		mStartTime = SystemClock.uptimeMillis();
		if(mVideoBackListeners != null){
			for (VideoBackListener listener : mVideoBackListeners) {
				listener.onVideoBackStart(this);
			}
		}
		mCamera.restartPreviewCallback();
		pushStream = true;
		mStatus = 2;
		// Starts the session-list polling; after that, onEventRunEnd keeps it going every 5 s.
		runVideoInfo();
		delayLimitTime();
	}
	public void removeStopRunnable() {
		mMainHandler.removeCallbacks(mStopRunnable);
	}
	/**
	 * mTime_limit is in seconds; for example, 60 stops the push after 60000 ms. Zero or a negative
	 * value only cancels, and each call restarts the count.
	 */
	public void delayLimitTime() {
		mMainHandler.removeCallbacks(mStopRunnable);
		if(mTime_limit > 0 ){
			mMainHandler.postDelayed(mStopRunnable, mTime_limit  * 1000);
		}
	}
	protected void onProgress(String msg,int code) {
		if(mStatus == 4){
			return ;
		}
		if(mVideoBackListeners != null){
			for (VideoBackListener listener : mVideoBackListeners) {
				listener.onProgress(this,msg,code);
			}
		}
		
	}
	EasyVideoEngine mEasyVideoEngine;
	protected void onEasyVideoChanged() {
		if(mEasyVideoChangedListener != null){
			mEasyVideoChangedListener.onEasyVideoChanged(this,mEasyVideo);
		}
	}
	/**
	 * Size fields are set first so a rebuild uses the new dimensions. The format is chosen on
	 * closeAsyn's background thread and carried to onEnd in the bundle.
	 */
	public void setPreview(final String piexl,final AsynRunListener listener){
		int[] ints = CameraUtil.parseSize(piexl);
		mWidth = ints[0];
		mHeight = ints[1];
		final String log = "setPreview preview" + piexl;
		XbLog.i(tag, log);
		closeAsyn(new AsynRunListener() {
			
			@Override
			public void onRun(Bundle bundle) {
				int[] ints = CameraUtil.parseSize(piexl);
				bundle.putInt("format", getImageFormat(ints[0],ints[1]));
				if(listener != null){
					listener.onRun(bundle);
				}
				
			}
			
			@Override
			public void onEnd(Bundle bundle) {
				mCamera.setRotation(mRotation);
				int format = bundle.getInt("format");
				mCamera.setPreviewFormat(format);
				XbLog.i(tag, "rotation:" + mRotation + ",format:" + format);
				mCamera.setPreviewSize(piexl);
				// Once the camera parameters are applied, a live push is rebuilt at the new size,
				// so the quality can change mid-stream.
				mCamera.updateParameters(new Runnable() {
					
					@Override
					public void run() {
						if(isVideoBackRuning()){
							resetMediaCodec();
						}
						if(listener != null){
							listener.onEnd(bundle);
						}
					}
				});
			}
		});
		
	}
	public boolean isPreviewEquals(String piexl){
		int[] ints = CameraUtil.parseSize(piexl);
		Camera.Size size = XCamera.get().getParameters().getPreviewSize();
		return ints[0] == size.width && ints[1] == size.height;
	}
	/**
	 * Defaults to YV12. NV21 is chosen only for the hardware codec when EncoderDebugger reports a
	 * non-planar converter for this size.
	 */
	public int getImageFormat(int width,int height){
		EncoderDebugger debugger = EncoderDebugger.debug(mContext, width, height);
		int format = ImageFormat.YV12;
		if(!mSWCodec && !debugger.getNV21Convertor().getPlanar()){
			format = ImageFormat.NV21; 
		}
		return format;
	}
	
	/**
	 * The local user id serves as both the room id and the stream name.
	 */
	public String getId() {
		return XApplication.GetLocalUser();
	}
	@Override
	public String getVideoUrl() {
		return String.format("rtsp://%s:%s/%s.sdp", EasyConfig.ip, EasyConfig.port, getId()); 
	}
	public void setQuality(String format){
		setQualityPiexl(mQualityManager.getQualityPiexl(format));
	}
	public void setQualityPiexl(String piexl){
		setQualityPiexl(piexl, mQualityManager.isQualityPiexlSWCode(piexl));
	}
	public void setQualityPiexl(String piexl,boolean swCode){
		setQuality(piexl, swCode, null);
	}
	/**
	 * Every quality setter ends here, so each one tears down and reconfigures the preview.
	 */
	public void setQuality(String piexl,boolean swCode,AsynRunListener listener){
		XbLog.i(tag, "setQuality:" + piexl);
		setSWCodec(swCode);
		setPreview(piexl, listener);
	}
	public void setQualityPiexls(Collection<String> list){
		if(mQualitys == null){
			mQualitys = new ArrayList<String>();
		}else{
			mQualitys.clear();
		}
		mQualitys.addAll(list);
	}
	public void setSWCodec(boolean swCodec) {
		if(this.mSWCodec != swCodec){
			this.mSWCodec = swCodec;
			// Written only when the value changes, and read back by the constructor.
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("key-sw-codec",swCodec).commit();
		}
	}
	public void startPreviewRecord2() {
		if(mEasyVideoEngine != null){
			mEasyVideoEngine.setCamera(mCamera.getCamera());
			mEasyVideoEngine.startVideo(VideoPath.generateVideoPath("hc"));
		}
		
	}

	/**
	 * False once release has set mEasyVideoEngine to null.
	 */
	public boolean isPreviewRecord2() {
		if(mEasyVideoEngine != null){
			return mEasyVideoEngine.isVideoRecording();
		}
		return false;
	}
	public void stopPreviewRecord2(){
		if(isPreviewRecord2()){
			mEasyVideoEngine.stopVideo(); 
		}
		
	}
	
	protected void onRecoderStart() {
		if(mVideoRecoderListener != null){
			mVideoRecoderListener.onRecordStart(this);
		}
		
	}
	protected void onRecordError() {
		if(mVideoRecoderListener != null){
			mVideoRecoderListener.onRecordError(this);
		}
		
	}
	protected void onRecordEnd(String path) {
		if(mVideoRecoderListener != null)
			mVideoRecoderListener.onRecordEnd(this,path);
		
	}

	/**
	 * Allows a new start even if a stop has not finished.
	 */
	public void onHeartBeatTimeOut() {
		setCanVideoBack(true);
	}

	@Override
	public long getStartTime() {
		return mStartTime;
	}

	@Override
	public void addVideoBackListener(VideoBackListener listener) {
		if(mVideoBackListeners == null){
			mVideoBackListeners = new ArrayList<VideoBackListener>();
		}
		mVideoBackListeners.add(listener);
	}

	@Override
	public void removeVideoBackListener(VideoBackListener listener) {
		if(mVideoBackListeners != null){
			mVideoBackListeners.remove(listener);
		}
	}

	@Override
	public void onRecordStart(VideoEngine engine) {
		onRecoderStart();
	}
	@Override
	public void onRecordEnd(VideoEngine engine) {
		onRecordEnd(engine.getVideoFile());
	}
	@Override
	public void onRecordError(VideoEngine engine, int type) {
		onRecordError();
	}
	
	@Override
	public void setAudioEnable(boolean enable) {
		if(audioStream != null){
			audioStream.setAudioEnable(enable);
		}
	}
	
	@Override
	public void clipVideo() {
		
	}
	
	
	// EasyVideo Info Start
	
	EasyVideo mEasyVideo;
	Runnable mVideoInfoRunnable = new Runnable() {
		
		@Override
		public void run() {
			mEventManager.pushEvent("/rtsp/list");
		}
	};
	/**
	 * The first poll runs at once; later polls are posted from onEventRunEnd.
	 */
	public void runVideoInfo(){
		mEventManager.pushEvent("/rtsp/list");
		
	}
	
	public void cancelVideoInfo(){
		mMainHandler.removeCallbacks(mVideoInfoRunnable);
	}
	/**
	 * A matching session is found first by formatted room id, then by stream URL, and the first
	 * match wins. A null result keeps the old list, but the next poll is still scheduled.
	 */
	@Override
	public void onEventRunEnd(Event event) {
		if(event.isEventCode("/rtsp/list")){
			List<EasyVideo> tempList = event.findReturnParam(List.class);
			if(tempList != null){
				mEasyVideos.clear();
				mEasyVideos.addAll(tempList);
				for (EasyVideo easyVideo : mEasyVideos) {
					if(easyVideo.getId().equals(EasyVideo.formatId(getRoomId()))){
						mEasyVideo = easyVideo;
						onEasyVideoChanged();
						break;
					}else if(getVideoUrl().equals(easyVideo.url)){
						mEasyVideo = easyVideo;
						onEasyVideoChanged();
						break;
					}
				}
			}
			// poll the session list again while the stream is live
			if(pushStream){
				mMainHandler.postDelayed(mVideoInfoRunnable, 5 * 1000);
			}
		}
	}
	// EasyVideo Info End
	
	
	Runnable mStopRunnable = new Runnable() {
		
		@Override
		public void run() {
			// When the time limit expires, the push goes through the normal stop path.
			stopVideoBack();
		}
	};
	
}
