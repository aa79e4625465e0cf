/*
 * Error codes passed to onRecoderError; AudioRecorder reports Error_Read when its read loop fails.
 */
package com.garbenor.voice.audio;

public class MediaError {
    public static final int Error_IO = 1;
    public static final int Error_Read = 2;
    public static final int Error_Write = 3;
    public static final int Error_VideoEncode = 4;
}
