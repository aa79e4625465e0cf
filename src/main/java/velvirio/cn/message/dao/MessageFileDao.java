/*
 * greenDAO access to the MESSAGE_FILE table of message attachments (transfer states stored as
 * ids), keyed by the row id.
 */
package velvirio.cn.message.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import velvirio.cn.message.model.MessageType;
import velvirio.cn.message.model.FileTransState;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import velvirio.cn.message.model.MessageFile;

public class MessageFileDao extends AbstractDao<MessageFile, Long> {

    public static final String TABLENAME = "MESSAGE_FILE";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property MessageUUID = new Property(1, String.class, "messageUUID", false, "MESSAGE_UUID");
        public final static Property ConversationId = new Property(2, Long.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property FileId = new Property(4, String.class, "fileId", false, "FILE_ID");
        public final static Property FileName = new Property(5, String.class, "fileName", false, "FILE_NAME");
        public final static Property FileLength = new Property(6, long.class, "fileLength", false, "FILE_LENGTH");
        public final static Property SendTime = new Property(7, long.class, "sendTime", false, "SEND_TIME");
        public final static Property FromLocal = new Property(8, boolean.class, "fromLocal", false, "FROM_LOCAL");
        public final static Property FileTransState = new Property(9, Integer.class, "fileTransState", false, "FILE_TRANS_STATE");
        public final static Property FileLocalPath = new Property(10, String.class, "fileLocalPath", false, "FILE_LOCAL_PATH");
        public final static Property FileServerPath = new Property(11, String.class, "fileServerPath", false, "FILE_SERVER_PATH");
        public final static Property ThumbLocalPath = new Property(12, String.class, "thumbLocalPath", false, "THUMB_LOCAL_PATH");
        public final static Property ThumbServerPath = new Property(13, String.class, "thumbServerPath", false, "THUMB_SERVER_PATH");
        public final static Property ThumbDownloadState = new Property(14, Integer.class, "thumbDownloadState", false, "THUMB_DOWNLOAD_STATE");
    }

    private final MessageTypeConverter typeConverter = new MessageTypeConverter();
    private final FileTransStateConverter fileTransStateConverter = new FileTransStateConverter();
    private final FileTransStateConverter thumbDownloadStateConverter = new FileTransStateConverter();

    public MessageFileDao(DaoConfig config) {
        super(config);
    }

    public MessageFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_FILE\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"MESSAGE_UUID\" TEXT," + // 1: messageUUID
                "\"CONVERSATION_ID\" INTEGER," + // 2: conversationId
                "\"TYPE\" INTEGER," + // 3: type
                "\"FILE_ID\" TEXT," + // 4: fileId
                "\"FILE_NAME\" TEXT," + // 5: fileName
                "\"FILE_LENGTH\" INTEGER NOT NULL," + // 6: fileLength
                "\"SEND_TIME\" INTEGER NOT NULL," + // 7: sendTime
                "\"FROM_LOCAL\" INTEGER NOT NULL," + // 8: fromLocal
                "\"FILE_TRANS_STATE\" INTEGER," + // 9: fileTransState
                "\"FILE_LOCAL_PATH\" TEXT," + // 10: fileLocalPath
                "\"FILE_SERVER_PATH\" TEXT," + // 11: fileServerPath
                "\"THUMB_LOCAL_PATH\" TEXT," + // 12: thumbLocalPath
                "\"THUMB_SERVER_PATH\" TEXT," + // 13: thumbServerPath
                "\"THUMB_DOWNLOAD_STATE\" INTEGER);"); // 14: thumbDownloadState
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_FILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageFile entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String messageUUID = entity.getMessageUUID();
        if (messageUUID != null) {
            stmt.bindString(2, messageUUID);
        }
        Long conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindLong(3, conversationId);
        }
        MessageType type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, typeConverter.convertToDatabaseValue(type));
        }
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(5, fileId);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(6, fileName);
        }
        stmt.bindLong(7, entity.getFileLength());
        stmt.bindLong(8, entity.getSendTime());
        stmt.bindLong(9, entity.getFromLocal() ? 1L : 0L);
        FileTransState fileTransState = entity.getFileTransState();
        if (fileTransState != null) {
            stmt.bindLong(10, fileTransStateConverter.convertToDatabaseValue(fileTransState));
        }
        String fileLocalPath = entity.getFileLocalPath();
        if (fileLocalPath != null) {
            stmt.bindString(11, fileLocalPath);
        }
        String fileServerPath = entity.getFileServerPath();
        if (fileServerPath != null) {
            stmt.bindString(12, fileServerPath);
        }
        String thumbLocalPath = entity.getThumbLocalPath();
        if (thumbLocalPath != null) {
            stmt.bindString(13, thumbLocalPath);
        }
        String thumbServerPath = entity.getThumbServerPath();
        if (thumbServerPath != null) {
            stmt.bindString(14, thumbServerPath);
        }
        FileTransState thumbDownloadState = entity.getThumbDownloadState();
        if (thumbDownloadState != null) {
            stmt.bindLong(15, thumbDownloadStateConverter.convertToDatabaseValue(thumbDownloadState));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageFile entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String messageUUID = entity.getMessageUUID();
        if (messageUUID != null) {
            stmt.bindString(2, messageUUID);
        }
        Long conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindLong(3, conversationId);
        }
        MessageType type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, typeConverter.convertToDatabaseValue(type));
        }
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(5, fileId);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(6, fileName);
        }
        stmt.bindLong(7, entity.getFileLength());
        stmt.bindLong(8, entity.getSendTime());
        stmt.bindLong(9, entity.getFromLocal() ? 1L : 0L);
        FileTransState fileTransState = entity.getFileTransState();
        if (fileTransState != null) {
            stmt.bindLong(10, fileTransStateConverter.convertToDatabaseValue(fileTransState));
        }
        String fileLocalPath = entity.getFileLocalPath();
        if (fileLocalPath != null) {
            stmt.bindString(11, fileLocalPath);
        }
        String fileServerPath = entity.getFileServerPath();
        if (fileServerPath != null) {
            stmt.bindString(12, fileServerPath);
        }
        String thumbLocalPath = entity.getThumbLocalPath();
        if (thumbLocalPath != null) {
            stmt.bindString(13, thumbLocalPath);
        }
        String thumbServerPath = entity.getThumbServerPath();
        if (thumbServerPath != null) {
            stmt.bindString(14, thumbServerPath);
        }
        FileTransState thumbDownloadState = entity.getThumbDownloadState();
        if (thumbDownloadState != null) {
            stmt.bindLong(15, thumbDownloadStateConverter.convertToDatabaseValue(thumbDownloadState));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageFile readEntity(Cursor cursor, int offset) {
        MessageFile entity = new MessageFile(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // messageUUID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // conversationId
            cursor.isNull(offset + 3) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 3)), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileName
            cursor.getLong(offset + 6), // fileLength
            cursor.getLong(offset + 7), // sendTime
            cursor.getShort(offset + 8) != 0, // fromLocal
            cursor.isNull(offset + 9) ? null : fileTransStateConverter.convertToEntityProperty(cursor.getInt(offset + 9)), // fileTransState
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fileLocalPath
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // fileServerPath
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // thumbLocalPath
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // thumbServerPath
            cursor.isNull(offset + 14) ? null : thumbDownloadStateConverter.convertToEntityProperty(cursor.getInt(offset + 14)) // thumbDownloadState
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageFile entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageUUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConversationId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 3)));
        entity.setFileId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFileLength(cursor.getLong(offset + 6));
        entity.setSendTime(cursor.getLong(offset + 7));
        entity.setFromLocal(cursor.getShort(offset + 8) != 0);
        entity.setFileTransState(cursor.isNull(offset + 9) ? null : fileTransStateConverter.convertToEntityProperty(cursor.getInt(offset + 9)));
        entity.setFileLocalPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFileServerPath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setThumbLocalPath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setThumbServerPath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setThumbDownloadState(cursor.isNull(offset + 14) ? null : thumbDownloadStateConverter.convertToEntityProperty(cursor.getInt(offset + 14)));
    }

    @Override
    protected final Long updateKeyAfterInsert(MessageFile entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageFile entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MessageFile entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
