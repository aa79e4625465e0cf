/*
 * Holds the shared string and integer constants used to build and read the JSON messages carried
 * by PocMsg. The constants cover field names, message type names, message direction words, result
 * words, codec names, member states and numeric result codes, so sender and receiver compare the
 * same literals.
 */
package com.velvirio.sc_poc.info;

public class PocMsgField {
    /**
     * The KEY_ constants are JSON field names. KEY_OP, KEY_SEQ and KEY_TYPE are the three that
     * PocMsg reads into its cached fields when a message is built. The VALUE_TYPE_ constants name
     * message kinds. VALUE_REQUEST through VALUE_RESPONSE are the direction words, and
     * VALUE_RESULT_ holds the result words. VALUE_PCMA is the codec that AudioRtpTerminalService
     * falls back to when an audio description names none. The VALUE_MEMBER_STATUS_ group holds the
     * member states. VALUE_TYPE_CLOSE_SOS and VALUE_CLOSE_SOS hold the same text, so a comparison
     * cannot tell one from the other.
     */
    public static final String
        EMPTY_STRING = "",
        KEY_OP = "op",
        KEY_TYPE = "type",
        KEY_STATE = "state",
        KEY_CODE = "code",
        KEY_REASON = "reason",
        KEY_CHAIR_MAN = "chairman",
        KEY_SEQ = "seq",
        KEY_TMP = "is_temp",
        KEY_POC_TEL = "poc_tel",
        KEY_IP = "ip",
        KEY_PORT = "port",
        KEY_BIT_RATE = "bit_rate",
        KEY_VIDEO_RESOLUTION = "resolution",
        KEY_NET_TYPE = "net_type",
        KEY_AUDIO_SDP = "audio_sdp",
        KEY_VIDEO_SDP = "video_sdp",
        KEY_STATUS = "status",
        KEY_GROUP = "group",

        KEY_GROUP_MEM_COUNT = "group_membs",
        KEY_LAT = "latitude",
        KEY_LON = "longitude",
        KEY_MEMBER = "member",
        KEY_SPEAKER = "speaker",
        KEY_ONLINES = "onlines",
        KEY_MEMBERS = "members",
        KEY_ACCOUNT = "account",
        KEY_TOKEN = "token",
        KEY_SERVER_IP = "server_ip",
        KEY_PASSWD = "passwd",
        KEY_GROUPS = "groups",
        KEY_GROUP_NO = "group_no",

        KEY_RESULT = "result",
        KEY_EXT_POC_MEM = "ext_poc_mem",
        KEY_JOIN_MEMBERS = "join_members",
        KEY_LEAVE_MEMBERS = "leave_members",

        VALUE_TYPE_KEEPALIVE = "keepalive",
        VALUE_TYPE_LOGIN = "login",
        VALUE_TYPE_LOGOUT = "logout",
        VALUE_TYPE_POC_SWITCH = "poc_switch",
        VALUE_TYPE_PRESS_PTT = "press_ptt",
        VALUE_TYPE_RELEASE_PTT = "release_ptt",
        VALUE_TYPE_ON_PTT_STATUS = "on_ptt_status",
        VALUE_TYPE_ON_NET_DIAG = "on_net_diag",
        VALUE_TYPE_ON_POC_SWITCH = "on_poc_switch",
        VALUE_TYPE_ON_MEMBER_STATUS = "on_member_status",
        VALUE_TYPE_ON_POC_STATUS = "on_poc_status",
        VALUE_TYPE_POC_STATUS = "poc_status",
        VALUE_TYPE_POC_ALL_STATUS = "poc_all_status",
        VALUE_TYPE_POC_EXIT = "poc_exit",
        VALUE_TYPE_CONSULT_SDP = "consult_sdp",
        VALUE_TYPE_VIDEO_DIAG = "video_diag",
        VALUE_TYPE_ON_CHANGE_RESOLUTION = "on_change_resolution",
        VALUE_TYPE_OPEN_SOS = "open_sos",
        VALUE_TYPE_ON_JOIN_TEMP_POC = "on_join_temppoc",
        VALUE_TYPE_ON_CANCEL_JOIN_TEMP_POC = "on_cancel_join_temppoc",
        VALUE_TYPE_ON_OPEN_CLOUDEYE = "on_open_cloudeye",
        VALUE_TYPE_ON_CLOSE_CLOUD_EYE_AUDIO = "on_close_cloudeye_audio",
        VALUE_TYPE_ON_OPEN_CLOUD_EYE_AUDIO = "on_open_cloudeye_audio",
        VALUE_TYPE_DOWN_AUDIO_OPEN = "down_audio_open",
        VALUE_TYPE_DOWN_AUDIO_CLOSE = "down_audio_close",
        VALUE_TYPE_ON_CLOSE_CLOUDEYE = "on_close_cloudeye",
        VALUE_TYPE_CLOSE_SOS = "close_sos",
        VALUE_TYPE_VIDEO_INFO = "video_info",
        VALUE_TYPE_POC_OP_JOIN_TMP_GROUP = "poc_op_join_tmp_group",
        VALUE_TYPE_POC_TMP_GROUP = "poc_tmp_group",


        VALUE_REQUEST = "request",
        VALUE_RSPACK = "rspack",
        VALUE_REQACK = "reqack",
        VALUE_NOTIFY = "notify",
        VALUE_RESPONSE= "response",

        VALUE_RESULT_OPEN = "opened",
        VALUE_RESULT_CLOSE = "closed",
        VALUE_RESULT_FAIL = "fail",
        VALUE_RESULT_SUC = "suc",
        VALUE_H264 = "H264",
        VALUE_PCMA = "PCMA",
        VALUE_CLOSE_SOS = "close_sos",

        VALUE_MEMBER_STATUS_IDLE = "pocst_idle",
        VALUE_MEMBER_STATUS_POC = "pocst_poc",
        VALUE_MEMBER_STATUS_OFFLINE = "pocst_offline";
    /**
     * Numeric result codes, with VALUE_CODE_OK being zero.
     */
    public static final int
        VALUE_CODE_ERROR_1000 = 1000,
        VALUE_CODE_OK = 0;
}
