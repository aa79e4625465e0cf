/*
 * Cameras pushed to this user, newest first.
 */
package velvirio.sc_video.manager;

import java.util.List;
import velvirio.sc_video.dao.PushVideoRecordDao;
import velvirio.sc_video.model.PushVideoRecord;

public class PushVideoRecordManager {

    private final PushVideoRecordDao dao;

    public PushVideoRecordManager(PushVideoRecordDao dao) {
        this.dao = dao;
    }

    public void insertOrReplace(PushVideoRecord record) {
        dao.insertOrReplace(record);
    }

    public void updateInTx(PushVideoRecord... records) {
        dao.updateInTx(records);
    }

    /** Newest push first. */
    public List<PushVideoRecord> getAllPushVideoData() {
        return dao.queryBuilder().orderDesc(PushVideoRecordDao.Properties.SendTime).list();
    }
}
