/*
 * Lists the message kinds exchanged with the push-to-talk server and maps the type strings found
 * on the wire to these constants. getType is the single lookup point. It is an exact,
 * case-sensitive HashMap lookup, so a string with no entry gives null rather than an error. Wire
 * names and constant names often differ: "keepalive" maps to keepAlive and "on_ptt_status" to
 * onSpeakerStatus.
 */
package com.velvirio.sc_poc.info;

import java.util.HashMap;

public enum  EnumPocTypes {
    /**
     * 服务器消息类型
     */
    login, logout, keepAlive, consultSdp, pocStatus, allPocStatus, pocSwitch, pocExit, pressPtt, releasePtt,
    openSos, closeSos, pocTmpGroup, pocJoinTmpGroup, onOpenCloudEye, onCloseCloudEye, onOpenCloudEyeAudio,
    onCloseCloudEyeAudio, onJoinTmpPoc, onCancelJoinTmpPoc, onGroupSwitch,onSpeakerStatus, onMemStatus, onGroupStatus, onChangeResolution, onNetDiag,
    /**
     * down_audio_open ：服务端向客户端发起下载语音请求
     * down_audio_close:服务端向客户端发起取消下载语音请求
     */
    down_audio_open,down_audio_close;


    /**
     * Sized to the number of constants, since each constant gets one entry below.
     */
    static final HashMap<String, EnumPocTypes> TYPE_MAP = new HashMap<>(EnumPocTypes.values().length);

    static {
        // A new constant has to be added here too; without an entry, getType never returns it.
        TYPE_MAP.put("login", login);
        TYPE_MAP.put("logout", logout);
        TYPE_MAP.put("keepalive", keepAlive);
        TYPE_MAP.put("consult_sdp", consultSdp);
        TYPE_MAP.put("poc_status", pocStatus);
        TYPE_MAP.put("poc_all_status", allPocStatus);
        TYPE_MAP.put("poc_switch", pocSwitch);
        TYPE_MAP.put("poc_exit", pocExit);
        TYPE_MAP.put("press_ptt", pressPtt);
        TYPE_MAP.put("release_ptt", releasePtt);
        TYPE_MAP.put("open_sos", openSos);
        TYPE_MAP.put("close_sos", closeSos);
        TYPE_MAP.put("poc_tmp_group", pocTmpGroup);
        TYPE_MAP.put("poc_op_join_tmp_group", pocJoinTmpGroup);
        TYPE_MAP.put("on_open_cloudeye", onOpenCloudEye);
        TYPE_MAP.put("on_close_cloudeye", onCloseCloudEye);
        TYPE_MAP.put("on_open_cloudeye_audio", onOpenCloudEyeAudio);
        TYPE_MAP.put("on_close_cloudeye_audio", onCloseCloudEyeAudio);
        TYPE_MAP.put("on_join_temppoc", onJoinTmpPoc);
        TYPE_MAP.put("on_cancel_join_temppoc", onCancelJoinTmpPoc);
        TYPE_MAP.put("on_poc_switch", onGroupSwitch);
        TYPE_MAP.put("on_ptt_status", onSpeakerStatus);
        TYPE_MAP.put("on_member_status", onMemStatus);
        TYPE_MAP.put("on_poc_status", onGroupStatus);
        TYPE_MAP.put("on_change_resolution", onChangeResolution);
        TYPE_MAP.put("on_net_diag", onNetDiag);
        TYPE_MAP.put("down_audio_open",down_audio_open);
        TYPE_MAP.put("down_audio_close",down_audio_close);
    }

    /**
     * Returns null for null, for unknown keys and for a case mismatch, so callers must handle
     * null.
     */
    public static EnumPocTypes getType(String mapKey) {
        return TYPE_MAP.get(mapKey);
    }
}
