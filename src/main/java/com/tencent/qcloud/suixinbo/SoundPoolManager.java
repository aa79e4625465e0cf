/*
 * Plays short push-to-talk cue sounds through two one-stream SoundPools. One pool uses the
 * voice-call stream and is chosen while UseBleMicrophoneHandler reports a connection. The other
 * uses the music stream. A headset broadcast receiver keeps isWiredHeadsetOn current, and
 * decorateSoundId uses it to swap each public cue id for its low variant. Callers pass the public
 * ids 1 to 5, and release() must follow construction to unregister the receiver and free the
 * pools.
 */
package com.tencent.qcloud.suixinbo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.tencent.qcloud.suixinbo.utils.SystemUtils;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.ble.UseBleMicrophoneHandler;
import com.garbenor.duijiang_core.R;

import java.util.HashMap;

public class SoundPoolManager {

	private SoundPoolM sp_c;
	private SoundPoolM sp_m;
	private Vibrator vibrator;
	private long playppttime;

	public SoundPoolManager(Context activity) {
		// activity must be assigned before the SoundPoolM instances are created, because their
		// constructors load resources through it.
		this.activity = activity;
		vibrator = (Vibrator) XApplication.getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);

		localAudioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE); // 调用者的context
		isWiredHeadsetOn = localAudioManager.isWiredHeadsetOn();
		// Each headset plug broadcast re-reads the wired state, so cues played afterwards pick the
		// normal or low variant accordingly.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				isWiredHeadsetOn = localAudioManager.isWiredHeadsetOn();
				VedioLiveDebugLog.write("SoundPoolManager change isWiredHeadsetOn:"+isWiredHeadsetOn);
			}
		};
		activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		VedioLiveDebugLog.write("SoundPoolManager isWiredHeadsetOn:"+isWiredHeadsetOn);
		sp_m = new SoundPoolM(AudioManager.STREAM_MUSIC);
		sp_c = new SoundPoolM(AudioManager.STREAM_VOICE_CALL);
	}

	/**
	 * Call this once. The nulled sp_c turns every play and stop method into a no-op afterwards,
	 * and a second call would hit the already nulled fields.
	 */
	public void release() {
		activity.unregisterReceiver(receiver);
		localAudioManager = null;
		sp_m.release();
		sp_m = null;
		sp_c.release();
		sp_c = null;
		activity = null;
		vibrator.cancel();
		vibrator = null;
	}

	public void vibrate() {
		vibrator.vibrate(150);
	}

	public static int pttaccept = 1;
	public static int pttrelease = 2;
	public static int alarm = 3;
	public static int acceptmsg = 4;
	public static int broadcast = 5;
	/**
	 * Low ids 6 to 10 are reached only through decorateSoundId, not by callers.
	 */
	private static int pttaccept_low = 6;
	private static int pttrelease_low = 7;
	private static int alarm_low = 8;
	private static int acceptmsg_low = 9;
	private static int broadcast_low = 10;
	private BroadcastReceiver receiver;
	private boolean isWiredHeadsetOn;
	private AudioManager localAudioManager;
	private Context activity;

	/**
	 * Wraps one SoundPool and translates the manager's ids 1 to 10 into the sample ids returned by
	 * load(). Its fields share names with the outer ids, so the idmaps keys are qualified with
	 * SoundPoolManager.
	 */
	private class SoundPoolM {
		private SoundPool sp;
		public int pttaccept;
		public int pttrelease;
		public int alarm;
		public int acceptmsg;
		public int broadcast;
		private int pttaccept_low;
		private int pttrelease_low;
		private int alarm_low;
		private int acceptmsg_low;
		private int broadcast_low;
		HashMap<Integer, Integer> idmaps = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> streammaps = new HashMap<Integer, Integer>();

		@SuppressWarnings("deprecation")
		public SoundPoolM(int stream) {
			// maxStreams is 1, so each pool plays only one stream at a time.
			sp = new SoundPool(1, stream, 1);
			// On 887 devices every cue loads an alternate resource, except broadcast, which uses
			// the same file for both its normal and low variants.
			if (SystemUtils.is887Device()) {
				pttaccept = sp.load(activity, R.raw.pttaccept_887, 1);
				pttrelease = sp.load(activity, R.raw.pttrelease_887, 1);
				alarm = sp.load(activity, R.raw.pttfailed_887, 1);
				acceptmsg = sp.load(activity, R.raw.accept_887, 1);
				broadcast = sp.load(activity, R.raw.broadcast, 1);
				pttaccept_low = sp.load(activity, R.raw.pttaccept_low_887, 1);
				pttrelease_low = sp
						.load(activity, R.raw.pttrelease_low_887, 1);
				alarm_low = sp.load(activity, R.raw.pttfailed_low_887, 1);
				acceptmsg_low = sp.load(activity, R.raw.accept_low_887, 1);
				broadcast_low = sp.load(activity, R.raw.broadcast, 1);
			} else {
				pttaccept = sp.load(activity, R.raw.pttaccept, 1);
				pttrelease = sp.load(activity, R.raw.pttrelease, 1);
				alarm = sp.load(activity, R.raw.pttfailed, 1);
				acceptmsg = sp.load(activity, R.raw.accept, 1);
				broadcast = sp.load(activity, R.raw.broadcast, 1);
				pttaccept_low = sp.load(activity, R.raw.pttaccept_low, 1);
				pttrelease_low = sp.load(activity, R.raw.pttrelease_low, 1);
				alarm_low = sp.load(activity, R.raw.pttfailed_low, 1);
				acceptmsg_low = sp.load(activity, R.raw.accept_low, 1);
				broadcast_low = sp.load(activity, R.raw.broadcast, 1);
			}
			idmaps.put(SoundPoolManager.pttaccept, pttaccept);
			idmaps.put(SoundPoolManager.pttrelease, pttrelease);
			idmaps.put(SoundPoolManager.alarm, alarm);
			idmaps.put(SoundPoolManager.acceptmsg, acceptmsg);
			idmaps.put(SoundPoolManager.broadcast, broadcast);
			idmaps.put(SoundPoolManager.pttaccept_low, pttaccept_low);
			idmaps.put(SoundPoolManager.pttrelease_low, pttrelease_low);
			idmaps.put(SoundPoolManager.alarm_low, alarm_low);
			idmaps.put(SoundPoolManager.acceptmsg_low, acceptmsg_low);
			idmaps.put(SoundPoolManager.broadcast_low, broadcast_low);
		}

		public void release() {
			sp.release();
			sp = null;
		}

		/**
		 * soundid must be one of the ten manager ids. For any other id, get returns null and
		 * unboxing it throws.
		 */
		public int play(int soundid, float leftVolume, float rightVolume,
				int priority, int loop, float rate) {
			int streamid = sp.play(idmaps.get(soundid), leftVolume, rightVolume,
					priority, loop, rate);
			// Only the latest stream id per sound is kept, and stopById uses it to stop that sound
			// later.
			streammaps.put(soundid, streamid);
			return streamid;
		}

		public void stop(int streamid) {
			sp.stop(streamid);
		}

		public void stopById(int soundid) {
			Integer streamid = streammaps.remove(soundid);
			if (streamid != null)
				sp.stop(streamid);
		}
	}

	/**
	 * The swap happens only while a wired headset is on. For example, pttaccept 1 becomes
	 * pttaccept_low 6, and ids with no low variant pass through unchanged.
	 */
	private int decorateSoundId(int soundid) {
		if (isWiredHeadsetOn) {
			if (soundid == pttaccept)
				return pttaccept_low;
			else if (soundid == pttrelease)
				return pttrelease_low;
			else if (soundid == alarm)
				return alarm_low;
			else if (soundid == acceptmsg)
				return acceptmsg_low;
			else if (soundid == broadcast)
				return broadcast_low;
		}
		return soundid;
	}

	public void playPPTSound(int soundid) {
		if (sp_c != null) {
			// The time recorded here lets playAcceptMsg stay silent just after a PTT cue.
			playppttime = System.currentTimeMillis();
			SoundPoolM sp;
			if (UseBleMicrophoneHandler.connected) {
				sp = sp_c;
			} else {
				sp = sp_m;
			}
			int i = sp.play(decorateSoundId(soundid), 1, 1, 1, 0, 1.0f);
			VedioLiveDebugLog.write("playSound 1:"+i);
			// The comparison uses the undecorated id, so an alarm vibrates whether or not the low
			// variant played.
			if (soundid == alarm)
				vibrate();
		}
	}

	public void stopAllSound() {
	}

	public void playAcceptMsg() {
		if (sp_c != null) {
			long now = System.currentTimeMillis();
			int soundid = decorateSoundId(acceptmsg);
			SoundPoolM sp;
			if (UseBleMicrophoneHandler.connected) {
				sp = sp_c;
			} else {
				sp = sp_m;
			}
			// Accept-message cues are throttled to one per second, counting from the last PTT cue
			// or accept cue. With a PTT cue at 0 ms, a call at 600 ms is skipped and one at 1200
			// ms plays.
			if (now - playppttime > 1000) {
				playppttime = now;
				int i = sp.play(soundid, 1, 1, 1, 0, 1.0f);
				VedioLiveDebugLog.write("playSound 2:"+i);
			}
		}
	}

	public void stopSound(int soundid) {
		if (sp_c != null && soundid > 0) {
			SoundPoolM sp;
			if (UseBleMicrophoneHandler.connected) {
				sp = sp_c;
			} else {
				sp = sp_m;
			}
			// Both the plain and low variants are stopped, since the headset state may have
			// changed since the sound started.
			sp.stopById(soundid);
			int soundid2 = decorateSoundId(soundid);
			if (soundid2 != soundid) {
				sp.stopById(soundid2);
			}
		}
	}
}
