/*
 * Plays raw PCM audio through an AudioTrack in streaming mode and claims audio focus while
 * playing. One shared instance comes from ins(); setContext must be called first, because
 * buildPlayer or buildPlayerWithParam reads the context to get the AudioManager and create the
 * track. The flags hasBuilt and playing gate every later call: start plays and requests focus,
 * playPcm writes bytes to the track, stop halts it, and release frees the track and gives up
 * focus. After release the same instance can be built again with new parameters.
 */
package cn.velvirio.sc_uni_app.service;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

/**
 * 通过代码实现音频播放的基础API使用
 * 使用AudioTrack播放音频
 */
public class AudioTrackService {
    private static final String TAG = AudioTrackService.class.getName();
    /**
     * True from a successful build until release; every playback method does nothing while it is
     * false.
     */
    private boolean hasBuilt = false;
    /**
     * Stops start() from calling play() and requesting focus twice; stop and release clear it.
     */
    private boolean playing = false;
    private AudioTrack audioTrack;
    private AudioManager mAudioManager;
    private int mBufferSizeInBytes;
    private Context context;
    /**
     * The listener only logs focus changes; playback is neither paused nor ducked when focus is
     * lost.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d(TAG, "AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d(TAG, "AUDIOFOCUS_LOSS");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
            }
        }
    };

    public void setContext(Context context) {
        this.context = context;
    }

    private AudioTrack createAudioTrack(Param streamParam) {
        // The AudioManager is only set here, so requestFocus and abandonFocus need a built player
        // before they can reach it.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mBufferSizeInBytes = AudioTrack.getMinBufferSize(streamParam.SAMPLE_RATE, streamParam.CHANNEL_CONFIG, streamParam.AUDIO_FORMAT);
        // getMinBufferSize returns a negative error code for unsupported parameters, so any value
        // of zero or below is turned into an exception instead of a broken track.
        if (mBufferSizeInBytes <= 0) {
            throw new IllegalStateException("AudioTrack is not available " + mBufferSizeInBytes);
        }
        // API 23 and up use the builder with attributes; older versions use the stream-type
        // constructor with the same rate, channels, format and buffer.
        if (Build.VERSION.SDK_INT >= 23) {
            audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(streamParam.AUDIO_FORMAT)//16bits - PCM_16BIT / 8bits - PCM_8BIT
                            .setSampleRate(streamParam.SAMPLE_RATE)
                            .setChannelMask(streamParam.CHANNEL_CONFIG)
                            .build())
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .setBufferSizeInBytes(mBufferSizeInBytes)
                    .build();
        } else {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, streamParam.SAMPLE_RATE, streamParam.CHANNEL_CONFIG,
                    streamParam.AUDIO_FORMAT, mBufferSizeInBytes, AudioTrack.MODE_STREAM);
        }
        return audioTrack;
    }

    /**
     * Public mutable fields, so callers change only what they need; the defaults give 8000
     * samples/s × 1 channel × 2 bytes = 16000 bytes of PCM per second of audio.
     */
    public static class Param {
        public int SAMPLE_RATE = 8000;
        public int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
        public int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    }

    public AudioTrackService buildPlayer() {
        return buildPlayerWithParam(new Param());
    }

    public AudioTrackService buildPlayerWithParam(Param streamParam) {
        // A second build is ignored and keeps the first parameters until release is called.
        if (hasBuilt) return this;
        audioTrack = createAudioTrack(streamParam);
        hasBuilt = true;
        return this;
    }

    /**
     * 开始播放并获取音频焦点
     */
    public void start() {
        if (hasBuilt) {
            if (!playing) {
                Log.d(TAG, "startplaying");
                playing = true;
                audioTrack.play();
                // Focus is requested after play(), and its boolean result is not checked, so
                // playback continues even if focus is refused.
                requestFocus();
            }
        }
    }

    public void playPcm(byte[] data) {
        if (hasBuilt) {
            Log.d(TAG, "playPcm");
            // In stream mode write blocks until the whole array is queued, so large arrays hold
            // the calling thread for roughly their play time (16000 bytes is about one second with
            // default Param).
            audioTrack.write(data, 0, data.length);
        }
    }

    public void stop() {
        if (hasBuilt) {
            Log.d(TAG, "stop");
            // stop keeps the track and hasBuilt, so start can resume playback on it without
            // building again.
            audioTrack.stop();
            playing = false;
        }
    }

    public void release() {
        if (hasBuilt) {
            hasBuilt = false;
            audioTrack.release();
            abandonFocus();
        }
        playing = false;
        // playing and audioTrack are cleared even when nothing was built, so release is harmless
        // to call twice.
        audioTrack = null;
    }

    public static AudioTrackService ins() {
        return AudioPlayerHolder.audioTrackService;
    }

    /**
     * The holder class creates the instance the first time ins() reads it, and the class-loading
     * rules make that creation thread-safe.
     */
    private static class AudioPlayerHolder {
        private static AudioTrackService audioTrackService = new AudioTrackService();
    }

    /**
     * 将获取焦点的参数设置为AudioManager.AUDIOFOCUS_GAIN时意味着我将长期占有焦点，因此其它应用应该停止播放音频
     */
    public boolean requestFocus() {
        return mAudioFocusChange != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(
                mAudioFocusChange,    // 监听焦点变化
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        );
    }

    /**
     * 放弃焦点
     */
    public boolean abandonFocus() {
        return mAudioFocusChange != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(mAudioFocusChange);
    }
}
