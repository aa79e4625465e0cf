/*
 * One member of a saved meeting (CollectionMeet, by meetId): contact id, name, kind and number.
 * greenDAO entity of table COLLECTION_MEET_MEMBER.
 */
package cn.velvirio.sc_uni_app.vo.meeting;

import cn.jaldevel.sc_sip.meeting.SipMeetingMemberType;
import cn.velvirio.sc_uni_app.dao.DaoSession;

public class CollectionMeetMember {
    private Long id;
    private long meetId;
    private Long memberId;
    private String name;
    private SipMeetingMemberType memberType;
    private String tel;

    public CollectionMeetMember() {
    }

    public CollectionMeetMember(long meetId, Long memberId, String name, SipMeetingMemberType memberType, String tel) {
        this.meetId = meetId;
        this.memberId = memberId;
        this.name = name;
        this.memberType = memberType;
        this.tel = tel;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public long getMeetId() { return meetId; }
    public void setMeetId(long meetId) { this.meetId = meetId; }
    public Long getMemberId() { return memberId; }
    public void setMemberId(Long memberId) { this.memberId = memberId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public SipMeetingMemberType getMemberType() { return memberType; }
    public void setMemberType(SipMeetingMemberType memberType) { this.memberType = memberType; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
    }
}
