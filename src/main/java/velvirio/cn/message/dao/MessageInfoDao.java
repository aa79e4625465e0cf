/*
 * greenDAO access to the MESSAGE_INFO table of chat messages (type and send state stored as ids),
 * keyed by the local row id.
 */
package velvirio.cn.message.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import velvirio.cn.message.model.MessageType;
import velvirio.cn.message.model.SendState;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import velvirio.cn.message.model.MessageInfo;

public class MessageInfoDao extends AbstractDao<MessageInfo, Long> {

    public static final String TABLENAME = "MESSAGE_INFO";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property LocalId = new Property(2, Long.class, "localId", false, "LOCAL_ID");
        public final static Property ServerId = new Property(3, Long.class, "serverId", false, "SERVER_ID");
        public final static Property SenderId = new Property(4, Long.class, "senderId", false, "SENDER_ID");
        public final static Property SenderName = new Property(5, String.class, "senderName", false, "SENDER_NAME");
        public final static Property ConversationId = new Property(6, Long.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property IsSend = new Property(7, boolean.class, "isSend", false, "IS_SEND");
        public final static Property Type = new Property(8, Integer.class, "type", false, "TYPE");
        public final static Property Message = new Property(9, String.class, "message", false, "MESSAGE");
        public final static Property Timestamp = new Property(10, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property IsSeen = new Property(11, Integer.class, "isSeen", false, "IS_SEEN");
        public final static Property VoiceIsSeen = new Property(12, Integer.class, "voiceIsSeen", false, "VOICE_IS_SEEN");
        public final static Property SendState = new Property(13, Integer.class, "sendState", false, "SEND_STATE");
        public final static Property Remark = new Property(14, String.class, "remark", false, "REMARK");
    }

    private final MessageTypeConverter typeConverter = new MessageTypeConverter();
    private final SendStateConverter sendStateConverter = new SendStateConverter();

    public MessageInfoDao(DaoConfig config) {
        super(config);
    }

    public MessageInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_INFO\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"LOCAL_ID\" INTEGER," + // 2: localId
                "\"SERVER_ID\" INTEGER," + // 3: serverId
                "\"SENDER_ID\" INTEGER," + // 4: senderId
                "\"SENDER_NAME\" TEXT," + // 5: senderName
                "\"CONVERSATION_ID\" INTEGER," + // 6: conversationId
                "\"IS_SEND\" INTEGER NOT NULL," + // 7: isSend
                "\"TYPE\" INTEGER," + // 8: type
                "\"MESSAGE\" TEXT," + // 9: message
                "\"TIMESTAMP\" INTEGER," + // 10: timestamp
                "\"IS_SEEN\" INTEGER," + // 11: isSeen
                "\"VOICE_IS_SEEN\" INTEGER," + // 12: voiceIsSeen
                "\"SEND_STATE\" INTEGER," + // 13: sendState
                "\"REMARK\" TEXT);"); // 14: remark
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(3, localId);
        }
        Long serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindLong(4, serverId);
        }
        Long senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindLong(5, senderId);
        }
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(6, senderName);
        }
        Long conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindLong(7, conversationId);
        }
        stmt.bindLong(8, entity.getIsSend() ? 1L : 0L);
        MessageType type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, typeConverter.convertToDatabaseValue(type));
        }
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(10, message);
        }
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(11, timestamp);
        }
        Integer isSeen = entity.getIsSeen();
        if (isSeen != null) {
            stmt.bindLong(12, isSeen);
        }
        Integer voiceIsSeen = entity.getVoiceIsSeen();
        if (voiceIsSeen != null) {
            stmt.bindLong(13, voiceIsSeen);
        }
        SendState sendState = entity.getSendState();
        if (sendState != null) {
            stmt.bindLong(14, sendStateConverter.convertToDatabaseValue(sendState));
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(15, remark);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(3, localId);
        }
        Long serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindLong(4, serverId);
        }
        Long senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindLong(5, senderId);
        }
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(6, senderName);
        }
        Long conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindLong(7, conversationId);
        }
        stmt.bindLong(8, entity.getIsSend() ? 1L : 0L);
        MessageType type = entity.getType();
        if (type != null) {
            stmt.bindLong(9, typeConverter.convertToDatabaseValue(type));
        }
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(10, message);
        }
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(11, timestamp);
        }
        Integer isSeen = entity.getIsSeen();
        if (isSeen != null) {
            stmt.bindLong(12, isSeen);
        }
        Integer voiceIsSeen = entity.getVoiceIsSeen();
        if (voiceIsSeen != null) {
            stmt.bindLong(13, voiceIsSeen);
        }
        SendState sendState = entity.getSendState();
        if (sendState != null) {
            stmt.bindLong(14, sendStateConverter.convertToDatabaseValue(sendState));
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(15, remark);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageInfo readEntity(Cursor cursor, int offset) {
        MessageInfo entity = new MessageInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // localId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // serverId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // senderId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // senderName
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // conversationId
            cursor.getShort(offset + 7) != 0, // isSend
            cursor.isNull(offset + 8) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 8)), // type
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // message
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // timestamp
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // isSeen
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // voiceIsSeen
            cursor.isNull(offset + 13) ? null : sendStateConverter.convertToEntityProperty(cursor.getInt(offset + 13)), // sendState
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // remark
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setServerId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSenderId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSenderName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setConversationId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setIsSend(cursor.getShort(offset + 7) != 0);
        entity.setType(cursor.isNull(offset + 8) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 8)));
        entity.setMessage(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTimestamp(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setIsSeen(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setVoiceIsSeen(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setSendState(cursor.isNull(offset + 13) ? null : sendStateConverter.convertToEntityProperty(cursor.getInt(offset + 13)));
        entity.setRemark(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(MessageInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MessageInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
