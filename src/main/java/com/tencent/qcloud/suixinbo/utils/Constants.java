/*
 * PTT runtime constants: the actions of the broadcasts LiveService and the talk back-end exchange
 * (all under the plug-in's own action prefix), the room the session is in, and the legacy
 * signing values GetTenxunSign keeps.
 */
package com.tencent.qcloud.suixinbo.utils;

public class Constants {
    private static final String PREFIX = "com.garbenor.waiqing_duijiang.";

    public static final String BD_AVCONTEXT_INIT = PREFIX + "BD_AVCONTEXT_INIT";
    public static final String BD_AVCONTEXT_CLOSE = PREFIX + "BD_AVCONTEXT_CLOSE";
    public static final String BD_ENTERROOM = PREFIX + "BD_ENTERROOM";
    public static final String BD_EXITROOM = PREFIX + "BD_EXITROOM";
    public static final String BD_EXIT_APP = PREFIX + "BD_EXIT_APP";
    public static final String BD_DISCONNECTROOM = PREFIX + "BD_DISCONNECTROOM";
    public static final String BD_GETSIGN_FAIL = PREFIX + "BD_GETSIGN_FAIL";
    public static final String BD_IMLOGIN_FAIL = PREFIX + "BD_IMLOGIN_FAIL";
    public static final String BD_MEMBER_JOIN = PREFIX + "BD_MEMBER_JOIN";
    public static final String BD_MEMBER_OUT = PREFIX + "BD_MEMBER_OUT";
    public static final String BD_MEMBER_CHANGE = PREFIX + "BD_MEMBER_CHANGE";
    public static final String BD_READY_QUITEROOM = PREFIX + "BD_READY_QUITEROOM";
    public static final String BD_REMOTE_SPEACK_START = PREFIX + "BD_REMOTE_SPEACK_START";
    public static final String BD_REMOTE_SPEACK_STOP = PREFIX + "BD_REMOTE_SPEACK_STOP";
    public static final String BD_REMOTE_SPEACK_HEARTBEAT = PREFIX + "BD_REMOTE_SPEACK_HEARTBEAT";
    public static final String BD_SIGN_EXPIRATION = PREFIX + "BD_SIGN_EXPIRATION";
    public static final String BD_RoomHale = PREFIX + "BD_RoomHale";
    public static final String BD_RoomHaleEnd = PREFIX + "BD_RoomHaleEnd";
    public static final String BD_RoomOnMember = PREFIX + "BD_RoomOnMember";
    public static final String BD_RoomChange = PREFIX + "BD_RoomChange";
    public static final String BD_BroadCast = PREFIX + "BD_BroadCast";
    public static final String BD_SpeakPrioritychange = PREFIX + "BD_SpeakPrioritychange";

    /** Room (group id) of the current talk session. */
    public static int roomnumber = 0;
    /** Read by LiveService once a room is left; nothing in the code sets it. */
    public static int id_status = 0;

    public static int SDK_APPID;
    public static int ACCOUNT_TYPE;
    public static String APPID_AT3RD;

    public static void saveConstants(int sdkAppId, int accountType, String appIdAt3rd) {
        SDK_APPID = sdkAppId;
        ACCOUNT_TYPE = accountType;
        APPID_AT3RD = appIdAt3rd;
    }
}
