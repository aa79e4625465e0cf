/*
 * Java binding to the native mp3lame library for encoding PCM samples into MP3 buffers. All
 * encoding work is done in static native methods. The Java init overloads only insert 7 as the
 * quality argument and forward to the matching native init.
 */
package com.garbenor.duijiang;

public class MP3Recorder {
    static {
        System.loadLibrary("mp3lame");
    }

    public static void init(int inSamplerate, int outSamplerate, int channel, int mode){
        init(inSamplerate, outSamplerate, channel, mode, 7);
    }

    public static native void init(int inSamplerate, int outSamplerate, int channel, int mode, int record_quality);
    public static native void init( int inSamplerate,
                                    int outSamplerate,
                                    int outChannel,
                                    int outBitrate,
                                    int quality,
                                    int mode,
                                    int vbr,
                                    int vbr_quality,
                                    int bAbr,
                                    int lowpassfreq,
                                    int highpassfreq,
                                    int lowpasswidth,
                                    double scaleleft
    );
    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();

    public static void init(int inSampleRate, int outSampleRate, int outChannel, int outBitrate, int mode, int vbr, int vbrQuality, int abr, int lowPassFreq, int highPassFreq, int lowPassWidth, double scaleLeft){

        // The argument order differs from the native signature: 7 is inserted as quality between
        // outBitrate and mode.
        init(inSampleRate, outSampleRate, outChannel, outBitrate, 7, mode, vbr, vbrQuality, abr, lowPassFreq, highPassFreq, lowPassWidth, scaleLeft);
    }
}
