/*
 * Adapts AudioRtpTerminalManager for the audio path and registers itself as that manager's
 * callback. buildLocalSdpInfo asks the manager for a local port. setAudioInfo turns the remote
 * audio description into the manager's settings. sendStream passes outgoing audio through to the
 * manager. Incoming PCM from the manager is copied and passed to the configured delegate. After
 * destroySocket the manager reference is null, so every later call becomes a no-op.
 */
package com.velvirio.sc_poc.media;

import android.util.Log;

import com.velvirio.sc_poc.info.PocMsgField;
import com.velvirio.sc_rtp_terminal.AudioRtpTerminalManager;

import org.json.JSONObject;

import velvirio.cn.sc_base.log.SCLog;

public class AudioRtpTerminalService implements AudioRtpTerminalManager.IAudioRtpTerminalCallback {
    private AudioRtpTerminalManager rtpTerminalManager;
    private AbstractMediaService.HandleByteDataDelegate handleByteDataDelegate;

    public AudioRtpTerminalService() {
        rtpTerminalManager = new AudioRtpTerminalManager();
        rtpTerminalManager.setRtpTerminalCallback(this);
    }

    public void setHandleByteDataDelegate(AbstractMediaService.HandleByteDataDelegate handleByteDataDelegate) {
        this.handleByteDataDelegate = handleByteDataDelegate;
    }

    private static final String
            KEY_CODE = "code",
            KEY_PLC_FLAG = "code",
            KEY_TRANSMISSION_TYPE = "transport_proto";

    /**
     * Stays 0 until buildLocalSdpInfo runs.
     */
    private int localPort;

    public void buildLocalSdpInfo(){
        if (rtpTerminalManager != null) {
            localPort = rtpTerminalManager.buildSocketPort();
        }
    }

    public int getLocalPort(){
        return localPort;
    }

    /**
     * audio_sdp must not be null. The codec is its "code" value, or VALUE_PCMA when that key is
     * absent. The first flag is true only when transport_proto equals 1, and the second only when
     * the code equals OPUS ignoring case. For example, {"code":"opus","transport_proto":1} gives
     * "opus", true, true, while {} gives PCMA, false, false.
     */
    public void setAudioInfo(String host, String pocTel, int port, JSONObject audio_sdp, int samples, int channel) {
        if (rtpTerminalManager != null) {
            rtpTerminalManager.setAudioInfo(
                    host,
                    pocTel,
                    port,
                    audio_sdp.has(KEY_CODE) ? audio_sdp.optString(KEY_CODE) : PocMsgField.VALUE_PCMA,
                    audio_sdp.has(KEY_TRANSMISSION_TYPE) && audio_sdp.optInt(KEY_TRANSMISSION_TYPE) == 1,
                    audio_sdp.has(KEY_CODE) && audio_sdp.optString(KEY_CODE).equalsIgnoreCase("OPUS"),
                    true,
                    samples,
                    channel
            );
        }
    }

    /**
     * Asks the manager to send its pre-info three times; sendPreInfoOnce asks for one.
     */
    public void sendPreInfo() {
        if (rtpTerminalManager != null) {
            rtpTerminalManager.sendPreInfo(3);
        }
    }

    public void sendPreInfoOnce(){
        if (rtpTerminalManager != null) {
            rtpTerminalManager.sendPreInfo(1);
        }
    }

    public void sendStream(byte[] pcmData, int len){
        Log.d("sendStream", "sendAudioStream sendStream 222 length=="+len);
        AudioRtpTerminalManager t = rtpTerminalManager;
        if (t != null) {
            t.sendAudioStream(pcmData, len);
        }
    }

    public void destroySocket() {
        // The field is cleared before destroy is called, so calls arriving during teardown see
        // null and skip the manager.
        AudioRtpTerminalManager temp = rtpTerminalManager;
        this.rtpTerminalManager = null;
        if (temp != null) {
            temp.destroy();
        }
    }

    @Override
    public void onReceivedPcmData(byte[] pcmData, int len) {
        if (handleByteDataDelegate != null) {
            byte[] byteData = new byte[len];
            System.arraycopy(pcmData, 0, byteData, 0, len);
            handleByteDataDelegate.onNeedHandleByteData(byteData);
        } else {
            SCLog.i("AudioRtpTerminalService", "有音频流，但没有播放出来 handleByteDataDelegate=="+handleByteDataDelegate);
        }
    }
}
