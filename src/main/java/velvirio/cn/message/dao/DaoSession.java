/*
 * One session over the message database, with a DAO for each message table.
 */
package velvirio.cn.message.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import velvirio.cn.message.model.MessageInfo;
import velvirio.cn.message.model.MessageFile;
import velvirio.cn.message.model.Conversation;
import velvirio.cn.message.model.ConversationState;
import velvirio.cn.message.model.ConvrAccount;
import velvirio.cn.message.model.ConvrOrg;
import velvirio.cn.message.model.Notice;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageInfoDaoConfig;
    private final DaoConfig messageFileDaoConfig;
    private final DaoConfig conversationDaoConfig;
    private final DaoConfig conversationStateDaoConfig;
    private final DaoConfig convrAccountDaoConfig;
    private final DaoConfig convrOrgDaoConfig;
    private final DaoConfig noticeDaoConfig;
    private final MessageInfoDao messageInfoDao;
    private final MessageFileDao messageFileDao;
    private final ConversationDao conversationDao;
    private final ConversationStateDao conversationStateDao;
    private final ConvrAccountDao convrAccountDao;
    private final ConvrOrgDao convrOrgDao;
    private final NoticeDao noticeDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        messageInfoDaoConfig = daoConfigMap.get(MessageInfoDao.class).clone();
        messageInfoDaoConfig.initIdentityScope(type);

        messageFileDaoConfig = daoConfigMap.get(MessageFileDao.class).clone();
        messageFileDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        conversationStateDaoConfig = daoConfigMap.get(ConversationStateDao.class).clone();
        conversationStateDaoConfig.initIdentityScope(type);

        convrAccountDaoConfig = daoConfigMap.get(ConvrAccountDao.class).clone();
        convrAccountDaoConfig.initIdentityScope(type);

        convrOrgDaoConfig = daoConfigMap.get(ConvrOrgDao.class).clone();
        convrOrgDaoConfig.initIdentityScope(type);

        noticeDaoConfig = daoConfigMap.get(NoticeDao.class).clone();
        noticeDaoConfig.initIdentityScope(type);

        messageInfoDao = new MessageInfoDao(messageInfoDaoConfig, this);
        messageFileDao = new MessageFileDao(messageFileDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        conversationStateDao = new ConversationStateDao(conversationStateDaoConfig, this);
        convrAccountDao = new ConvrAccountDao(convrAccountDaoConfig, this);
        convrOrgDao = new ConvrOrgDao(convrOrgDaoConfig, this);
        noticeDao = new NoticeDao(noticeDaoConfig, this);

        registerDao(MessageInfo.class, messageInfoDao);
        registerDao(MessageFile.class, messageFileDao);
        registerDao(Conversation.class, conversationDao);
        registerDao(ConversationState.class, conversationStateDao);
        registerDao(ConvrAccount.class, convrAccountDao);
        registerDao(ConvrOrg.class, convrOrgDao);
        registerDao(Notice.class, noticeDao);
    }

    public void clear() {
        messageInfoDaoConfig.clearIdentityScope();
        messageFileDaoConfig.clearIdentityScope();
        conversationDaoConfig.clearIdentityScope();
        conversationStateDaoConfig.clearIdentityScope();
        convrAccountDaoConfig.clearIdentityScope();
        convrOrgDaoConfig.clearIdentityScope();
        noticeDaoConfig.clearIdentityScope();
    }

    public MessageInfoDao getMessageInfoDao() {
        return messageInfoDao;
    }

    public MessageFileDao getMessageFileDao() {
        return messageFileDao;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public ConversationStateDao getConversationStateDao() {
        return conversationStateDao;
    }

    public ConvrAccountDao getConvrAccountDao() {
        return convrAccountDao;
    }

    public ConvrOrgDao getConvrOrgDao() {
        return convrOrgDao;
    }

    public NoticeDao getNoticeDao() {
        return noticeDao;
    }

}
