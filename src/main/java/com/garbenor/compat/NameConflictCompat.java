/*
 * Derives per-process names so that keys and database table names used from a secondary process do
 * not collide with those of the main process.
 */
package com.garbenor.compat;

import android.app.ActivityManager;
import android.content.Context;

import com.garbenor.core.XApplication;

public class NameConflictCompat {

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Matches the current pid against the running processes; null is returned when no entry
        // matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
    
    public static String formatKey(String key){
        
        String process = getCurProcessName(XApplication.getApplication());
        // Only a process name with a colon suffix adds a prefix: in process "pkg:push", key
        // "token" becomes "push_token"; the main process, or an unknown one, keeps the bare key.
        if(process != null && process.contains(":")){
            return String.format("%s_%s", process.split(":")[1], key);
        }
        return key;
    }
    
    public static String formatDBTableName(String name){
        String process = getCurProcessName(XApplication.getApplication());
        if(process != null && process.contains(":")){
            // Same rule as formatKey, e.g. table "user" in process "pkg:remote" becomes
            // "remote_user".
            return String.format("%s_%s", process.split(":")[1], name);
        }
        return name;
    }
}
