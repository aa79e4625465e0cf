/*
 * Broadcasts every live-room status callback to all listeners in the public lists field, letting
 * one object stand in wherever a single SatusChangeListener is expected. Each method is a plain
 * loop that calls the same method on each listener with the same argument, in insertion order, on
 * whatever thread the caller uses. Paired start and end events, such as startEnterRoom then
 * endEnterRoom, reach listeners in the order the caller emits them; the wrapper adds no state,
 * buffering or ordering of its own.
 */
package com.garbenor.duijiang.service.listener;

import com.garbenor.duijiang.service.LiveService;

import java.util.ArrayList;
import java.util.List;

public class SatusChangeListenerWraper implements SatusChangeListener {

    /**
     * Listeners are registered by adding here; the for-each loops throw
     * ConcurrentModificationException if a callback adds or removes entries, and one throwing
     * listener prevents the rest from hearing that event.
     */
    public List<SatusChangeListener> lists;

    public SatusChangeListenerWraper() {
        lists = new ArrayList<SatusChangeListener>();
    }

    @Override
    public void onNetWorkUnAvailable() {
        for(SatusChangeListener gt:lists){
            gt.onNetWorkUnAvailable();
        }
    }

    @Override
    public void onNetWorkCanAvailable() {
        for(SatusChangeListener gt:lists){
            gt.onNetWorkCanAvailable();
        }
    }

    /**
     * The error type is passed as is; listeners decide how to react to each LiveService_ERROR
     * value.
     */
    @Override
    public void onError(LiveService.LiveService_ERROR type) {
        for(SatusChangeListener gt:lists){
            gt.onError(type);
        }
    }

    @Override
    public void startWaitRetryEnterRoom() {
        for(SatusChangeListener gt:lists){
            gt.startWaitRetryEnterRoom();
        }
    }

    /**
     * Every listener receives the same countdown value on each tick.
     */
    @Override
    public void waitRetryEnterRoom_Clock(int nextretryclock) {
        for(SatusChangeListener gt:lists){
            gt.waitRetryEnterRoom_Clock(nextretryclock);
        }
    }

    @Override
    public void onAvContextStartInit() {
        for(SatusChangeListener gt:lists){
            gt.onAvContextStartInit();
        }
    }

    @Override
    public void onAvContextInitResult(boolean success) {
        for(SatusChangeListener gt:lists){
            gt.onAvContextInitResult(success);
        }
    }

    @Override
    public void onAvContextStartClose() {
        for(SatusChangeListener gt:lists){
            gt.onAvContextStartClose();
        }
    }

    @Override
    public void onAvContextEndClose() {
        for(SatusChangeListener gt:lists){
            gt.onAvContextEndClose();
        }
    }

    @Override
    public void onChangeRoom() {
        for(SatusChangeListener gt:lists){
            gt.onChangeRoom();
        }
    }

    @Override
    public void startQuitRoom() {
        for(SatusChangeListener gt:lists){
            gt.startQuitRoom();
        }
    }

    @Override
    public void endQuitRoom(boolean success) {
        for(SatusChangeListener gt:lists){
            gt.endQuitRoom(success);
        }
    }

    @Override
    public void startEnterRoom() {
        for(SatusChangeListener gt:lists){
            gt.startEnterRoom();
        }
    }

    /**
     * The success flag lets listeners tell a completed entry from a failed one after
     * startEnterRoom.
     */
    @Override
    public void endEnterRoom(boolean success) {
        for(SatusChangeListener gt:lists){
            gt.endEnterRoom(success);
        }
    }

    /**
     * The count is forwarded unchanged; the wrapper keeps no copy of it.
     */
    @Override
    public void EnterRoomNumberChanged(int Count) {
        for(SatusChangeListener gt:lists){
            gt.EnterRoomNumberChanged(Count);
        }
    }

    @Override
    public void onSpeackStatusChange() {
        for (SatusChangeListener gt : lists) {
            gt.onSpeackStatusChange();
        }
    }

    @Override
    public void onOutRoomUserStartSpeack(String uid) {
        for(SatusChangeListener gt:lists){
            gt.onOutRoomUserStartSpeack(uid);
        }
    }

    @Override
    public void onDecibelChange(int decibe) {
        for(SatusChangeListener gt:lists){
            gt.onDecibelChange(decibe);
        }
    }

    /**
     * Relays each remaining-time tick; onSpeackTimeOut follows separately when the limit is
     * reached.
     */
    @Override
    public void onSpeackTimeDown(int clock) {
        for(SatusChangeListener gt:lists){
            gt.onSpeackTimeDown(clock);
        }
    }

    @Override
    public void onSpeackTimeOut() {
        for(SatusChangeListener gt:lists){
            gt.onSpeackTimeOut();
        }
    }

    @Override
    public void onSpeackTimeOutkeyUp() {
        for(SatusChangeListener gt:lists){
            gt.onSpeackTimeOutkeyUp();
        }
    }

    /**
     * The message is forwarded as is.
     */
    @Override
    public void EnterRoomErrorTip(final String message) {
        for(SatusChangeListener gt:lists){
            gt.EnterRoomErrorTip(message);
        }
    }

    /**
     * Removes every listener; later events are dropped silently.
     */
    public void clear(){
        if(lists!=null)
            lists.clear();
    }
}
