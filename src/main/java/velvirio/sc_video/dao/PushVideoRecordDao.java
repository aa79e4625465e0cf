/*
 * greenDAO access to the PUSH_VIDEO_RECORD table, keyed by the row id.
 */
package velvirio.sc_video.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import java.util.Date;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import velvirio.sc_video.model.PushVideoRecord;

public class PushVideoRecordDao extends AbstractDao<PushVideoRecord, Long> {

    public static final String TABLENAME = "PUSH_VIDEO_RECORD";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Dev_id = new Property(2, String.class, "dev_id", false, "DEV_ID");
        public final static Property Dev_short_num = new Property(3, String.class, "dev_short_num", false, "DEV_SHORT_NUM");
        public final static Property Address = new Property(4, String.class, "address", false, "ADDRESS");
        public final static Property SenderName = new Property(5, String.class, "senderName", false, "SENDER_NAME");
        public final static Property SendTime = new Property(6, Date.class, "sendTime", false, "SEND_TIME");
        public final static Property Readed = new Property(7, boolean.class, "readed", false, "READED");
    }

    public PushVideoRecordDao(DaoConfig config) {
        super(config);
    }

    public PushVideoRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_VIDEO_RECORD\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DEV_ID\" TEXT," + // 2: dev_id
                "\"DEV_SHORT_NUM\" TEXT," + // 3: dev_short_num
                "\"ADDRESS\" TEXT," + // 4: address
                "\"SENDER_NAME\" TEXT," + // 5: senderName
                "\"SEND_TIME\" INTEGER," + // 6: sendTime
                "\"READED\" INTEGER NOT NULL);"); // 7: readed
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_VIDEO_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PushVideoRecord entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String dev_id = entity.getDev_id();
        if (dev_id != null) {
            stmt.bindString(3, dev_id);
        }
        String dev_short_num = entity.getDev_short_num();
        if (dev_short_num != null) {
            stmt.bindString(4, dev_short_num);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(6, senderName);
        }
        Date sendTime = entity.getSendTime();
        if (sendTime != null) {
            stmt.bindLong(7, sendTime.getTime());
        }
        stmt.bindLong(8, entity.getReaded() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PushVideoRecord entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String dev_id = entity.getDev_id();
        if (dev_id != null) {
            stmt.bindString(3, dev_id);
        }
        String dev_short_num = entity.getDev_short_num();
        if (dev_short_num != null) {
            stmt.bindString(4, dev_short_num);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(6, senderName);
        }
        Date sendTime = entity.getSendTime();
        if (sendTime != null) {
            stmt.bindLong(7, sendTime.getTime());
        }
        stmt.bindLong(8, entity.getReaded() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PushVideoRecord readEntity(Cursor cursor, int offset) {
        PushVideoRecord entity = new PushVideoRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dev_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // dev_short_num
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // address
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // senderName
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // sendTime
            cursor.getShort(offset + 7) != 0 // readed
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PushVideoRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDev_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDev_short_num(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSenderName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSendTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setReaded(cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(PushVideoRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PushVideoRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PushVideoRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
