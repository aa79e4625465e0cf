/*
 * A long-lived thread routes call audio through a Bluetooth SCO headset link while the microphone
 * is wanted, and restores normal audio when the link drops. A broadcast receiver, registered in
 * the constructor, turns SCO, adapter and custom "radgerwheel" actions into the shared fields
 * state, sureconnectdtime and blecanuse. After each such change it wakes the thread with notify on
 * this object. run reads those fields in a loop: it restarts SCO while no link exists, confirms a
 * live link up to twice, and otherwise sleeps until woken. The start, stop and release methods
 * change the same fields and wake the same monitor.
 */
package com.garbenor.duijiang.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;

import org.webrtc.voiceengine.WebRtcAudioTrack;

public class UseBleMicrophoneHandler extends Thread{

    private        AudioManager mAudioManager         = null;
    private        boolean      blecanuse;
    private        boolean      devicecanuse;
    /**
     * 0 means no SCO link, so run keeps restarting SCO; 1 means SCO is connecting (Android SCO
     * state 2); 2 means SCO is connected (Android SCO state 1).
     */
    private        int          state                 = 0;
    /**
     * Counts how many loop passes have confirmed a connected link; every event resets it to 0, and
     * run confirms only while it is at most 1.
     */
    private        int          sureconnectdtime      = 0;
    private        boolean      live                  = true;
    /**
     * Static, so it is shared by every instance; it makes the stream switch in onConeected and
     * onDisconnected happen once per transition.
     */
    public static  boolean      connected;
    private        BroadcastReceiver mReceiver;

    public UseBleMicrophoneHandler(){
        mAudioManager = (AudioManager) QavsdkApplication.getApplication().getSystemService(
                Context.AUDIO_SERVICE);
        IntentFilter intent = new IntentFilter("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
        intent.addAction("android.media.SCO_AUDIO_STATE_CHANGED");
        intent.addAction("android.bluetooth.radgerwheel.action.has.CLOSE");
        intent.addAction("android.bluetooth.radgerwheel.action.has.CONNECTED");
        intent.addAction("android.bluetooth.radgerwheel.action.has.DISCONNECT");
        // The receiver runs on the main thread, so each branch ends with a notify on the handler
        // to make the loop thread re-read the fields it just changed.
        QavsdkApplication.getApplication().registerReceiver(mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                // 蓝牙音频状态改变
                if (action.equals("android.media.SCO_AUDIO_STATE_CHANGED")) {
                    // A missing extra yields -1, which the error branch below treats the same as a
                    // disconnect.
                    int androidState = intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1);
                    if (1 == androidState) {
                        // 音频通道已连接
                        state = 2;
                        // The mode is switched here, but the stream change waits for run to see
                        // isBluetoothScoOn() true.
                        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        VedioLiveDebugLog.write("UseBleMicrophoneHandler 1");
                        System.out.println("UseBleMicrophoneHandler 1");
                    } else if (androidState == 0) {
                        // The link is gone: restore speaker audio, then wake the loop so it sees
                        // state 0 and restarts SCO if the microphone is still wanted.
                        sureconnectdtime = 0;
                        onDisconnected();
                        state = 0;
                        synchronized (UseBleMicrophoneHandler.this) {
                            UseBleMicrophoneHandler.this.notify();
                        }
                        VedioLiveDebugLog.write("UseBleMicrophoneHandler 2");
                        System.out.println("UseBleMicrophoneHandler 2");
                    } else if (2 == androidState) {
                        // State 1 makes run wait with no timeout, so nothing retries until the
                        // next broadcast arrives.
                        state = 1;
                        sureconnectdtime = 0;
                        VedioLiveDebugLog.write("UseBleMicrophoneHandler 3");
                        System.out.println("UseBleMicrophoneHandler 3");
                    } else if (-1 == androidState) {
                        state = 0;
                        sureconnectdtime = 0;
                        onDisconnected();
                        synchronized (UseBleMicrophoneHandler.this) {
                            UseBleMicrophoneHandler.this.notify();
                        }
                        VedioLiveDebugLog.write("UseBleMicrophoneHandler 4");
                        System.out.println("UseBleMicrophoneHandler 4");
                    }
                    VedioLiveDebugLog.write("UseBleMicrophoneHandler state:"+state);
                } else if (action.equals("android.bluetooth.radgerwheel.action.has.CLOSE")) {
                    // There is no notify here, so a thread in an untimed wait keeps the old
                    // blecanuse until some other wake-up.
                    blecanuse = false;
                    onDisconnected();
                    VedioLiveDebugLog.write("UseBleMicrophoneHandler 5");
                    System.out.println("UseBleMicrophoneHandler 5");
                } else if (action.equals("android.bluetooth.radgerwheel.action.has.CONNECTED")) {
                    sureconnectdtime = 0;
                    VedioLiveDebugLog.write("UseBleMicrophoneHandler 6");
                    System.out.println("UseBleMicrophoneHandler 6");
                    synchronized (UseBleMicrophoneHandler.this) {
                        UseBleMicrophoneHandler.this.notify();
                    }
                } else if (action.equals("android.bluetooth.radgerwheel.action.has.DISCONNECT")) {
					// Only acted on while Bluetooth.opened is false; otherwise the action is
					// ignored.
					if(!Bluetooth.opened){
                        VedioLiveDebugLog.write("UseBleMicrophoneHandler 7");
                        System.out.println("UseBleMicrophoneHandler 7");
                        sureconnectdtime = 0;
                        synchronized (UseBleMicrophoneHandler.this) {
                            UseBleMicrophoneHandler.this.notify();
                        }
                    }
                }else {
                    // 0: 已断开, 1: 正在链接, 2: 已链接
                    int connectionState = intent.getIntExtra("android.bluetooth.adapter.extra.CONNECTION_STATE",
                            0);
                    if (connectionState == 2) {
                        System.out.println("UseBleMicrophoneHandler 已链接..");
                        // A new adapter connection resets state to 0, so the woken loop starts SCO
                        // again.
                        state = 0;
                        sureconnectdtime = 0;
                        synchronized (UseBleMicrophoneHandler.this) {
                            UseBleMicrophoneHandler.this.notify();
                        }
                    } else if (connectionState == 0) {
                        System.out.println("UseBleMicrophoneHandler已断开链接..");
                        state = 0;
                        onDisconnected();
                    }else if(connectionState == 1){
                        System.out.println("UseBleMicrophoneHandler 正在链接..");
                    }
                }
            }
        },new IntentFilter(intent));
        // The thread starts only after the receiver is registered, so broadcasts can already
        // update the fields it reads.
        start();
    }

    public void startUseBleMicrophone(){
        blecanuse = true;
        sureconnectdtime = 0;
        synchronized (this){
            // Wakes the thread from the untimed wait in run's else branch, so it rechecks the
            // flags at once.
            this.notify();
        }
    }

    public void stopUseBleMicrophone(){
        // The current SCO link and audio mode are left as they are; only the loop's next decision
        // changes.
        blecanuse = false;
        sureconnectdtime = 0;
        synchronized (this){
            this.notify();
        }
    }

    private void onConeected(){
        if(!connected){
            connected = true;
            // Fires only on the false to true transition, so repeated confirmations do not switch
            // the stream again.
            WebRtcAudioTrack.changeStreamMode(AudioManager.STREAM_VOICE_CALL);
        }
    }

    private void onDisconnected(){
        // Mode and speakerphone are reset on every call; the stream goes back to music only if it
        // had been switched.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(true);
        if(connected){
            connected = false;
            WebRtcAudioTrack.changeStreamMode(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public void run() {
        super.run();
        while (live){
            System.out.println("UseBleMicrophoneHandler isBluetoothA2dpOn-"+mAudioManager.isBluetoothScoOn()+blecanuse+Bluetooth.opened+BleWrapper.mConnected);
            VedioLiveDebugLog.write("UseBleMicrophoneHandler isBluetoothA2dpOn-"+mAudioManager.isBluetoothScoOn()+blecanuse+Bluetooth.opened+BleWrapper.mConnected);
            // The loop acts only when the microphone is wanted and either Bluetooth.opened is
            // false or BleWrapper.mConnected is true.
            if(blecanuse && (!Bluetooth.opened || BleWrapper.mConnected)){
                if(state == 0){
                    System.out.println("UseBleMicrophoneHandler .... 1");
                    VedioLiveDebugLog.write("UseBleMicrophoneHandler .... 1");
                    // Stop then start forces a fresh SCO attempt; the timed wait below then
                    // retries every 10 seconds until a broadcast moves state off 0.
                    mAudioManager.stopBluetoothSco();
                    mAudioManager.startBluetoothSco();
                }else if(state == 2 && sureconnectdtime <= 1 && mAudioManager.isBluetoothScoOn()){
                    sureconnectdtime++;
                    System.out.println("UseBleMicrophoneHandler .... 2");
                    VedioLiveDebugLog.write("UseBleMicrophoneHandler .... 2");
                    onConeected();
                }else if((state == 2 && mAudioManager.isBluetoothScoOn()) || state == 1){
                    System.out.println("UseBleMicrophoneHandler .... 3");
                    VedioLiveDebugLog.write("UseBleMicrophoneHandler .... 3");
                    synchronized (this){
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
                }
                // Also reached when state is 2 but SCO is not yet on, so the check repeats every
                // 10 seconds.
                synchronized (this){
                    try {
                        this.wait(10000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                synchronized (this){
                    try {
                        // The flags are re-tested under the lock so the thread does not sleep if
                        // they changed after the outer test.
                        if (live && !(blecanuse && (!Bluetooth.opened || BleWrapper.mConnected))) {
                            this.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        VedioLiveDebugLog.write("UseBleMicrophoneHandler close");
        System.out.println("UseBleMicrophoneHandler close");
    }

    /**
     * Call once: a second unregisterReceiver on the same receiver throws IllegalArgumentException.
     */
    public void release(){
        live = false;
        QavsdkApplication.getApplication().unregisterReceiver(mReceiver);
        synchronized (this){
            // Wakes a waiting thread so it sees live false and leaves the loop.
            this.notify();
        }
    }
}
