/*
 * A saved ("collected") meeting of one user: its name, media type, host number, list position
 * and members (CollectionMeetMember rows joined by meetId). greenDAO entity of table
 * COLLECTION_MEET; getMeetMembers and update work once the entity is attached to a DaoSession.
 */
package cn.velvirio.sc_uni_app.vo.meeting;

import org.greenrobot.greendao.DaoException;

import java.util.List;

import cn.jaldevel.sc_sip.SipCallMediaType;
import cn.velvirio.sc_uni_app.dao.CollectionMeetDao;
import cn.velvirio.sc_uni_app.dao.CollectionMeetMemberDao;
import cn.velvirio.sc_uni_app.dao.DaoSession;

public class CollectionMeet {
    private Long id;
    private String recordId;
    private String meetName;
    private SipCallMediaType mediaType;
    private String hostTel;
    private long userId;
    private int index;
    /** Row ticked in the list's edit mode; not stored. */
    private boolean checked;

    private List<CollectionMeetMember> meetMembers;
    private transient DaoSession daoSession;
    private transient CollectionMeetDao myDao;

    public CollectionMeet() {
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getRecordId() { return recordId; }
    public void setRecordId(String recordId) { this.recordId = recordId; }
    public String getMeetName() { return meetName; }
    public void setMeetName(String meetName) { this.meetName = meetName; }
    public SipCallMediaType getMediaType() { return mediaType; }
    public void setMediaType(SipCallMediaType mediaType) { this.mediaType = mediaType; }
    public String getHostTel() { return hostTel; }
    public void setHostTel(String hostTel) { this.hostTel = hostTel; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public boolean isChecked() { return checked; }
    public boolean getIsChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    /** To-many relationship, resolved on first access. */
    public List<CollectionMeetMember> getMeetMembers() {
        if (meetMembers == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CollectionMeetMemberDao targetDao = daoSession.getCollectionMeetMemberDao();
            List<CollectionMeetMember> newMembers = targetDao.queryBuilder()
                    .where(CollectionMeetMemberDao.Properties.MeetId.eq(id)).build().list();
            synchronized (this) {
                if (meetMembers == null) {
                    meetMembers = newMembers;
                }
            }
        }
        return meetMembers;
    }

    public synchronized void resetMeetMembers() {
        meetMembers = null;
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCollectionMeetDao() : null;
    }
}
