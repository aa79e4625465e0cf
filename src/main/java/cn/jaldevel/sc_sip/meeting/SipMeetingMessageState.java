/*
 * A meeting member's state as reported in member_state notices; fromData maps the wire value of the
 * "state" field (unknown values give null).
 */
package cn.jaldevel.sc_sip.meeting;

import java.util.HashMap;
import java.util.Map;

public enum SipMeetingMessageState {
	Waiting, CallstRing, CallstFail, Speaking, MeetTalk, PrivateTalk, LOOKVIDEO, SENDVIDEO, Leave;

	static final Map<String, SipMeetingMessageState> dataMap = new HashMap<String, SipMeetingMessageState>();
	static {
		dataMap.put("waiting", Waiting);
		dataMap.put("callst_ring", CallstRing);
		dataMap.put("callst_fail", CallstFail);
		dataMap.put("speaking", Speaking);
		dataMap.put("meet_talk", MeetTalk);
		dataMap.put("private_talk", PrivateTalk);
		dataMap.put("look_video", LOOKVIDEO);
		dataMap.put("send_video", SENDVIDEO);
		dataMap.put("leave", Leave);
	}

	public static SipMeetingMessageState fromData(String dataValue) {
		return dataMap.get(dataValue);
	}
}
