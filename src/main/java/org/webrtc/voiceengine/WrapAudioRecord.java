/*
 * Wraps AudioRecord so the microphone can be released and acquired again while callers keep the
 * same object. The constructor stores its creation parameters. closeMicDevice stops and releases
 * the current recorder and clears the field, and openMicDevice builds a new recorder from the
 * stored values, starts it and wakes a blocked reader. read waits on this object's monitor while
 * no recorder exists. jnihasStartedRecording marks that startRecording was called, and
 * openMicDevice reopens only when it is set.
 */
package org.webrtc.voiceengine;

import android.media.AudioRecord;

import java.nio.ByteBuffer;

import org.webrtc.Logging;

public class WrapAudioRecord {
	private AudioRecord audioRecord;
	private int audioSource;
    private int sampleRateInHz;
	private int channelConfig;
	private int audioFormat;
	private int bufferSizeInBytes;
	private boolean jnihasStartedRecording = false;
	
	public WrapAudioRecord(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes) {
		audioRecord = new AudioRecord(audioSource,sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
		this.audioSource = audioSource;
		this.sampleRateInHz = sampleRateInHz;
		this.channelConfig = channelConfig;
		this.audioFormat = audioFormat;
		this.bufferSizeInBytes = bufferSizeInBytes;
	}

	public void startRecording() throws IllegalStateException {
		// Right after starting, the device is closed again, so the field is null until
		// openMicDevice runs and reads block until then.
		audioRecord.startRecording();
		jnihasStartedRecording = true;
		closeMicDevice();
	}
	public int getRecordingState() {
		// While the device is closed, this reports RECORDSTATE_RECORDING, so callers still see a
		// recording session.
		return (audioRecord!=null)?audioRecord.getRecordingState():AudioRecord.RECORDSTATE_RECORDING;
	}
	
	public int getState() {
		return audioRecord.getState();
	}
	public int getAudioSessionId() {
		return (audioRecord!=null)?audioRecord.getAudioSessionId():0;
	}
	public int getChannelCount() {
		return (audioRecord!=null)?audioRecord.getChannelCount():0;
	}
	
	public int getSampleRate() {
		return (audioRecord!=null)?audioRecord.getSampleRate():0;
	}
	public int getBufferSizeInFrames() {
		return (audioRecord!=null)?audioRecord.getBufferSizeInFrames():0;
	}
	public int read(ByteBuffer audioBuffer, int sizeInBytes) {

		// block until the mic device is reopened
		synchronized (this) {
			if(audioRecord == null) {
				try {
					wait();
				} catch (Exception e) {
					
				}
			}
		}
		Logging.d("WebRtcAudioRecord", "read...");
		// The field is read once, so a close on another thread cannot swap the instance between
		// the null check and the call.
		AudioRecord _audioRecord = audioRecord;
		int ret = 0;
		if(_audioRecord != null) {
			try {
				ret = _audioRecord.read(audioBuffer, sizeInBytes);
			} catch (Exception e) {
				// A throwing read counts as 0 bytes read.
				ret = 0;
			}
		}
		// An invalid-operation result closes the device and reports 0 bytes; the next read then
		// waits for openMicDevice.
		if(ret == AudioRecord.ERROR_INVALID_OPERATION) {
			closeMicDevice();
			return 0;
		}
		return ret;
	}
	public void stop() {
		if(audioRecord != null)
			audioRecord.stop();
		jnihasStartedRecording = false;
	}
	public void release() {
		if(audioRecord != null)
			audioRecord.release();
		audioRecord = null;
		jnihasStartedRecording = false;
	}
	
	public void closeMicDevice() {
		
		AudioRecord _audioRecord = audioRecord;
		// The field is cleared in every case, but stop and release run only once recording has
		// been started.
		audioRecord = null;
		if(_audioRecord == null || !jnihasStartedRecording)
			return;
		
		_audioRecord.stop();
		_audioRecord.release();
	}
	public boolean openMicDevice() {
		// Returns false when a recorder already exists or recording was never started.
		if(audioRecord != null || !jnihasStartedRecording)
			return false;
		Logging.d("WebRtcAudioRecord", "openMicDevice a");
		audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat,bufferSizeInBytes);
		Logging.d("WebRtcAudioRecord", "openMicDevice b");
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			Logging.d("WebRtcAudioRecord", "openMicDevice e:"+e.getMessage());
		}
		wakeup();
		return true;
	}
	
	/**
	 * notify wakes one thread that is blocked in read.
	 */
	public void wakeup() {
		synchronized (this) {
			try {
				notify();
			} catch (Exception e) {
				
			}
		}
	}
}
