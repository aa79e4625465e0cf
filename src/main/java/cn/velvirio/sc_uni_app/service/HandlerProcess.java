/*
 * Posts work to the main thread or to one background thread. post hands a numbered message with
 * its object to a callback on the background thread after a delay; the postDelayed methods run
 * a Runnable on the main or the background thread.
 */
package cn.velvirio.sc_uni_app.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class HandlerProcess {

    public interface HandlerCallback {
        void handleMsg(int msg, Object obj);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler bgHandler;

    private synchronized Handler bg() {
        if (bgHandler == null) {
            HandlerThread thread = new HandlerThread("HandlerProcess");
            thread.start();
            bgHandler = new Handler(thread.getLooper());
        }
        return bgHandler;
    }

    public void post(final int msg, final Object obj, long delayMillis, final HandlerCallback callback) {
        bg().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.handleMsg(msg, obj);
            }
        }, delayMillis);
    }

    public void postDelayedOnMain(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public void postDelayedOnBg(Runnable task, long delayMillis) {
        bg().postDelayed(task, delayMillis);
    }
}
