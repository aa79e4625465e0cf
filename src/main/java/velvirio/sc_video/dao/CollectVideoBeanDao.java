/*
 * greenDAO access to the COLLECT_VIDEO_BEAN table of favourite cameras, keyed by the row id.
 */
package velvirio.sc_video.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import velvirio.sc_video.model.CollectVideoBean;

public class CollectVideoBeanDao extends AbstractDao<CollectVideoBean, Long> {

    public static final String TABLENAME = "COLLECT_VIDEO_BEAN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property VideoId = new Property(1, Long.class, "videoId", false, "VIDEO_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property DevName = new Property(3, String.class, "devName", false, "DEV_NAME");
    }

    public CollectVideoBeanDao(DaoConfig config) {
        super(config);
    }

    private DaoSession daoSession;

    public CollectVideoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected final void attachEntity(CollectVideoBean entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECT_VIDEO_BEAN\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"VIDEO_ID\" INTEGER," + // 1: videoId
                "\"NAME\" TEXT," + // 2: name
                "\"DEV_NAME\" TEXT);"); // 3: devName
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECT_VIDEO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectVideoBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(2, videoId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String devName = entity.getDevName();
        if (devName != null) {
            stmt.bindString(4, devName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectVideoBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(2, videoId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String devName = entity.getDevName();
        if (devName != null) {
            stmt.bindString(4, devName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CollectVideoBean readEntity(Cursor cursor, int offset) {
        CollectVideoBean entity = new CollectVideoBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // videoId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // devName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CollectVideoBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVideoId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDevName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(CollectVideoBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CollectVideoBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CollectVideoBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
