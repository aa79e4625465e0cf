/*
 * The app's greenDAO session (in the form greenDAO generates): one DAO per entity of the app
 * database (saved meetings and their members, chat room choices).
 */
package cn.velvirio.sc_uni_app.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

import cn.velvirio.sc_uni_app.vo.ChatRoomPersonOperation;
import cn.velvirio.sc_uni_app.vo.meeting.CollectionMeet;
import cn.velvirio.sc_uni_app.vo.meeting.CollectionMeetMember;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig collectionMeetDaoConfig;
    private final DaoConfig collectionMeetMemberDaoConfig;
    private final DaoConfig chatRoomPersonOperationDaoConfig;

    private final CollectionMeetDao collectionMeetDao;
    private final CollectionMeetMemberDao collectionMeetMemberDao;
    private final ChatRoomPersonOperationDao chatRoomPersonOperationDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        collectionMeetDaoConfig = daoConfigMap.get(CollectionMeetDao.class).clone();
        collectionMeetDaoConfig.initIdentityScope(type);

        collectionMeetMemberDaoConfig = daoConfigMap.get(CollectionMeetMemberDao.class).clone();
        collectionMeetMemberDaoConfig.initIdentityScope(type);

        chatRoomPersonOperationDaoConfig = daoConfigMap.get(ChatRoomPersonOperationDao.class).clone();
        chatRoomPersonOperationDaoConfig.initIdentityScope(type);

        collectionMeetDao = new CollectionMeetDao(collectionMeetDaoConfig, this);
        collectionMeetMemberDao = new CollectionMeetMemberDao(collectionMeetMemberDaoConfig, this);
        chatRoomPersonOperationDao = new ChatRoomPersonOperationDao(chatRoomPersonOperationDaoConfig, this);

        registerDao(CollectionMeet.class, collectionMeetDao);
        registerDao(CollectionMeetMember.class, collectionMeetMemberDao);
        registerDao(ChatRoomPersonOperation.class, chatRoomPersonOperationDao);
    }

    public void clear() {
        collectionMeetDaoConfig.clearIdentityScope();
        collectionMeetMemberDaoConfig.clearIdentityScope();
        chatRoomPersonOperationDaoConfig.clearIdentityScope();
    }

    public CollectionMeetDao getCollectionMeetDao() {
        return collectionMeetDao;
    }

    public CollectionMeetMemberDao getCollectionMeetMemberDao() {
        return collectionMeetMemberDao;
    }

    public ChatRoomPersonOperationDao getChatRoomPersonOperationDao() {
        return chatRoomPersonOperationDao;
    }
}
