/*
 * Stores camera settings in the application's default SharedPreferences, which
 * getSharedPreferences opens once and caches in a static field. Most keys go through key(), which
 * appends the current camera id, so each camera keeps its own sizes, video way and JPEG quality.
 * The watermark-support and capture-sound flags use the bare key and are shared by all cameras.
 * The setDefault methods write only when no value is stored yet, so they can run on every start
 * without overwriting a user's choice. Every write uses commit(), which blocks until the value is
 * saved.
 */
package com.garbenor.camera.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garbenor.camera.XCamera;
import com.garbenor.core.XApplication;

/**
 * 
 * 配置文件
 */
public class XCameraSettings {
	
	/**
	 * Cached preferences instance; it stays null until the first getSharedPreferences call.
	 */
	public static SharedPreferences M_SHARED_PREFERENCES;
	public static final String KEY_FLASH_MODE = "KEY_FLASH_MODE";
	/**
	 * 拍照
	 */
	public static final String KEY_PICTURE_SIZE = "key_picture_size";

	/**
	 * 录制
	 */
	public static final String KEY_VIDEO_SIZE = "key_video_size";
	public static final String KEY_JPEG_QUALITY = "key_jpeg_quality";
	public static final String KEY_SCENE_MODE = "key_scene_mode";
	public static final String KEY_WHITE_BALANCE = "key_white_balance";
	public static final String KEY_EXPOSURE = "key_exposure";
	public static final String KEY_COLOR_EFFECT = "key_color_effect";
	/**
	 * 快门声音开关
	 */
	public static final String KEY_Capture_Sound = "key_capture_sound";
	public static final String KEY_VIDEO_WAY = "key_video_way";
	public static final String KEY_WATER_SUPPORT = "xbcx_watermark_support";
	public static final String KEY_RECORD_WATER = "xbcx-watermark-on";
	
	
	public static final String VideoFrame_Def = "30";
	
	public static final String Rate_Def = "6";
	/**
	 * Sizes are stored as "widthxheight" strings, and these are the fallbacks that getPictureSize
	 * and getVideoSize return when nothing is stored for the current camera.
	 */
	public static final String PIXEL_DEFALUT = "3600x2160";
	public static final String Video_DEFALUT = "1920x1080";
	
	
	public static final String Video_720p = "1280x720";
	public static final String Video_1080p = "1920x1080";
	public static final String Picture_PreviewSize = "1280x720";
	public static final String Pixel_200w = "1920x1152";
	public static final String Pixel_800w = "3600x2160";
	public static final String Pixel_1600w = "5120x3072";
	public static final String Pixel_1600x960 = "1600x960";

	public static void switchWaterSupport(boolean enable){
		getSharedPreferences().edit().putBoolean(KEY_WATER_SUPPORT, enable).commit();
	}
	
	/**
	 * Unscoped flag that defaults to false when never set.
	 */
	public static boolean isSupportWater(){
		return getSharedPreferences().getBoolean(KEY_WATER_SUPPORT, false);
	}
	
	public static void switchSound(boolean enable){
		getSharedPreferences().edit().putBoolean(KEY_Capture_Sound, enable).commit();
	}
	
	/**
	 * Unscoped flag that defaults to true, so the shutter sound is on until switchSound(false) is
	 * called.
	 */
	public static boolean soundEnable(){
		return getSharedPreferences().getBoolean(KEY_Capture_Sound, true);
	}
	/**
	 * Only writes when the camera-scoped value is null or empty, because TextUtils.isEmpty treats
	 * both the same.
	 */
	public static void setDefaultPictureSize(String value){
		String old = getSharedPreferences().getString(key(KEY_PICTURE_SIZE), null);
		if(TextUtils.isEmpty(old)){
			setPictureSize(value);
		}
	}
	public static void setDefaultVideoSize(String value){
		String old = readStringSetting(KEY_VIDEO_SIZE, null);
		if(TextUtils.isEmpty(old)){
			setVideoSize(value);
		}
	}
	
	public static void setPictureSize(String value){
		getSharedPreferences().edit().putString(key(KEY_PICTURE_SIZE), value).commit();
	}
	
	public static void setDefaultVideoWay(String value){
		if(TextUtils.isEmpty(readStringSetting(KEY_VIDEO_WAY, null)))
			setVideoWay(value);
	}
	
	public static SharedPreferences getSharedPreferences(){
		if(M_SHARED_PREFERENCES == null){
			M_SHARED_PREFERENCES = PreferenceManager.getDefaultSharedPreferences(XApplication.getApplication());
		}
		return M_SHARED_PREFERENCES;
	}
	
	/**
	 * Callers pass the bare key, because this method scopes it with key(); passing an already
	 * scoped key would append the camera id twice.
	 */
	public static boolean readBoolSetting(String key,boolean def){
		return getSharedPreferences().getBoolean(key(key), def);
	}
	
	public static String readStringSetting(String key,String def){
		return getSharedPreferences().getString(key(key), def);
	}
	
	public static void setStringSetting(String key,String value){
		getSharedPreferences().edit().putString(key(key), value).commit();
	}
	
	
	public static void setVideoSize(String value){
		getSharedPreferences().edit().putString(key(KEY_VIDEO_SIZE), value).commit();
	}
	
	public static String getVideoSize(){
		return readStringSetting(KEY_VIDEO_SIZE, Video_DEFALUT);
	}
	
	public static String getPictureSize(){
		return readStringSetting(KEY_PICTURE_SIZE, PIXEL_DEFALUT);
	}
	
	
	public static void setVideoWay(String value){
		getSharedPreferences().edit().putString(key(KEY_VIDEO_WAY), value).commit();
		
	}
	
	public static void setJpegQuality(int value){
		getSharedPreferences().edit().putInt(key(KEY_JPEG_QUALITY), value).commit();
	}
	
	public static int getJpegQuality(){
		// Returns 1 when no quality has been stored for the current camera.
		return getSharedPreferences().getInt(key(KEY_JPEG_QUALITY), 1);
	}
	
	/**
	 * Settings key scoped to the current camera id.
	 */
	public static String key(String key){
		// The key and the id are joined by string concatenation, so if getCameraId() returns 1,
		// "key_video_size" becomes "key_video_size1".
		return key + XCamera.getCameraId();
	}
	
	
	
	

}
