/*
 * greenDAO access to the VIDEO_RECORD_BEAN table of camera viewings, keyed by the row id.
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
import velvirio.sc_video.model.VideoRecordBean;

public class VideoRecordBeanDao extends AbstractDao<VideoRecordBean, Long> {

    public static final String TABLENAME = "VIDEO_RECORD_BEAN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property VideoId = new Property(1, Long.class, "videoId", false, "VIDEO_ID");
        public final static Property DevTel = new Property(2, String.class, "devTel", false, "DEV_TEL");
        public final static Property StartTime = new Property(3, Date.class, "startTime", false, "START_TIME");
        public final static Property StopTime = new Property(4, Date.class, "stopTime", false, "STOP_TIME");
    }

    public VideoRecordBeanDao(DaoConfig config) {
        super(config);
    }

    private DaoSession daoSession;

    public VideoRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected final void attachEntity(VideoRecordBean entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_RECORD_BEAN\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"VIDEO_ID\" INTEGER," + // 1: videoId
                "\"DEV_TEL\" TEXT," + // 2: devTel
                "\"START_TIME\" INTEGER," + // 3: startTime
                "\"STOP_TIME\" INTEGER);"); // 4: stopTime
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_RECORD_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoRecordBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(2, videoId);
        }
        String devTel = entity.getDevTel();
        if (devTel != null) {
            stmt.bindString(3, devTel);
        }
        Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(4, startTime.getTime());
        }
        Date stopTime = entity.getStopTime();
        if (stopTime != null) {
            stmt.bindLong(5, stopTime.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoRecordBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(2, videoId);
        }
        String devTel = entity.getDevTel();
        if (devTel != null) {
            stmt.bindString(3, devTel);
        }
        Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(4, startTime.getTime());
        }
        Date stopTime = entity.getStopTime();
        if (stopTime != null) {
            stmt.bindLong(5, stopTime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VideoRecordBean readEntity(Cursor cursor, int offset) {
        VideoRecordBean entity = new VideoRecordBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // videoId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // devTel
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // startTime
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // stopTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoRecordBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVideoId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDevTel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setStopTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
    }

    @Override
    protected final Long updateKeyAfterInsert(VideoRecordBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VideoRecordBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VideoRecordBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
