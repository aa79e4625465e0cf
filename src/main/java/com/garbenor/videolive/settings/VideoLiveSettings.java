/*
 * Stores the video live preferences in the shared preferences that XCameraSettings provides. Each
 * setter saves with commit, so the value is written before the method returns.
 */
package com.garbenor.videolive.settings;

import com.garbenor.camera.settings.XCameraSettings;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;

public class VideoLiveSettings extends XCameraSettings {

    public static final String Video_local = "video_local";
    public static final String V_Quality = "v_quality";
    /**
     * When nothing has been stored, the upload way reads as local.
     */
    public static final String Video_Way_def = Video_local;

    public static final String Video_preview = "video_preview";
    public static final String Video_Remind_30 = "video_remind_30";
    public static final String Video_Water = "video_water";

    /**
     * 存储视频上传方式
     */
    public static void setVideoWay(String way) {
        getSharedPreferences().edit().putString("key_video_way", way).commit();
    }

    public static String getVideoWay() {
        return getSharedPreferences().getString("key_video_way", Video_Way_def);
    }

    /**
     * The 30-second reminder is on until the user turns it off.
     */
    public static boolean sound30Enable() {
        return getSharedPreferences().getBoolean(Video_Remind_30, true);
    }

    public static void switch30Sound(boolean open) {
        getSharedPreferences().edit().putBoolean(Video_Remind_30, open).commit();
    }

    /**
     * Until the user toggles it, watermarking follows whether VideoBaseApplication reports ROM
     * support for recording watermarks.
     */
    public static boolean isCameraWaterOn() {
        return getSharedPreferences().getBoolean(Video_Water, VideoBaseApplication.isRomSupportRecordWater());
    }

    public static void switchWater(boolean open) {
        getSharedPreferences().edit().putBoolean(Video_Water, open).commit();
    }


}
