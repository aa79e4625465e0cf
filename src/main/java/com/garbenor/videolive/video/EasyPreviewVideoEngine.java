/*
 * Records camera preview to files by delegating to a new EasyVideoRecorder created on each
 * startVideo. Callers set the camera and rotation first, because prepare reads the preview size to
 * size the recorder. Preview frames are forwarded only while recording. Encoded buffers and tracks
 * pass through whenever a recorder exists. Listeners hear start, end and error. clipVideo splits a
 * recording into consecutive files named by a FileNumber built from the first file's path. The
 * mCliping flag hides the stop and start at each cut, so listeners see one continuous recording.
 */
package com.garbenor.videolive.video;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.garbenor.camera.XCamera;
import com.garbenor.camera.video.FileNumber;
import com.garbenor.camera.video.VideoRecoderListener;
import com.garbenor.util.XbLog;
import com.garbenor.videolive.X1App;
import com.garbenor.videolive.video.preview.VideoLiveUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class EasyPreviewVideoEngine implements EasyVideoEngine {

    final static String tag = EasyPreviewVideoEngine.class.getSimpleName();
    Context mContext;

    String mRecordPath;
    boolean mIsRecording;
    boolean mUseAudio;

    EasyVideoRecorder.VideoAudioListener mVideoAudioListener;

    Camera mCamera;
    int mRotation;

    EasyVideoRecorder mEasyVideoRecorder;

    FileNumber mVideoFileNumber;

    /**
     * True only for the duration of clipVideo, so onVideoStart and onVideoEnd skip their listener
     * notifications at the cut.
     */
    boolean mCliping;

    List<VideoRecoderListener> mVideoRecoderListeners;
    OnPerpareVideoListener mOnPerpareVideoListener;

    public EasyPreviewVideoEngine(Context context, boolean mUseAudio) {
        mContext = context;
        this.mUseAudio = mUseAudio;
    }

    @Override
    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    /**
     * Needs a prior non-clip startVideo, because only onVideoStart creates mVideoFileNumber and a
     * null value throws here. The method is synchronized so two cuts cannot interleave their stop
     * and start.
     */
    @Override
    public synchronized boolean clipVideo() {
        mCliping = true;
        try {
            if (isVideoRecording()) {
                stopVideo();
            }
            return startVideo(mVideoFileNumber.nextFilePath());
        } finally {
            mCliping = false;
        }
    }

    public EasyPreviewVideoEngine setVideoAudioListener(EasyVideoRecorder.VideoAudioListener videoAudioListener) {
        mVideoAudioListener = videoAudioListener;
        return this;
    }

    /**
     * Stops only when recording, so calling it while idle does nothing.
     */
    public void destoryVideo() {
        if (isVideoRecording()) {
            stopVideo();
        }
    }

    public EasyPreviewVideoEngine setOnPerpareVideoListener(OnPerpareVideoListener onPerpareVideoListener) {
        mOnPerpareVideoListener = onPerpareVideoListener;
        return this;
    }

    public interface OnPerpareVideoListener {
        public void onPerpare(EasyPreviewVideoEngine engine);
    }

    public interface AudioStreamProvider {
        public void onAudio(ByteBuffer bb, MediaCodec.BufferInfo bi);
    }

    /**
     * mIsRecording is cleared before stopRecord so onPreviewFrame stops feeding the recorder
     * during shutdown. Any exception reports error 0 and returns false.
     */
    @Override
    public boolean stopVideo() {
        if (canStop()) {
            try {
                mIsRecording = false;
                mEasyVideoRecorder.stopRecord();
                String file = getVideoFile();

                if (!TextUtils.isEmpty(file)) {
                    File f = new File(file);
                    // A zero-length output is deleted, and f.exists() then fails, so an empty file
                    // is never broadcast to the media scanner.
                    cleanupEmptyFile(f);
                    if (f.exists()) {
                        VideoLiveUtil.sendBroadcastScan(mContext, f);
                    }
                }
                onVideoEnd(file);
            } catch (Exception e) {
                onVideoError(0);
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * When X1App.isZ3() is true the rotation comes from XCamera, overriding setRotation. At 90 or
     * 270 degrees the size is swapped: a 1280x720 preview becomes a 720x1280 recording. mCamera
     * must be set, or getParameters throws.
     */
    public void prepare() {
        if (X1App.isZ3()) {
            mRotation = XCamera.get().getRotation();
        }
        boolean  mVerticalFlip = mRotation ==90|| mRotation ==270;
        android.hardware.Camera.Size pSize = mCamera.getParameters().getPreviewSize();
        if (!mVerticalFlip) {
            mEasyVideoRecorder.updateResolution(pSize.width, pSize.height);
        } else {
            mEasyVideoRecorder.updateResolution(pSize.height, pSize.width);
        }
        if (mOnPerpareVideoListener != null) {
            mOnPerpareVideoListener.onPerpare(this);
        }

        XbLog.i(tag, "previewSize:width:" + pSize.width + ",height:" + pSize.height);
    }

    /**
     * Always true here; stopVideo still checks it first.
     */
    public boolean canStop() {
        return true;
    }

    /**
     * Only a non-clip start records the path and builds mVideoFileNumber, so later clip file names
     * derive from the first file.
     */
    protected void onVideoStart() {
        if (mCliping) {
            return;
        }
        mRecordPath = getVideoFile();
        mVideoFileNumber = new FileNumber(mRecordPath);
        if (mVideoRecoderListeners != null) {
            for (VideoRecoderListener l : mVideoRecoderListeners) {
                l.onRecordStart(this);
            }
        }
    }

    protected void onVideoEnd(String file) {
        if (mCliping) {
            return;
        }
        if (mVideoRecoderListeners != null) {
            for (VideoRecoderListener l : mVideoRecoderListeners) {
                l.onRecordEnd(this);
            }
        }
    }

    /**
     * Not suppressed by mCliping, so a failed cut still reaches listeners.
     */
    protected void onVideoError(int err) {
        if (mVideoRecoderListeners != null) {
            for (VideoRecoderListener l : mVideoRecoderListeners) {
                l.onRecordError(this, err);
            }
        }
    }

    private void cleanupEmptyFile(File f) {
        if (f.exists()) {
            if (f.length() == 0) {
                deleteVideoFile(f.getAbsolutePath());
            }
        }
    }

    private void deleteVideoFile(String fp) {
        new File(fp).delete();
    }

    /**
     * Does nothing before the first startVideo creates a recorder.
     */
    @Override
    public void addTrack(MediaFormat mediaFormat, boolean b) {
        if (mEasyVideoRecorder != null) {
            mEasyVideoRecorder.addTrack(mediaFormat, b);
        }
    }

    @Override
    public void recordBuffer(ByteBuffer bb, MediaCodec.BufferInfo bi, boolean b) {
        if (mEasyVideoRecorder != null) {
            mEasyVideoRecorder.recordBuffer(bb, bi, b);
        }
    }

    /**
     * Always 0; no start time is tracked.
     */
    @Override
    public long getVideoStartTime() {
        return 0;
    }

    /**
     * Only IOException is caught and reported as error 0. Others, such as a null camera in
     * prepare, propagate with mIsRecording unchanged.
     */
    @Override
    public boolean startVideo(String videoPath) {
        mEasyVideoRecorder = new EasyVideoRecorder();
        mEasyVideoRecorder.setCamera(mCamera);
        mEasyVideoRecorder.setRotation(mRotation);
        mEasyVideoRecorder.setRecordPath(mRecordPath = videoPath);
        mEasyVideoRecorder.setVideoAudioListener(mVideoAudioListener);
        try {
            prepare();
            mEasyVideoRecorder.startRecord(mUseAudio);
            mIsRecording = true;
            onVideoStart();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            mIsRecording = false;
            onVideoError(0);
            return false;
        }
    }

    @Override
    public boolean isVideoRecording() {
        return mIsRecording;
    }

    @Override
    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    @Override
    public void onPreviewFrame(int preWdith, byte[] data) {
        if (isVideoRecording()) {
            mEasyVideoRecorder.onPreviewFrame(preWdith, data);
        }
    }

    /**
     * Before any start this returns mRecordPath, which is null until startVideo sets it.
     */
    @Override
    public String getVideoFile() {
        if (mEasyVideoRecorder != null) {
            return mEasyVideoRecorder.getRecordPath();
        }
        return mRecordPath;
    }

    @Override
    public void addVideoRecoderListener(VideoRecoderListener l) {
        if (mVideoRecoderListeners == null) {
            mVideoRecoderListeners = new ArrayList<>();
        }
        mVideoRecoderListeners.add(l);
    }

    @Override
    public void removeVideoRecoderListener(VideoRecoderListener l) {
        if (mVideoRecoderListeners != null) {
            mVideoRecoderListeners.remove(l);
        }
    }


    /**
     * Only drops listeners; recorder and camera references are kept.
     */
    @Override
    public void release() {
        if (mVideoRecoderListeners != null) {
            mVideoRecoderListeners.clear();
        }

    }
}
