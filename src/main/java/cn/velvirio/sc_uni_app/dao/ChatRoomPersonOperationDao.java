package cn.velvirio.sc_uni_app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.velvirio.sc_uni_app.vo.ChatRoomPersonOperation;

/**
 * DAO for table "CHAT_ROOM_PERSON_OPERATION", in the form greenDAO generates.
 */
public class ChatRoomPersonOperationDao extends AbstractDao<ChatRoomPersonOperation, Long> {

    public static final String TABLENAME = "CHAT_ROOM_PERSON_OPERATION";

    /**
     * Properties of entity ChatRoomPersonOperation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationId = new Property(1, long.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property LastReadMessageId = new Property(2, Long.class, "lastReadMessageId", false, "LAST_READ_MESSAGE_ID");
        public final static Property IsOpenAudioInput = new Property(3, boolean.class, "isOpenAudioInput", false, "IS_OPEN_AUDIO_INPUT");
    }

    private DaoSession daoSession;

    public ChatRoomPersonOperationDao(DaoConfig config) {
        super(config);
    }

    public ChatRoomPersonOperationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_ROOM_PERSON_OPERATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CONVERSATION_ID\" INTEGER NOT NULL ," +
                "\"LAST_READ_MESSAGE_ID\" INTEGER ," +
                "\"IS_OPEN_AUDIO_INPUT\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_ROOM_PERSON_OPERATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatRoomPersonOperation entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getConversationId());
        Long lastReadMessageId = entity.getLastReadMessageId();
        if (lastReadMessageId != null) {
            stmt.bindLong(3, lastReadMessageId);
        }
        stmt.bindLong(4, entity.getIsOpenAudioInput() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatRoomPersonOperation entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getConversationId());
        Long lastReadMessageId = entity.getLastReadMessageId();
        if (lastReadMessageId != null) {
            stmt.bindLong(3, lastReadMessageId);
        }
        stmt.bindLong(4, entity.getIsOpenAudioInput() ? 1L : 0L);
    }

    @Override
    protected final void attachEntity(ChatRoomPersonOperation entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChatRoomPersonOperation readEntity(Cursor cursor, int offset) {
        ChatRoomPersonOperation entity = new ChatRoomPersonOperation();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatRoomPersonOperation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationId(cursor.getLong(offset + 1));
        entity.setLastReadMessageId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setIsOpenAudioInput(cursor.getShort(offset + 3) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatRoomPersonOperation entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatRoomPersonOperation entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ChatRoomPersonOperation entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
