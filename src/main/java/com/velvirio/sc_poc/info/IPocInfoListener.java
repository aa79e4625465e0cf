/*
 * Declares the callbacks through which the push-to-talk client reports server messages and
 * connection events to the app. An implementation is handed to PocManager.start, which passes it
 * to InfoService.setPocInfoListener.
 */
package com.velvirio.sc_poc.info;

/**
 * Most methods receive the parsed PocMsg of one message kind and roughly follow the names in
 * EnumPocTypes. onAliveRepeatFail takes no arguments, and onUpdateState takes only a String.
 */
public interface IPocInfoListener {
    public void onLoginResult(PocMsg pocMsg);

    public void onLogoutResult(PocMsg pocMsg);

    public void onKeepAliveReceived(PocMsg pocMsg);

    public void onSdpConsulted(PocMsg pocMsg);

    public void onPocStatusReceived(PocMsg pocMsg);

    public void onAllPocStatusReceived(PocMsg pocMsg);

    public void onPocSwitched(PocMsg pocMsg);

    public void onPocExited(PocMsg pocMsg);

    public void onPttRequested(PocMsg pocMsg);

    public void onPttReleased(PocMsg pocMsg);

    public void onSosOpened(PocMsg pocMsg);

    public void onSosClosed(PocMsg pocMsg);

    public void onPocTmpGroupResult(PocMsg pocMsg);

    public void onPocJoinTmpGroupResult(PocMsg pocMsg);

    public void onCloudEyeOpened(PocMsg pocMsg);

    public void onCloudEyeClosed(PocMsg pocMsg);

    public void onCloudEyeAudioOpened(PocMsg pocMsg);

    public void onCloudEyeAudioClosed(PocMsg pocMsg);

    public void onJoinTmpGroup(PocMsg pocMsg);

    public void onCancelJoinTempPoc(PocMsg pocMsg);

    public void onNotifiedGroupSwitch(PocMsg pocMsg);

    public void onNotifiedSpeaking(PocMsg pocMsg);

    public void onNotifiedMemStatus(PocMsg pocMsg);

    public void onNotifiedGroupStatus(PocMsg pocMsg);

    public void onChangeResolution(PocMsg pocMsg);

    public void onNetDiag(PocMsg pocMsg);

    public void onAliveRepeatFail();

    public void onUpdateState(String updateState);
    /**
     * 接收到服务端发起的下载语音请求
     */
    public void onDownAudioOpen(PocMsg pocMsg);
    /**
     * 接收到服务端发起的取消下载语音请求
     */
    public void onDownAudioClose(PocMsg pocMsg);

}
