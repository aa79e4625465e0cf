/*
 * Maps a meeting message's op string to an enum both ways. fromData and valueGetKey use the wire
 * strings in dataMap, while fromName parses the enum constant names written to parcels.
 */
package cn.jaldevel.sc_sip.meeting;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public enum SipMeetingMessageOps {
	REQUEST, RESPONSE, NOTIFY, FOWARD;

    static final Map<String, SipMeetingMessageOps> dataMap = new HashMap<String, SipMeetingMessageOps>(
            SipMeetingMessageOps.values().length);
    static {
        dataMap.put(MeetingMessage.OP_REQUEST, REQUEST);
        dataMap.put("response", RESPONSE);
        // The wire value "notify" (MeetingMessage.OP_RESPONSE) maps to NOTIFY.
        dataMap.put(MeetingMessage.OP_RESPONSE, NOTIFY);
        dataMap.put("foward", FOWARD);
    }

    public static SipMeetingMessageOps fromData(String dataValue) {
        return dataMap.get(dataValue);
    }

    public static SipMeetingMessageOps fromName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        } else {
            return SipMeetingMessageOps.valueOf(name);
        }
    }
    
    /**
     * Scans every entry and keeps the last key whose value matches. Each op has one key, so the
     * result is unique, and a null argument gives an empty string.
     */
    public static String valueGetKey(SipMeetingMessageOps ops){
    	Iterator<Entry<String, SipMeetingMessageOps>> it = dataMap.entrySet().iterator();
    	String key = "";
    	while(it.hasNext()){
    		Entry<String, SipMeetingMessageOps> entry = it.next();
    		if(entry.getValue().equals(ops)){
    			key = entry.getKey();
    		}
    	}
    	
    	return key;
    }
}
