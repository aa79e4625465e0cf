/*
 * The local store of the message SDK for one account (<accountId>_message.db through DBManager):
 * conversations with their settings, organisation and member lists, chat messages and their files,
 * and group notices. MessageManager and the chat screens read and write only through it. Message
 * state changes (sent, failed, read, file transfer) are made by message uuid.
 */
package velvirio.cn.message.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import velvirio.cn.message.dao.ConversationDao;
import velvirio.cn.message.dao.ConversationStateDao;
import velvirio.cn.message.dao.ConvrAccountDao;
import velvirio.cn.message.dao.ConvrOrgDao;
import velvirio.cn.message.dao.DaoSession;
import velvirio.cn.message.dao.MessageFileDao;
import velvirio.cn.message.dao.MessageInfoDao;
import velvirio.cn.message.dao.NoticeDao;
import velvirio.cn.message.event.ConversationEventArgs;
import velvirio.cn.message.event.MessageEventArgs;
import velvirio.cn.message.event.NoticeEventArgs;
import velvirio.cn.message.http.dto.ConvrAccountDto;
import velvirio.cn.message.http.dto.MessageBean;
import velvirio.cn.message.model.Conversation;
import velvirio.cn.message.model.ConversationState;
import velvirio.cn.message.model.ConvrAccount;
import velvirio.cn.message.model.ConvrOrg;
import velvirio.cn.message.model.FileTransState;
import velvirio.cn.message.model.MessageFile;
import velvirio.cn.message.model.MessageInfo;
import velvirio.cn.message.model.MessageType;
import velvirio.cn.message.model.Notice;
import velvirio.cn.message.model.SendState;

public class MessageDaoManager {

    /** Messages of the image viewer on each side of the shown one. */
    private static final int IMAGE_WINDOW = 20;

    private final Context context;
    private final long accountId;
    private DaoSession session;

    public MessageDaoManager(Context context, long accountId) {
        this.context = context;
        this.accountId = accountId;
        DBManager.getInstance().initManager(context, accountId);
        session = DBManager.getInstance().getDaoSession();
    }

    public boolean hasDaoSession() {
        return session != null;
    }

    public void destroy() {
        DBManager.getInstance().closeConnection();
        session = null;
    }

    /** Tells the screens of a change in the store: messages by uuid, conversations and notices. */
    private void broadcast(String action, String extra, Parcelable args) {
        context.sendBroadcast(new Intent(action).putExtra(extra, args));
    }

    private String broadcastMessage(String action, String uuid) {
        broadcast(action, MessageEventArgs.EXTRA_EMBEDDED, new MessageEventArgs(uuid));
        return uuid;
    }

    public void deleteAllData() {
        session.getMessageInfoDao().deleteAll();
        session.getMessageFileDao().deleteAll();
        session.getConversationDao().deleteAll();
        session.getConversationStateDao().deleteAll();
        session.getConvrAccountDao().deleteAll();
        session.getConvrOrgDao().deleteAll();
        session.getNoticeDao().deleteAll();
    }

    /** After a restart nothing is in flight: sending messages and running transfers count as failed. */
    public void changeTransStatus() {
        List<MessageInfo> sending = session.getMessageInfoDao().queryBuilder()
                .where(MessageInfoDao.Properties.SendState.eq(SendState.STATE_SENDING.getId())).list();
        for (MessageInfo info : sending) {
            info.setSendState(SendState.STATE_SEND_FAILED);
        }
        session.getMessageInfoDao().updateInTx(sending);
        List<MessageFile> files = session.getMessageFileDao().loadAll();
        List<MessageFile> changed = new ArrayList<>();
        for (MessageFile file : files) {
            boolean change = false;
            if (file.getFileTransState() == FileTransState.STATE_UPLOADING) {
                file.setFileTransState(FileTransState.STATE_UPLOAD_FAILED);
                change = true;
            } else if (file.getFileTransState() == FileTransState.STATE_DOWNLOADING) {
                file.setFileTransState(FileTransState.STATE_DOWNLOAD_FAILED);
                change = true;
            }
            if (file.getThumbDownloadState() == FileTransState.STATE_DOWNLOADING) {
                file.setThumbDownloadState(FileTransState.STATE_DOWNLOAD_FAILED);
                change = true;
            }
            if (change) {
                changed.add(file);
            }
        }
        session.getMessageFileDao().updateInTx(changed);
    }

    // ------------------------------------------------------------------ conversations

    public Conversation getConversation(Long conversationId) {
        if (conversationId == null) {
            return null;
        }
        Conversation conversation = session.getConversationDao().load(conversationId);
        if (conversation != null) {
            conversation.setState(getConversationStateById(conversationId));
        }
        return conversation;
    }

    /** The conversation of an organisation unit (type 0 a member's private chat, 1 a dispatch group). */
    public Conversation getConversation(int type, long orgId) {
        ConvrOrg org = getConvrOrg(type, orgId);
        return org == null ? null : getConversation(org.getConversationId());
    }

    /** All conversations of the account, newest message first. */
    public List<Conversation> getConversations(Long accountId) {
        List<Conversation> list = session.getConversationDao().queryBuilder()
                .orderDesc(ConversationDao.Properties.SendTime).list();
        for (Conversation conversation : list) {
            conversation.setState(getConversationStateById(conversation.getId()));
        }
        return list;
    }

    public void saveConversation(Conversation conversation) {
        session.getConversationDao().insertOrReplace(conversation);
    }

    /** Stores the conversation of a received message; it becomes the conversation's last message. */
    public void insertConversation(MessageBean msg, String uuid) {
        Conversation conversation = new Conversation(msg.getConversationId(), 0, msg.getSenderName(), msg.getSender(), null,
                uuid, MessageType.convert(msg.getType()), msg.getContent(), msg.getSendTime(), accountId);
        session.getConversationDao().insertOrReplace(conversation);
    }

    /**
     * Makes the message the last one of its conversation when it is newer. True when the
     * conversation was not known yet (so its details must be fetched).
     */
    public boolean insertOrReplaceConversation(MessageBean msg, String uuid) {
        Conversation conversation = session.getConversationDao().load(msg.getConversationId());
        if (conversation == null) {
            insertConversation(msg, uuid);
            return true;
        }
        String sendTime = msg.getSendTime();
        if (conversation.getSendTime() == null || (sendTime != null && sendTime.compareTo(conversation.getSendTime()) >= 0)) {
            conversation.setLastMsgId(uuid);
            conversation.setType(MessageType.convert(msg.getType()));
            conversation.setContent(msg.getContent());
            conversation.setSendTime(sendTime);
            session.getConversationDao().update(conversation);
        }
        return false;
    }

    /** Removes the conversation with its members, organisation link, settings, messages and notices. */
    public void deleteConversation(long conversationId) {
        cleanConversationMsg(conversationId);
        session.getConversationDao().deleteByKey(conversationId);
        session.getConversationStateDao().deleteByKey(conversationId);
        session.getConvrAccountDao().queryBuilder().where(ConvrAccountDao.Properties.ConversationId.eq(conversationId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        session.getConvrOrgDao().queryBuilder().where(ConvrOrgDao.Properties.ConversationId.eq(conversationId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        session.getNoticeDao().queryBuilder().where(NoticeDao.Properties.ConversationId.eq(conversationId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        session.clear();
        broadcast(ConversationEventArgs.ACTION_CONVERSATION_DELETE, ConversationEventArgs.EXTRA_ARGS, new ConversationEventArgs(conversationId));
    }

    /** Deletes the messages and message files of a conversation. */
    public void cleanConversationMsg(long conversationId) {
        session.getMessageInfoDao().queryBuilder().where(MessageInfoDao.Properties.ConversationId.eq(conversationId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        session.getMessageFileDao().queryBuilder().where(MessageFileDao.Properties.ConversationId.eq(conversationId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        session.clear();
        broadcast(ConversationEventArgs.ACTION_CONVERSATION_CLEAN, ConversationEventArgs.EXTRA_ARGS, new ConversationEventArgs(conversationId));
    }

    /** The settings of a conversation; defaults when none were saved. */
    public ConversationState getConversationStateById(long conversationId) {
        ConversationState state = session.getConversationStateDao().load(conversationId);
        return state != null ? state : new ConversationState(conversationId, 0, false, true);
    }

    public boolean updateConversationDoNotDisturb(Long conversationId, boolean doNotDisturb) {
        ConversationState state = getConversationStateById(conversationId);
        state.setDoNotDisturb(doNotDisturb);
        return session.getConversationStateDao().insertOrReplace(state) >= 0;
    }

    /** top true puts the conversation on top (priority 1). */
    public boolean updateConversationPriority(Long conversationId, boolean top) {
        ConversationState state = getConversationStateById(conversationId);
        state.setPriority(top ? 1 : 0);
        return session.getConversationStateDao().insertOrReplace(state) >= 0;
    }

    public boolean updateConversationShowMemberName(Long conversationId, boolean show) {
        ConversationState state = getConversationStateById(conversationId);
        state.setShowMemberName(show);
        return session.getConversationStateDao().insertOrReplace(state) >= 0;
    }

    // ------------------------------------------------------------------ organisation and members

    public ConvrOrg getConvrOrg(long conversationId) {
        return session.getConvrOrgDao().queryBuilder().where(ConvrOrgDao.Properties.ConversationId.eq(conversationId))
                .limit(1).unique();
    }

    public ConvrOrg getConvrOrg(int type, long orgId) {
        return session.getConvrOrgDao().queryBuilder()
                .where(ConvrOrgDao.Properties.Type.eq(type), ConvrOrgDao.Properties.OrgId.eq(orgId)).limit(1).unique();
    }

    /** Links the conversation to one organisation unit, replacing an earlier link. */
    public void saveConvrOrg(Long conversationId, int type, long orgId) {
        ConvrOrg org = getConvrOrg(conversationId);
        if (org == null) {
            org = new ConvrOrg(null, conversationId, orgId, type);
        } else {
            org.setOrgId(orgId);
            org.setType(type);
        }
        session.getConvrOrgDao().insertOrReplace(org);
    }

    public List<ConvrAccount> getConvrAccounts(long conversationId) {
        return session.getConvrAccountDao().queryBuilder()
                .where(ConvrAccountDao.Properties.ConversationId.eq(conversationId)).list();
    }

    public void insertConvrAccounts(List<ConvrAccount> accounts) {
        session.getConvrAccountDao().insertOrReplaceInTx(accounts);
    }

    /** Replaces the member list of a conversation by the one the server sent. */
    public void updateConvrAccounts(long conversationId, List<ConvrAccountDto> dtos) {
        session.getConvrAccountDao().queryBuilder().where(ConvrAccountDao.Properties.ConversationId.eq(conversationId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        session.clear();
        List<ConvrAccount> accounts = new ArrayList<>();
        if (dtos != null) {
            for (ConvrAccountDto dto : dtos) {
                accounts.add(new ConvrAccount(null, conversationId, dto.getAccId() == null ? 0 : dto.getAccId(), dto.getName(),
                        dto.getMemId(), dto.getTel()));
            }
        }
        session.getConvrAccountDao().insertInTx(accounts);
    }

    public void deleteConvrAccount(long conversationId, long accId) {
        session.getConvrAccountDao().queryBuilder()
                .where(ConvrAccountDao.Properties.ConversationId.eq(conversationId), ConvrAccountDao.Properties.AccId.eq(accId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        session.clear();
    }

    // ------------------------------------------------------------------ messages

    /** Stores an outgoing text message (sending) and returns its uuid. */
    public String createTextMessage(long conversationId, String uuid, String text) {
        session.getMessageInfoDao().insert(MessageInfo.buildTextMessageInfo(uuid, accountId, conversationId, text));
        return broadcastMessage(MessageEventArgs.ACTION_CHANGE, uuid);
    }

    public String createLocationMessage(long conversationId, String uuid, String location) {
        session.getMessageInfoDao().insert(MessageInfo.buildLocationMessageInfo(uuid, accountId, conversationId, location));
        return broadcastMessage(MessageEventArgs.ACTION_CHANGE, uuid);
    }

    /** Stores an outgoing file message with its local file (waiting for upload) and returns its uuid. */
    public String createMediaMessage(long conversationId, String uuid, File file, String fileName, MessageType type, String remark) {
        MessageInfo info = MessageInfo.buildFileMessageInfo(uuid, type, accountId, conversationId, fileName, remark);
        MessageFile messageFile = MessageFile.createByLocalFile(file, fileName, type, uuid, null);
        messageFile.setConversationId(conversationId);
        session.getMessageInfoDao().insert(info);
        session.getMessageFileDao().insert(messageFile);
        return broadcastMessage(MessageEventArgs.ACTION_CHANGE, uuid);
    }

    public void insertMessageInfo(List<MessageInfo> infos) {
        session.getMessageInfoDao().insertOrReplaceInTx(infos);
    }

    public void insertMessageFile(List<MessageFile> files) {
        session.getMessageFileDao().insertOrReplaceInTx(files);
    }

    public MessageInfo getMessageInfoByUUID(String uuid) {
        return session.getMessageInfoDao().queryBuilder().where(MessageInfoDao.Properties.Uuid.eq(uuid)).limit(1).unique();
    }

    public MessageInfo getMessageInfoByServerId(Long conversationId, Long serverId) {
        return session.getMessageInfoDao().queryBuilder()
                .where(MessageInfoDao.Properties.ConversationId.eq(conversationId), MessageInfoDao.Properties.ServerId.eq(serverId))
                .limit(1).unique();
    }

    public MessageFile getMessageFileByUUID(String uuid) {
        return session.getMessageFileDao().queryBuilder().where(MessageFileDao.Properties.MessageUUID.eq(uuid)).limit(1).unique();
    }

    public MessageInfo getLastMessage(Long conversationId) {
        return session.getMessageInfoDao().queryBuilder().where(MessageInfoDao.Properties.ConversationId.eq(conversationId))
                .orderDesc(MessageInfoDao.Properties.Timestamp).limit(1).unique();
    }

    public int getUnreadCountByConvrId(Long conversationId) {
        return (int) session.getMessageInfoDao().queryBuilder()
                .where(MessageInfoDao.Properties.ConversationId.eq(conversationId), MessageInfoDao.Properties.IsSeen.eq(0))
                .count();
    }

    public void markAsReadByConvrId(long conversationId) {
        List<MessageInfo> unread = session.getMessageInfoDao().queryBuilder()
                .where(MessageInfoDao.Properties.ConversationId.eq(conversationId), MessageInfoDao.Properties.IsSeen.eq(0)).list();
        for (MessageInfo info : unread) {
            info.setIsSeen(1);
        }
        session.getMessageInfoDao().updateInTx(unread);
    }

    public void markAsReadByUUID(String uuid) {
        MessageInfo info = getMessageInfoByUUID(uuid);
        if (info != null) {
            info.setIsSeen(1);
            session.getMessageInfoDao().update(info);
        }
    }

    public void markVoiceAsReadByUUID(String uuid) {
        MessageInfo info = getMessageInfoByUUID(uuid);
        if (info != null) {
            info.setVoiceIsSeen(1);
            session.getMessageInfoDao().update(info);
        }
    }

    private void setSendState(String uuid, SendState state) {
        MessageInfo info = getMessageInfoByUUID(uuid);
        if (info != null) {
            info.setSendState(state);
            session.getMessageInfoDao().update(info);
            broadcastMessage(MessageEventArgs.ACTION_CHANGE, uuid);
        }
    }

    public void updateSendingByUUID(String uuid) {
        setSendState(uuid, SendState.STATE_SENDING);
    }

    public void updateSendFailByUUID(String uuid) {
        setSendState(uuid, SendState.STATE_SEND_FAILED);
    }

    public void updateSendCanceledByUUID(String uuid) {
        setSendState(uuid, SendState.STATE_CANCEL_SEND);
    }

    /** The message went out: it gets the server's id, conversation and send time. */
    public void updateSentByUUID(String uuid, Long conversationId, Long timestamp, Long serverId) {
        MessageInfo info = getMessageInfoByUUID(uuid);
        if (info == null) {
            return;
        }
        info.setSendState(SendState.STATE_SEND_SUCCESS);
        info.setServerId(serverId);
        if (conversationId != null) {
            info.setConversationId(conversationId);
        }
        if (timestamp != null) {
            info.setTimestamp(timestamp);
        }
        session.getMessageInfoDao().update(info);
        broadcastMessage(MessageEventArgs.ACTION_SENT, uuid);
    }

    // ------------------------------------------------------------------ message files

    private void setFileState(String uuid, FileTransState state, boolean thumbnail) {
        MessageFile file = getMessageFileByUUID(uuid);
        if (file == null) {
            return;
        }
        if (thumbnail) {
            file.setThumbDownloadState(state);
        } else {
            file.setFileTransState(state);
        }
        session.getMessageFileDao().update(file);
        broadcastMessage(state == FileTransState.STATE_DOWNLOAD_DONE ? MessageEventArgs.ACTION_DOWNLOADED : MessageEventArgs.ACTION_CHANGE, uuid);
    }

    public void updateFileToUploading(String uuid) {
        setFileState(uuid, FileTransState.STATE_UPLOADING, false);
    }

    public void updateFileToUploadFailed(String uuid) {
        setFileState(uuid, FileTransState.STATE_UPLOAD_FAILED, false);
    }

    /** The upload is done; the file follows its message into the conversation the server gave. */
    public void updateFileToUploadDone(String uuid, Long conversationId, Long sendTime) {
        MessageFile file = getMessageFileByUUID(uuid);
        if (file == null) {
            return;
        }
        file.setFileTransState(FileTransState.STATE_UPLOAD_DONE);
        if (conversationId != null) {
            file.setConversationId(conversationId);
        }
        if (sendTime != null) {
            file.setSendTime(sendTime);
        }
        session.getMessageFileDao().update(file);
        broadcastMessage(MessageEventArgs.ACTION_CHANGE, uuid);
    }

    public void updateFileToDownloading(String uuid) {
        setFileState(uuid, FileTransState.STATE_DOWNLOADING, false);
    }

    public void updateFileToDownloadDone(String uuid) {
        setFileState(uuid, FileTransState.STATE_DOWNLOAD_DONE, false);
    }

    public void updateFileToDownloadFailed(String uuid) {
        setFileState(uuid, FileTransState.STATE_DOWNLOAD_FAILED, false);
    }

    public void updateThumbToDownloading(String uuid) {
        setFileState(uuid, FileTransState.STATE_DOWNLOADING, true);
    }

    public void updateThumbToDownloadDone(String uuid) {
        setFileState(uuid, FileTransState.STATE_DOWNLOAD_DONE, true);
    }

    public void updateThumbToDownloadFailed(String uuid) {
        setFileState(uuid, FileTransState.STATE_DOWNLOAD_FAILED, true);
    }

    // ------------------------------------------------------------------ paging and search

    /** Page of a conversation's messages older than beforeTimestamp (all when null), newest first. */
    public List<MessageInfo> pageMessageInfo(long conversationId, Long accId, Long beforeTimestamp, int pageSize) {
        QueryBuilder<MessageInfo> qb = session.getMessageInfoDao().queryBuilder()
                .where(MessageInfoDao.Properties.ConversationId.eq(conversationId));
        if (beforeTimestamp != null) {
            qb.where(MessageInfoDao.Properties.Timestamp.lt(beforeTimestamp));
        }
        return qb.orderDesc(MessageInfoDao.Properties.Timestamp).limit(pageSize).list();
    }

    /** Every message from the one with this uuid onwards, and a page before it. */
    public List<MessageInfo> getAllMessagesBeforeByUUID(long conversationId, Long accId, String uuid, int pageSize) {
        MessageInfo anchor = getMessageInfoByUUID(uuid);
        if (anchor == null || anchor.getTimestamp() == null) {
            return pageMessageInfo(conversationId, accId, null, pageSize);
        }
        List<MessageInfo> list = session.getMessageInfoDao().queryBuilder()
                .where(MessageInfoDao.Properties.ConversationId.eq(conversationId),
                        MessageInfoDao.Properties.Timestamp.ge(anchor.getTimestamp()))
                .orderDesc(MessageInfoDao.Properties.Timestamp).list();
        list.addAll(pageMessageInfo(conversationId, accId, anchor.getTimestamp(), pageSize));
        return list;
    }

    public List<MessageInfo> getMessageBtwTime(long conversationId, long fromTimestamp, long toTimestamp) {
        return session.getMessageInfoDao().queryBuilder()
                .where(MessageInfoDao.Properties.ConversationId.eq(conversationId),
                        MessageInfoDao.Properties.Timestamp.between(fromTimestamp, toTimestamp))
                .orderAsc(MessageInfoDao.Properties.Timestamp).list();
    }

    /** Page of a conversation's messages of one type (all types for null) older than the timestamp (0 = now). */
    public List<MessageInfo> pageMessageRecord(long conversationId, long beforeTimestamp, MessageType type, int pageSize) {
        QueryBuilder<MessageInfo> qb = session.getMessageInfoDao().queryBuilder()
                .where(MessageInfoDao.Properties.ConversationId.eq(conversationId));
        if (beforeTimestamp > 0) {
            qb.where(MessageInfoDao.Properties.Timestamp.lt(beforeTimestamp));
        }
        if (type != null) {
            qb.where(MessageInfoDao.Properties.Type.eq(type.getId()));
        }
        qb.orderDesc(MessageInfoDao.Properties.Timestamp);
        return pageSize > 0 ? qb.limit(pageSize).list() : qb.list();
    }

    /** Text and location messages containing the text; pageSize -1 gives all. */
    public List<MessageInfo> pageSearchMessageRecord(long conversationId, long beforeTimestamp, String text, int pageSize) {
        QueryBuilder<MessageInfo> qb = session.getMessageInfoDao().queryBuilder()
                .where(MessageInfoDao.Properties.ConversationId.eq(conversationId),
                        MessageInfoDao.Properties.Type.eq(MessageType.TYPE_TEXT.getId()),
                        MessageInfoDao.Properties.Message.like("%" + text + "%"));
        if (beforeTimestamp > 0) {
            qb.where(MessageInfoDao.Properties.Timestamp.lt(beforeTimestamp));
        }
        qb.orderDesc(MessageInfoDao.Properties.Timestamp);
        return pageSize > 0 ? qb.limit(pageSize).list() : qb.list();
    }

    private QueryBuilder<MessageFile> files(int offset, long beforeTimestamp, int pageSize) {
        QueryBuilder<MessageFile> qb = session.getMessageFileDao().queryBuilder();
        if (beforeTimestamp > 0) {
            qb.where(MessageFileDao.Properties.SendTime.lt(beforeTimestamp));
        }
        qb.orderDesc(MessageFileDao.Properties.SendTime).offset(Math.max(0, offset));
        if (pageSize > 0) {
            qb.limit(pageSize);
        }
        return qb;
    }

    /** Files (documents for TYPE_OTHER_FILE, else of the type) sent before the timestamp, newest first. */
    public List<MessageFile> pageMessageFile(int offset, long beforeTimestamp, MessageType type, int pageSize) {
        QueryBuilder<MessageFile> qb = files(offset, beforeTimestamp, pageSize);
        if (type != null) {
            qb.where(MessageFileDao.Properties.Type.eq(type.getId()));
        }
        return qb.list();
    }

    public List<MessageFile> pageSearchMessageFile(int offset, long beforeTimestamp, String text, int pageSize) {
        return files(offset, beforeTimestamp, pageSize).where(MessageFileDao.Properties.FileName.like("%" + text + "%")).list();
    }

    /** File messages whose sender name contains the text. */
    public List<MessageInfo> pageMessageFileBySearchSenderName(int offset, long beforeTimestamp, String text, int pageSize) {
        return fileMessages(offset, beforeTimestamp, pageSize, MessageInfoDao.Properties.SenderName.like("%" + text + "%"));
    }

    public List<MessageInfo> pageMessageFileBySenderId(int offset, long beforeTimestamp, long senderId, int pageSize) {
        return fileMessages(offset, beforeTimestamp, pageSize, MessageInfoDao.Properties.SenderId.eq(senderId));
    }

    private List<MessageInfo> fileMessages(int offset, long beforeTimestamp, int pageSize, WhereCondition condition) {
        QueryBuilder<MessageInfo> qb = session.getMessageInfoDao().queryBuilder().where(condition,
                MessageInfoDao.Properties.Type.in(MessageType.TYPE_IMAGE.getId(), MessageType.TYPE_VOICE.getId(),
                        MessageType.TYPE_VIDEO.getId(), MessageType.TYPE_OTHER_FILE.getId()));
        if (beforeTimestamp > 0) {
            qb.where(MessageInfoDao.Properties.Timestamp.lt(beforeTimestamp));
        }
        qb.orderDesc(MessageInfoDao.Properties.Timestamp).offset(Math.max(0, offset));
        if (pageSize > 0) {
            qb.limit(pageSize);
        }
        return qb.list();
    }

    private QueryBuilder<MessageInfo> images(Long conversationId) {
        return session.getMessageInfoDao().queryBuilder().where(MessageInfoDao.Properties.ConversationId.eq(conversationId),
                MessageInfoDao.Properties.Type.eq(MessageType.TYPE_IMAGE.getId()));
    }

    /** Images of the conversation newer than the timestamp, oldest first. */
    public List<MessageInfo> queryImageAfter(Long conversationId, long timestamp) {
        return images(conversationId).where(MessageInfoDao.Properties.Timestamp.gt(timestamp))
                .orderAsc(MessageInfoDao.Properties.Timestamp).limit(IMAGE_WINDOW).list();
    }

    /** Images of the conversation older than the timestamp, newest first. */
    public List<MessageInfo> queryImageBefore(Long conversationId, long timestamp) {
        return images(conversationId).where(MessageInfoDao.Properties.Timestamp.lt(timestamp))
                .orderDesc(MessageInfoDao.Properties.Timestamp).limit(IMAGE_WINDOW).list();
    }

    /** Images around the timestamp (the one at it included), in time order. */
    public List<MessageInfo> queryImageCloser(Long conversationId, long timestamp) {
        List<MessageInfo> before = queryImageBefore(conversationId, timestamp);
        List<MessageInfo> list = new ArrayList<>();
        for (int i = before.size() - 1; i >= 0; i--) {
            list.add(before.get(i));
        }
        list.addAll(images(conversationId).where(MessageInfoDao.Properties.Timestamp.eq(timestamp)).list());
        list.addAll(queryImageAfter(conversationId, timestamp));
        return list;
    }

    // ------------------------------------------------------------------ notices

    public Notice getNotice(long noticeId) {
        return session.getNoticeDao().load(noticeId);
    }

    public void saveNotices(List<Notice> notices) {
        session.getNoticeDao().insertOrReplaceInTx(notices);
        Map<Long, Long> changed = new HashMap<>();
        for (Notice notice : notices) {
            changed.put(notice.getId(), notice.getConversationId());
        }
        broadcast(NoticeEventArgs.ACTION_NOTICE_CHANGE, NoticeEventArgs.EXTRA_ARGS, new NoticeEventArgs(changed));
    }

    public void deleteNotice(long noticeId) {
        Notice notice = getNotice(noticeId);
        session.getNoticeDao().deleteByKey(noticeId);
        if (notice != null) {
            broadcast(NoticeEventArgs.ACTION_NOTICE_CHANGE, NoticeEventArgs.EXTRA_ARGS, new NoticeEventArgs(noticeId, notice.getConversationId()));
        }
    }

    /** Marks the notice read (or unread) by this account, in its reader list. */
    public void updateNoticeReadState(long noticeId, boolean read) {
        Notice notice = getNotice(noticeId);
        if (notice == null || read == isReadBy(notice, accountId)) {
            return;
        }
        List<String> ids = readIds(notice);
        if (read) {
            ids.add(String.valueOf(accountId));
            notice.setReadTimes(notice.getReadTimes() + 1);
        } else {
            ids.remove(String.valueOf(accountId));
            notice.setReadTimes(Math.max(0, notice.getReadTimes() - 1));
        }
        notice.setReadIds(android.text.TextUtils.join(",", ids));
        session.getNoticeDao().update(notice);
        broadcast(NoticeEventArgs.ACTION_NOTICE_CHANGE, NoticeEventArgs.EXTRA_ARGS, new NoticeEventArgs(noticeId, notice.getConversationId()));
    }

    /** Notices of the conversation this account has not read, newest first. */
    public List<Notice> getConversationUnreadNotices(long conversationId) {
        List<Notice> result = new ArrayList<>();
        for (Notice notice : session.getNoticeDao().queryBuilder().where(NoticeDao.Properties.ConversationId.eq(conversationId))
                .orderDesc(NoticeDao.Properties.CreateTime).list()) {
            if (!isReadBy(notice, accountId)) {
                result.add(notice);
            }
        }
        return result;
    }

    private static List<String> readIds(Notice notice) {
        List<String> ids = new ArrayList<>();
        if (notice.getReadIds() != null) {
            for (String id : notice.getReadIds().split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private static boolean isReadBy(Notice notice, long accountId) {
        return readIds(notice).contains(String.valueOf(accountId));
    }
}
