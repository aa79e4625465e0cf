/*
 * Callback contract for live-room status: network loss and return, AV context init and close,
 * entering, quitting and changing rooms with a retry countdown, room member count, speaking status
 * and decibel level, speaking time limits, and error reports.
 */
package com.garbenor.duijiang.service.listener;

import com.garbenor.duijiang.service.LiveService;

public interface SatusChangeListener {

    void onNetWorkUnAvailable();

    void onNetWorkCanAvailable();

    void onError(LiveService.LiveService_ERROR type);

    void startWaitRetryEnterRoom();

    /**
     * Receives the countdown value until the next enter-room retry.
     */
    void waitRetryEnterRoom_Clock(int nextretryclock);

    void onAvContextStartInit();

    void onAvContextInitResult(boolean success);

    void onAvContextStartClose();

    void onAvContextEndClose();

    void onChangeRoom();

    void startQuitRoom();

    void endQuitRoom(boolean success);

    void startEnterRoom();

    void endEnterRoom(boolean success);

    void EnterRoomNumberChanged(int Count);

    void onSpeackStatusChange();

    void onOutRoomUserStartSpeack(String uid);

    void onDecibelChange(int decibe);

    void onSpeackTimeDown(int clock);

    void onSpeackTimeOut();

    void onSpeackTimeOutkeyUp();

    void EnterRoomErrorTip(String message);
}
