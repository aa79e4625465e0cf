/*
 * Loads the rtp_terminal_native-lib JNI library once, when the class is first initialized.
 */
package com.velvirio.sc_rtp_terminal;

import android.util.Log;

public final class NativeLoad {

    static {
        Log.i(NativeLoad.class.getCanonicalName(), "static load");
        System.loadLibrary("rtp_terminal_native-lib");
    }

}
