/*
 * One viewing of a camera (which camera, when it started and stopped), for the recently viewed list.
 */
package velvirio.sc_video.model;

import velvirio.sc_video.dao.DaoSession;

import java.util.Date;

public class VideoRecordBean {

    private Long id;
    private Long videoId;
    private String devTel;
    private Date startTime;
    private Date stopTime;

    public VideoRecordBean() {
    }

    public VideoRecordBean(Long id, Long videoId, String devTel, Date startTime, Date stopTime) {
        this.id = id;
        this.videoId = videoId;
        this.devTel = devTel;
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    public String getDevTel() {
        return devTel;
    }

    public void setDevTel(String devTel) {
        this.devTel = devTel;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getStopTime() {
        return stopTime;
    }

    public void setStopTime(Date stopTime) {
        this.stopTime = stopTime;
    }


    private transient DaoSession daoSession;

    /** Set by the DAO when the row is loaded or stored, so the camera can be looked up. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** The camera of this row (null before the row went through the database). */
    public VideoLayerInfo getMVideoLayerInfo() {
        if (daoSession == null || videoId == null) {
            return null;
        }
        return daoSession.getVideoLayerInfoDao().load(videoId);
    }
}
