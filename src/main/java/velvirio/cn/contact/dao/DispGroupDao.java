/*
 * greenDAO access to the DISP_GROUP table of DispGroup rows, keyed by the group id.
 */
package velvirio.cn.contact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import velvirio.cn.contact.model.DispGroup;

public class DispGroupDao extends AbstractDao<DispGroup, Long> {

    public static final String TABLENAME = "DISP_GROUP";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property AccId = new Property(1, Long.class, "accId", false, "ACC_ID");
        public final static Property CenterId = new Property(2, Integer.class, "centerId", false, "CENTER_ID");
        public final static Property GroupNo = new Property(3, String.class, "groupNo", false, "GROUP_NO");
        public final static Property GroupName = new Property(4, String.class, "groupName", false, "GROUP_NAME");
        public final static Property GroupType = new Property(5, Integer.class, "groupType", false, "GROUP_TYPE");
        public final static Property GroupLevel = new Property(6, Integer.class, "groupLevel", false, "GROUP_LEVEL");
        public final static Property MaxMemNum = new Property(7, Integer.class, "maxMemNum", false, "MAX_MEM_NUM");
        public final static Property SortIndex = new Property(8, Integer.class, "sortIndex", false, "SORT_INDEX");
        public final static Property IsActive = new Property(9, Integer.class, "isActive", false, "IS_ACTIVE");
    }

    public DispGroupDao(DaoConfig config) {
        super(config);
    }

    public DispGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DISP_GROUP\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"ACC_ID\" INTEGER," + // 1: accId
                "\"CENTER_ID\" INTEGER," + // 2: centerId
                "\"GROUP_NO\" TEXT," + // 3: groupNo
                "\"GROUP_NAME\" TEXT," + // 4: groupName
                "\"GROUP_TYPE\" INTEGER," + // 5: groupType
                "\"GROUP_LEVEL\" INTEGER," + // 6: groupLevel
                "\"MAX_MEM_NUM\" INTEGER," + // 7: maxMemNum
                "\"SORT_INDEX\" INTEGER," + // 8: sortIndex
                "\"IS_ACTIVE\" INTEGER);"); // 9: isActive
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DISP_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DispGroup entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long accId = entity.getAccId();
        if (accId != null) {
            stmt.bindLong(2, accId);
        }
        Integer centerId = entity.getCenterId();
        if (centerId != null) {
            stmt.bindLong(3, centerId);
        }
        String groupNo = entity.getGroupNo();
        if (groupNo != null) {
            stmt.bindString(4, groupNo);
        }
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(5, groupName);
        }
        Integer groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindLong(6, groupType);
        }
        Integer groupLevel = entity.getGroupLevel();
        if (groupLevel != null) {
            stmt.bindLong(7, groupLevel);
        }
        Integer maxMemNum = entity.getMaxMemNum();
        if (maxMemNum != null) {
            stmt.bindLong(8, maxMemNum);
        }
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(9, sortIndex);
        }
        Integer isActive = entity.getIsActive();
        if (isActive != null) {
            stmt.bindLong(10, isActive);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DispGroup entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long accId = entity.getAccId();
        if (accId != null) {
            stmt.bindLong(2, accId);
        }
        Integer centerId = entity.getCenterId();
        if (centerId != null) {
            stmt.bindLong(3, centerId);
        }
        String groupNo = entity.getGroupNo();
        if (groupNo != null) {
            stmt.bindString(4, groupNo);
        }
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(5, groupName);
        }
        Integer groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindLong(6, groupType);
        }
        Integer groupLevel = entity.getGroupLevel();
        if (groupLevel != null) {
            stmt.bindLong(7, groupLevel);
        }
        Integer maxMemNum = entity.getMaxMemNum();
        if (maxMemNum != null) {
            stmt.bindLong(8, maxMemNum);
        }
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(9, sortIndex);
        }
        Integer isActive = entity.getIsActive();
        if (isActive != null) {
            stmt.bindLong(10, isActive);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DispGroup readEntity(Cursor cursor, int offset) {
        DispGroup entity = new DispGroup(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // accId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // centerId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupNo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // groupName
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // groupType
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // groupLevel
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // maxMemNum
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // sortIndex
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // isActive
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DispGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCenterId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setGroupNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGroupName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGroupType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setGroupLevel(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setMaxMemNum(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSortIndex(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIsActive(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(DispGroup entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DispGroup entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DispGroup entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
