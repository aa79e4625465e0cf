/*
 * One session over the video database, with a DAO for each camera table.
 */
package velvirio.sc_video.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import velvirio.sc_video.model.VideoLayerInfo;
import velvirio.sc_video.model.PushVideoRecord;
import velvirio.sc_video.model.VideoRecordBean;
import velvirio.sc_video.model.CollectVideoBean;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig videoLayerInfoDaoConfig;
    private final DaoConfig pushVideoRecordDaoConfig;
    private final DaoConfig videoRecordBeanDaoConfig;
    private final DaoConfig collectVideoBeanDaoConfig;
    private final VideoLayerInfoDao videoLayerInfoDao;
    private final PushVideoRecordDao pushVideoRecordDao;
    private final VideoRecordBeanDao videoRecordBeanDao;
    private final CollectVideoBeanDao collectVideoBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        videoLayerInfoDaoConfig = daoConfigMap.get(VideoLayerInfoDao.class).clone();
        videoLayerInfoDaoConfig.initIdentityScope(type);

        pushVideoRecordDaoConfig = daoConfigMap.get(PushVideoRecordDao.class).clone();
        pushVideoRecordDaoConfig.initIdentityScope(type);

        videoRecordBeanDaoConfig = daoConfigMap.get(VideoRecordBeanDao.class).clone();
        videoRecordBeanDaoConfig.initIdentityScope(type);

        collectVideoBeanDaoConfig = daoConfigMap.get(CollectVideoBeanDao.class).clone();
        collectVideoBeanDaoConfig.initIdentityScope(type);

        videoLayerInfoDao = new VideoLayerInfoDao(videoLayerInfoDaoConfig, this);
        pushVideoRecordDao = new PushVideoRecordDao(pushVideoRecordDaoConfig, this);
        videoRecordBeanDao = new VideoRecordBeanDao(videoRecordBeanDaoConfig, this);
        collectVideoBeanDao = new CollectVideoBeanDao(collectVideoBeanDaoConfig, this);

        registerDao(VideoLayerInfo.class, videoLayerInfoDao);
        registerDao(PushVideoRecord.class, pushVideoRecordDao);
        registerDao(VideoRecordBean.class, videoRecordBeanDao);
        registerDao(CollectVideoBean.class, collectVideoBeanDao);
    }

    public void clear() {
        videoLayerInfoDaoConfig.clearIdentityScope();
        pushVideoRecordDaoConfig.clearIdentityScope();
        videoRecordBeanDaoConfig.clearIdentityScope();
        collectVideoBeanDaoConfig.clearIdentityScope();
    }

    public VideoLayerInfoDao getVideoLayerInfoDao() {
        return videoLayerInfoDao;
    }

    public PushVideoRecordDao getPushVideoRecordDao() {
        return pushVideoRecordDao;
    }

    public VideoRecordBeanDao getVideoRecordBeanDao() {
        return videoRecordBeanDao;
    }

    public CollectVideoBeanDao getCollectVideoBeanDao() {
        return collectVideoBeanDao;
    }

}
