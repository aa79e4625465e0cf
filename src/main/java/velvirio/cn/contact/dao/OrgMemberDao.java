/*
 * Maps OrgMember objects to and from rows of the SQLite table ORG_MEMBER using greenDAO's
 * AbstractDao, with the Long _id column as the key. The Properties ordinals, the column order in
 * createTable, the 1-based bind slots in both bindValues methods and the cursor offsets in the
 * readEntity methods all describe the same 26 columns in the same order: property n is bind slot
 * n+1 and cursor column offset+n. createTable must have run on the database before any insert or
 * query. After an insert, the row id SQLite assigns is written back into the entity, so later
 * updates and deletes can find it.
 */
package velvirio.cn.contact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import velvirio.cn.contact.model.OrgMember;

/**
 * The key type is Long rather than long so that an entity with no id yet can be told apart from
 * one that has been stored.
 */
public class OrgMemberDao extends AbstractDao<OrgMember, Long> {

    /**
     * Must match the quoted table name written literally in createTable and dropTable; the three
     * are not derived from one another.
     */
    public static final String TABLENAME = "ORG_MEMBER";

    /**
     * Properties of entity OrgMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        /**
         * The first argument is the column ordinal, which equals the cursor offset used in
         * readEntity; true marks _id as the primary key, and the last argument is the column name
         * used in SQL.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property DeptId = new Property(1, Long.class, "deptId", false, "dept_id");
        public static final Property MemCode = new Property(2, String.class, "memCode", false, "mem_code");
        public static final Property MemName = new Property(3, String.class, "memName", false, "mem_name");
        public static final Property FirstLetter = new Property(4, String.class, "firstLetter", false, "first_letter");
        public static final Property MemTel = new Property(5, String.class, "memTel", false, "mem_tel");
        public static final Property MemType = new Property(6, Integer.class, "memType", false, "mem_type");
        public static final Property MemMobile = new Property(7, String.class, "memMobile", false, "mem_mobile");
        public static final Property MemTel2 = new Property(8, String.class, "memTel2", false, "mem_tel2");
        public static final Property MemTel3 = new Property(9, String.class, "memTel3", false, "mem_tel3");
        public static final Property MemTel4 = new Property(10, String.class, "memTel4", false, "mem_tel4");
        public static final Property MemTel5 = new Property(11, String.class, "memTel5", false, "mem_tel5");
        public static final Property MemFax = new Property(12, String.class, "memFax", false, "mem_fax");
        public static final Property MemEmail = new Property(13, String.class, "memEmail", false, "mem_email");
        public static final Property MemPicture = new Property(14, String.class, "memPicture", false, "mem_picture");
        public static final Property MemVideo = new Property(15, String.class, "memVideo", false, "mem_video");
        public static final Property MemGis = new Property(16, String.class, "memGis", false, "mem_gis");
        public static final Property OrgCode = new Property(17, String.class, "orgCode", false, "org_code");
        public static final Property SortIndex = new Property(18, Integer.class, "sortIndex", false, "sort_index");
        public static final Property DeptExt = new Property(19, String.class, "deptExt", false, "dept_ext");
        public static final Property IsActive = new Property(20, Integer.class, "isActive", false, "is_active");
        public static final Property DeptName = new Property(21, String.class, "deptName", false, "dept_name");
        public static final Property MemLevel = new Property(22, Integer.class, "memLevel", false, "mem_level");
        /**
         * The only property typed as primitive long, which matches corp_id being read with getLong
         * and no null check.
         */
        public static final Property CorpId = new Property(23, long.class, "corpId", false, "corp_id");
        public static final Property DutyId = new Property(24, String.class, "dutyId", false, "duty_id");
        public static final Property DutyName = new Property(25, String.class, "dutyName", false, "duty_name");
    }

    /**
     * A DAO built without a session is passed only the table configuration.
     */
    public OrgMemberDao(DaoConfig config) {
        super(config);
    }

    /**
     * This constructor also hands the DaoSession to the superclass.
     */
    public OrgMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement does nothing on an existing table, so it can run at
     * every start. With false it fails if ORG_MEMBER already exists.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Seven columns are NOT NULL: dept_id, first_letter, mem_tel, mem_type, mem_mobile,
        // is_active and corp_id. These are exactly the ones both bindValues methods bind without a
        // null check and readEntity reads without isNull.
        db.execSQL("CREATE TABLE " + constraint + "\"ORG_MEMBER\" (" +
                "\"_id\" INTEGER PRIMARY KEY UNIQUE ," + // 0: id
                "\"dept_id\" INTEGER NOT NULL ," + // 1: deptId
                "\"mem_code\" TEXT," + // 2: memCode
                "\"mem_name\" TEXT," + // 3: memName
                "\"first_letter\" TEXT NOT NULL ," + // 4: firstLetter
                "\"mem_tel\" TEXT NOT NULL ," + // 5: memTel
                "\"mem_type\" INTEGER NOT NULL ," + // 6: memType
                "\"mem_mobile\" TEXT NOT NULL ," + // 7: memMobile
                "\"mem_tel2\" TEXT," + // 8: memTel2
                "\"mem_tel3\" TEXT," + // 9: memTel3
                "\"mem_tel4\" TEXT," + // 10: memTel4
                "\"mem_tel5\" TEXT," + // 11: memTel5
                "\"mem_fax\" TEXT," + // 12: memFax
                "\"mem_email\" TEXT," + // 13: memEmail
                "\"mem_picture\" TEXT," + // 14: memPicture
                "\"mem_video\" TEXT," + // 15: memVideo
                "\"mem_gis\" TEXT," + // 16: memGis
                "\"org_code\" TEXT," +  // 17: orgCode
                "\"sort_index\" INTEGER," + // 18: sortIndex
                "\"dept_ext\" TEXT," + // 19: deptExt
                "\"is_active\" INTEGER NOT NULL ," + // 20: isActive
                "\"dept_name\" TEXT," + // 21: deptName
                "\"mem_level\" INTEGER," + // 22: memLevel
                "\"corp_id\" INTEGER NOT NULL ," + // 23: corpId
                "\"duty_id\" TEXT," + // 24: dutyId
                "\"duty_name\" TEXT);"); // 25: dutyName
    }

    /**
     * Dropping deletes every stored member. With ifExists false, it fails when the table is
     * missing.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORG_MEMBER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OrgMember entity) {
        // Statements can be reused from one entity to the next. Clearing first makes every slot
        // the loops below skip for a null value go to SQL as NULL, instead of keeping the previous
        // entity's value.
        stmt.clearBindings();

        // When id is null, slot 1 stays NULL and SQLite picks the rowid for the INTEGER PRIMARY
        // KEY column. updateKeyAfterInsert then copies that rowid back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // No null check here, because dept_id is NOT NULL in the schema. Any caller that inserts
        // or updates must fill this value and the other required ones: first letter, tel, type,
        // mobile, isActive and corpId.
        stmt.bindLong(2, entity.getDeptId());

        String memCode = entity.getMemCode();
        if (memCode != null) {
            stmt.bindString(3, memCode);
        }

        String memName = entity.getMemName();
        if (memName != null) {
            stmt.bindString(4, memName);
        }
        // bindString is given the getter's value directly. firstLetter, memTel and memMobile must
        // therefore be set before saving, both for the binding and for the NOT NULL constraint.
        stmt.bindString(5, entity.getFirstLetter());
        stmt.bindString(6, entity.getMemTel());
        stmt.bindLong(7, entity.getMemType());
        stmt.bindString(8, entity.getMemMobile());

        String memTel2 = entity.getMemTel2();
        if (memTel2 != null) {
            stmt.bindString(9, memTel2);
        }

        String memTel3 = entity.getMemTel3();
        if (memTel3 != null) {
            stmt.bindString(10, memTel3);
        }
        String memTel4 = entity.getMemTel4();
        if (memTel4 != null) {
            stmt.bindString(11, memTel4);
        }
        String memTel5 = entity.getMemTel5();
        if (memTel5 != null) {
            stmt.bindString(12, memTel5);
        }
        String memFax = entity.getMemFax();
        if (memFax != null) {
            stmt.bindString(13, memFax);
        }
        String memEmail = entity.getMemEmail();
        if (memEmail != null) {
            stmt.bindString(14, memEmail);
        }
        String memPicture = entity.getMemPicture();
        if (memPicture != null) {
            stmt.bindString(15, memPicture);
        }

        String memVideo = entity.getMemVideo();
        if (memVideo != null) {
            stmt.bindString(16, memVideo);
        }
        String memGis = entity.getMemGis();
        if (memGis != null) {
            stmt.bindString(17, memGis);
        }

        String orgCode = entity.getOrgCode();
        if (orgCode != null) {
            stmt.bindString(18, orgCode);
        }
        // The Integer is widened to long for bindLong. For example, sortIndex 7 is stored as the
        // INTEGER 7, and readEntity turns it back into an Integer with getInt.
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(19, sortIndex);
        }
        String deptExt = entity.getDeptExt();
        if (deptExt != null) {
            stmt.bindString(20, deptExt);
        }
        // isActive is bound unconditionally, so it must always hold a value. SQLite stores it as
        // an INTEGER.
        stmt.bindLong(21, entity.getIsActive());
        String deptName = entity.getDeptName();
        if (deptName != null) {
            stmt.bindString(22, deptName);
        }
        Integer memLevel = entity.getMemLevel();
        if (memLevel != null) {
            stmt.bindLong(23, memLevel);
        }
        stmt.bindLong(24, entity.getCorpId());
        String dutyId = entity.getDutyId();
        if (dutyId != null) {
            stmt.bindString(25, dutyId);
        }
        String dutyName = entity.getDutyName();
        if (dutyName != null) {
            stmt.bindString(26, dutyName);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement. Any
     * column change must be made in both methods with identical slot numbers.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OrgMember entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDeptId());

        String memCode = entity.getMemCode();
        if (memCode != null) {
            stmt.bindString(3, memCode);
        }

        String memName = entity.getMemName();
        if (memName != null) {
            stmt.bindString(4, memName);
        }
        stmt.bindString(5, entity.getFirstLetter());
        stmt.bindString(6, entity.getMemTel());
        stmt.bindLong(7, entity.getMemType());
        stmt.bindString(8, entity.getMemMobile());

        String memTel2 = entity.getMemTel2();
        if (memTel2 != null) {
            stmt.bindString(9, memTel2);
        }

        String memTel3 = entity.getMemTel3();
        if (memTel3 != null) {
            stmt.bindString(10, memTel3);
        }
        String memTel4 = entity.getMemTel4();
        if (memTel4 != null) {
            stmt.bindString(11, memTel4);
        }
        String memTel5 = entity.getMemTel5();
        if (memTel5 != null) {
            stmt.bindString(12, memTel5);
        }
        String memFax = entity.getMemFax();
        if (memFax != null) {
            stmt.bindString(13, memFax);
        }
        String memEmail = entity.getMemEmail();
        if (memEmail != null) {
            stmt.bindString(14, memEmail);
        }
        String memPicture = entity.getMemPicture();
        if (memPicture != null) {
            stmt.bindString(15, memPicture);
        }

        String memVideo = entity.getMemVideo();
        if (memVideo != null) {
            stmt.bindString(16, memVideo);
        }
        String memGis = entity.getMemGis();
        if (memGis != null) {
            stmt.bindString(17, memGis);
        }

        String orgCode = entity.getOrgCode();
        if (orgCode != null) {
            stmt.bindString(18, orgCode);
        }
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(19, sortIndex);
        }
        String deptExt = entity.getDeptExt();
        if (deptExt != null) {
            stmt.bindString(20, deptExt);
        }
        stmt.bindLong(21, entity.getIsActive());
        String deptName = entity.getDeptName();
        if (deptName != null) {
            stmt.bindString(22, deptName);
        }
        Integer memLevel = entity.getMemLevel();
        if (memLevel != null) {
            stmt.bindLong(23, memLevel);
        }
        stmt.bindLong(24, entity.getCorpId());
        String dutyId = entity.getDutyId();
        if (dutyId != null) {
            stmt.bindString(25, dutyId);
        }
        String dutyName = entity.getDutyName();
        if (dutyName != null) {
            stmt.bindString(26, dutyName);
        }
    }

    /**
     * Reads only the key column, at the start of this entity's columns. It returns null when _id
     * is NULL, rather than the 0 that getLong would give.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public OrgMember readEntity(Cursor cursor, int offset) {
        // Builds a new entity with the constructor argument order matching the column order. With
        // offset 26, for example, as when this entity's columns follow another 26-column block in
        // a cursor, mem_name is read from column 29 and duty_name from 51. Nullable columns are
        // checked with isNull so they come back as null, not as 0 or a default.
        OrgMember entity = new OrgMember(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // dept_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mem_code
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mem_name
                cursor.getString(offset + 4), // first_letter
                cursor.getString(offset + 5), // mem_tel
                cursor.getInt(offset + 6), // mem_type
                cursor.getString(offset + 7), // mem_mobile
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mem_tel2
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mem_tel3
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // mem_tel4
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mem_tel5
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // mem_fax
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // mem_email
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // mem_picture
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // mem_video
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // mem_gis
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // org_code
                cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // sort_index
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // dept_ext
                cursor.getInt(offset + 20), // is_active
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // dept_name
                cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // mem_level
                cursor.getLong(offset + 23), // corp_id
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // duty_id
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25)  // duty_name
        );
        // The returned object is new each time. Reusing an existing instance goes through the
        // three-argument readEntity instead.
        return entity;
    }

    /**
     * Overwrites every field of an existing instance from the cursor row, including the id. Fields
     * whose column is NULL become null. The same offset rule as the constructor path applies.
     */
    @Override
    public void readEntity(Cursor cursor, OrgMember entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeptId(cursor.getLong(offset + 1));
        entity.setMemCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMemName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFirstLetter(cursor.getString(offset + 4));
        entity.setMemTel(cursor.getString(offset + 5));
        entity.setMemType(cursor.getInt(offset + 6));
        entity.setMemMobile(cursor.getString(offset + 7));

        entity.setMemTel2(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMemTel3(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMemTel4(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));

        entity.setMemTel5(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMemFax(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMemEmail(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));

        entity.setMemPicture(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMemVideo(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMemGis(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));

        entity.setOrgCode(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSortIndex(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setDeptExt(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));

        entity.setIsActive(cursor.getInt(offset + 20));
        entity.setDeptName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setMemLevel(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));

        entity.setCorpId(cursor.getLong(offset + 23));
        entity.setDutyId(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setDutyName(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
    }

    /**
     * Called after an insert with the rowid SQLite reports. For example, inserting into an empty
     * table with a null id gives rowId 1, the entity's id becomes 1, and 1 is returned as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(OrgMember entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Null-tolerant: a null entity yields a null key, and so does an entity not yet inserted with
     * a null id.
     */
    @Override
    public Long getKey(OrgMember entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences the argument directly, so it needs a non-null entity. It
     * returns false until an id has been set by hand or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(OrgMember orgMember) {
        return orgMember.getId() != null;
    }

    /**
     * Returning true allows greenDAO to run update statements and refresh existing instances for
     * this entity. The three-argument readEntity handles those refreshes.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
