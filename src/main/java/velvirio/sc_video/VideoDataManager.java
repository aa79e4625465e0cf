/*
 * The local data of the video SDK: after init (per user) it holds the managers of the camera tree,
 * pushed cameras, viewing history and favourites.
 */
package velvirio.sc_video;

import android.content.Context;
import velvirio.cn.sc_base.GreenDaoContext;
import velvirio.sc_video.dao.DaoMaster;
import velvirio.sc_video.dao.DaoSession;
import velvirio.sc_video.manager.CollectVideoManager;
import velvirio.sc_video.manager.PushVideoRecordManager;
import velvirio.sc_video.manager.VideoLayerInfoManager;
import velvirio.sc_video.manager.VideoRecordManager;

public class VideoDataManager {

    private static final String BASE_DB_NAME = "video.db";
    private static volatile VideoDataManager instance;

    private DaoMaster.DevOpenHelper helper;
    private DaoSession daoSession;
    private VideoLayerInfoManager videoLayerInfoManager;
    private PushVideoRecordManager pushVideoRecordManager;
    private VideoRecordManager videoRecordManager;
    private CollectVideoManager collectVideoManager;

    public static VideoDataManager getInstance() {
        if (instance == null) {
            synchronized (VideoDataManager.class) {
                if (instance == null) {
                    instance = new VideoDataManager();
                }
            }
        }
        return instance;
    }

    /** Opens the video database of the user (<userId>_video.db); a new user closes the previous one. */
    public synchronized void init(Context context, long userId) {
        destroy();
        helper = new DaoMaster.DevOpenHelper(new GreenDaoContext(context), userId + "_" + BASE_DB_NAME, null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        videoLayerInfoManager = new VideoLayerInfoManager(daoSession.getVideoLayerInfoDao());
        pushVideoRecordManager = new PushVideoRecordManager(daoSession.getPushVideoRecordDao());
        videoRecordManager = new VideoRecordManager(daoSession.getVideoRecordBeanDao());
        collectVideoManager = new CollectVideoManager(daoSession.getCollectVideoBeanDao());
    }

    public synchronized void destroy() {
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
        videoLayerInfoManager = null;
        pushVideoRecordManager = null;
        videoRecordManager = null;
        collectVideoManager = null;
    }

    /** null until init. */
    public VideoLayerInfoManager getVideoLayerInfoManager() {
        return videoLayerInfoManager;
    }

    public PushVideoRecordManager getPushVideoRecordManager() {
        return pushVideoRecordManager;
    }

    public VideoRecordManager getVideoRecordManager() {
        return videoRecordManager;
    }

    public CollectVideoManager getCollectVideoManager() {
        return collectVideoManager;
    }
}
