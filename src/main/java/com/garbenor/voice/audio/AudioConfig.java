/*
 * How the microphone is recorded and encoded: source, sample rate, channels, sample format and
 * the encoder's bit rate.
 */
package com.garbenor.voice.audio;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public class AudioConfig {

	public int audioSource = MediaRecorder.AudioSource.MIC;
	public int sampleRate = 16000;
	public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	public int bitRate = 32000;
}
