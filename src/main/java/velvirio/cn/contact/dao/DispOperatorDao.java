/*
 * Maps DispOperator objects to rows of the DISP_OPERATOR table through greenDAO's AbstractDao,
 * keyed by a long id stored in the _id INTEGER PRIMARY KEY column. Each field's ordinal in
 * Properties is its column position in createTable, its statement position minus one in
 * bindValues, and its cursor offset in readEntity. The primitive fields and accUsername map to NOT
 * NULL columns and are always bound; only the optional phone strings are checked for null. After
 * an insert, the SQLite row id, which equals _id here, is copied back into the entity.
 */
package velvirio.cn.contact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import velvirio.cn.contact.model.DispOperator;

public class DispOperatorDao extends AbstractDao<DispOperator, Long> {

    public static final String TABLENAME = "DISP_OPERATOR";

    /**
     * Properties of entity DispOperator.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is flagged as the primary key, and it maps to _id. Column names mix camel and
         * snake case (centerId and accId beside center_tel and oper_level), so queries should use
         * these Properties rather than guessed names.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property CenterId = new Property(1, long.class, "centerId", false, "centerId");
        public final static Property CenterTel = new Property(2, String.class, "centerTel", false, "center_tel");
        public final static Property AccId = new Property(3, long.class, "accId", false, "accId");
        public final static Property AccUsername = new Property(4, String.class, "accUsername", false, "acc_username");
        public final static Property MainTel = new Property(5, String.class, "mainTel", false, "main_tel");
        public final static Property ViceTel = new Property(6, String.class, "viceTel", false, "vice_tel");
        public final static Property MobileTel = new Property(7, String.class, "mobileTel", false, "mobile_tel");
        public final static Property PocTel = new Property(8, String.class, "pocTel", false, "poc_tel");
        public final static Property OperatorLevel = new Property(9, int.class, "operatorLevel", false, "oper_level");
        public final static Property OperatorType = new Property(10, int.class, "operatorType", false, "oper_type");
    }


    public DispOperatorDao(DaoConfig config) {
        super(config);
    }
    
    public DispOperatorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid alias. The NOT NULL columns
        // match the primitive fields and accUsername.
        db.execSQL("CREATE TABLE " + constraint + "\"DISP_OPERATOR\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"centerId\" INTEGER NOT NULL ," + // 1: centerId
                "\"center_tel\" TEXT," + // 2: centerTel
                "\"accId\" INTEGER NOT NULL ," + // 3: accId
                "\"acc_username\" TEXT NOT NULL ," + // 4: accUsername
                "\"main_tel\" TEXT," + // 5: mainTel
                "\"vice_tel\" TEXT," + // 6: viceTel
                "\"mobile_tel\" TEXT," + // 7: mobileTel
                "\"poc_tel\" TEXT," + // 8: pocTel
                "\"oper_level\" INTEGER NOT NULL ," + // 9: operatorLevel
                "\"oper_type\" INTEGER NOT NULL );"); // 10: operatorType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DISP_OPERATOR\"";
        db.execSQL(sql);
    }

    /**
     * Binds 11 positions in Properties order, for example operatorType at ordinal 10 binds at 11.
     * The SQLiteStatement overload below is a copy and must stay in step.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DispOperator entity) {
        stmt.clearBindings();
 
        // The id is primitive and always bound, so an entity still holding 0 is stored with _id 0
        // rather than receiving a new id from SQLite, and a second such insert collides with the
        // first.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCenterId());
 
        String centerTel = entity.getCenterTel();
        if (centerTel != null) {
            stmt.bindString(3, centerTel);
        }
        stmt.bindLong(4, entity.getAccId());
        // Bound without a null check, like the primitives, so accUsername must be set before the
        // entity is written; its column is NOT NULL.
        stmt.bindString(5, entity.getAccUsername());
 
        String mainTel = entity.getMainTel();
        if (mainTel != null) {
            stmt.bindString(6, mainTel);
        }
 
        String viceTel = entity.getViceTel();
        if (viceTel != null) {
            stmt.bindString(7, viceTel);
        }
 
        String mobileTel = entity.getMobileTel();
        if (mobileTel != null) {
            stmt.bindString(8, mobileTel);
        }
 
        String pocTel = entity.getPocTel();
        if (pocTel != null) {
            stmt.bindString(9, pocTel);
        }
        stmt.bindLong(10, entity.getOperatorLevel());
        stmt.bindLong(11, entity.getOperatorType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DispOperator entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCenterId());
 
        String centerTel = entity.getCenterTel();
        if (centerTel != null) {
            stmt.bindString(3, centerTel);
        }
        stmt.bindLong(4, entity.getAccId());
        stmt.bindString(5, entity.getAccUsername());
 
        String mainTel = entity.getMainTel();
        if (mainTel != null) {
            stmt.bindString(6, mainTel);
        }
 
        String viceTel = entity.getViceTel();
        if (viceTel != null) {
            stmt.bindString(7, viceTel);
        }
 
        String mobileTel = entity.getMobileTel();
        if (mobileTel != null) {
            stmt.bindString(8, mobileTel);
        }
 
        String pocTel = entity.getPocTel();
        if (pocTel != null) {
            stmt.bindString(9, pocTel);
        }
        stmt.bindLong(10, entity.getOperatorLevel());
        stmt.bindLong(11, entity.getOperatorType());
    }

    /**
     * The key is the first column at offset, the same value that readEntity puts into id.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DispOperator readEntity(Cursor cursor, int offset) {
        // Primitive columns are read directly because their NOT NULL constraint keeps NULL out.
        // centerTel and the four phone columns go through isNull, so they can come back as null.
        DispOperator entity = new DispOperator(
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // centerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // centerTel
            cursor.getLong(offset + 3), // accId
            cursor.getString(offset + 4), // accUsername
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mainTel
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // viceTel
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mobileTel
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // pocTel
            cursor.getInt(offset + 9), // operatorLevel
            cursor.getInt(offset + 10) // operatorType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DispOperator entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setCenterId(cursor.getLong(offset + 1));
        entity.setCenterTel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccId(cursor.getLong(offset + 3));
        entity.setAccUsername(cursor.getString(offset + 4));
        entity.setMainTel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setViceTel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMobileTel(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPocTel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOperatorLevel(cursor.getInt(offset + 9));
        entity.setOperatorType(cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DispOperator entity, long rowId) {
        // Receives the row id that SQLite returns after an insert. Because _id aliases rowid, the
        // two values are equal: an insert that stores _id 42 returns 42, and the entity keeps 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DispOperator entity) {
        // A null entity gives a null key instead of failing; otherwise the primitive id is boxed
        // and returned.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DispOperator entity) {
        // Always throws, whatever the entity holds; the key itself is available only through
        // getKey.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
