/*
 * Recently viewed cameras, latest first.
 */
package velvirio.sc_video.manager;

import java.util.List;
import velvirio.sc_video.dao.VideoRecordBeanDao;
import velvirio.sc_video.model.VideoRecordBean;

public class VideoRecordManager {

    private final VideoRecordBeanDao dao;

    public VideoRecordManager(VideoRecordBeanDao dao) {
        this.dao = dao;
    }

    public void insertOrReplace(VideoRecordBean record) {
        dao.insertOrReplace(record);
    }

    /** Latest viewing first. */
    public List<VideoRecordBean> getVideoRecords() {
        return dao.queryBuilder().orderDesc(VideoRecordBeanDao.Properties.StartTime).list();
    }
}
