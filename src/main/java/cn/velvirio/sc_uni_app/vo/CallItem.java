/*
 * One row of the call history: direction/outcome, name, number, department, start time, length,
 * how many calls it stands for, media type, and where the name came from (dataType 1 group,
 * 2 directory member, 3 phone-book contact, 4 unknown number, whose area may then be shown).
 */
package cn.velvirio.sc_uni_app.vo;

import java.io.Serializable;
import java.util.Date;

import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.jaldevel.sc_sip.SipCallStatusType;

public class CallItem implements Serializable {
    public SipCallStatusType type;
    public String name;
    public String tel;
    public String department;
    public Date time;
    public long duration;
    public int count;
    public SipCallMediaType mType;
    public long runningNum;
    public int dataType;
    public String area;

    /** endTime is the call's end; duration is what lies between it and the start (0 when unknown). */
    public CallItem(SipCallStatusType type, String name, String tel, String department, long startTime, long endTime, int count, SipCallMediaType mType) {
        this.type = type;
        this.name = name;
        this.tel = tel;
        this.department = department == null ? "" : department;
        this.time = new Date(startTime);
        this.duration = endTime > startTime ? (endTime - startTime) / 1000 : 0;
        this.count = count;
        this.mType = mType;
    }
}
