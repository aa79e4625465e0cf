/*
 * Stores frequently used contacts through OftenContactDao and keeps nothing in memory.
 * insertOrUpdate finds the row matching source type, data type and data id and increments its use
 * count, or creates a new row with count 1. getMeetingOftenContact reads the meeting-sourced
 * member rows and sorts them with loadComparator. Most interface methods only log or do nothing,
 * and recycle drops the context and DAO, after which the DAO-backed methods cannot run.
 */
package velvirio.cn.contact.manager.impl;

import android.content.Context;
import android.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import velvirio.cn.contact.dao.DaoSession;
import velvirio.cn.contact.dao.OftenContactDao;
import velvirio.cn.contact.manager.IBaseContactServer;
import velvirio.cn.contact.model.OftenContact;

/**
 * 常用联系人管理器
 *
 */

public class OftenContactManagerImpl implements IBaseContactServer<OftenContact> {
    private static final String TAG = OftenContactManagerImpl.class.getName();
    /**
     * Sorts by higher DataType id first, then by ascending use count, then by ascending data id.
     * For two rows of the same type with counts 5 and 2, compare(5, 2) gives 3, so the row with
     * count 2 sorts first; the data id difference is cast to int.
     */
    public static Comparator<OftenContact> loadComparator = new Comparator<OftenContact>() {
        @Override
        public int compare(OftenContact arg0, OftenContact arg1) {
            int dataTypeFlag = arg1.getDataType().getId() - arg0.getDataType().getId();
            int countFlag = arg0.getUseCount() - arg1.getUseCount();
            int dataIdFlag = (int) (arg0.getDataId() - arg1.getDataId());

            return dataTypeFlag == 0 ? (countFlag != 0 ? countFlag : dataIdFlag) : dataTypeFlag;
        }
    };
    private Context context;
    private OftenContactDao dao;

    public OftenContactManagerImpl(Context context, DaoSession daoSession) {
        this.context = context;
        // daoSession must be non-null; it is dereferenced here without a check.
        dao = daoSession.getOftenContactDao();
    }

    @Override
    public void loadRemoteData() {
        Log.w(TAG, "loadRemoteData");
    }

    @Override
    public void loadRemoteChangeByTime(String time) {

    }

    @Override
    public void loadSingleRemoteData(int id) {

    }

    @Override
    public void clearSingleRemoteData(String id) {

    }

    @Override
    public void loadLocalData() {
        Log.w(TAG, "loadLocalData");
    }


    @Override
    public void clearLocalData() {
        Log.w(TAG, "clearLocalData");
        // Deletes every stored row regardless of source or type.
        dao.deleteAll();
    }

    @Override
    public void addSilence(OftenContact entity) {

    }


    @Override
    public void batchAddSilence(Collection<OftenContact> entitys) {

    }

    @Override
    public void updateRemoteById(long id) {

    }

    @Override
    public void batchUpdateSilence(Collection<OftenContact> entitys) {

    }

    @Override
    public void updateSilence(OftenContact entity) {

    }

    @Override
    public void sendEvent(String action, OftenContact entity) {
    }

    @Override
    public void sendEvent(String action) {

    }

    @Override
    public void recycle() {
        Log.w(TAG, "recycle");
        this.context = null;
        this.dao = null;
    }

    @Override
    public List<OftenContact> getListByIds(String ids) {
        return null;
    }

    public void insertOrUpdate(OftenContact.DataType dataType, long dataId, String name, String tel,
                               OftenContact.DataFromType dataFromType) {
        // Both enums are required, because their ids form part of the lookup key below.
        if (dataType == null || dataFromType == null) {
            throw new RuntimeException("DataType or DataFromType can't be null");
        }

        OftenContact intsert = null;
        // unique() expects at most one row per (source, type, id) triple. When a row exists, a
        // stored count of 3 becomes 4 and name and tel are overwritten.
        intsert = dao.queryBuilder().where(OftenContactDao.Properties.DataFromType.eq(dataFromType.getId()),
                                           OftenContactDao.Properties.DataType.eq(dataType.getId()),
                                           OftenContactDao.Properties.DataId.eq(dataId)).build()
                      .unique();

        if (intsert != null) {
            intsert.setName(name);
            intsert.setTel(tel);
            intsert.setUseCount(intsert.getUseCount() + 1);
        } else {
            intsert = new OftenContact();
            intsert.setDataType(dataType);
            intsert.setDataId(dataId);
            intsert.setDataFromType(dataFromType);
            intsert.setName(name);
            intsert.setTel(tel);
            intsert.setUseCount(1);
        }

        // The same write handles both branches: a new row is inserted, and an existing one is
        // replaced by primary key.
        dao.insertOrReplaceInTx(intsert);
    }

    public List<OftenContact> getMeetingOftenContact() {
        List<OftenContact> oftenContacts = dao.queryBuilder()
                                               .where(OftenContactDao.Properties.DataFromType.eq(OftenContact.DataFromType.Meeting.getId()),
                                                      OftenContactDao.Properties.DataType.eq(OftenContact.DataType.Member.getId())).build()
                                               .list();

        // Sorts the fetched list in place before returning it.
        Collections.sort(oftenContacts, loadComparator);

        return oftenContacts;
    }
}
