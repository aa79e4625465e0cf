/*
 * Drives lamps by broadcasting a level string to a system receiver, and remembers the last state
 * this process requested for each lamp name. switchLight reads that remembered state to choose
 * between the open and close broadcasts, so the state only reflects calls made through this class.
 */
package com.garbenor.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LightHelper {
    private final static String TAG = "LightHelper";
    public final static String IR_LED="ir-led";
    public final static String IR_CUT="ir-cut";
    public final static String RED="red";
    /**
     * A lamp never opened or closed here has no entry and counts as off.
     */
    private static final Map<String,Boolean> isOpen=new HashMap<>();

    public static void openLight(Context context, String lamp) {
        //发送广播
        Intent intent = new Intent("com.mediatek.factorymode.backlight.JZN_BACKLIGHT_STATE_CHANGE");
        intent.putExtra("level", lamp);
        context.sendBroadcast(intent);
        isOpen.put(lamp,true);
        Log.d(TAG, "openLight: 开启："+lamp);
    }

    public static void closeLight(Context context, String lamp) {
        //发送广播
        Intent intent = new Intent("com.mediatek.factorymode.backlight.JZN_BACKLIGHT_STATE_CHANGE");
        // Closing sends the lamp name with "0" appended, so "red" becomes "red0".
        intent.putExtra("level", lamp+"0");
        context.sendBroadcast(intent);
        isOpen.put(lamp,false);
        Log.d(TAG, "closeLight: 关闭："+lamp);
    }

    public static boolean isOpenLight(String lamp){
        return isOpen.get(lamp)!=null&&isOpen.get(lamp);
    }

    public static void switchLight(Context context,String lamp){
        if(isOpenLight(lamp)){
            closeLight(context,lamp);
        }else{
            openLight(context,lamp);
        }
    }

}
