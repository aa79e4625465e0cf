/*
 * How the microphone is recorded and encoded: source, sample rate, channels, sample format, bit rate.
 */
package com.garbenor.media.audio;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public class AudioConfig {
	public int audioSource = MediaRecorder.AudioSource.MIC;
	public int sampleRate = 44100;
	public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	public int bitRate = 64000;
}
