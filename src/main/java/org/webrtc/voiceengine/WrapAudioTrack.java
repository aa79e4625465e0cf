/*
 * Wraps AudioTrack so the speaker can be closed and reopened while callers keep writing to the
 * same object. Both write overloads wait on this object's monitor while no track exists.
 * Exceptions thrown by a write are logged through DebugLog and give 0, and an
 * ERROR_INVALID_OPERATION result also gives 0. closeSpeakerDevice acts only after play has been
 * called. openSpeakerDevice rebuilds the track from the stored parameters, starts it and wakes a
 * blocked writer. The constructor's streamType is not stored; reopened tracks take
 * WebRtcAudioTrack.AudioTrackStreamMode instead.
 */
package org.webrtc.voiceengine;

import android.media.AudioTrack;

import java.nio.ByteBuffer;

public class WrapAudioTrack {
	private AudioTrack audioTrack;
	private int sampleRateInHz;
	private int channelConfig;
	private int audioFormat;
	private int bufferSizeInBytes;
	private int mode;
	private boolean jnihasStartedPlaying;
	public WrapAudioTrack(int streamType, int sampleRateInHz, int channelConfig, int audioFormat,
			int bufferSizeInBytes, int mode) {
		audioTrack = null;
		audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
		this.sampleRateInHz = sampleRateInHz;
		this.channelConfig = channelConfig;
		this.audioFormat = audioFormat;
		this.bufferSizeInBytes = bufferSizeInBytes;
		this.mode = mode;
	}

	public void play() throws IllegalStateException {
		// The flag is set before play, so it stays true even when play throws.
		jnihasStartedPlaying = true;
		audioTrack.play();
	}

	public int getPlayState() {
		// A closed speaker reports PLAYSTATE_STOPPED, and getState below reports
		// STATE_UNINITIALIZED.
		return (audioTrack != null) ? audioTrack.getPlayState() : AudioTrack.PLAYSTATE_STOPPED;
	}

	public int getState() {
		return (audioTrack != null) ? audioTrack.getState() : AudioTrack.STATE_UNINITIALIZED;
	}

	public void stop() throws IllegalStateException {
		jnihasStartedPlaying = false;
		if (audioTrack != null) {
			audioTrack.stop();
		}
	}

	public void flush() {
		if (audioTrack != null)
			audioTrack.flush();
	}

	public int getAudioSessionId() {
		return (audioTrack != null) ? audioTrack.getAudioSessionId() : 0;
	}

	public int getChannelCount() {
		return (audioTrack != null) ? audioTrack.getChannelCount() : 0;
	}

	public int getSampleRate() {
		return (audioTrack != null) ? audioTrack.getSampleRate() : 0;
	}

	public float getMaxVolume() {
		// AudioTrack.getMaxVolume is static, yet 0 is returned while no track exists.
		return (audioTrack != null) ? AudioTrack.getMaxVolume() : 0;
	}

	public int getBufferSizeInFrames() {
		return (audioTrack != null) ? audioTrack.getBufferSizeInFrames() : 0;
	}

	public int getBufferCapacityInFrames() {
		return (audioTrack != null) ? audioTrack.getBufferCapacityInFrames() : 0;
	}

	public int getUnderrunCount() {
		return (audioTrack != null) ? audioTrack.getUnderrunCount() : 0;
	}

	public int write(ByteBuffer audioData, int sizeInBytes, int writeMode) {
		
		// block until the speaker device is reopened
		synchronized (this) {
			if (audioTrack == null) {
				try {
					DebugLog.write("WrapAudioTrack wait start");
					// Returns when openSpeakerDevice or wakeup calls notify, after which the field
					// is checked again.
					wait();
					DebugLog.write("WrapAudioTrack wait end");
				} catch (Exception e) {
				}
			}
		}
		int ret = 0;
		if (audioTrack != null) {
			try {
				ret = audioTrack.write(audioData, sizeInBytes, writeMode);
			} catch (Exception e) {
				DebugLog.write("WrapAudioTrack write 2:" + e.getMessage());
			}
		}

		// Callers see 0 bytes written, not the error code.
		if (ret == AudioTrack.ERROR_INVALID_OPERATION) {
			return 0;
		}
		return ret;
	}

	/**
	 * Byte-array variant with the same waiting, logging and error mapping as the ByteBuffer write.
	 */
	public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
		synchronized (this) {
			if (audioTrack == null) {
				try {
					DebugLog.write("WrapAudioTrack wait start");
					wait();
					DebugLog.write("WrapAudioTrack wait end");
				} catch (Exception e) {
				}
			}
		}

        int ret = 0;
        if (audioTrack != null) {
            try {
                ret = audioTrack.write(audioData, offsetInBytes, sizeInBytes);
            } catch (Exception e){
                DebugLog.write("WrapAudioTrack write 2:" + e.getMessage());
            }
        }
		if (ret == AudioTrack.ERROR_INVALID_OPERATION) {
			return 0;
		}
		return ret;
	}

	public void release() {
		jnihasStartedPlaying = false;
		if (audioTrack != null) {
			audioTrack.release();
		}
		// After release the field is null, so a later write blocks until openSpeakerDevice or
		// wakeup notifies.
		audioTrack = null;
	}

	public void closeSpeakerDevice() {
		AudioTrack _audioTrack = audioTrack;
		// Unlike the recorder wrapper, the field is kept when playback was never started.
		if (_audioTrack != null && jnihasStartedPlaying) {
			audioTrack = null;
			_audioTrack.stop();
			_audioTrack.release();
		}
	}

	public boolean openSpeakerDevice() {
		if (audioTrack != null || !jnihasStartedPlaying)
			return false;
		DebugLog.write("openSpeakerDevice a");
		// The stream type is read from WebRtcAudioTrack.AudioTrackStreamMode each time the device
		// opens.
		audioTrack = new AudioTrack(WebRtcAudioTrack.AudioTrackStreamMode,
				sampleRateInHz, channelConfig, audioFormat,
				bufferSizeInBytes, mode);
		DebugLog.write("openSpeakerDevice b");
		// An IllegalStateException from play propagates after wakeup has released a blocked
		// writer.
		try {
			audioTrack.play();
		} finally {
			wakeup();
		}
		return true;
	}

	public void wakeup() {
		synchronized (this) {
			try {
				notify();
			} catch (Exception e) {

			}
		}
	}

	public void changeStreamMode(int mode) {
		// Only an open track is rebuilt; it is closed and reopened so the new track uses the
		// current AudioTrackStreamMode.
		if (audioTrack != null) {
			closeSpeakerDevice();
			openSpeakerDevice();

		}

	}
}
