/*
 * Favourite cameras: add, rename, remove and list.
 */
package velvirio.sc_video.manager;

import java.util.List;
import org.greenrobot.greendao.query.QueryBuilder;
import velvirio.sc_video.dao.CollectVideoBeanDao;
import velvirio.sc_video.model.CollectVideoBean;

public class CollectVideoManager {

    private final CollectVideoBeanDao dao;

    public CollectVideoManager(CollectVideoBeanDao dao) {
        this.dao = dao;
    }

    public void insertOrReplace(CollectVideoBean bean) {
        dao.insertOrReplace(bean);
    }

    public QueryBuilder<CollectVideoBean> queryBuilder() {
        return dao.queryBuilder();
    }

    public void deleteById(Long id) {
        dao.deleteByKey(id);
    }

    /** Whether a favourite is saved under the device number devName. */
    public boolean contain(String devName) {
        return dao.queryBuilder().where(CollectVideoBeanDao.Properties.DevName.eq(devName)).count() > 0;
    }

    /** The favourites in the order they were added. */
    public List<CollectVideoBean> getCollectVideoInfo() {
        return dao.queryBuilder().orderAsc(CollectVideoBeanDao.Properties.Id).list();
    }
}
