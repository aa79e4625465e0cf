/*
 * Stand-in for org.webrtc.Logging (the served WebRTC build routes it through its native library):
 * writes debug lines to android.util.Log.
 */
package org.webrtc;

import android.util.Log;

public class Logging {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
