/*
 * greenDAO access to the VIDEO_LAYER_INFO table of camera tree nodes, keyed by the node id.
 */
package velvirio.sc_video.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import velvirio.sc_video.model.VideoLayerInfo;

public class VideoLayerInfoDao extends AbstractDao<VideoLayerInfo, Long> {

    public static final String TABLENAME = "VIDEO_LAYER_INFO";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Parentid = new Property(1, Long.class, "parentid", false, "PARENTID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Parental = new Property(3, int.class, "parental", false, "PARENTAL");
        public final static Property Dev_id = new Property(4, String.class, "dev_id", false, "DEV_ID");
        public final static Property Dev_short_num = new Property(5, String.class, "dev_short_num", false, "DEV_SHORT_NUM");
        public final static Property Province = new Property(6, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(7, String.class, "city", false, "CITY");
        public final static Property District = new Property(8, String.class, "district", false, "DISTRICT");
        public final static Property Address = new Property(9, String.class, "address", false, "ADDRESS");
        public final static Property IsPushed = new Property(10, boolean.class, "isPushed", false, "IS_PUSHED");
    }

    public VideoLayerInfoDao(DaoConfig config) {
        super(config);
    }

    public VideoLayerInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_LAYER_INFO\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"PARENTID\" INTEGER," + // 1: parentid
                "\"NAME\" TEXT," + // 2: name
                "\"PARENTAL\" INTEGER NOT NULL," + // 3: parental
                "\"DEV_ID\" TEXT," + // 4: dev_id
                "\"DEV_SHORT_NUM\" TEXT," + // 5: dev_short_num
                "\"PROVINCE\" TEXT," + // 6: province
                "\"CITY\" TEXT," + // 7: city
                "\"DISTRICT\" TEXT," + // 8: district
                "\"ADDRESS\" TEXT," + // 9: address
                "\"IS_PUSHED\" INTEGER NOT NULL);"); // 10: isPushed
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_LAYER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoLayerInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long parentid = entity.getParentid();
        if (parentid != null) {
            stmt.bindLong(2, parentid);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getParental());
        String dev_id = entity.getDev_id();
        if (dev_id != null) {
            stmt.bindString(5, dev_id);
        }
        String dev_short_num = entity.getDev_short_num();
        if (dev_short_num != null) {
            stmt.bindString(6, dev_short_num);
        }
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(7, province);
        }
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(8, city);
        }
        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(9, district);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(10, address);
        }
        stmt.bindLong(11, entity.getIsPushed() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoLayerInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long parentid = entity.getParentid();
        if (parentid != null) {
            stmt.bindLong(2, parentid);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getParental());
        String dev_id = entity.getDev_id();
        if (dev_id != null) {
            stmt.bindString(5, dev_id);
        }
        String dev_short_num = entity.getDev_short_num();
        if (dev_short_num != null) {
            stmt.bindString(6, dev_short_num);
        }
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(7, province);
        }
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(8, city);
        }
        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(9, district);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(10, address);
        }
        stmt.bindLong(11, entity.getIsPushed() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VideoLayerInfo readEntity(Cursor cursor, int offset) {
        VideoLayerInfo entity = new VideoLayerInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // parentid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3), // parental
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dev_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dev_short_num
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // province
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // city
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // district
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // address
            cursor.getShort(offset + 10) != 0 // isPushed
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoLayerInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParental(cursor.getInt(offset + 3));
        entity.setDev_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDev_short_num(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProvince(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCity(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDistrict(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAddress(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsPushed(cursor.getShort(offset + 10) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(VideoLayerInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VideoLayerInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VideoLayerInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
