/*
 * Defines the contract a talk-back backend implements: login and logout, entering and leaving chat
 * and audio rooms, mic and playback control, group messaging and audio data callbacks.
 * onLiveServiceCreate and onLiveServiceDestroy hand the implementation the LiveService and signal
 * its end. Only one implementation is reachable at a time, through a static field that the
 * constructor fills.
 */
package com.garbenor.duijiang;

import com.garbenor.duijiang.service.LiveService;

import java.util.List;

public abstract class DuijiangProxy {

    /**
     * Holds the most recently constructed implementation; it is null until one exists.
     */
    private static DuijiangProxy minstance;

    public static DuijiangProxy getInstance() {
        return minstance;
    }

    public DuijiangProxy() {
        // Every construction overwrites the shared instance, so getInstance returns the last
        // subclass built.
        minstance = this;
    }

    /**
     * 切换chatroom
     */
    public abstract void onlyEnterChatRoom(int type);

    /**
     * Receives a user list, a user id and a room id, plus a LiveService.QuitChatRoomLister to
     * report back through.
     */
    public abstract void onlyExitChatRoom(int type, List<String> mAllUserlist, String onlyQuitId, String roomId, LiveService.QuitChatRoomLister lister);

    public abstract void onLiveServiceCreate(LiveService liveService);

    public abstract void onLiveServiceDestroy();

    public abstract void perpareQuitRoom(boolean quitting);

    /**
     * setInChatRoom 是否进入聊天室
     */
    public abstract void setInChatRoom(boolean inRoom);

    public abstract void resetMic();

    /**
     * 对讲登录
     */
    public abstract void login();

    public abstract void logout();

    public abstract boolean isMicClosing();

    public abstract void quiteLive();

    public abstract void enterRoom(String mRoomId);

    public abstract boolean hasLogin();

    public abstract void startEnterRoom();

    public abstract void sendGroupMessage(int type, String msg);

    public abstract void sendGroupMessage(int type, String msg, SendGroupMessageCallBack callback);

    /**
     * IM强制登出，下线或者被服务器踢掉
     */
    public abstract void imLogoutWithForceOffline();

    /**
     * exitRoom 退出房间
     */
    public abstract void exitRoom();

    public abstract boolean openMic();

    public abstract void closeMic();

    /**
     * 暂停和恢复播放实时音频流
     */
    public abstract boolean pauseAudio();

    public abstract boolean resumeAudio();

    public abstract boolean isRoom();

    public abstract boolean isAVRoom();

    public abstract boolean avContextPrepare();

    public abstract void quickQuiteAVRoomEx();

    /**
     * 视频网络切换回调
     */
    public abstract void setNetState(int netState, int isNormal);


    /**
     * 初始化消息监听
     */
    public abstract void initMessageListener();

    public abstract void registAudioDataCallback(AudioDataCompleteCallback callback);

    /**
     * Delivers PCM byte buffers with their valid length, separately for microphone capture and for
     * playback.
     */
    public interface AudioDataCompleteCallback {

        void mic_onComplete(byte[] pcmData, final int pcmSize);

        void play_onComplete(byte[] pcmData, final int pcmSize);

    }

    public interface IMUserStatusListener {
        void onForceOffline();

        void onUserSigExpired();
    }

    /**
     * Reports the outcome of the sendGroupMessage overload that takes a callback; onError carries
     * no details.
     */
    public interface SendGroupMessageCallBack {
        void onError();

        void onSuccess();
    }
}
