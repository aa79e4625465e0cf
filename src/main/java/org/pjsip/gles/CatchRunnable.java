/*
 * A task that logs, instead of throwing, whatever its work fails with, so a render or packaging
 * thread keeps running.
 */
package org.pjsip.gles;

import android.util.Log;

public abstract class CatchRunnable implements Runnable {

    private final String name;

    public CatchRunnable(String name) {
        this.name = name;
    }

    public abstract void executeTask();

    @Override
    public void run() {
        try {
            executeTask();
        } catch (Throwable e) {
            Log.e("CatchRunnable", name + " failed: " + Log.getStackTraceString(e));
        }
    }
}
