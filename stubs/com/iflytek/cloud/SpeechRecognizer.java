/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, not served; the engine is a native
 * library talking to the vendor cloud). It keeps the parameters it is given and tracks the
 * listening state, but there is no recogniser behind it: starting a session reports
 * ERROR_ENGINE_UNAVAILABLE to the listener (on the main thread) and returns that code.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static final int ERROR_ENGINE_UNAVAILABLE = 21001;
    private final Map<String, String> params = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startListening(RecognizerListener listener) {
        listening = true;
        main.post(() -> {
            listening = false;
            if (listener != null) {
                listener.onError(new SpeechError(ERROR_ENGINE_UNAVAILABLE, "speech engine not available"));
            }
        });
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
    }

    public boolean destroy() {
        listening = false;
        return true;
    }

    public boolean isListening() {
        return listening;
    }
}
