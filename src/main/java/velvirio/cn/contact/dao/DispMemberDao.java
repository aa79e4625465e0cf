/*
 * Maps DispMember objects to rows of the DISP_MEMBER table and back through greenDAO's
 * AbstractDao, for a table that has no primary key. Properties fixes each field's ordinal and
 * column name. createTable lays the columns out in the same order, bindValues writes a field to
 * statement position ordinal + 1, and readEntity reads it from cursor column offset + ordinal, so
 * these three must change together. Every column is nullable: a null field is left unbound, and a
 * NULL column comes back as null. Because the key type is Void, the key methods return null or
 * false, and an inserted row's id is never written back to the entity.
 */
package velvirio.cn.contact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import velvirio.cn.contact.model.DispMember;

/**
 * The Void key type tells AbstractDao that these rows have no key it can read or set, and the key
 * methods near the end answer to match.
 */
public class DispMemberDao extends AbstractDao<DispMember, Void> {

    /**
     * Must equal the quoted table name written out in createTable and dropTable; the three strings
     * are separate literals, so a rename has to touch all of them.
     */
    public static final String TABLENAME = "DISP_MEMBER";

    /**
     * Properties of entity DispMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name, and
         * no property here is flagged as a key. The ordinal is the column's index in the CREATE
         * statement and its cursor offset in readEntity; bindValues uses ordinal + 1 because
         * statement parameters start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property CenterId = new Property(1, Integer.class, "centerId", false, "CENTER_ID");
        public final static Property GroupId = new Property(2, Long.class, "groupId", false, "GROUP_ID");
        public final static Property OrgMemId = new Property(3, Long.class, "orgMemId", false, "ORG_MEM_ID");
        public final static Property MemLevel = new Property(4, Integer.class, "memLevel", false, "MEM_LEVEL");
        public final static Property SortIndex = new Property(5, Integer.class, "sortIndex", false, "SORT_INDEX");
        public final static Property IsActive = new Property(6, Integer.class, "isActive", false, "IS_ACTIVE");
        public final static Property CenterTel = new Property(7, String.class, "centerTel", false, "CENTER_TEL");
        public final static Property GroupName = new Property(8, String.class, "groupName", false, "GROUP_NAME");
        public final static Property MemName = new Property(9, String.class, "memName", false, "MEM_NAME");
        public final static Property MemTel = new Property(10, String.class, "memTel", false, "MEM_TEL");
        public final static Property MemType = new Property(11, Integer.class, "memType", false, "MEM_TYPE");
        public final static Property MemMobile = new Property(12, String.class, "memMobile", false, "MEM_MOBILE");
        public final static Property MemTel2 = new Property(13, String.class, "memTel2", false, "MEM_TEL2");
        public final static Property MemFax = new Property(14, String.class, "memFax", false, "MEM_FAX");
        public final static Property MemVideo = new Property(15, String.class, "memVideo", false, "MEM_VIDEO");
        public final static Property MemGis = new Property(16, String.class, "memGis", false, "MEM_GIS");
    }


    /**
     * Both constructors only pass their arguments to AbstractDao; the second also hands over the
     * DaoSession that owns this DAO.
     */
    public DispMemberDao(DaoConfig config) {
        super(config);
    }
    
    public DispMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, the call also succeeds on a database that already holds the table; with
        // false, a second call fails in SQLite because the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL and none is a primary key, so SQLite keys each row by its hidden
        // rowid, and ID is an ordinary nullable integer that can repeat across rows.
        db.execSQL("CREATE TABLE " + constraint + "\"DISP_MEMBER\" (" +
                "\"ID\" INTEGER," + // 0: id
                "\"CENTER_ID\" INTEGER," + // 1: centerId
                "\"GROUP_ID\" INTEGER," + // 2: groupId
                "\"ORG_MEM_ID\" INTEGER," + // 3: orgMemId
                "\"MEM_LEVEL\" INTEGER," + // 4: memLevel
                "\"SORT_INDEX\" INTEGER," + // 5: sortIndex
                "\"IS_ACTIVE\" INTEGER," + // 6: isActive
                "\"CENTER_TEL\" TEXT," + // 7: centerTel
                "\"GROUP_NAME\" TEXT," + // 8: groupName
                "\"MEM_NAME\" TEXT," + // 9: memName
                "\"MEM_TEL\" TEXT," + // 10: memTel
                "\"MEM_TYPE\" INTEGER," + // 11: memType
                "\"MEM_MOBILE\" TEXT," + // 12: memMobile
                "\"MEM_TEL2\" TEXT," + // 13: memTel2
                "\"MEM_FAX\" TEXT," + // 14: memFax
                "\"MEM_VIDEO\" TEXT," + // 15: memVideo
                "\"MEM_GIS\" TEXT);"); // 16: memGis
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS turns the drop into a no-op when the table is absent; without it, SQLite
        // raises an error for a missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DISP_MEMBER\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement for one entity at positions 1 to 17 in Properties order;
     * for example, memName has ordinal 9 and binds at position 10. This overload and the
     * SQLiteStatement one below are copies of each other and must stay in step.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DispMember entity) {
        // Null fields are skipped rather than bound, so clearing first is what makes them NULL;
        // without it, a value left over from the entity bound before would be written in their
        // place.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer centerId = entity.getCenterId();
        if (centerId != null) {
            // Integer fields go through bindLong, which widens the int; readEntity turns them back
            // into ints with getInt.
            stmt.bindLong(2, centerId);
        }
 
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(3, groupId);
        }
 
        Long orgMemId = entity.getOrgMemId();
        if (orgMemId != null) {
            stmt.bindLong(4, orgMemId);
        }
 
        Integer memLevel = entity.getMemLevel();
        if (memLevel != null) {
            stmt.bindLong(5, memLevel);
        }
 
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(6, sortIndex);
        }
 
        Integer isActive = entity.getIsActive();
        if (isActive != null) {
            stmt.bindLong(7, isActive);
        }
 
        String centerTel = entity.getCenterTel();
        if (centerTel != null) {
            stmt.bindString(8, centerTel);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(9, groupName);
        }
 
        String memName = entity.getMemName();
        if (memName != null) {
            stmt.bindString(10, memName);
        }
 
        String memTel = entity.getMemTel();
        if (memTel != null) {
            stmt.bindString(11, memTel);
        }
 
        Integer memType = entity.getMemType();
        if (memType != null) {
            stmt.bindLong(12, memType);
        }
 
        String memMobile = entity.getMemMobile();
        if (memMobile != null) {
            stmt.bindString(13, memMobile);
        }
 
        String memTel2 = entity.getMemTel2();
        if (memTel2 != null) {
            stmt.bindString(14, memTel2);
        }
 
        String memFax = entity.getMemFax();
        if (memFax != null) {
            stmt.bindString(15, memFax);
        }
 
        String memVideo = entity.getMemVideo();
        if (memVideo != null) {
            stmt.bindString(16, memVideo);
        }
 
        String memGis = entity.getMemGis();
        if (memGis != null) {
            stmt.bindString(17, memGis);
        }
    }

    /**
     * Same mapping as the DatabaseStatement version, for callers that hold a raw Android
     * SQLiteStatement; any column change must be made here too.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DispMember entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer centerId = entity.getCenterId();
        if (centerId != null) {
            stmt.bindLong(2, centerId);
        }
 
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(3, groupId);
        }
 
        Long orgMemId = entity.getOrgMemId();
        if (orgMemId != null) {
            stmt.bindLong(4, orgMemId);
        }
 
        Integer memLevel = entity.getMemLevel();
        if (memLevel != null) {
            stmt.bindLong(5, memLevel);
        }
 
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(6, sortIndex);
        }
 
        Integer isActive = entity.getIsActive();
        if (isActive != null) {
            stmt.bindLong(7, isActive);
        }
 
        String centerTel = entity.getCenterTel();
        if (centerTel != null) {
            stmt.bindString(8, centerTel);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(9, groupName);
        }
 
        String memName = entity.getMemName();
        if (memName != null) {
            stmt.bindString(10, memName);
        }
 
        String memTel = entity.getMemTel();
        if (memTel != null) {
            stmt.bindString(11, memTel);
        }
 
        Integer memType = entity.getMemType();
        if (memType != null) {
            stmt.bindLong(12, memType);
        }
 
        String memMobile = entity.getMemMobile();
        if (memMobile != null) {
            stmt.bindString(13, memMobile);
        }
 
        String memTel2 = entity.getMemTel2();
        if (memTel2 != null) {
            stmt.bindString(14, memTel2);
        }
 
        String memFax = entity.getMemFax();
        if (memFax != null) {
            stmt.bindString(15, memFax);
        }
 
        String memVideo = entity.getMemVideo();
        if (memVideo != null) {
            stmt.bindString(16, memVideo);
        }
 
        String memGis = entity.getMemGis();
        if (memGis != null) {
            stmt.bindString(17, memGis);
        }
    }

    /**
     * Returns null for every row, because the entity has no key column and nothing in the cursor
     * identifies a row.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public DispMember readEntity(Cursor cursor, int offset) {
        // Reads 17 consecutive columns starting at offset, which is nonzero when these columns sit
        // inside a wider select; for example, with offset 3, memName comes from cursor column 12.
        // Each column is checked with isNull first, so a NULL comes back as null rather than as a
        // number or an empty value.
        DispMember entity = new DispMember(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // centerId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // groupId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // orgMemId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // memLevel
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sortIndex
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // isActive
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // centerTel
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // groupName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // memName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // memTel
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // memType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // memMobile
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // memTel2
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // memFax
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // memVideo
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // memGis
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DispMember entity, int offset) {
        // Overwrites every field of an existing entity from the same columns, setting fields to
        // null where the row holds NULL, so none of the entity's earlier values survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCenterId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setGroupId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setOrgMemId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMemLevel(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSortIndex(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setIsActive(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCenterTel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGroupName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMemName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMemTel(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMemType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setMemMobile(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMemTel2(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMemFax(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMemVideo(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMemGis(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(DispMember entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(DispMember entity) {
        // Always null, whatever the entity holds in its id field, since ID is not a key column.
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DispMember entity) {
        // Always false, matching getKey: an entity never counts as having a key, even when its id
        // is set.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
