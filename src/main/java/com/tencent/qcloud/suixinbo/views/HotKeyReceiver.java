/*
 * Turns push-to-talk key broadcasts from several device vendors into commands for the app's
 * service. Each action is mapped to down, up or ignored, and down or up is forwarded as a plain
 * PTT down or up intent, unless a separate demo package is installed. The first down key while
 * auto-login is configured but nobody is logged in launches the start activity instead. One
 * vendor's keycode broadcast is passed straight to the hotkey manager.
 */
package com.tencent.qcloud.suixinbo.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.app.account.AppAccountManager;
import com.garbenor.compat.ServiceCompat;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.duijiang.hotkey.DuijiangHotKeyManager;

import java.util.ArrayList;
import java.util.List;

public class HotKeyReceiver extends BroadcastReceiver {
    public static final String PTT_Down = "android.intent.action.PTT.down";
    public static final String PTT_Up = "android.intent.action.PTT.up";
    public static final String PTT_Down_2 = "android.intent.action.ACTION_PTTKEY_DOWN";
    public static final String PTT_Up_2 = "android.intent.action.ACTION_PTTKEY_UP";
    public static final String PPT_hikvision = "com.hikvision.keyevent.PPTConn";
    public static final String PPT_hikvision_dis = "com.hikvision.keyevent.PPTDisConn";

    public static final String X2_B310_KEY = "com.passion.keyevent.keycode";

    /**
     * Extra down and up actions; the secondary PTT action pair is not in these lists and is
     * matched directly in onReceive.
     */
    private static final ArrayList<String> PTT_DOWNS = new ArrayList<>();
    private static final ArrayList<String> PTT_UPS = new ArrayList<>();

    static {
        PTT_DOWNS.clear();
        PTT_UPS.clear();
        PTT_DOWNS.add(PTT_Down);
        PTT_DOWNS.add(PPT_hikvision);
        PTT_UPS.add(PPT_hikvision_dis);
        PTT_UPS.add(PTT_Up);
    }

    /**
     * Guards the launch on the first down key: once set on this receiver instance it is never
     * cleared, so later down keys fall through to normal handling.
     */
    boolean isPttDowned;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action!=null){
            // Example: a PTT down while auto-login is on and nobody is logged in sets the flag,
            // launches the start activity and returns, so no down command reaches the service.
            if(PTT_DOWNS.contains(action)&&!isPttDowned
                    && AppAccountManager.isAutoLogin() && !XApplication.IsLogined()){
                isPttDowned = true;
                QavsdkApplication.launchStartActivity();
                return;
            }
            FileLogger.InfoLogger.log("hotkey action:%s",action);
            // This action matches none of the down or up cases below, so after the hotkey manager
            // call down stays null.
            if (X2_B310_KEY.equals(action)) {
                final int keycodeValue = intent.getIntExtra("keycode_value", 0);
                // Missing extras default to keycode 0 and a key press.
                final boolean down = intent.getBooleanExtra("keycode_down", true);

                try {
                    DuijiangHotKeyManager.X2KeyCode(context,keycodeValue,down);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        // Boxed so that null can mean the action is not a key event; a null action also ends up
        // here.
        Boolean down ;
        if (PTT_Down.equals(action)||PTT_Down_2.equals(action)|| PTT_DOWNS.contains(action)){
            down = true;
        }else if (PTT_Up.equals(action)||PTT_Up_2.equals(action)||PTT_UPS.contains(action)){
            down = false;
        }else if ("android.intent.action.ppt".equals(action)){
            down = intent.getBooleanExtra("isKeyDown", true);
        }else{
            down = null;
        }
        if(down!=null){
            // Checked on every key event by scanning all installed packages.
            if(isInstalledDemoDJ()){
                // the demo app handles the key itself
            }else{
                if (down) {
                    actionKeyDown(context);
                }else{
                    actionKeyUp(context);
                }
            }
        }
    }

    /**
     * Both key helpers always send the plain PTT down or up action to the service, whatever action
     * arrived.
     */
    public static void actionKeyDown(Context context){
        Intent intent = new Intent(context, QavsdkApplication.service);
        intent.setAction(PTT_Down);
        ServiceCompat.startForegroundService(context, intent);
    }

    public static void actionKeyUp(Context context){
        Intent intent = new Intent(context, QavsdkApplication.service);
        intent.setAction(PTT_Up);
        ServiceCompat.startForegroundService(context, intent);
    }

    /**
     * Returns false if the package manager gives null or if no package name matches exactly.
     */
    public static boolean isInstalledApp(String app_packagename) {
        boolean result = false;
        List<PackageInfo> packages = XApplication.getApplication().getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(app_packagename)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    private static boolean isInstalledDemoDJ(){
        return isInstalledApp("com.garbenor.duijiang_demo");
    }
}
