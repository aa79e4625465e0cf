/*
 * Reacts to user-change and user-logout broadcasts by comparing the stored uid with the one the
 * system reports, then sends relogin or logout commands to the app's service or reloads the system
 * user.
 */
package com.tencent.qcloud.suixinbo.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.XApplication;

public class UserStatusChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        VedioLiveDebugLog.write("UserStatusChangeReceiver :"+action);
        if("com.garbenor.xdeamon.change_user".equals(action)){
            String uid = QavsdkApplication.getUid();
            String newid = QavsdkApplication.getUseridFromSystem();
            VedioLiveDebugLog.write("UserStatusChangeReceiver uid:"+uid+" newid:"+newid);
            // Example: stored "a" and system "b" sends relogin; stored "a" and system empty sends
            // logout; stored empty and system "b" loads the system user; equal or both empty does
            // nothing.
            if(!TextUtils.isEmpty(uid)&&!TextUtils.isEmpty(newid)&&!uid.equals(newid)){
                Intent requestReLoginIntent = new Intent(context, QavsdkApplication.service);
                requestReLoginIntent.setAction("com.garbenor.waiqing_duijiang.Cmd_ReLogin");
                ServiceCompat.startForegroundService(context, requestReLoginIntent);
            }else if(!TextUtils.isEmpty(uid) && TextUtils.isEmpty(newid)){
                Intent requestLogOutIntent = new Intent(context, QavsdkApplication.service);
                requestLogOutIntent.setAction("com.garbenor.waiqing_duijiang.Cmd_LoginOut");
                ServiceCompat.startForegroundService(context, requestLogOutIntent);
            }else if (TextUtils.isEmpty(uid) && !TextUtils.isEmpty(newid)){
                QavsdkApplication.getUserInfoFromSystem();
            }
        }else if("com.garbenor.xdeamon.logout_user".equals(action)){
            final String uid = QavsdkApplication.getUid();
            VedioLiveDebugLog.write("UserStatusChangeReceiver uid:"+uid);
            // Logout is sent only when a user is stored, and the service is started from a
            // background thread rather than from inside onReceive.
            if(!TextUtils.isEmpty(uid)){
                XApplication.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        Intent logOutIntent = new Intent(context, QavsdkApplication.service);
                        logOutIntent.setAction("com.garbenor.waiqing_duijiang.Cmd_LoginOut");
                        ServiceCompat.startForegroundService(context, logOutIntent);
                    }
                });
            }
        }
    }
}
