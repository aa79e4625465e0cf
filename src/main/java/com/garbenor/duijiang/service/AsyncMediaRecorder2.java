/*
 * Records mono PCM audio passed to add into an encoded file and, when recording is enabled, queues
 * finished files for upload. startRecord opens the output stream and starts an EncodeThread on the
 * executor. add converts each byte buffer to pooled shorts and feeds the encoder's queue. stop
 * drains and flushes the encoder, closes the stream, then hands the file to a listener, queues a
 * Record for UpLocalRecordThread, or deletes it. The upload thread persists Records in XDB and
 * pushes AddRecord events; the AddRecord runner sends them, and failures come back through
 * onEventRunEnd for a limited retry.
 */
package com.garbenor.duijiang.service;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.tencent.qcloud.suixinbo.utils.VedioLiveUtil;
import com.x.security.IntentUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.duijiang.MP3Recorder;
import com.garbenor.duijiang.http.DuijiangURLUtils;
import com.garbenor.duijiang.service.AsyncMediaRecorder.AsyncMediaRecorderListener;
import com.garbenor.duijiang.service.AsyncMediaRecorder.Record;
import com.garbenor.mediarecord.ConcurrentShortQueue;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AsyncMediaRecorder2 {

	private ShortArrayPool shortarraypool = new ShortArrayPool(30);
	private DataOutputStream dos;
	/**
	 * Runs each recording's encoder thread; shut down by release.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private String intercom_id;
	private final byte[] header = { '#', '!', 'A', 'M', 'R', '\n' };
	private EncodeThread thread;
	private UpLocalRecordThread upthread;
	/**
	 * Set by startRecord in milliseconds; stop measures the recording length from it.
	 */
	private long recordtime;

	/**
	 * The time-update runner is always registered; the upload runner, its listener and the upload
	 * thread exist only when recording is enabled, so upthread stays null otherwise.
	 */
	public AsyncMediaRecorder2() {
		AndroidEventManager.getInstance().registerEventRunner(
				DuijiangURLUtils.UpdateDuijiangTime,
				new SimpleRunner(DuijiangURLUtils.UpdateDuijiangTime));
		if (QavsdkApplication.isRecord()) {
			AndroidEventManager.getInstance().registerEventRunner(
					DuijiangURLUtils.AddRecord, new AddRecord());
			upthread = new UpLocalRecordThread();
			AndroidEventManager.getInstance().addEventListener(
					DuijiangURLUtils.AddRecord, upthread);
			upthread.start();
		}
	}

	/**
	 * Stopping with upload false and no listener deletes any file still being recorded; the pool
	 * is then dropped, so add must not be called after release.
	 */
	public void release() {
		stop(false);
		shortarraypool.clear();
		shortarraypool = null;
		AndroidEventManager.getInstance().removeEventListener(
				DuijiangURLUtils.AddRecord, upthread);
		if (upthread != null) {
			upthread.release();
			upthread = null;
		}
		executor.shutdown();
	}

	/**
	 * Wakes the upload thread, which otherwise sleeps on its queue while the network is down or
	 * nothing is queued.
	 */
	public void onNetWorkCanUse() {
		if (upthread != null) {
			upthread.notifyUpload();
		}
	}

	/**
	 * Does nothing unless recording is enabled; the id is kept for the Record built when this
	 * recording stops.
	 */
	public void startRecord(String intercom_id) {
		if (QavsdkApplication.isRecord()) {
			this.intercom_id = intercom_id;
			startRecord();
		}
	}

	private void startRecord() {
		// Only one recording at a time: calling startRecord again before stop throws.
		if (thread != null) {
			throw new RuntimeException("EncodeThread not null");
		}
		File pcmfile = new File(VedioLiveUtil.getRecordAudioPath(
				XApplication.getApplication(), System.currentTimeMillis()
						+ ".mp3"));
		if (!pcmfile.getParentFile().exists()) {
			pcmfile.getParentFile().mkdirs();
		}
		if (pcmfile.exists()) {
			pcmfile.delete();
		}

		try {
			pcmfile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the stream cannot be opened, dos stays null and add discards all audio for this
		// recording.
		try {
			dos = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(pcmfile)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		MP3Recorder.init(44100, 1, 8000, 0);
		// 44100 is passed as the capacity of the encoder's sample queue.
		thread = new EncodeThread(44100);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.dos = dos;
		thread.file = pcmfile;
		executor.execute(thread);
		recordtime = System.currentTimeMillis();
	}

	/**
	 * Converts little-endian 16-bit PCM into a pooled short array requested with bytelength / 2
	 * entries; for example bytes 0x34, 0x12 become the sample 0x1234. A trailing odd byte is
	 * ignored, so 1001 bytes give 500 samples. The even branch only unrolls the loop to two
	 * samples per pass.
	 */
	private ShortArrayPool.ShortArray byteArray2ShortArray(byte[] data,
			int bytelength) {
		ShortArrayPool.ShortArray array = shortarraypool.get(bytelength / 2);
		int length = array.data.length;
		if (length % 2 == 0) {
			// two little-endian samples per iteration
			for (int i = 0; i < length; ++i) {
				array.data[i] = (short) ((data[i * 2] & 0xff) | ((data[i * 2 + 1] & 0xff) << 8));
				i++;
				array.data[i] = (short) ((data[i * 2] & 0xff) | ((data[i * 2 + 1] & 0xff) << 8));
			}
		} else {
			for (int i = 0; i < length; ++i) {
				array.data[i] = (short) ((data[i * 2] & 0xff) | ((data[i * 2 + 1] & 0xff) << 8));
			}
		}
		return array;
	}

	/**
	 * Audio arriving while no recording is active is dropped. The pooled array passes to the
	 * encoder thread, which recycles it after copying it into its queue.
	 */
	public void add(byte[] data, int offsetInBytes, int sizeInBytes) {
		if (thread != null && dos != null) {
			thread.putByteBuffer(byteArray2ShortArray(data, sizeInBytes), 0,
					sizeInBytes / 2);
		}
	}

	public void stop(boolean upload) {
		stop(upload, null);
	}

	public void stop(boolean upload, AsyncMediaRecorderListener listener) {
		File recordfile = recordstop();
		if (recordfile != null) {
			String path = recordfile.getAbsolutePath();
			// Files of 256 bytes or less are never uploaded; without a listener they are deleted.
			if (recordfile.length() <= 256) {
				upload = false;
			}
			int time = (int) (System.currentTimeMillis() - recordtime);
			if (upload && listener == null) {
				Record record = new Record(path, intercom_id);
				// Size is time * 50 / 1000, so a 4000 ms recording gives 200.
				record.size = time * 50 / 1000;
				if (upthread != null) {
					upthread.addRecord(record);
				}
			} else if (listener == null) {
				FileHelper.deleteFile(path);
			}
			// With a listener the file is always kept and the listener gets whole seconds, e.g.
			// 4500 ms reports 4; with no recording running it gets a null path and 0.
			if (listener != null) {
				listener.onStopRecord(path, time / 1000);
			}
		} else {
			if (listener != null) {
				listener.onStopRecord(null, 0);
			}
		}
	}

	/**
	 * The path is read before thread is cleared, and waitToStop must finish writing the last
	 * frames and the encoder flush before the stream is closed and MP3Recorder is closed.
	 */
	private File recordstop() {
		File file = null;
		if (thread != null) {
			String path = thread.file.getAbsolutePath();
			thread.waitToStop();
			thread = null;
			try {
				if (dos != null)
					dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dos = null;
			MP3Recorder.close();
			file = new File(path);
		}
		return file;
	}

	/**
	 * Runs the AddRecord event for one Record: a record not yet uploaded first has its local file
	 * posted as "voice", the returned url saved to XDB and the local file deleted, then the
	 * metadata request is sent.
	 */
	private static class AddRecord extends XHttpRunner {

		@Override
		public void onEventRun(Event event) throws Exception {
			Record record = event.findParam(Record.class);
			if (record.hasUpload()) {
				add(event, record);
			} else {
				VedioLiveDebugLog.write("UpLocalRecordThread addRecord PostFile");
				Event postevent = AndroidEventManager.getInstance().runEvent(
						EventCode.HTTP_PostFile, "voice", record.getId());
				// If the file post fails or the event was cancelled, nothing more runs and the
				// event is left unsuccessful.
				if (postevent.isSuccess() && !event.isCancel()) {
					VedioLiveDebugLog.write("UpLocalRecordThread addRecord PostFile ok");
					record.url = (String) postevent.getReturnParamAtIndex(0);
					XDB.getInstance().updateOrInsert(record, true);
					VedioLiveDebugLog.write("deleteFile " + record.getId());
					FileHelper.deleteFile(record.getId());
					add(event, record);
				}
			}
		}

		/**
		 * Only after the request returns and the event is not cancelled is the XDB row deleted and
		 * the event marked successful, so a cancelled record stays stored.
		 */
		private void add(Event event, Record record) throws Exception {
			VedioLiveDebugLog.write("UpLocalRecordThread addRecord addrecord");
			this.doPost(event, DuijiangURLUtils.AddRecord, record.getRequestParams());
			if (!event.isCancel()) {
				VedioLiveDebugLog.write("UpLocalRecordThread addRecord addrecord ok");
				XDB.getInstance().delete(XDB.getTableName(Record.class),
						record.getId());
				event.setSuccess(true);
			}
		}
	}

	/**
	 * Upload queue: run loads pending Records from XDB, then while the network is available pushes
	 * an AddRecord event per queued Record, otherwise waits on the records monitor until
	 * addRecord, notifyUpload or release notifies it.
	 */
	private class UpLocalRecordThread extends Thread implements EventManager.OnEventListener {
		private AtomicBoolean mAtomicAlive = new AtomicBoolean();
		private ArrayList<Record> records = new ArrayList<Record>();
		/**
		 * Events pushed but not yet finished; onEventRunEnd removes them and release cancels those
		 * left.
		 */
		private ArrayList<Event> waitaddevent = new ArrayList<Event>();

		public UpLocalRecordThread() {
			super();
			mAtomicAlive.set(true);
		}

		public void addRecord(Record record) {
			if (mAtomicAlive.get()) {
				VedioLiveDebugLog.write("UpLocalRecordThread addRecord");
				synchronized (records) {
					records.add(record);
					records.notify();
				}
			}
		}

		public void notifyUpload() {
			if (mAtomicAlive.get()) {
				if (records != null) {
					synchronized (records) {
						records.notify();
					}
				}
			}
		}

		/**
		 * Clearing the flag and notifying lets run leave its wait; join then waits until queued
		 * records are saved, and only after that are outstanding events cancelled.
		 */
		public void release() {
			mAtomicAlive.set(false);
			if (records != null) {
				synchronized (records) {
					records.notify();
				}
			}
			try {
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ArrayList<Event> events;
			synchronized (waitaddevent) {
				events = new ArrayList<Event>(waitaddevent);
				waitaddevent.clear();
			}
			for (Event event : events) {
				AndroidEventManager.getInstance().cancelEvent(event);
			}
		}

		@Override
		public void run() {
			ArrayList<Record> stored = (ArrayList<Record>) XDB.getInstance().readAll(
					Record.class, true);
			synchronized (records) {
				records.addAll(0, stored);
			}
			VedioLiveDebugLog.write("UpLocalRecordThread start");
			while (mAtomicAlive.get()) {
				try {
					if (SystemUtils.isNetworkAvailable(XApplication
							.getApplication())) {
						Record record = null;
						synchronized (records) {
							if (records.size() > 0) {
								record = records.remove(0);
							}
						}
						if (record != null) {
							VedioLiveDebugLog.write("AmrParse.parseFrameCount size:"
									+ record.size);
							// Stored before the event is pushed so the record is still in XDB if
							// sending is interrupted; the runner deletes the row on success.
							XDB.getInstance().updateOrInsert(record, true);
							Event event = AndroidEventManager.getInstance()
									.pushEvent(DuijiangURLUtils.AddRecord, record);
							synchronized (waitaddevent) {
								waitaddevent.add(event);
							}
						} else {
							synchronized (records) {
								if (records.isEmpty() && mAtomicAlive.get()) {
									records.wait();
								}
							}
						}
					} else {
						synchronized (records) {
							if (mAtomicAlive.get()) {
								records.wait();
							}
						}
					}
				} catch (Exception e) {
				}
			}
			// Records still queued after release are written back to XDB so the next run reloads
			// them.
			VedioLiveDebugLog.write("waite add records size:" + records.size());
			for (Record record : records) {
				VedioLiveDebugLog.write("AmrParse.parseFrameCount size:"
						+ record.size);
				XDB.getInstance().updateOrInsert(record, true);
			}
			records.clear();
		}

		@Override
		public void onEventRunEnd(Event event) {
			if (event.isEventCode(DuijiangURLUtils.AddRecord)) {
				synchronized (waitaddevent) {
					waitaddevent.remove(event);
				}
				if (!event.isSuccess()) {
					final JSONObject joReturn = event
							.findReturnParam(JSONObject.class);
					final Record r = event.findParam(Record.class);
					if (joReturn != null) {
						int errorid = joReturn.optInt("errorid");
						String error = joReturn.optString("error");
						if (errorid == AsyncMediaRecorder.DeleteGroupByManager || errorid == AsyncMediaRecorder.RemoveFromGroupByManager) {
							IntentUtils
									.deleteGroup(r, errorid, error);
						}
						VedioLiveDebugLog.write("URLUtils.AddRecord " + errorid
								+ ":" + error);
					} else {
						VedioLiveDebugLog.write("URLUtils.AddRecord faile:"
								+ event.getFailMessage() + " addtimes:"
								+ r.addtimes);
						if (r.addtimes <= 1) {
							r.addtimes++;
							XApplication.getMainThreadHandler().postDelayed(
									new Runnable() {

										@Override
										public void run() {
											addRecord(r);
										}
									}, 5 * 1000);
						}
					}
				}
			}
		}
	}

	private class EncodeThread extends Thread {
		/**
		 * One frame is 3840 samples; only whole frames are encoded.
		 */
		private static final int ONE_FRAME_SHORT_SIZE = 1920 * 2;
		private final ConcurrentShortQueue mShortQueue;
		/**
		 * Cleared by waitToStop; run then exits at its next check and putByteBuffer drops new
		 * data.
		 */
		private volatile boolean mEncode;
		/**
		 * True while run is executing; waitToStop waits on it.
		 */
		private AtomicBoolean mAtomicAlive = new AtomicBoolean();
		private short[] mSpeechBuffer;
		DataOutputStream dos;
		File file;

		public EncodeThread(int queuecapacity) {
			super();
			mShortQueue = new ConcurrentShortQueue(queuecapacity);
			mEncode = true;
			mSpeechBuffer = new short[ONE_FRAME_SHORT_SIZE];
		}

		@Override
		public void run() {
			mAtomicAlive.set(true);
			try {
				while (true) {
					if (mEncode) {
						if (mShortQueue.length() >= ONE_FRAME_SHORT_SIZE) {
							int encodeBytes = 0;
							mShortQueue.get(mSpeechBuffer);
							// Output buffer sized to one frame's sample count, in bytes.
							byte[] c = new byte[ONE_FRAME_SHORT_SIZE];
							encodeBytes = MP3Recorder.encode(mSpeechBuffer,
									mSpeechBuffer, ONE_FRAME_SHORT_SIZE, c);
							System.out.println("MP3Recorder.encode :"
									+ encodeBytes);
							dos.write(c, 0, encodeBytes);
						} else {
							// With less than a frame queued, polls every 30 ms or sooner when
							// putByteBuffer notifies.
							synchronized (mShortQueue) {
								mShortQueue.wait(30);
							}
						}
					} else {
						break;
					}
				}
			} catch (Exception e) {
			} finally {
				// Cleared and notified under its own lock so waitToStop wakes even if encoding
				// threw.
				synchronized (mAtomicAlive) {
					mAtomicAlive.set(false);
					mAtomicAlive.notify();
				}
			}
		}

		/**
		 * Copies the samples into the queue, then returns the array to the pool, so the caller
		 * must not reuse it.
		 */
		public void putByteBuffer(ShortArrayPool.ShortArray data, int offset,
				int length) {
			if (!mEncode) {
				return;
			}
			mShortQueue.put(data.data, offset, length);
			shortarraypool.recycle(data);
			synchronized (mShortQueue) {
				mShortQueue.notify();
			}
		}

		/**
		 * Runs on the caller's thread: waits for run to leave its loop, then encodes
		 * the remaining whole frames itself and flushes the encoder; fewer than 3840 leftover
		 * samples are never encoded.
		 */
		public void waitToStop() {
			mEncode = false;
			synchronized (mShortQueue) {
				mShortQueue.notify();
			}
			byte[] c = new byte[ONE_FRAME_SHORT_SIZE];
			try {
				synchronized (mAtomicAlive) {
					while (mAtomicAlive.get()) {
						mAtomicAlive.wait();
					}
				}
				while (mShortQueue.length() >= ONE_FRAME_SHORT_SIZE) {
					int encodeBytes = 0;
					mShortQueue.get(mSpeechBuffer);
					encodeBytes = MP3Recorder.encode(mSpeechBuffer,
							mSpeechBuffer, ONE_FRAME_SHORT_SIZE, c);
					// Unlike run, empty encoder results are skipped.
					if (encodeBytes > 0) {
						dos.write(c, 0, encodeBytes);
					}
				}
			} catch (Exception e) {
			}
			int encodeBytes = MP3Recorder.flush(c);
			if (encodeBytes > 0 && dos != null) {
				try {
					dos.write(c, 0, encodeBytes);
				} catch (IOException e) {
				}
			}
		}
	}
}
