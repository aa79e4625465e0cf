/*
 * greenDAO access to the OFTEN_CONTACT table of OftenContact rows (enum columns stored as their
 * ids through the entity's converters), keyed by the row id.
 */
package velvirio.cn.contact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import velvirio.cn.contact.model.OftenContact;

public class OftenContactDao extends AbstractDao<OftenContact, Long> {

    public static final String TABLENAME = "OFTEN_CONTACT";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property DataType = new Property(1, Integer.class, "dataType", false, "DATA_TYPE");
        public final static Property DataId = new Property(2, long.class, "dataId", false, "DATA_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Tel = new Property(4, String.class, "tel", false, "TEL");
        public final static Property DataFromType = new Property(5, Integer.class, "dataFromType", false, "DATA_FROM_TYPE");
        public final static Property UseCount = new Property(6, int.class, "useCount", false, "USE_COUNT");
    }

    private final OftenContact.DataTypeConverter dataTypeConverter = new OftenContact.DataTypeConverter();
    private final OftenContact.DataFromTypeConverter dataFromTypeConverter = new OftenContact.DataFromTypeConverter();

    public OftenContactDao(DaoConfig config) {
        super(config);
    }

    public OftenContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"OFTEN_CONTACT\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"DATA_TYPE\" INTEGER," + // 1: dataType
                "\"DATA_ID\" INTEGER NOT NULL," + // 2: dataId
                "\"NAME\" TEXT," + // 3: name
                "\"TEL\" TEXT," + // 4: tel
                "\"DATA_FROM_TYPE\" INTEGER," + // 5: dataFromType
                "\"USE_COUNT\" INTEGER NOT NULL);"); // 6: useCount
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFTEN_CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OftenContact entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        OftenContact.DataType dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(2, dataTypeConverter.convertToDatabaseValue(dataType));
        }
        stmt.bindLong(3, entity.getDataId());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(5, tel);
        }
        OftenContact.DataFromType dataFromType = entity.getDataFromType();
        if (dataFromType != null) {
            stmt.bindLong(6, dataFromTypeConverter.convertToDatabaseValue(dataFromType));
        }
        stmt.bindLong(7, entity.getUseCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OftenContact entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        OftenContact.DataType dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(2, dataTypeConverter.convertToDatabaseValue(dataType));
        }
        stmt.bindLong(3, entity.getDataId());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(5, tel);
        }
        OftenContact.DataFromType dataFromType = entity.getDataFromType();
        if (dataFromType != null) {
            stmt.bindLong(6, dataFromTypeConverter.convertToDatabaseValue(dataFromType));
        }
        stmt.bindLong(7, entity.getUseCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public OftenContact readEntity(Cursor cursor, int offset) {
        OftenContact entity = new OftenContact(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : dataTypeConverter.convertToEntityProperty(cursor.getInt(offset + 1)), // dataType
            cursor.getLong(offset + 2), // dataId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // tel
            cursor.isNull(offset + 5) ? null : dataFromTypeConverter.convertToEntityProperty(cursor.getInt(offset + 5)), // dataFromType
            cursor.getInt(offset + 6) // useCount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OftenContact entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDataType(cursor.isNull(offset + 1) ? null : dataTypeConverter.convertToEntityProperty(cursor.getInt(offset + 1)));
        entity.setDataId(cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDataFromType(cursor.isNull(offset + 5) ? null : dataFromTypeConverter.convertToEntityProperty(cursor.getInt(offset + 5)));
        entity.setUseCount(cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(OftenContact entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(OftenContact entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(OftenContact entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
