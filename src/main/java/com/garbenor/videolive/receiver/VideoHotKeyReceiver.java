/*
 * Turns hardware key broadcasts into one-key photo and video actions. Down and up action strings
 * from two sources are grouped into photo and video lists. The isPhotoDowned and isVideoDwoned
 * flags make each press act once, until a matching up clears its flag. A down that arrives while
 * auto-login is enabled but no user is logged in starts the login flow instead of the action. The
 * X2_B310_KEY broadcast carries a numeric key code and is passed to HotKeyManager.X2KeyCode
 * without this debouncing or login check.
 */
package com.garbenor.videolive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.app.account.AppAccountManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.util.XbLog;
import com.garbenor.videolive.OneKeyActivityPlugin;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;

import java.util.ArrayList;

public class VideoHotKeyReceiver extends BroadcastReceiver {
    public static final String Video_Up = "android.intent.action.ACTION_VIDEO_UP";
    public static final String Video_Down = "android.intent.action.ACTION_VIDEO_DOWN";
    public static final String Video_Pause = "android.intent.action.ACTION_PAUSE_VIDEO_RECORD";
    public static final String Photo_Down = "android.intent.action.ACTION_CAMERA_DOWN";//硬件相机键
    public static final String Photo_Up = "android.intent.action.ACTION_CAMERA_UP";//硬件相机键
    public static final String Photo_Pic = "android.intent.action.ACTION_TAKE_SNAP_PIC";//硬件相机键

    private static String TAG = VideoHotKeyReceiver.class.getName();

    public static final String XX_VideoDown = "com.garbenor.xdeamon.hardware.VEDIO.down";
    public static final String XX_VideoUp = "com.garbenor.xdeamon.hardware.VEDIO.up";
    public static final String XX_CAM_Down = "com.garbenor.xdeamon.hardware.CAM.down";
    public static final String XX_CAM_Up = "com.garbenor.xdeamon.hardware.CAM.up";
    /**
     * Photo_Pic counts as a photo down but has no entry in PHOTO_UPS, so after it fires the photo
     * flag stays set until XX_CAM_Up or Photo_Up arrives.
     */
    private static final ArrayList<String> PHOTO_DOWNS = new ArrayList<>();
    private static final ArrayList<String> PHOTO_UPS = new ArrayList<>();
    private static final ArrayList<String> VIDEO_DOWNS = new ArrayList<>();
    private static final ArrayList<String> VIDEO_UPS = new ArrayList<>();

    static {
        PHOTO_DOWNS.clear();
        PHOTO_UPS.clear();
        PHOTO_DOWNS.add(XX_CAM_Down);
        PHOTO_UPS.add(XX_CAM_Up);
        PHOTO_DOWNS.add(Photo_Down);
        PHOTO_UPS.add(Photo_Up);
        PHOTO_DOWNS.add(Photo_Pic);
        VIDEO_DOWNS.clear();
        VIDEO_UPS.clear();
        VIDEO_DOWNS.add(XX_VideoDown);
        VIDEO_DOWNS.add(Video_Down);
        VIDEO_UPS.add(XX_VideoUp);
        VIDEO_UPS.add(Video_Up);
        // Video_Pause is treated as releasing the video key: it clears the flag and cancels the
        // long-press timer.
        VIDEO_UPS.add(Video_Pause);
    }

    /**
     * Per-instance press state; a down is ignored while its flag is true, which suppresses
     * repeated downs from one held key.
     */
    private boolean isPhotoDowned;
    private boolean isVideoDwoned;

    public static final String X2_B310_KEY = "com.passion.keyevent.keycode";

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            FileLogger.InfoLogger.log("key action null");
            return;
        }

        // This holds only for the first down of a press, so a held key does not relaunch the start
        // activity on each repeated down.
        if (((PHOTO_DOWNS.contains(action) && !isPhotoDowned) || (VIDEO_DOWNS.contains(action) && !isVideoDwoned))
                && AppAccountManager.isAutoLogin() && !XApplication.IsLogined()) {
            //未登陆 开启登陆流程
            if (PHOTO_DOWNS.contains(action)) {
                // Setting the flag here means the key does nothing more until its up arrives, even
                // if login completes while it is still held.
                isPhotoDowned = true;
            } else {
                isVideoDwoned = true;
            }
            VideoBaseApplication.launchStartActivity();
            return;
        }

        XbLog.i(TAG, "onReceive action:" + action);

        //相机
        if (PHOTO_DOWNS.contains(action)) {
            if (!isPhotoDowned) {
                isPhotoDowned = true;
                OneKeyActivityPlugin.key(context, "photo");
            }
            return;
        } else if (PHOTO_UPS.contains(action)) {
            isPhotoDowned = false;
            return;
        }

        //视频
        if (VIDEO_UPS.contains(action)) {
            isVideoDwoned = false;
            HotKeyManager.actionVideoUp();
            return;
        } else if (VIDEO_DOWNS.contains(action)) {
            if (!isVideoDwoned) {
                isVideoDwoned = true;
                OneKeyActivityPlugin.key(context, "video");
                HotKeyManager.actionVideoDown();
            }
            return;
        }

        //X2 B310 按键广播
        if(X2_B310_KEY.equals(action)){
            try {
                // A missing keycode_value yields 0, which matches no case in X2KeyCode; a missing
                // keycode_down is taken as a press.
                int keyCode = intent.getIntExtra("keycode_value",0);
                boolean isDwon = intent.getBooleanExtra("keycode_down",true);
                HotKeyManager.X2KeyCode(context,keyCode,isDwon);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

}
