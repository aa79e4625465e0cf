/*
 * Maps PoC op strings from message data to enum constants, and maps enum names back to constants
 * when parcelling.
 */
package cn.jaldevel.sc_sip.poc;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public enum SipPoCMessageOps {
    REQUEST,
    RESPONSE,
    NOTIFY
    ;
    static final Map<String, SipPoCMessageOps> dataMap = new HashMap<String, SipPoCMessageOps>(
            values().length);

    static {
        dataMap.put(PoCMessage.OP_REQUEST, REQUEST);
        dataMap.put(PoCMessage.OP_RESPONSE, RESPONSE);
        dataMap.put(PoCMessage.OP_NOTIFY, NOTIFY);
    }

    /**
     * Returns null for null or unlisted strings.
     */
    public static SipPoCMessageOps fromData(String data) {
        return dataMap.get(data);
    }

    /**
     * Null or empty names give null; any other name must match a constant exactly, or valueOf
     * throws IllegalArgumentException.
     */
    public static SipPoCMessageOps fromName(String name) {
        return TextUtils.isEmpty(name) ? null : valueOf(name);
    }
}
