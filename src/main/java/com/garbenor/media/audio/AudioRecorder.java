/*
 * Captures PCM audio from an AudioRecord on a dedicated thread and fans each chunk out to
 * AudioProcessors and then to the AudioFrameListener. setAudioConfig must be called before
 * startRecord, which launches the thread and notifies RecordListeners. The thread creates, starts
 * and releases the AudioRecord itself and drives each processor's init, processData and release.
 * stopRecord clears the running flag, interrupts and joins the thread, and the thread's finally
 * block resets mReadThread to null, which is how isAudioRecording reports the state.
 */
package com.garbenor.media.audio;

import android.media.AudioRecord;

import com.garbenor.voice.audio.RecordListener;
import com.garbenor.voice.audio.Recorder;
import com.garbenor.media.utils.MediaLog;

import java.util.ArrayList;
import java.util.List;

public class AudioRecorder implements Recorder {

	private static final String Tag = "AudioRecoder";

	/**
	 * Runs on the read thread and receives a fresh array for every chunk, already passed through
	 * all processors.
	 */
	public interface AudioFrameListener{
		public void onAudioFrame(byte[] data);
	}

	AudioConfig mAudioConfig;
	AudioFrameListener mAudioFrameListener;

	/**
	 * Both lists are created lazily, so they stay null until the first add.
	 */
	List<RecordListener> mRecoderListeners;
	List<AudioProcessor> mAudioProcessors;

	private Thread mReadThread;

	/**
	 * Bytes requested per read; changes take effect only on the next start, because the buffer is
	 * allocated when the thread begins.
	 */
	private int mReadBufferSize = 1920;

	/**
	 * Cleared by stopAudioThread on the caller's thread and polled by the read loop, which ends on
	 * the next pass.
	 */
	volatile boolean mRuning;

	public AudioConfig getAudioConfig() {
		return mAudioConfig;
	}

	public AudioRecorder setAudioConfig(AudioConfig audioConfig) {
		mAudioConfig = audioConfig;
		return this;
	}

	public AudioRecorder setAudioFrameListener(AudioFrameListener audioFrameListener) {
		mAudioFrameListener = audioFrameListener;
		return this;
	}

	/**
	 * Throws if a read thread already exists; listeners are told of the start before the thread
	 * has necessarily opened the AudioRecord.
	 */
	@Override
	public void startRecord() throws Exception {

		startAudioThread();

		onRecordStart();
	}

	@Override
	public void stopRecord() {

		stopAudioThread();

		onRecordEnd();
	}

	/**
	 * Stops first if needed, then drops all listeners and processors, so a later start runs with
	 * none.
	 */
	@Override
	public void release() {
		if (isAudioRecording()) {
			stopRecord();
		}

		if (mRecoderListeners != null) {
			mRecoderListeners.clear();
		}

		if (mAudioProcessors != null) {
			mAudioProcessors.clear();
		}
	}

	public boolean isAudioRecording(){

		return mReadThread != null;
	}

	public AudioRecorder setReadBufferSize(int readBufferSize) {
		mReadBufferSize = readBufferSize;
		return this;
	}

	private void startAudioThread() throws Exception {

		if (mReadThread == null) {
			mReadThread = new Thread(new Runnable() {

				@Override
				public void run() {

					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

					AudioRecord record = null;
					try {
					// The platform minimum sizes only AudioRecord's internal buffer, not the
					// chunks read below.
					int minBufferSize = AudioRecord.getMinBufferSize(mAudioConfig.sampleRate, mAudioConfig.channelConfig, mAudioConfig.audioFormat);

					record = new AudioRecord(mAudioConfig.audioSource, mAudioConfig.sampleRate, mAudioConfig.channelConfig, mAudioConfig.audioFormat, minBufferSize );

					record.startRecording();

					// Processors are initialised on the read thread after recording starts and
					// before the first chunk.
					if(mAudioProcessors != null){
						for(AudioProcessor audioProcessor:mAudioProcessors){
							audioProcessor.init(AudioRecorder.this);
						}
					}

					byte[] readBuffer = new byte[mReadBufferSize];

						while (mRuning) {
							int maxByteNum = mReadBufferSize;
							// A negative result is an error code; it is skipped and the loop tries
							// again.
							int readByteNum = record.read(readBuffer, 0, maxByteNum);
							if (readByteNum >= 0) {
								// Copied to exact length, e.g. 1600 bytes read into a 1920-byte
								// buffer gives a 1600-byte array; processors share this array
								// before the listener, so in-place edits reach it.
								byte[] temp = new byte[readByteNum];
								System.arraycopy(readBuffer, 0, temp, 0, readByteNum);

								if(mAudioProcessors != null){
									for(AudioProcessor audioProcessor:mAudioProcessors){
										audioProcessor.processData(temp);
									}
								}

								if(mAudioFrameListener != null){
									mAudioFrameListener.onAudioFrame(temp);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						MediaLog.i(Tag,"read e:"+e.getMessage());
						onRecordError(2, "read thread exception");
					}finally{

						try{
							// stop can throw if recording never started; release still runs
							// afterwards.
							record.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (record != null) {
							record.release();
						}

						try {
							if(mAudioProcessors != null){
								for(AudioProcessor audioProcessor:mAudioProcessors){
									audioProcessor.release();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							MediaLog.i(Tag,"read e2:"+e.getMessage());
						}

						// Cleared last, so a new startRecord is accepted only after the
						// AudioRecord and processors have been released.
						mReadThread = null;
					}
				}
			}, "audio_read_thread");
			mRuning = true;
			mReadThread.start();
		} else {

			throw new Exception("recoder busy now");
		}

	}

	private void stopAudioThread(){
		// Local copy: the read thread clears the field when it ends
		Thread readThread = mReadThread;
		if (readThread != null) {

			try {

				// Interrupting helps wake a blocked thread, and join waits for the finally block,
				// so onRecordEnd fires only after cleanup.
				mRuning = false;

				if (readThread != null) {
					readThread.interrupt();

					readThread.join();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	protected void onRecordStart() {
		if (mRecoderListeners != null) {
			for (RecordListener listener : mRecoderListeners) {
				listener.onRecoderStart(this);
			}
		}
	}

	protected void onRecordEnd() {
		if (mRecoderListeners != null) {
			for (RecordListener listener : mRecoderListeners) {
				listener.onRecoderEnd(this);
			}
		}
	}

	/**
	 * From the read loop this runs on the read thread, not the caller's.
	 */
	protected void onRecordError(int level, String msg) {
		if (mRecoderListeners != null) {
			for (RecordListener listener : mRecoderListeners) {
				listener.onRecoderError(this, level, msg);
			}
		}
	}

	/**
	 * No duplicate check; a listener added twice is notified twice.
	 */
	@Override
	public void addRecoderListener(RecordListener listener) {
		if (mRecoderListeners == null) {
			mRecoderListeners = new ArrayList<RecordListener>();
		}
		mRecoderListeners.add(listener);
	}

	@Override
	public void removeRecoderListener(RecordListener listener) {
		if (mRecoderListeners != null) {
			mRecoderListeners.remove(listener);
		}
	}

	public void addAudioProcessor(AudioProcessor audioProcessor) {
		if (mAudioProcessors == null) {
			mAudioProcessors = new ArrayList<AudioProcessor>();
		}
		mAudioProcessors.add(audioProcessor);
	}

	public void removeAudioProcessor(AudioProcessor audioProcessor) {
		if (mAudioProcessors != null) {
			mAudioProcessors.remove(audioProcessor);
		}
	}

	/**
	 * All three methods run on the read thread: init once per start, processData for each chunk,
	 * and release when capture ends.
	 */
	public interface AudioProcessor{

		public void init(AudioRecorder audioRecorder);
		
		public void processData(byte[] audioData) throws Exception;
		
		public void release();
	}
}
