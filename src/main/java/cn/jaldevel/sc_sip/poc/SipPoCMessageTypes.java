/*
 * Maps PoC message type strings to enum constants through a table filled once when the class
 * loads, and resolves enum names when parcelling. Wire strings and constant names differ, for
 * example "group_state" maps to GroupState, so the two lookups cannot be swapped.
 */
package cn.jaldevel.sc_sip.poc;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public enum SipPoCMessageTypes {
    PTT,
    Release_PTT,
    Group,
    GroupState,
    MemberState,
    CreateTempGroup,
    MemberTempJoin,
    MemberTempLeave,
    ExitPoc,
    GroupSwitch,
    GroupStateAll,
    MembersJoin,
    StopPreCall,
    /**
     * 打开云眼功能
     */
    OpenCloudEye,

    /**
     * 关闭云眼功能
     */
    CloseCloudEye,
    OpenGroupSOS,
    CloseGroupSOS,
    RequestJoinGroup,
    RejectJoinGroup,
    CancelJoinGroup
    ;

    /**
     * Sized to the number of constants. Each wire string maps to one constant, and TYPE_OPEN_AUDIO
     * and TYPE_CLOSE_AUDIO have no entry.
     */
    static final Map<String, SipPoCMessageTypes> dataMap = new HashMap<String, SipPoCMessageTypes>(
            values().length);

    static {

        dataMap.put(PoCMessage.TYPE_PTT, PTT);
        dataMap.put(PoCMessage.TYPE_RELEASE_PTT, Release_PTT);
        dataMap.put(PoCMessage.TYPE_GROUP, Group);
        dataMap.put(PoCMessage.TYPE_GROUP_STATE, GroupState);
        dataMap.put(PoCMessage.TYPE_MEMBER_STATE, MemberState);
        dataMap.put("create_temp_group", CreateTempGroup);
        dataMap.put("member_temp_join", MemberTempJoin);
        dataMap.put("member_temp_leave", MemberTempLeave);
        dataMap.put("exit_poc", ExitPoc);
        dataMap.put("group_switch", GroupSwitch);
        dataMap.put("group_state_all", GroupStateAll);
        dataMap.put("members_join", MembersJoin);
        dataMap.put("stop_precall", StopPreCall);
        dataMap.put("open_cloud_eye", OpenCloudEye);
        dataMap.put("close_cloud_eye", CloseCloudEye);
        dataMap.put("open_group_sos", OpenGroupSOS);
        dataMap.put("close_group_sos", CloseGroupSOS);
        dataMap.put("request_join_group", RequestJoinGroup);
        dataMap.put("on_reject_join_group", RejectJoinGroup);
        dataMap.put("cancel_join_group", CancelJoinGroup);

    }

    /**
     * Returns null for null or unlisted strings instead of throwing.
     */
    public static SipPoCMessageTypes fromData(String data) {

        return dataMap.get(data);
    }

    /**
     * Expects constant names such as "Release_PTT", not wire strings such as "release_ptt"; an
     * unknown non-empty name makes valueOf throw IllegalArgumentException.
     */
    public static SipPoCMessageTypes fromName(String name) {
        return TextUtils.isEmpty(name) ? null : valueOf(name);
    }
}
