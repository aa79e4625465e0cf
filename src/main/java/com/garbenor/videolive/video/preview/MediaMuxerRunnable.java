/*
 * Records camera video and audio into MPEG-4 files with a single active MediaMuxerRunnable held in
 * a static field. startMuxer builds the instance, which opens a new file, starts a VideoRunnable
 * and an AudioRunnable, and waits for setMediaFormat to supply both track formats before starting
 * the muxer. Encoded samples then arrive through addVedioMuxerDataAsy and addAudioMuxerDataAsy.
 * After MaxFileTime the recording is split: the instance is stopped, cloned and restarted under a
 * numbered file name. stopMuxer joins both threads, finalizes the file, deletes it if it is too
 * short, and notifies the listeners on the main thread.
 */
package com.garbenor.videolive.video.preview;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.garbenor.camera.CameraUtil;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.XApplication;
import com.garbenor.util.XbLog;
import com.garbenor.videolive.video.VideoPath;
import com.garbenor.waiqing.vediolive.LocationProvider;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.garbenor.waiqing.vediolive.http.SaveFileToSystemStore;

public class MediaMuxerRunnable implements Cloneable {

    static final String tag = "MediaMuxerRunnable";

	public static final int TRACK_VIDEO = 0;
    public static final int TRACK_AUDIO = 1;
    /**
     * Length of one file segment in milliseconds: 15 * 60 * 1000 = 900000, which is 15 minutes.
     */
    public static final long MaxFileTime = 15 * 60 * 1000L;

    int previewFrameRate,width,height;
    PreviewVideoEncoder.DeviceNumType type;
    AudioRunnable.ObjectPool.byteArrayRecycle vediorecyle, audiorecyle;
    boolean mIsRunning;
    int rotation;
    private LocationProvider provider;

    /**
     * Path of the most recently opened file, shared by all instances. The stop methods return it,
     * and resetMediaMuxer compares it with the next path to avoid reusing a name.
     */
    private static String           path;
    /**
     * The active recorder, or null when nothing is recording. The static add*FrameData methods
     * drop their data while it is null.
     */
    private static MediaMuxerRunnable mediaMuxerThread;
    /**
     * The stopped recorder whose continuation is posted by shortStopAndContinue, or null when none
     * is pending.
     */
    private static volatile MediaMuxerRunnable pendingContinue;

    private long starttime;
    private static List<MediaMuxerListener> listers = new ArrayList<>();

    private MediaMuxerRunnable(int rotation, int w, int h, int fps,
                               AudioRunnable.ObjectPool.byteArrayRecycle vediorecyle, AudioRunnable.ObjectPool.byteArrayRecycle audiorecyle, PreviewVideoEncoder.DeviceNumType type, LocationProvider provider) {
        previewFrameRate = fps;
        width = w;
        height = h;
        this.vediorecyle = vediorecyle;
        this.audiorecyle = audiorecyle;
        this.type = type;
        this.rotation = rotation;
        this.provider = provider;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone already copies every field shallowly. The copy therefore also carries the
        // reset muxer state left by exit and the old wirteFrames count, and initMuxer later
        // replaces the threads. recordFileName and continueTime are what let the clone name the
        // next segment after the current one.
        MediaMuxerRunnable r = (MediaMuxerRunnable) super.clone();
        r.previewFrameRate = previewFrameRate;
        r.width = width;
        r.height = height;
        r.vediorecyle = vediorecyle;
        r.audiorecyle = audiorecyle;
        r.type = type;
        r.rotation = rotation;
        r.provider = provider;
        r.continueTime = continueTime;
        r.recordFileName = recordFileName;

        return r;
    }

    public interface MediaMuxerListener extends ActivityBasePlugin {
        public void onStartMediaMuxer(PreviewVideoEncoder.DeviceNumType dt, int w, int h);

        public void onStopMediaMuxer(boolean b);
    }

    public static void addListener(MediaMuxerListener l) {
        listers.add(l);
    }

    public static void removeListener(MediaMuxerListener l) {
        listers.remove(l);
    }

    public static void startMuxer(int rotation, Camera.Size s, int fr,
                                  AudioRunnable.ObjectPool.byteArrayRecycle vediorecyle, AudioRunnable.ObjectPool.byteArrayRecycle audiorecyle, PreviewVideoEncoder.DeviceNumType type, LocationProvider provider) {
        startMuxer(rotation, s.width, s.height, fr, vediorecyle, audiorecyle, type, provider);
    }

    /**
     * 开启混合器,start video wirte thread ,audio wirte thread
     */
    public static void startMuxer(int rotation, int w, int h, int fr,
                                  AudioRunnable.ObjectPool.byteArrayRecycle vediorecyle, AudioRunnable.ObjectPool.byteArrayRecycle audiorecyle, PreviewVideoEncoder.DeviceNumType type, LocationProvider provider) {
        // The unlocked check skips the lock when a recorder already exists, and the locked check
        // stops two callers from both creating one. A call made while recording is ignored, so its
        // size, rotation and pools are discarded.
        if (mediaMuxerThread == null) {
            VedioLiveDebugLog.write("startMuxer...");
            synchronized (MediaMuxerRunnable.class) {
                if (mediaMuxerThread == null) {
                    pendingContinue = null;
                    MediaMuxerRunnable muxer = new MediaMuxerRunnable(rotation, w, h, fr, vediorecyle, audiorecyle, type, provider);
                    mediaMuxerThread = muxer;
                    muxer.start();
                    if (muxer.mediaMuxer == null) {
                        mediaMuxerThread = null;
                        return;
                    }
                    // Listeners run on the calling thread after the recorder has started, unlike
                    // stopMuxer, which posts its listener calls to the main thread.
                    for (MediaMuxerListener listener : listers) {
                        listener.onStartMediaMuxer(type, w, h);
                    }
                    VedioLiveDebugLog.write("pushEvent ACTION_RECORDINGSTART");
                }
            }
        }
    }

    /**
     * Stops with saving but never notifies listeners. It returns the finished path, or null when
     * no recorder was active, because path is cleared in that case.
     */
    public static String stopMuxerExOnly() {
        pendingContinue = null;
        if (mediaMuxerThread != null) {
            mediaMuxerThread.exit(true);
            cleanupEmptyFile(path);
        }else{
            path = null;
        }

        mediaMuxerThread = null;
        return path;
    }

    private static void cleanupEmptyFile(String recordPath2) {
        if(recordPath2 != null){
            File v = new File(recordPath2);
            // File.length() is also 0 for a missing file. The delete then simply has nothing to
            // remove.
            if(v.length() == 0){
                v.delete();
            }
        }
    }

    /**
     * 结束混合器
     */
    public static String stopMuxer(final boolean brevity) {
        // Always saves. Only the brevity flag is passed through to the listeners.
        return stopMuxer(brevity, true);
    }

    /**
     * 结束混合器
     */
    public static String stopMuxer(final boolean brevity, final boolean isSave) {
        VedioLiveDebugLog.write("MediaMuxerRunnable stopMuxer");
        System.out.println("VideoFrame stopMuxer 1");
        pendingContinue = null;
        if (mediaMuxerThread != null) {
            mediaMuxerThread.exit(isSave);
        }
        // Listeners are notified even when no recorder was active. Because the calls are posted,
        // they run after this method has returned.
        XApplication.getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                for (MediaMuxerListener listener : listers) {
                    listener.onStopMediaMuxer(brevity);
                }
            }
        });
        mediaMuxerThread = null;
        // This may be the path of an earlier recording if none was active now.
        return path;
    }

    public static void addVideoFrameData(byte[] buffer, int deviceId, int frameId) {
        if (mediaMuxerThread != null) {
            mediaMuxerThread.addVideoData(buffer, deviceId, frameId);
        }
    }

    public static void addAudioFrameData(byte[] buffer, int channel) {
        if (mediaMuxerThread != null) {
            mediaMuxerThread.addAudioData(buffer, channel);
        }
    }

    /**
     * Order matters here. The threads are built first, then the output file and muxer are created,
     * then the threads start, and restartMediaMuxer runs last. If resetMediaMuxer throws, the
     * exception is printed, mediaMuxer stays null and the threads are not started.
     */
    private void initMuxer(boolean isContinu) {
        audioThread = new AudioRunnable(new WeakReference<>(this));
        audioThread.setRecyle(audiorecyle);
        audioThread.setName("audiothread");
        audioThread.setPriority(Thread.MAX_PRIORITY);
        videoThread = new VideoRunnable(rotation, width, height, previewFrameRate, new WeakReference<>(this), provider);
        videoThread.setPriority(Thread.MAX_PRIORITY);
        videoThread.setRecyle(vediorecyle);
        videoThread.setName("videothread");
        XbLog.i(tag, "initMuxer: rotation-"+rotation+" width-"+width+" height" + height);
        try{
            resetMediaMuxer(isContinu);
        } catch (Exception e){
            e.printStackTrace();
            return;
        }
        audioThread.start();
        videoThread.start();
        restartMediaMuxer();
        // Set last, so addVideoData and addAudioData drop frames until both threads are running.
        mIsRunning = true;
    }

    public static long VideoRate() {
        if (mediaMuxerThread != null) {
            return mediaMuxerThread.videoRate();
        }
        return 0;
    }

    public static long AudioRate() {
        if (mediaMuxerThread != null) {
            return mediaMuxerThread.audioRate();
        }
        // Without a recorder this returns the same fixed 24000 that audioRate uses. VideoRate
        // returns 0 in that case instead.
        return 24000;
    }

    private long videoRate() {
        return videoThread != null ? videoThread.getBIT_RATE() : 0;
    }

    private long audioRate() {
        return 24000;
    }

    private void addVideoData(byte[] buffer, int deviceId, int frameId) {
        if(mIsRunning && videoThread!=null)
            videoThread.add(buffer, deviceId, frameId);
    }

    private void addAudioData(byte[] buffer, int bufferLength) {
        if(mIsRunning && audioThread != null){
            audioThread.add(buffer, bufferLength);
        }
    }

    /**
     * 将已有的音视频格式重新添加到新的混合器，两个轨道都添加后才启动混合器。
     */
    private void restartMediaMuxer() {
        // Formats are only present if they were stored on this muxer. requestStart still starts
        // nothing unless both tracks are added.
        if (videoMediaFormat != null) {
            videoTrackIndex = mediaMuxer.addTrack(videoMediaFormat);
            isVideoAdd = true;
        }
        if (audioMediaFormat != null) {
            audioTrackIndex = mediaMuxer.addTrack(audioMediaFormat);
            isAudioAdd = true;
        }
        requestStart();
    }

    private MediaMuxer mediaMuxer;
    private MediaFormat          videoMediaFormat;
    private MediaFormat          audioMediaFormat;
    private VideoRunnable videoThread;
    private AudioRunnable audioThread;
    /**
     * Track numbers come from MediaMuxer.addTrack, and -1 means no track has been added yet.
     */
    private int                  videoTrackIndex = -1;
    private int                  audioTrackIndex = -1;
    private volatile boolean     isAudioAdd;
    private volatile boolean     isVideoAdd;
    /**
     * Guards requestStart so that MediaMuxer.start runs once per file. The write methods drop
     * samples while it is false.
     */
    private          boolean isMediaMuxerStart = false;

    private void stopMediaMuxer(boolean isSave) {
        if (mediaMuxer != null) {
            VedioLiveDebugLog.write("stopMuxer stop()");
            // stop and release sit in separate try blocks, so release still runs when stop throws,
            // for example when the muxer was never started.
            try {
                mediaMuxer.stop();
            } catch(Exception e){
                e.printStackTrace();
                VedioLiveDebugLog.write("stopMuxer stop() e:"+e.getMessage());
            }
            VedioLiveDebugLog.write("stopMuxer release()");
            try {
                mediaMuxer.release();
            } catch(Exception e){
                e.printStackTrace();
                VedioLiveDebugLog.write("stopMuxer release() e:"+e.getMessage());
            }
            // All track state is cleared, so the next file, or a clone made after exit, must
            // receive both formats again before its muxer can start.
            isAudioAdd = false;
            isVideoAdd = false;
            videoMediaFormat = null;
            audioMediaFormat = null;
            isMediaMuxerStart = false;
            mediaMuxer = null;
            System.out.println("VideoFrame stopMuxer 3:"+path);

            File file = new File(path);
            // The file is deleted if it is empty or if fewer than 10 video samples were written.
            // Only the video path increments wirteFrames, so audio samples do not count toward
            // this threshold.
            if ((file.isFile() && file.length() <= 0) || wirteFrames < 10) {
                System.out.println("VideoFrame stopMuxer 4");
                file.delete();
            } else if (isSave) {
                System.out.println("VideoFrame stopMuxer 5");
                List<SaveFileToSystemStore.MediaFile> ls = new ArrayList<>();
                ls.add(new SaveFileToSystemStore.MediaFile(path, 2));
            }
            // These two calls run whether or not the file was just deleted.
            CameraUtil.checkEmptyFile(path);
            VideoLiveUtil.insertVideoToMediaStore(XApplication.getApplication(), new File(path));
        }
        // Runs even when no muxer existed, so the instance always ends up marked as not running.
        mIsRunning = false;
    }

    public static void deleteFile() {
        // Acts on the last path from any instance, not just the active one.
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    public static void pauseMuxer() {
    }

    long wirteFrames;


    /**
     * Set when a split has been posted, so later video samples in the same file do not post
     * another. requestStart clears it for the next file.
     */
    private boolean willshortstop;
    /**
     * Base path of the current recording without ".mp4". Continued segments append "(n)" to it.
     */
    private String recordFileName;
    /**
     * Number of the current continuation segment. It is 0 for the first file, and the segments
     * after it are named base(1).mp4, base(2).mp4 and so on.
     */
    private int continueTime = 0;

    public static void shortStopAndContinue() {
        VedioLiveDebugLog.write("shortStopAndContinue.....");
        if (null == mediaMuxerThread) {
            return;
        }
        // The static reference is cleared before exit. Frames that arrive through the static add
        // methods during the gap are therefore dropped instead of reaching a recorder that is
        // stopping.
        final MediaMuxerRunnable temrunnable = mediaMuxerThread;
        mediaMuxerThread = null;
        VedioLiveDebugLog.write("shortStopAndContinue..... 0");
        if (temrunnable != null) {
            // Blocks until both threads have joined and the current file is finalized.
            temrunnable.exit(true);
        }
        VedioLiveDebugLog.write("shortStopAndContinue..... 1");
        // After 300 ms the stopped instance is cloned and restarted with isContinu set, so the
        // next file becomes base(continueTime+1).mp4. Listeners are not told about the stop or the
        // restart.
        pendingContinue = temrunnable;
        XApplication.getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (MediaMuxerRunnable.class) {
                    if (pendingContinue != temrunnable || mediaMuxerThread != null) {
                        return;
                    }
                    pendingContinue = null;
                    try {
                        mediaMuxerThread = (MediaMuxerRunnable) temrunnable.clone();
                        mediaMuxerThread.start(true);
                        VedioLiveDebugLog.write("shortStopAndContinue..... 2");
                    } catch (CloneNotSupportedException e) {
                        VedioLiveDebugLog.write("shortStopAndContinue..... 3");
                        e.printStackTrace();
                    }
                }
            }
        }, 300);
    }

    private void resetMediaMuxer(boolean isContinu) throws Exception {// 初始化混合器
        // Finalizes any muxer this instance still holds before a new file is opened.
        stopMediaMuxer(true);

        String t = "";
        String newPath;
        if(isContinu){
            continueTime++;
            newPath = recordFileName + "("+continueTime+")" + ".mp4";
        } else {
            continueTime = 0;

            String number = VideoBaseApplication.getUserNumber();

            if(TextUtils.isEmpty(number)) {
                // The name has the form VID, an optional _number, then _yyMMdd_HHmmss, then a
                // suffix. The suffix is "_hc" for VideoBack and "p" for every other type.
                t = "VID" + new SimpleDateFormat("_yyMMdd_HHmmss").format(new Date(System.currentTimeMillis())) + (type != PreviewVideoEncoder.DeviceNumType.VideoBack ? "p" : "_hc");
                recordFileName = VideoPath.getRecordVedioPath(XApplication.getApplication(), t);
            } else{
                t = "VID" + "_" + number + new SimpleDateFormat("_yyMMdd_HHmmss").format(new Date(System.currentTimeMillis())) + (type != PreviewVideoEncoder.DeviceNumType.VideoBack ? "p" : "_hc");
                recordFileName = VideoPath.getRecordVedioPath(XApplication.getApplication(), t);
            }
            newPath = recordFileName + ".mp4";
            // 与上一个文件同名时换一个名字
            if (newPath.equals(path)) {
                if(TextUtils.isEmpty(number)) {
                    t = "VID" + new SimpleDateFormat("_yyMMdd_HHmmss").format(new Date(System.currentTimeMillis())) + (type != PreviewVideoEncoder.DeviceNumType.VideoBack ? "_r" : "_hc_r");
                    recordFileName = VideoPath.getRecordVedioPath(XApplication.getApplication(), t);
                } else {
                    t = "VID" + "_"+number + new SimpleDateFormat("_yyMMdd_HHmmss").format(new Date(System.currentTimeMillis())) + (type != PreviewVideoEncoder.DeviceNumType.VideoBack ? "_r" : "_hc_r");
                    recordFileName = VideoPath.getRecordVedioPath(XApplication.getApplication(), t);
                }
                newPath = recordFileName + ".mp4";
            }
        }

        CameraUtil.isAvailableFile(new File(newPath));
        path = newPath;
        // The MediaMuxer constructor may throw, which leaves mediaMuxer null but path already
        // pointing at the new name.
        mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Synchronized so that the audio and video callers cannot both add tracks or both start the
     * muxer. Only the first format of each track is used. Any trackIndex other than TRACK_VIDEO is
     * treated as audio.
     */
    public synchronized void setMediaFormat(int trackIndex, final MediaFormat mediaFormat) {
        VedioLiveDebugLog.write("setMediaFormat:"+trackIndex+" mediaMuxer:"+mediaMuxer);
        if(mediaMuxer == null){
            return;
        }
        if (trackIndex == TRACK_VIDEO) {
            if (videoMediaFormat == null) {
                videoMediaFormat = mediaFormat;
                videoTrackIndex = mediaMuxer.addTrack(videoMediaFormat);
                isVideoAdd = true;
            }
        } else {
            if (audioMediaFormat == null) {
                audioMediaFormat = mediaFormat;
                audioTrackIndex = mediaMuxer.addTrack(audioMediaFormat);
                isAudioAdd = true;
            }
        }
        requestStart();
    }

    /**
     * 写入一帧视频数据，录制时长达到上限时切分到新文件
     */
    public void addVedioMuxerDataAsy(final int trackIndex, final ByteBuffer buffer, final MediaCodec.BufferInfo bufferInfo) {
        // Samples that arrive before both tracks are added are dropped. The trackIndex argument is
        // ignored and videoTrackIndex is always used.
        if (isMediaMuxerStart) {
            // Locking on the muxer serializes these writes with addAudioMuxerDataAsy.
            synchronized (mediaMuxer) {
                wirteFrames++;
                mediaMuxer.writeSampleData(videoTrackIndex, buffer, bufferInfo);
            }
            // The time is measured from requestStart. For example, once 900000 ms have passed, one
            // split is posted to the main thread.
            if (System.currentTimeMillis() - starttime >= MaxFileTime && !willshortstop) {//15分钟
                willshortstop = true;
                XApplication.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        shortStopAndContinue();
                    }
                });
            }
        }
    }

    public void addAudioMuxerDataAsy(final int trackIndex, final ByteBuffer buffer, final MediaCodec.BufferInfo bufferInfo) {
        if (isMediaMuxerStart) {
            synchronized (mediaMuxer) {
                // Audio write failures are caught and logged with their full cause chain, plus the
                // buffer's offset and size, so a bad sample does not end the caller.
                try {
                    mediaMuxer.writeSampleData(audioTrackIndex, buffer, bufferInfo);
                } catch (Exception e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    Throwable ex = e.getCause();
                    while (ex != null) {
                        ex.printStackTrace(pw);
                        ex = ex.getCause();
                    }
                    pw.close();
                    VedioLiveDebugLog.write("addAudioMuxerDataAsy:"+sw.toString()+"("+bufferInfo.offset+" "+bufferInfo.size+")");
                    e.printStackTrace();
                }
            }
        }
    }

    private void start(boolean isContinu) {
        initMuxer(isContinu);
    }

    private void start() {
        initMuxer(false);
    }

    private void requestStart() {
        // 信息绑定一次，保证就只能开启一次
        if (isMuxerStart()&& !isMediaMuxerStart) {
            mediaMuxer.setOrientationHint(rotation);
            mediaMuxer.start();
            isMediaMuxerStart = true;
            // Starts the timer for the 15-minute split and re-enables splitting for this file.
            starttime = System.currentTimeMillis();
            willshortstop = false;
            audioThread.clean();
            videoThread.clean();
            VedioLiveDebugLog.write("mediaMuxer.start()");
        }
    }

    // 音视频轨道都已添加时返回true
    private boolean isMuxerStart() {
        return isAudioAdd && isVideoAdd;
    }

    /**
     * 停止音视频线程和混合器
     */
    private void exit(boolean isSave) {
        VedioLiveDebugLog.write("MediaMuxerRunnable stopMuxer 2");
        // The video thread is stopped and joined first, then the audio thread. Only after both
        // joins does stopMediaMuxer finalize the file, so no write can run after stop. If a join
        // is interrupted, that thread reference is kept.
        if (videoThread != null) {
            VedioLiveDebugLog.write("MediaMuxerRunnable stopMuxer 3");
            videoThread.clear();
            videoThread.exit();
            VedioLiveDebugLog.write("MediaMuxerRunnable stopMuxer 4");
            try {
                VedioLiveDebugLog.write("MediaMuxerRunnable stopMuxer 5");
                videoThread.join();
                videoThread = null;
                VedioLiveDebugLog.write("MediaMuxerRunnable stopMuxer 6");
            } catch (InterruptedException e) {
            }
        }
        if (audioThread != null) {
            VedioLiveDebugLog.write("MediaMuxerRunnable stopMuxer 7");
            audioThread.exit();
            VedioLiveDebugLog.write("MediaMuxerRunnable stopMuxer 8");
            try {
                VedioLiveDebugLog.write("MediaMuxerRunnable stopMuxer 9");
                audioThread.join();
                audioThread = null;
                VedioLiveDebugLog.write("MediaMuxerRunnable stopMuxer 10");
            } catch (InterruptedException e) {
            }
        }
        VedioLiveDebugLog.write("stopMediaMuxer()");
        stopMediaMuxer(isSave);
    }

    protected boolean isMediaMuxerStart() {
        return isMediaMuxerStart;
    }


    /**
     * Bundles a track number with an encoded buffer and its MediaCodec.BufferInfo.
     */
    public static class MuxerData {
        @TrackIndex
        int  trackIndex;
        ByteBuffer       byteBuf;
        MediaCodec.BufferInfo bufferInfo;

        public MuxerData(@TrackIndex int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
            this.trackIndex = trackIndex;
            this.byteBuf = byteBuf;
            this.bufferInfo = bufferInfo;
        }
    }

    /**
     * A marker annotation with no members that is kept only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackIndex {
    }
}
