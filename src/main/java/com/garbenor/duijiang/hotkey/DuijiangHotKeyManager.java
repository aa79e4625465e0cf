/*
 * Turns hardware push-to-talk key presses into HotKeyReceiver key-down and key-up actions.
 * register listens for three broadcast key actions through a receiver that it creates by
 * reflection. X2KeyCode maps a raw key code and its pressed state onto the receiver's static
 * actions. The class is an eagerly created singleton exposed as an AppBaseListener, though both
 * working methods are static.
 */
package com.garbenor.duijiang.hotkey;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.qcloud.suixinbo.views.HotKeyReceiver;
import com.garbenor.core.FileLogger;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.AppBaseListener;

public class DuijiangHotKeyManager implements AppBaseListener{
    private static final DuijiangHotKeyManager instance = new DuijiangHotKeyManager();

    public static DuijiangHotKeyManager getInstance(){
        return instance;
    }

    private DuijiangHotKeyManager(){

    }

    /**
     * Runs only on API 26 (Android 8.0) and later; on older versions nothing is registered here.
     * The receiver class needs an accessible no-argument constructor, since newInstance builds it.
     * If that fails, the error is printed and no receiver is registered.
     */
    public static void register(Class<? extends HotKeyReceiver> receiverClazz){
        Context context = XApplication.getApplication();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.passion.keyevent.keycode");
            filter.addAction("com.hikvision.keyevent.PPTConn");
            filter.addAction("com.hikvision.keyevent.PPTDisConn");
            try {
                HotKeyReceiver hotKeyReceiver = receiverClazz.newInstance();
                context.registerReceiver(hotKeyReceiver, filter);
            }catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }


    private static final int X2_B310_KEY_CAMERA = 0x001B;

    private static final int X2_B310_KEY_AUDIO_RECORD = 0x0122;
    private static final int X2_B310_KEY_VIDEO_RECORD = 0x0082;
    private static final int X2_B310_KEY_PTT = 0x0123;
    private static final int X2_B310_KEY_SOS = 0x0124;
    private static final int X2_B310_KEY_RECORD_IMP = 0x0125;

    static Runnable LongClickVideoRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };


    /**
     * Every call is logged. Only X2_B310_KEY_PTT is acted on: a press goes to actionKeyDown and a
     * release to actionKeyUp, while any other code is just logged.
     */
    public static void X2KeyCode(Context context, int keyCode, boolean isKeyDwon){
        FileLogger.InfoLogger.log("keyCode:%s,isDwon:%s",keyCode,isKeyDwon);
        switch (keyCode) {
            case X2_B310_KEY_PTT: {
                if(isKeyDwon){
                    HotKeyReceiver.actionKeyDown(context);
                }else{
                    HotKeyReceiver.actionKeyUp(context);
                }
            }
            break;
        }
    }
}
