/*
 * Stand-in for the Megvii FaceID MegLive SDK (com.megvii.meglive_sdk, not served; its liveness engine
 * is native code driving the camera). Plain: pre-detection reports that the engine is not available
 * (error 1001, not the SDK's 1000 success), so no detection starts; startDetect answers the same.
 */
package com.megvii.meglive_sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

public class MegLiveManager {
    public static final int ENGINE_NOT_AVAILABLE = 1001;
    private static MegLiveManager instance;
    private String token;

    public static synchronized MegLiveManager getInstance() {
        if (instance == null) instance = new MegLiveManager();
        return instance;
    }

    public void preDetect(Context context, String bizToken, String language, String host, PreCallback callback) {
        token = bizToken;
        Handler h = new Handler(Looper.getMainLooper());
        h.post(() -> {
            callback.onPreStart();
            callback.onPreFinish(bizToken, ENGINE_NOT_AVAILABLE, "liveness engine not available");
        });
    }

    public void startDetect(DetectCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onDetectFinish(token, ENGINE_NOT_AVAILABLE, "liveness engine not available", ""));
    }
}
