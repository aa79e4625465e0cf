/*
 * A favourite camera: the camera and the name the user gave it.
 */
package velvirio.sc_video.model;

import velvirio.sc_video.dao.DaoSession;


public class CollectVideoBean {

    private Long id;
    private Long videoId;
    private String name;
    private String devName;

    public CollectVideoBean() {
    }

    /** A favourite of the given camera, named as the camera, under its device number. */
    public CollectVideoBean(VideoLayerInfo info) {
        this.videoId = info.getId();
        this.name = info.getName();
        this.devName = info.getDev_id();
    }

    public CollectVideoBean(Long id, Long videoId, String name, String devName) {
        this.id = id;
        this.videoId = videoId;
        this.name = name;
        this.devName = devName;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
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
