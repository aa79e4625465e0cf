/*
 * The cached camera tree: stores the nodes the video server sent and searches cameras by name.
 */
package velvirio.sc_video.manager;

import java.util.List;
import velvirio.sc_video.dao.VideoLayerInfoDao;
import velvirio.sc_video.model.VideoLayerInfo;

public class VideoLayerInfoManager {

    private final VideoLayerInfoDao dao;

    public VideoLayerInfoManager(VideoLayerInfoDao dao) {
        this.dao = dao;
    }

    public void insertOrReplaceInTx(List<VideoLayerInfo> infos) {
        dao.insertOrReplaceInTx(infos);
    }

    /** Cameras (not areas) whose name contains text. */
    public List<VideoLayerInfo> searchVideoDev(String text) {
        return dao.queryBuilder()
                .where(VideoLayerInfoDao.Properties.Parental.eq(0), VideoLayerInfoDao.Properties.Name.like("%" + text + "%"))
                .orderAsc(VideoLayerInfoDao.Properties.Name)
                .list();
    }
}
