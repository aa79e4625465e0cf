package cn.velvirio.sc_uni_app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.velvirio.sc_uni_app.vo.meeting.CollectionMeetMember;
import cn.jaldevel.sc_sip.meeting.SipMeetingMemberType;

/**
 * DAO for table "COLLECTION_MEET_MEMBER", in the form greenDAO generates.
 */
public class CollectionMeetMemberDao extends AbstractDao<CollectionMeetMember, Long> {

    public static final String TABLENAME = "COLLECTION_MEET_MEMBER";

    /**
     * Properties of entity CollectionMeetMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MeetId = new Property(1, long.class, "meetId", false, "MEET_ID");
        public final static Property MemberId = new Property(2, Long.class, "memberId", false, "MEMBER_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property MemberType = new Property(4, String.class, "memberType", false, "MEMBER_TYPE");
        public final static Property Tel = new Property(5, String.class, "tel", false, "TEL");
    }

    private DaoSession daoSession;

    public CollectionMeetMemberDao(DaoConfig config) {
        super(config);
    }

    public CollectionMeetMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECTION_MEET_MEMBER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"MEET_ID\" INTEGER NOT NULL ," +
                "\"MEMBER_ID\" INTEGER ," +
                "\"NAME\" TEXT ," +
                "\"MEMBER_TYPE\" TEXT ," +
                "\"TEL\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECTION_MEET_MEMBER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectionMeetMember entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMeetId());
        Long memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindLong(3, memberId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        SipMeetingMemberType memberType = entity.getMemberType();
        if (memberType != null) {
            stmt.bindString(5, memberType.name());
        }
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(6, tel);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectionMeetMember entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMeetId());
        Long memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindLong(3, memberId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        SipMeetingMemberType memberType = entity.getMemberType();
        if (memberType != null) {
            stmt.bindString(5, memberType.name());
        }
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(6, tel);
        }
    }

    @Override
    protected final void attachEntity(CollectionMeetMember entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CollectionMeetMember readEntity(Cursor cursor, int offset) {
        CollectionMeetMember entity = new CollectionMeetMember();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CollectionMeetMember entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMeetId(cursor.getLong(offset + 1));
        entity.setMemberId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMemberType(cursor.isNull(offset + 4) ? null : SipMeetingMemberType.valueOf(cursor.getString(offset + 4)));
        entity.setTel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(CollectionMeetMember entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CollectionMeetMember entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CollectionMeetMember entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
