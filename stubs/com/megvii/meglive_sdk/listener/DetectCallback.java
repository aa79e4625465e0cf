/* Stand-in for the Megvii FaceID MegLive SDK (com.megvii.meglive_sdk, not served; needs native libs and a camera): face liveness engine. */
package com.megvii.meglive_sdk.listener;

public interface DetectCallback {
    void onDetectFinish(String token, int errorCode, String errorMessage, String data);
}
