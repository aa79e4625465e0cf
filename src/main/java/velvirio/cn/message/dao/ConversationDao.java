/*
 * greenDAO access to the CONVERSATION table (message type stored as its id), keyed by the
 * conversation id.
 */
package velvirio.cn.message.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import velvirio.cn.message.model.MessageType;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import velvirio.cn.message.model.Conversation;

public class ConversationDao extends AbstractDao<Conversation, Long> {

    public static final String TABLENAME = "CONVERSATION";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property GroupChat = new Property(1, int.class, "groupChat", false, "GROUP_CHAT");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property CreateId = new Property(3, Long.class, "createId", false, "CREATE_ID");
        public final static Property DispGroupId = new Property(4, Long.class, "dispGroupId", false, "DISP_GROUP_ID");
        public final static Property LastMsgId = new Property(5, String.class, "lastMsgId", false, "LAST_MSG_ID");
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property SendTime = new Property(8, String.class, "sendTime", false, "SEND_TIME");
        public final static Property LocalId = new Property(9, long.class, "localId", false, "LOCAL_ID");
    }

    private final MessageTypeConverter typeConverter = new MessageTypeConverter();

    public ConversationDao(DaoConfig config) {
        super(config);
    }

    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"GROUP_CHAT\" INTEGER NOT NULL," + // 1: groupChat
                "\"NAME\" TEXT," + // 2: name
                "\"CREATE_ID\" INTEGER," + // 3: createId
                "\"DISP_GROUP_ID\" INTEGER," + // 4: dispGroupId
                "\"LAST_MSG_ID\" TEXT," + // 5: lastMsgId
                "\"TYPE\" INTEGER," + // 6: type
                "\"CONTENT\" TEXT," + // 7: content
                "\"SEND_TIME\" TEXT," + // 8: sendTime
                "\"LOCAL_ID\" INTEGER NOT NULL);"); // 9: localId
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Conversation entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getGroupChat());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        Long createId = entity.getCreateId();
        if (createId != null) {
            stmt.bindLong(4, createId);
        }
        Long dispGroupId = entity.getDispGroupId();
        if (dispGroupId != null) {
            stmt.bindLong(5, dispGroupId);
        }
        String lastMsgId = entity.getLastMsgId();
        if (lastMsgId != null) {
            stmt.bindString(6, lastMsgId);
        }
        MessageType type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, typeConverter.convertToDatabaseValue(type));
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
        String sendTime = entity.getSendTime();
        if (sendTime != null) {
            stmt.bindString(9, sendTime);
        }
        stmt.bindLong(10, entity.getLocalId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Conversation entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getGroupChat());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        Long createId = entity.getCreateId();
        if (createId != null) {
            stmt.bindLong(4, createId);
        }
        Long dispGroupId = entity.getDispGroupId();
        if (dispGroupId != null) {
            stmt.bindLong(5, dispGroupId);
        }
        String lastMsgId = entity.getLastMsgId();
        if (lastMsgId != null) {
            stmt.bindString(6, lastMsgId);
        }
        MessageType type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, typeConverter.convertToDatabaseValue(type));
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
        String sendTime = entity.getSendTime();
        if (sendTime != null) {
            stmt.bindString(9, sendTime);
        }
        stmt.bindLong(10, entity.getLocalId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        Conversation entity = new Conversation(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // groupChat
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // dispGroupId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lastMsgId
            cursor.isNull(offset + 6) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 6)), // type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sendTime
            cursor.getLong(offset + 9) // localId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupChat(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDispGroupId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLastMsgId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 6)));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSendTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocalId(cursor.getLong(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(Conversation entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Conversation entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Conversation entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
