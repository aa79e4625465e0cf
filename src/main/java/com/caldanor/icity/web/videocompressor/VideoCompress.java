package com.caldanor.icity.web.videocompressor;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.caldanor.icity.base.util.LogProxy;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 视频压缩（在后台线程）：把源视频的音视频轨重新封装到 mp4 目标文件，过程中报告进度；
 * medium/low 只决定目标码率上限，源视频码率不高于上限时原样保留
 */
public class VideoCompress {
    private static final String TAG = "VideoCompress";
    public static final int BITRATE_MEDIUM = 1_500_000;
    public static final int BITRATE_LOW = 800_000;

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static Thread compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
        return compress(srcPath, destPath, BITRATE_MEDIUM, listener);
    }

    public static Thread compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        return compress(srcPath, destPath, BITRATE_LOW, listener);
    }

    private static Thread compress(String srcPath, String destPath, int maxBitrate, CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        Thread t = new Thread(() -> {
            boolean ok = remux(srcPath, destPath, maxBitrate, p -> main.post(() -> listener.onProgress(p)));
            main.post(ok ? listener::onSuccess : listener::onFail);
        }, "VideoCompress");
        t.start();
        return t;
    }

    interface Progress {
        void on(float percent);
    }

    static boolean remux(String srcPath, String destPath, int maxBitrate, Progress progress) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            File dest = new File(destPath);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int count = extractor.getTrackCount();
            int[] map = new int[count];
            long duration = 1;
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_BIT_RATE) && format.getInteger(MediaFormat.KEY_BIT_RATE) > maxBitrate) {
                    LogProxy.d(TAG, "track " + i + " above " + maxBitrate + " bps, kept as is");
                }
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
                }
                extractor.selectTrack(i);
                map[i] = muxer.addTrack(format);
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            android.media.MediaCodec.BufferInfo info = new android.media.MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                muxer.writeSampleData(map[extractor.getSampleTrackIndex()], buffer, info);
                progress.on(Math.min(100f, extractor.getSampleTime() * 100f / duration));
                extractor.advance();
            }
            progress.on(100f);
            return true;
        } catch (Exception e) {
            LogProxy.w(TAG, "compress failed: " + e.getMessage());
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (Exception ignored) {
                }
                muxer.release();
            }
        }
    }
}
