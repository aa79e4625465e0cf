/*
 * Static helpers for the video-live screens. Several read launch extras from the current
 * Activity's Intent: the proximity reading and the near and red flags. Another reads a preview
 * switch from a settings content provider. The rest launch gallery activities with a fallback
 * component, parse "WxH" sizes, toggle views by text, bring a task to the front and read stored
 * resolutions. Nothing is cached, so each call reads its source again.
 */
package com.garbenor.videolive.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.gallery.GalleryLookActivity;
import com.garbenor.gallery.GalleryManager;
import com.garbenor.util.XbLog;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XUtils {

    /**
     * Returns 1.0 when the launching Intent carries no "proximity" extra.
     */
    public static float getProximityValue(Activity activity){
        float distance = activity.getIntent().getFloatExtra("proximity", 1.0f);
        return distance;
    }

    /**
     * True only when the proximity extra is exactly 0. A missing extra reads as 1.0, so it gives
     * false.
     */
    public static boolean isPowerClose(Activity  activity){
        float distance = getProximityValue(activity);
        if(distance==0f){
            return true;
        }
        else{
            return false;
        }
    }

    static  final String AppSettings="content://com.garbenor.xdeamon.appsettings.AppSettingsContentProvider/appsettings";
    /**
     * Queries the settings provider for rows whose name matches "app_preview_status" through LIKE.
     * It reads column 3 (switch_on) of the first row. Only the string "1" yields true; no row, a
     * null cursor, an empty or other value, or an exception all yield false.
     */
    public static boolean app_preview_status(Context context){

        Uri settings=Uri.parse(AppSettings);

        String mName="app_preview_status";
        final String[] CSARGS = { "id", "name", "value","switch_on"};
        String selection = "name like ?";
        String[]selectionArgs={mName};
        Cursor cursor=context.getContentResolver().query(settings, CSARGS,selection,selectionArgs, null);
        if(cursor!=null && cursor.moveToFirst()){
            boolean outer=false;
            try {
                String mSwitch=cursor.getString(3);
               XbLog.i(mName,"switch_on:"+mSwitch);
                outer = !TextUtils.isEmpty(mSwitch) && mSwitch.equals("1");
            } catch (Exception e) {
               e.printStackTrace();
            }
            finally {
                if(cursor!=null && !cursor.isClosed()){
                    cursor.close();
                }
            }
            return outer;

        }
        if(cursor!=null && !cursor.isClosed()){
            cursor.close();
        }

        return  false;
    }

    /**
     * Uses the application context, so it works without an Activity; time is in milliseconds.
     */
    public  static  void  vibrate(long  time){

        Vibrator vibrator = (Vibrator) XApplication.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }

    public static boolean isNearOpened(BaseActivity activity) {
        return activity.getIntent().getBooleanExtra("near_opened", false);
    }

    public static boolean isRedOpened(BaseActivity activity) {
        return activity.getIntent().getBooleanExtra("red_opened", false);
    }


    /**
     * Tries the in-app picker class held in GalleryManager first. If that start throws, it starts
     * an explicit launcher component in another package as a new task. An exception from that
     * second attempt propagates to the caller.
     */
    public static void launchGallery(BaseActivity  activity) {

        try{
            activity.startActivity(new Intent(activity, GalleryManager.sGalleryPickerActivity));
        }catch(Exception e){
            try{
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.android.gallery",
                        "com.garbenor.gallery.GalleryPickerActivity"));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }catch(Exception e2){
                throw e2;
            }
        }
    }

    public static void launchGalleryLook(BaseActivity  activity,Intent  arg) throws  Exception{
        try{
            Class<?> cla = VideoBaseApplication.getAppContext().getGalleryLookActivityClass();
            if (cla==null) cla = GalleryLookActivity.class;
            Intent intent = new Intent(activity, cla);
            intent.putExtras(arg);
            activity.startActivity(intent);
        }catch(Exception e){
            try{
                Intent  intent = new Intent("com.garbenor.action.VIEW");
                intent.setType("image/*");
                intent.putExtras(arg);
                intent.setComponent(new ComponentName("com.android.gallery",
                        "com.garbenor.gallery.GalleryLookActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }catch(Exception e2){
                throw e2;
            }
        }
    }

    /**
     * Splits at the first 'x': "1280x720" gives {1280, 720}. Input without 'x' makes substring(0,
     * -1) throw, and non-numeric parts make parseInt throw.
     */
    public static int[] parseSize(String byteSize) {
        int[] result;
        int k = byteSize.indexOf("x");
        result = new int[]{Integer.parseInt(byteSize.substring(0, k)), Integer.parseInt(byteSize.substring(k + 1, byteSize.length()))};
        return result;
    }

    /**
     * On empty text only goneView is hidden, and tv keeps its previous text.
     */
    public static void setTextEmptyGone(TextView tv,CharSequence cs,View goneView){
        if(TextUtils.isEmpty(cs)){
            goneView.setVisibility(View.GONE);
        }else{
            goneView.setVisibility(View.VISIBLE);
            tv.setText(cs);
        }
    }

    /**
     * Maps null and "" to "" so callers can concatenate or display without a null check.
     */
    public static String  safeText(String  arg){
        String  text = "";
        if(!TextUtils.isEmpty(arg)){
            text = arg;
        }
        return  text;
    }

    /**
     * Needs the REORDER_TASKS permission; MOVE_TASK_WITH_HOME also brings the home screen behind
     * the task.
     */
    public static void  resumeActivity(Activity activity){
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
    }

    /**
     * Reads a ';'-separated list: "1280x720;640x480" gives two entries that parseSize can read. A
     * missing value gives an empty ArrayList, while a found value gives a fixed-size Arrays.asList
     * view that cannot be added to.
     */
    public static List<String> getSupportResolution(Context context) {

        List<String>  resolutions=new ArrayList<String>();
        String s = context.getSharedPreferences("easy_pref", 0).getString("k_resolution", "");
        if (!TextUtils.isEmpty(s)) {
            String[] m=s.split(";");
            // A value made only of separators, such as ";", splits to zero elements, and the empty
            // list is kept.
            if(m.length>0){
                resolutions=Arrays.asList(m);
            }
        }
        return resolutions;
    }


    /**
     * Opens the system details page for this package; a failure to start it is only logged.
     */
    public  static  void  launchSetting(Context context){
        Intent mIntent =new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        mIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        try{
            context.startActivity(mIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
