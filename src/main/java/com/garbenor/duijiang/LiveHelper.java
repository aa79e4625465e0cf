/*
 * Every method here has an empty body, and the constructor ignores its LiveService. openMic,
 * isMicOpen and isMicClosing always return false, so callers relying on them see the microphone as
 * never open.
 */
package com.garbenor.duijiang;

import com.garbenor.duijiang.service.LiveService;

public class LiveHelper {

    public LiveHelper(LiveService service) {
    }

    public boolean isMicClosing() {

        return false;
    }

    public void enterRoom(String mRoomId) {
    }

    public void closeMic() {

    }

    public boolean openMic() {
        return false;

    }

    public void onDestory() {
    }

    public boolean isMicOpen() {
        return false;
    }

    public void initMessageListener() {
    }

    public void resetMic() {
    }

    public void perpareQuitRoom(boolean quitting) {
    }

    public void sendGroupMessage(int TIMConversationType, String msg, TIMValueCallBack callback) {
    }

    public void exitRoom() {

    }

    /**
     * Callback shape for sendGroupMessage; because that method does nothing, neither callback is
     * ever invoked.
     */
    public interface TIMValueCallBack {

        /**
         * 错误回调
         *
         * @param code 错误码
         * @param desc 错误描述
         */
        void onError(int code, String desc);

        /**
         * 成功回调
         */
        void onSuccess();

    }
}
