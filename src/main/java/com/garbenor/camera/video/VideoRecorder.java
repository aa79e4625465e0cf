/*
 * Wraps MediaRecorder to record camera video into files. startVideo unlocks the camera, configures
 * a reset recorder from a CamcorderProfile or the preview size, picks an output path, then
 * prepares and starts; stopVideo stops it and finishes through onStopVideoRecording. Registered
 * VideoRecoderListener objects hear start, end and error events, while optional info, frame and
 * prepare listeners get MediaRecorder-level callbacks. clipVideo splits a running recording into
 * numbered siblings of the first file, hiding the intermediate start and end events from
 * listeners. mVideoFilename, mMediaRecorderRecording and mFileNumber are the state these steps
 * share.
 */
package com.garbenor.camera.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import com.garbenor.camera.CameraFile;
import com.garbenor.camera.CameraUtil;
import com.garbenor.camera.R;
import com.garbenor.camera.XCamera;
import com.garbenor.camera.settings.XCameraSettings;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.util.XbLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class VideoRecorder implements MediaRecorder.OnErrorListener,MediaRecorder.OnInfoListener,VideoEngine{

    static final String tag = "VideoRecorder";

    /**
     * Orientation hint in degrees; it holds 90 until the first start replaces it.
     */
    private int mOrientation = 90;
    private Camera mCamera;
    private CamcorderProfileCreator mCamcorderProfileCreator;
    private Context mContext;
    private List<VideoRecoderListener> mOnVideoRecoderListeners;
    /**
     * Created lazily by initRecoder and reused through reset on later starts; only
     * releaseMediaRecorder releases it and sets it to null.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * True from a successful start until the next stopVideo, and makes startVideo refuse a second
     * start.
     */
    private boolean mMediaRecorderRecording;
    /**
     * When non-null, the recorder writes to this descriptor instead of a path, and
     * closeVideoFileDescriptor closes and clears it after each stop.
     */
    private ParcelFileDescriptor mVideoFileDescriptor;
    /**
     * Path of the current or last output file; releaseMediaRecorder clears it, and so does
     * cleanupEmptyFile when it deletes an empty file.
     */
    private String mVideoFilename;
    /**
     * Taken from SystemClock.uptimeMillis, so it must only be compared against that same clock.
     */
    private long mRecordingStartTime; 
    /**
     * True only while clipVideo runs.
     */
    private boolean mCliping;
    /**
     * Filled lazily by getReslutIntent; getVideoFile falls back to its path once the filename has
     * been cleared.
     */
    private Uri mCurrentUri; 
    private CamcorderProfile mProfile;
    /**
     * Copy of the camera's supported video sizes; it stays null if the camera reports none, and
     * getSupportedSizes passes that null on.
     */
    private List<Camera.Size> mSupportedSizes;
    
    /**
     * Created in onRecordStart from the first file of a normal start; clipVideo needs such a start
     * to have happened before it can draw split paths from it.
     */
    private FileNumber mFileNumber;

    private OnInfoListener mOnInfoListener;
    private OnFrameListener mOnFrameListener; 
    private OnPrepareListener mOnPerpareListener;

    public VideoRecorder() {
        this(XApplication.getApplication());
    }

    public VideoRecorder(Context context) {
        mContext = context;
    }

    /**
     * Delegates straight to the current MediaRecorder, which exists only after startVideo has run
     * at least once.
     */
    public void setPreviewDisplay(Surface surface){
        mMediaRecorder.setPreviewDisplay(surface);
    }

    /**
     * Stores the camera and snapshots its supported video sizes for profile creators; a null
     * camera, or one reporting no sizes, leaves the previous list in place.
     */
    @Override
    public void setCamera(Camera camera){
        mCamera = camera;
        if (null!=mCamera) {
            List<Camera.Size> sizes = mCamera.getParameters().getSupportedVideoSizes();
            if (null!=sizes) {
                mSupportedSizes = new ArrayList<Camera.Size>();
                mSupportedSizes.addAll(sizes);
                for(Camera.Size size:sizes){
                    XbLog.i(tag, "videoSize :"+size.width+"x"+size.height);
                }
            }
        }
    }

   /**
    * A failure while closing is ignored, but the field is cleared either way, so a later stop
    * never closes the same descriptor twice.
    */
   private void closeVideoFileDescriptor() {
        if (mVideoFileDescriptor != null) {
            try {
                mVideoFileDescriptor.close();
            } catch (IOException e) {
                // Ignore
            }
            mVideoFileDescriptor = null;
        }
    }
   
   public Context getContext(){
	   return mContext;
   }

   public List<Camera.Size> getSupportedSizes(){
	   return mSupportedSizes;
   }
   
    // from MediaRecorder.OnErrorListener
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
    	// Only the unknown error code stops recording, as an error stop that also deletes the
    	// output file; every other code is just logged.
    	XbLog.i(tag, "onErrorwhat:"+what+",extra:"+extra);
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
            stopVideo(true);
        }
    }
    // from MediaRecorder.OnInfoListener
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
    	XbLog.i(tag, "infowhat:"+what+",extra:"+extra);
        // Codes 800 and 801 both end the recording with a normal stop, so the file is kept and
        // listeners receive onRecordEnd.
        if (what == 800){
            stopVideo(false);
        } else if (what == 801) {
            stopVideo(false);
        }
        // The info listener is called after any stop above, so for those codes it sees a recorder
        // that has already stopped.
        if (null!= mOnInfoListener) {
            mOnInfoListener.onInfo(VideoRecorder.this,mr, what, extra);
        }
    }
    
    /**
     * Reached only through FrameListenerDynamicProxy; it logs every frame and forwards the raw
     * bytes to the frame listener when one is set.
     */
    public void onFrame(MediaRecorder mr, byte[] data, int type) {
    	XbLog.i(tag, "onFrame data length:"+data.length+",type:"+type);
        if (null!= mOnFrameListener) {
    		mOnFrameListener.onFrame(VideoRecorder.this, mr, data, type);
    	}
    }

    @Override
    public void release() {
        // Frees the native recorder and forgets the filename, then drops all listener
        // registrations; a later startVideo builds a new MediaRecorder.
        releaseMediaRecorder();
        mMediaRecorderRecording = false;
        if(null != mOnVideoRecoderListeners){
        	 mOnVideoRecoderListeners.clear();
        }
    }

    @Override
    public void addVideoRecoderListener(VideoRecoderListener l) {
        // The list is created on the first add, and duplicates are kept, so a listener added twice
        // is called twice.
        if (null==mOnVideoRecoderListeners) {
            mOnVideoRecoderListeners = new ArrayList<VideoRecoderListener>();
        }
        mOnVideoRecoderListeners.add(l);
    }

    @Override
    public void removeVideoRecoderListener(VideoRecoderListener l) {
        if (null!=mOnVideoRecoderListeners) {
            mOnVideoRecoderListeners.remove(l);
        }
    }

    public void toggleRecord(){
        if (mMediaRecorderRecording){
            stopVideo();
        }else{
            // Reuses mVideoFilename as the target; when it is null or empty, startVideo generates
            // a fresh path with newFile.
            startVideo(mVideoFilename);
        }
    }


    public static String newFile(){
        // Creates the xbcx/Camera folder on external storage when it is absent, then returns an
        // absolute path inside it.
        File file  = new File(Environment.getExternalStorageDirectory().toString() + "/xbcx/Camera");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + newFileName() ;
    }
    
    public static String newFileName(){
        return "VID_"+CameraFile.formatFile(".mp4");
    }
    
    public boolean startVideo(){
        return startVideo(null);
    }
    
    @Override
    public boolean startVideo(String videoFile){
        // A missing camera is fetched from XCamera; if it is still null, the call throws instead
        // of returning false, because this check sits outside the try.
        if (mCamera == null) {
            mCamera = XCamera.get().getCamera();
        }
        if (mCamera==null) {
            throw new NullPointerException("camera disallow null");
        }

        // A start while already recording returns false without touching the recorder or notifying
        // listeners.
        if (mMediaRecorderRecording) {
            return false;
        }
        try {
            // Has to run before setProfile, because it resets the recorder and sets camera,
            // sources and orientation, which must precede the format settings.
            initRecoder();

            // The default creator reads quality, frame rate and bitrate from XCameraSettings.
            if (null == mCamcorderProfileCreator) {
                mCamcorderProfileCreator = new SimpleCamcorderProfileCreator();
            }
            mProfile = mCamcorderProfileCreator.onCreateCamcorderProfile(mContext, this);

            if (null!=mProfile) {
                mMediaRecorder.setProfile(mProfile);
                // setProfile has already applied the profile's size, so a 1088 height is corrected
                // afterwards and applied again through setVideoSize; for example 1920x1088 becomes
                // 1920x1080.
                if(1088 == mProfile.videoFrameHeight){
                    mProfile.videoFrameHeight = 1080;
                }
                // The preview size is only logged here; the video size comes from the profile.
                Camera.Size previewSize = XCamera.get().getParameters().getPreviewSize();
                XbLog.i(tag, "MediaRecorder previewSize:"+previewSize.width+"x"+previewSize.height);
                XbLog.i(tag, "MediaRecorder setVideoSize:"+mProfile.videoFrameWidth+"x"+mProfile.videoFrameHeight);
                mMediaRecorder.setVideoSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
            }else{
            	 // Without a profile, recording uses the preview size read from XCamera.
            	 mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            	 mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            	 mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            	 try{
            		 Camera.Size previewSize = XCamera.get().getParameters().getPreviewSize();
                     XbLog.i(tag, "MediaRecorder previewSize:"+previewSize.width+"x"+previewSize.height);
            		mMediaRecorder.setVideoSize(previewSize.width, previewSize.height);
            	 }catch (Exception e) {
            		 // fall back to a fixed size; if that fails too, recording fails
            		 try{
            			 mMediaRecorder.setVideoSize(480, 640);
            		}catch (Exception e1) {
            			throw e1;
            		}
				}
            }

            // A descriptor takes precedence over any path, and in that case mVideoFilename keeps
            // its previous value.
            if (mVideoFileDescriptor != null) {
                mMediaRecorder.setOutputFile(mVideoFileDescriptor.getFileDescriptor());
            } else {
            	if (TextUtils.isEmpty(videoFile)) {
            		videoFile = newFile();
				}
                // An unusable path reports error 1, shows a toast and returns false without
                // starting.
                if (!CameraUtil.isAvailableFile(videoFile)) {
                    onRecordError(1);
                    ToastManager.getInstance(mContext).show(R.string.camera_file_fail);
                    resetRecorderAndLockCamera();
                    return false;
                }
                mMediaRecorder.setOutputFile(videoFile);
                mVideoFilename = videoFile;
            }
            try{
                // The prepare hook runs before MediaRecorder.prepare, so an OnPrepareListener can
                // still adjust settings. A failure here reports error 1 and rethrows, and the
                // outer catch then reports error 0, so listeners receive two errors.
                prepare();
                mMediaRecorder.prepare();
            }catch (Exception e) {
            	e.printStackTrace();
            	XbLog.i(tag, "start e:"+e.getMessage());
            	onRecordError(1);

                throw new RuntimeException("prepare fail");
			}
            // Requests music audio focus so other playback pauses before recording begins.
            pauseAudioPlayback();
            mMediaRecorder.start(); // Recording is now started
            // The error and info listeners are attached only after start has succeeded.
            mMediaRecorder.setOnErrorListener(this);
            try {
                // Looks up MediaRecorder$OnFrameListener by reflection and installs a proxy for
                // it, cast to OnInfoListener, so one object routes both onFrame and onInfo. If the
                // class is absent or the cast fails, this object becomes the plain info listener.
                Class<?> clazz = Class.forName("android.media.MediaRecorder$OnFrameListener");
                MediaRecorder.OnInfoListener l = (MediaRecorder.OnInfoListener) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] { clazz }, new FrameListenerDynamicProxy(this));
                mMediaRecorder.setOnInfoListener(l);
            } catch (Exception e) {
            	mMediaRecorder.setOnInfoListener(this);
            }
            
            // The start time and the recording flag are set only after start succeeded, just
            // before listeners are told.
            mRecordingStartTime = SystemClock.uptimeMillis();
            mMediaRecorderRecording = true;

            onRecordStart();

        } catch (Exception e) {
            e.printStackTrace();
            XbLog.i(tag, "start e:"+e.getMessage());
            // Any failure in the steps above reports error 0, shows a toast and returns false,
            // with mMediaRecorderRecording still false.
            onRecordError(0);
            Toast.makeText(mContext, "record failed", Toast.LENGTH_SHORT).show();
            resetRecorderAndLockCamera();
            return false;
        }
        return true;
    }

    @Override
    public synchronized boolean clipVideo() {
    	// The flag goes up before stopping, so the stop's onRecordEnd and the restart's
    	// onRecordStart skip listeners, while the finished part is still inserted into the media
    	// store. With first file /a/v.mp4, the parts become /a/v(1).mp4, /a/v(2).mp4 and so on.
    	mCliping = true;
        try {
            if (isVideoRecording()) {
                stopVideo();
            }
            // By the time startVideo runs, the previous part has already been finalized; its
            // result becomes the clip's result.
            return startVideo(mFileNumber.nextFilePath());
        } finally {
            mCliping = false;
        }
    }

    protected void onRecordStart(){
    	if (mCliping) {
    		return;
		}
    	 // A fresh FileNumber is made on every non-clip start, so split numbering starts again at
    	 // 1 for each new base file.
    	 mFileNumber = new FileNumber(mVideoFilename);
        if (null!=mOnVideoRecoderListeners) {
            for(VideoRecoderListener l:mOnVideoRecoderListeners){
                l.onRecordStart(this);
            }
        }
    }

    protected void onRecordEnd(String file){
    	// Every finished file, clip parts included, goes to the media store before the clip check;
    	// the path is null if cleanupEmptyFile just deleted an empty output.
    	CameraUtil.insertVideoToMediaStore(mContext, file);
    	if (mCliping) {
    		return;
		}
        if (null!=mOnVideoRecoderListeners) {
            for(VideoRecoderListener l:mOnVideoRecoderListeners){
                l.onRecordEnd(this);
            }
        }
    }
    
    protected void onRecordError(int error){
    	XbLog.d(tag, "error:"+error);
    	// A zero-length output is deleted before listeners hear the error, and this also happens
    	// while clipping.
    	cleanupEmptyFile();
        if (null!=mOnVideoRecoderListeners) {
            for(VideoRecoderListener l:mOnVideoRecoderListeners){
                l.onRecordError(this,error);
            }
        }
    }

    public CamcorderProfile getProfile() {
        return mProfile;
    }

    /**
     * Runs just before MediaRecorder.prepare inside startVideo, so an exception thrown by the
     * listener becomes error 1 there.
     */
    protected void prepare(){
    	XbLog.d(tag, "prepare");
        if (null!=mOnPerpareListener) {
			mOnPerpareListener.onPrepare(VideoRecorder.this);
		}
    }
    
    /**
     * Measured from the last start, whether or not a recording is still running.
     */
    public long getVideoTime() {
        return SystemClock.uptimeMillis() - mRecordingStartTime;
    }
    
    @Override
    public long getVideoStartTime() {
        return mRecordingStartTime;
    }

    @Override
    public boolean stopVideo() {
        return stopVideo(false);
    }

    /**
     * Clears the flag and detaches the callbacks before stop. onStopVideoRecording runs in
     * finally, so listeners hear the end even when stop throws and false is returned.
     */
    public boolean stopVideo(boolean error) {
    	try{
    		mMediaRecorderRecording = false;

    		mMediaRecorder.setOnInfoListener(null);
    		mMediaRecorder.setOnErrorListener(null);
    		mMediaRecorder.setPreviewDisplay(null);
    		mMediaRecorder.stop();
    	}catch (Exception e) {
    		e.printStackTrace();
    		error = true;
    		return false;
    	}finally{
    		onStopVideoRecording(error);
    	}
    	return true;
    }

    // Prepares media recorder.
    private void initRecoder() throws Exception{
        // Reset returns an existing recorder to its initial state so it can be configured again.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        } else {
            mMediaRecorder.reset();
        }
        try {
            // The camera is unlocked so MediaRecorder can take it over through setCamera.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            
            // Rotation is read from XCamera again on every start, overriding any value given
            // through setRotation.
            mOrientation = XCamera.get().getRotation();
            mMediaRecorder.setOrientationHint(mOrientation);
        }catch (Exception e) {
        	e.printStackTrace();
			throw e;
		}
    }

    @Override
    public void setRotation(int rotation) {
        mOrientation = rotation; 
    }
    
    public Camera getCamera(){
        return mCamera; 
    }

    private void releaseMediaRecorder() {
        // Leaves the recorder alone when none exists, but clears mVideoFilename in every case.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        mVideoFilename = null;
    }

    private void resetRecorderAndLockCamera() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
        }
        try {
            mCamera.lock();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void cleanupEmptyFile() {
        if (mVideoFilename != null) {
            File file = new File(mVideoFilename);
            long length = file.length();
            // Only a zero-length file is removed, and the name is cleared only when delete
            // succeeds; a missing file also has length 0, but its delete fails, so the name stays.
            if (length == 0 && file.delete()) {
                mVideoFilename = null;
            }
        }
    }
    
    @Override
    public String getVideoFile() {
    	// Prefers the current filename and falls back to the path of mCurrentUri once the filename
    	// has been cleared.
    	String fileName = null;
    	if (null == mVideoFilename) {
    		if (null != mCurrentUri) {
    			fileName = mCurrentUri.getPath();
			}
		}else{
			fileName = mVideoFilename;
		}
        return fileName;
    }
    
    @Override
    public boolean isVideoRecording(){
        return mMediaRecorderRecording;
    }
    
    public VideoRecorder setCamcorderProfileCreator(CamcorderProfileCreator creator){
        mCamcorderProfileCreator = creator;
        return this;
    }
    
    private void pauseAudioPlayback() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
    
    
    public void resumeWarn() {
    }

    /**
     * Mutes the system and music streams and sets alarm, DTMF, notification and ring volumes to 0
     * through the application's AudioManager; nothing here restores them.
     */
    public void closeWarn() {
        AudioManager audioManager = (AudioManager) XApplication.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_DTMF, 0, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0,0);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 0,0);
        
    }
    
    private void onStopVideoRecording(boolean error) {
    	// The descriptor is closed and empty output removed first, so the error branch below only
    	// sees a file that still has content.
    	closeVideoFileDescriptor();

        cleanupEmptyFile();
        if (!TextUtils.isEmpty(mVideoFilename)) {
            // An error stop deletes the remaining file, and its name is still passed to
            // onRecordEnd.
            if (error) {
                deleteVideoFile(mVideoFilename);
            }
        }
        mMediaRecorderRecording = false;
        onRecordEnd(mVideoFilename);

    }
    
    private void deleteVideoFile(String fileName) {
        File f = new File(fileName);
        // When the file cannot be deleted directly, removal through the media store is requested
        // instead.
        if (!f.delete()) {
            CameraUtil.deleteVideoToMiastore(getContext(), fileName);
        }
    }
    
    /**
     * Builds a file Uri from mVideoFilename on the first call and keeps it, so later calls return
     * that same Uri even after new recordings; a null filename leaves the data unset.
     */
    public Intent getReslutIntent() {
    	Intent intent = new Intent();
        if(null == mCurrentUri){
        	try{
        		mCurrentUri = Uri.fromFile(new File(mVideoFilename));
        	}catch (Exception e) {
        		e.printStackTrace();
			}
        }
        intent.setData(mCurrentUri);
		return intent;
	}
    
    /**
     * Maps the height of the stored video size to a quality: 1080 gives QUALITY_1080P, 720 gives
     * QUALITY_720P, anything else gives QUALITY_HIGH. A setting of 1280x720 therefore selects
     * QUALITY_720P, and if the camera lacks that profile the result falls back to QUALITY_HIGH.
     */
    public static int getQualitformPrefrences(Context context) {
    	int quality = CamcorderProfile.QUALITY_HIGH;
        int[] sizes = CameraUtil.parseSize(XCameraSettings.getVideoSize());
        int height = sizes[1];
        if(1080 == height){
        	quality = CamcorderProfile.QUALITY_1080P;
        }else if (720 == height) {
			quality = CamcorderProfile.QUALITY_720P;
		}
        if (CamcorderProfile.hasProfile(XCamera.getCameraId(),quality)) {
			return quality;
		}
        
        return CamcorderProfile.QUALITY_HIGH;
    }
    
    /**
     * Returns the requested profile when the camera has it, otherwise tries quality 0, and returns
     * null if that lookup throws.
     */
    public static CamcorderProfile getCamcorderProfile(int quality) {
        if (CamcorderProfile.hasProfile(XCamera.getCameraId(),quality)) {
            return CamcorderProfile.get(XCamera.getCameraId(),quality);
        }
        try {
        	return CamcorderProfile.get(XCamera.getCameraId(),0);
		} catch (Throwable t) {
			return null;
		}
    }
    
    public static class MediaRecoderConfig{
    	public TextureView mSurfaceView;
    }
    /**
     * build always returns the same config instance, so setters called later also change configs
     * already built.
     */
    public static class MediaRecoderConfigBuilder{
    	MediaRecoderConfig mMediaRecoderConfig;
    	
    	public MediaRecoderConfigBuilder() {
    		mMediaRecoderConfig = new MediaRecoderConfig();
		}
    	
    	public MediaRecoderConfigBuilder setSurfaceView(TextureView surfaceView){
    		mMediaRecoderConfig.mSurfaceView = surfaceView;
    		return this;
    	}
    	
    	public MediaRecoderConfig build(){
    		return mMediaRecoderConfig;
    	}
    }
    
    public static interface MediaRecoderConfigCreator{
    	public MediaRecoderConfig onCreateMediaRecoderConfig();
    }
    
    public static abstract interface CamcorderProfileCreator {
        public CamcorderProfile onCreateCamcorderProfile(Context context,
                VideoRecorder VideoRecorder);
    }
    public static class SimpleCamcorderProfileCreator implements CamcorderProfileCreator{

		@Override
		public CamcorderProfile onCreateCamcorderProfile(Context context,
				VideoRecorder VideoRecorder) {
			CamcorderProfile profile = getCamcorderProfile(getQualitformPrefrences(VideoRecorder.getContext()));
			if (null!=profile) {
                try {
                    // The frame rate comes from the video_frame setting, default 30; a non-numeric
                    // value leaves the profile's own rate.
                    profile.videoFrameRate = Integer.valueOf(XCameraSettings.readStringSetting("video_frame","30"));
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    String bitrateString = XCameraSettings.readStringSetting("video_bitrate","6");
                    // The bitrate is width times height times the video_bitrate setting, default
                    // 6; for 1920x1080 that is 1920*1080*6 = 12441600 bits per second.
                    profile.videoBitRate = profile.videoFrameWidth*profile.videoFrameHeight*Integer.valueOf(bitrateString);
                }catch (Exception e){
                    e.printStackTrace();
                }

			}		
			return profile;
		}
    	
    }

    public static interface OnInfoListener{
    	public void onInfo(VideoRecorder recorder,MediaRecorder mediaRecorder,final int what, final int extra);
    }
    
    public static interface OnFrameListener{
        public void onFrame(VideoRecorder recorder,MediaRecorder mediaRecorder,byte[] data, int type);
    }

    /**
     * Routes calls made on the reflective listener proxy back into the recorder by method name,
     * unpacking the arguments by position.
     */
    private static class FrameListenerDynamicProxy implements InvocationHandler {
    	
    	static final String TAG="FrameListenerDynamicProxy";

    	VideoRecorder mRecorder;
        public FrameListenerDynamicProxy(VideoRecorder recorder) {
            super();
    		mRecorder = recorder;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            try{
            XbLog.i(TAG, "invoke, method: " + method.getName());
            if ("onFrame".equals(method.getName()) ) {
                MediaRecorder mediaRecorder=(MediaRecorder)args[0];
                byte[] data =(byte[])args[1];
                int type =(Integer)args[2];
                mRecorder.onFrame(mediaRecorder,data,type);
            } else if ("onInfo".equals(method.getName())) {
            	MediaRecorder mediaRecorder=(MediaRecorder)args[0];
                int what =(Integer)args[1];
                int extra =(Integer)args[2];
                mRecorder.onInfo(mediaRecorder,what,extra);
            }
            
            }catch (Exception e) {
            	e.printStackTrace();
			}
            // Every call returns the proxy itself, and exceptions raised during dispatch are
            // logged and swallowed.
            return proxy;
        }
    };
    
	public void setOnPerpareListener(OnPrepareListener listener) {
		this.mOnPerpareListener = listener;
	}
	
	public void setOnFrameListener(OnFrameListener listener){
		this.mOnFrameListener = listener;
	}
    
    public static interface OnPrepareListener{
    	public void onPrepare(VideoRecorder recorder);
    }

	public void takePiture(OnTakePictureCallBack onTakePictureCallBack) {
		
	}
	
	public static interface OnTakePictureCallBack {
		public void onTakePictureEnd(Bitmap bitmap);
	}
}
