package cn.velvirio.sc_uni_app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.velvirio.sc_uni_app.vo.meeting.CollectionMeet;
import cn.jaldevel.sc_sip.SipCallMediaType;

/**
 * DAO for table "COLLECTION_MEET", in the form greenDAO generates.
 */
public class CollectionMeetDao extends AbstractDao<CollectionMeet, Long> {

    public static final String TABLENAME = "COLLECTION_MEET";

    /**
     * Properties of entity CollectionMeet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RecordId = new Property(1, String.class, "recordId", false, "RECORD_ID");
        public final static Property MeetName = new Property(2, String.class, "meetName", false, "MEET_NAME");
        public final static Property MediaType = new Property(3, String.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property HostTel = new Property(4, String.class, "hostTel", false, "HOST_TEL");
        public final static Property UserId = new Property(5, long.class, "userId", false, "USER_ID");
        public final static Property Index = new Property(6, int.class, "index", false, "INDEX");
    }

    private DaoSession daoSession;

    public CollectionMeetDao(DaoConfig config) {
        super(config);
    }

    public CollectionMeetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECTION_MEET\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"RECORD_ID\" TEXT ," +
                "\"MEET_NAME\" TEXT ," +
                "\"MEDIA_TYPE\" TEXT ," +
                "\"HOST_TEL\" TEXT ," +
                "\"USER_ID\" INTEGER NOT NULL ," +
                "\"INDEX\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECTION_MEET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectionMeet entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindString(2, recordId);
        }
        String meetName = entity.getMeetName();
        if (meetName != null) {
            stmt.bindString(3, meetName);
        }
        SipCallMediaType mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(4, mediaType.name());
        }
        String hostTel = entity.getHostTel();
        if (hostTel != null) {
            stmt.bindString(5, hostTel);
        }
        stmt.bindLong(6, entity.getUserId());
        stmt.bindLong(7, entity.getIndex());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectionMeet entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindString(2, recordId);
        }
        String meetName = entity.getMeetName();
        if (meetName != null) {
            stmt.bindString(3, meetName);
        }
        SipCallMediaType mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(4, mediaType.name());
        }
        String hostTel = entity.getHostTel();
        if (hostTel != null) {
            stmt.bindString(5, hostTel);
        }
        stmt.bindLong(6, entity.getUserId());
        stmt.bindLong(7, entity.getIndex());
    }

    @Override
    protected final void attachEntity(CollectionMeet entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CollectionMeet readEntity(Cursor cursor, int offset) {
        CollectionMeet entity = new CollectionMeet();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CollectionMeet entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMeetName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMediaType(cursor.isNull(offset + 3) ? null : SipCallMediaType.valueOf(cursor.getString(offset + 3)));
        entity.setHostTel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserId(cursor.getLong(offset + 5));
        entity.setIndex(cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(CollectionMeet entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CollectionMeet entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CollectionMeet entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
