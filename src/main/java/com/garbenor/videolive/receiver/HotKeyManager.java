/*
 * Routes hardware hot-key events to one-key actions and detects a long press of the video key.
 * register attaches a new receiver for the X2_B310_KEY broadcast only when SDKINT.isMin(26) holds,
 * and that receiver hands raw key codes to X2KeyCode. X2KeyCode maps a camera down to "photo" and
 * a video-record down to "video". A video down also arms a 5000 ms timer on the main-thread
 * handler that an up cancels, so holding the key past five seconds fires "video_back".
 */
package com.garbenor.videolive.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import com.garbenor.core.XApplication;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.media.utils.SDKINT;
import com.garbenor.util.XbLog;
import com.garbenor.videolive.OneKeyActivityPlugin;

public class HotKeyManager implements AppBaseListener{
	private static String TAG = HotKeyManager.class.getName();
	/**
	 * Created during class initialisation, so the XApplication.addManager call in the constructor
	 * runs as soon as the class is first used.
	 */
	private static final HotKeyManager instance = new HotKeyManager();
	
	public static HotKeyManager getInstance(){
		return instance;
	}
	
	private HotKeyManager(){
		XApplication.addManager(this);
	}
	
	/**
	 * Builds the receiver reflectively through its no-argument constructor; if that fails, the
	 * exception is only printed and nothing is registered. Each call registers another new
	 * instance.
	 */
	public static void register(Class<? extends VideoHotKeyReceiver> cls){
		Context context = XApplication.getApplication();
		if(SDKINT.isMin(26)) {
			IntentFilter inf = new IntentFilter();
			inf.addAction(VideoHotKeyReceiver.X2_B310_KEY);
			try {
				context.registerReceiver(cls.newInstance(), inf);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
	}

	private static final int X2_B310_KEY_CAMERA = 27;
	//B310视频录制按键
	private static final int X2_B310_KEY_VIDEO_RECORD = 130;
	//B310录音录制按键
	private static final int X2_B310_KEY_AUDIO_RECORD = 290;
	private static final int X2_B310_KEY_PTT = 291;
	private static final int X2_B310_KEY_SOS = 292;
	private static final int X2_B310_KEY_RECORD_IMP = 293;

	/**
	 * Runs only if neither actionVideoUp nor another actionVideoDown removes it within the 5000 ms
	 * delay.
	 */
	static Runnable LongClickVideoRunnable = new Runnable() {
		@Override
		public void run() {
			XbLog.i(TAG, "LongClickVideoRunnable");
			OneKeyActivityPlugin.key(XApplication.getApplication(), "video_back");
		}
	};

	public static void actionVideoDown() {
		Handler handler = XApplication.getMainThreadHandler();
		// Removing first restarts the countdown on a repeated down: a down at 0 s and another at 3
		// s fire the action at 8 s, not at 5 s.
		handler.removeCallbacks(LongClickVideoRunnable);
		handler.postDelayed(LongClickVideoRunnable, 5000);
	}

	public static void actionVideoUp() {
		XApplication.getMainThreadHandler().removeCallbacks(LongClickVideoRunnable);
	}

	public static void X2KeyCode(Context context, int keyCode, boolean isDwon) {
		XbLog.info("keyCode:%s,isDwon:%s",keyCode,isDwon);
		// Only the camera and video-record codes are handled; any other code, including the other
		// constants above, falls through the switch and does nothing.
		switch (keyCode) {
			case X2_B310_KEY_CAMERA:
				if (isDwon) {
					OneKeyActivityPlugin.key(context, "photo");
				}
				break;
			case X2_B310_KEY_VIDEO_RECORD:
				if (isDwon) {
					OneKeyActivityPlugin.key(context, "video");
					actionVideoDown();
				} else {
					actionVideoUp();
				}
				break;
		}
	}
}
