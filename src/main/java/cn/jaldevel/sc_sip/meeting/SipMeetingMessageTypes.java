/*
 * Maps a meeting message's type string to an enum constant. fromData and valueGetKey translate
 * between wire strings and constants through dataMap, and fromName parses the constant names that
 * SipMeetingMessageArgs writes to parcels.
 */
package cn.jaldevel.sc_sip.meeting;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public enum SipMeetingMessageTypes {

	JoinMeet, LeaveMeet, VSRC, Audience, SPEAK, Lock, UnLock, AllAudience, 
	AllSpeak, AvFollow, NoFollow, MeetingState, MemberState, LookVideo, 
	CancelVideo, PrivateTalk, MeetTalk, Call2Meet, QueryMeetingState,
	newCallIn, CloseWebcam,OpenWebcam, ConTel, AddVideo,
	CloseVideo, CloseSbcVideo,MemberVolume;
	
    static final Map<String, SipMeetingMessageTypes> dataMap = new HashMap<String, SipMeetingMessageTypes>(
            SipMeetingMessageTypes.values().length);
    static {
        // Every constant has exactly one wire key, so lookups in both directions are one-to-one.
        // The keys are not all equal to MeetingMessage's TYPE_ constants: for example, TYPE_LOCK
        // is "lock" but Lock's key is "meet_lock", so fromData("lock") returns null.
        dataMap.put("join_meet", JoinMeet);
        dataMap.put("leave_meet", LeaveMeet);
        dataMap.put("v_src", VSRC);
        dataMap.put("av_follow", AvFollow);
        dataMap.put("no_follow", NoFollow);
        dataMap.put("meet_lock", Lock);
        dataMap.put("meet_unlock", UnLock);
        dataMap.put("all_audience", AllAudience);
        dataMap.put("all_speak", AllSpeak);
        dataMap.put("audience", Audience);
        dataMap.put("speaking", SPEAK);
        dataMap.put("look_video", LookVideo);
        dataMap.put("cancel_video", CancelVideo);
        dataMap.put("meeting_state", MeetingState);
        dataMap.put("member_state", MemberState);
        dataMap.put("private_talk", PrivateTalk);
        dataMap.put("meet_talk", MeetTalk);
        dataMap.put("call2meet", Call2Meet);
        dataMap.put("query_meeting_state", QueryMeetingState);
        dataMap.put("new_callin", newCallIn);
        dataMap.put("close_webcam", CloseWebcam);
        dataMap.put("open_webcam", OpenWebcam);
        dataMap.put("con_tel", ConTel);
        dataMap.put("add_video", AddVideo);
        dataMap.put("close_video", CloseVideo);
        dataMap.put("close_sbc_video", CloseSbcVideo);
        dataMap.put("member_volume", MemberVolume);
    }

    /**
     * Returns null for any string, null included, that is not a key.
     */
    public static SipMeetingMessageTypes fromData(String dataValue) {
        return dataMap.get(dataValue);
    }

    /**
     * An empty or null name gives null. Any other name must exactly match a constant name, or
     * valueOf throws IllegalArgumentException.
     */
    public static SipMeetingMessageTypes fromName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        } else {
            return SipMeetingMessageTypes.valueOf(name);
        }
    }
    
    /**
     * Scans the map in a linear pass. With one key per constant it returns that key, and for null
     * it returns an empty string.
     */
    public static String valueGetKey(SipMeetingMessageTypes ops){
    	Iterator<Entry<String, SipMeetingMessageTypes>> it = dataMap.entrySet().iterator();
    	String key = "";
    	while(it.hasNext()){
    		Entry<String, SipMeetingMessageTypes> entry = it.next();
    		if(entry.getValue().equals(ops)){
    			key = entry.getKey();
    		}
    	}
    	
    	return key;
    }
}
