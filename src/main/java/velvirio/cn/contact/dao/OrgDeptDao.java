/*
 * greenDAO access to the ORG_DEPT table of OrgDept rows, keyed by the department id.
 */
package velvirio.cn.contact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import velvirio.cn.contact.model.OrgDept;

public class OrgDeptDao extends AbstractDao<OrgDept, Long> {

    public static final String TABLENAME = "ORG_DEPT";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property ParentId = new Property(1, Long.class, "parentId", false, "PARENT_ID");
        public final static Property DeptName = new Property(2, String.class, "deptName", false, "DEPT_NAME");
        public final static Property OrgCode = new Property(3, String.class, "orgCode", false, "ORG_CODE");
        public final static Property SortIndex = new Property(4, Integer.class, "sortIndex", false, "SORT_INDEX");
        public final static Property IsActive = new Property(5, Integer.class, "isActive", false, "IS_ACTIVE");
    }

    public OrgDeptDao(DaoConfig config) {
        super(config);
    }

    public OrgDeptDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ORG_DEPT\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"PARENT_ID\" INTEGER," + // 1: parentId
                "\"DEPT_NAME\" TEXT," + // 2: deptName
                "\"ORG_CODE\" TEXT," + // 3: orgCode
                "\"SORT_INDEX\" INTEGER," + // 4: sortIndex
                "\"IS_ACTIVE\" INTEGER);"); // 5: isActive
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORG_DEPT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OrgDept entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(2, parentId);
        }
        String deptName = entity.getDeptName();
        if (deptName != null) {
            stmt.bindString(3, deptName);
        }
        String orgCode = entity.getOrgCode();
        if (orgCode != null) {
            stmt.bindString(4, orgCode);
        }
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(5, sortIndex);
        }
        Integer isActive = entity.getIsActive();
        if (isActive != null) {
            stmt.bindLong(6, isActive);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OrgDept entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(2, parentId);
        }
        String deptName = entity.getDeptName();
        if (deptName != null) {
            stmt.bindString(3, deptName);
        }
        String orgCode = entity.getOrgCode();
        if (orgCode != null) {
            stmt.bindString(4, orgCode);
        }
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(5, sortIndex);
        }
        Integer isActive = entity.getIsActive();
        if (isActive != null) {
            stmt.bindLong(6, isActive);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public OrgDept readEntity(Cursor cursor, int offset) {
        OrgDept entity = new OrgDept(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // parentId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deptName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // orgCode
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sortIndex
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // isActive
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OrgDept entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDeptName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrgCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSortIndex(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIsActive(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(OrgDept entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(OrgDept entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(OrgDept entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
