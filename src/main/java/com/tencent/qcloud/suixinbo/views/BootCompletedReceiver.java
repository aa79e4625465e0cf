/*
 * Starts the live service when a broadcast arrives, but only if a stored preference flag has been
 * turned on through the static setter; the flag is off by default.
 */
package com.tencent.qcloud.suixinbo.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.duijiang.service.LiveService;

public class BootCompletedReceiver extends BroadcastReceiver {
    public static final String boot_key="boot_key";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The intent's action is never checked, so once the flag is on, any broadcast delivered
        // here starts the service.
        if(GetBootCompletedStart()){
            LiveService.start();
        }
    }

    public static void SetBootCompletedStart(boolean b){
        SharedPreferenceDefine.setBooleanValue(boot_key,b);
    }

    public static boolean GetBootCompletedStart(){
        return SharedPreferenceDefine.getBooleanValue(boot_key,false);
    }
}
