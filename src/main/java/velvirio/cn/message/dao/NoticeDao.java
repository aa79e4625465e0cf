/*
 * Maps Notice objects to rows of the NOTICE SQLite table through greenDAO's AbstractDao, keyed by
 * the long _id column. createTable and dropTable build and remove the schema, while the base class
 * calls bindValues to fill insert and update statements and readKey and readEntity to turn query
 * rows back into objects. Three numberings must stay in step: a Properties ordinal n is the cursor
 * column offset + n and the statement parameter n + 1. Adding or reordering a column therefore
 * means changing Properties, createTable, both bindValues and both readEntity methods together.
 */
package velvirio.cn.message.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import velvirio.cn.message.model.Notice;

/**
 * DAO for table "NOTICE".
 */
public class NoticeDao extends AbstractDao<Notice, Long> {

    public static final String TABLENAME = "NOTICE";

    /**
     * Properties of entity Notice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is the column's position in createTable, so ConversationId (ordinal 1) is
         * read at offset + 1 and bound as parameter 2.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property ConversationId = new Property(1, long.class, "conversationId", false, "conversation_id");
        public final static Property CreatorId = new Property(2, long.class, "creatorId", false, "creator_id");
        public final static Property CreatorName = new Property(3, String.class, "creatorName", false, "creator_name");
        public final static Property CreateTime = new Property(4, long.class, "createTime", false, "create_time");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property ReadTimes = new Property(7, int.class, "readTimes", false, "read_times");
        public final static Property ReadIds = new Property(8, String.class, "readIds", false, "read_ids");
    };


    public NoticeDao(DaoConfig config) {
        super(config);
    }
    
    public NoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Long and int fields are primitives and so are NOT NULL columns; only the String columns
        // allow NULL, which is why only those are null-checked when binding and reading; _id as
        // INTEGER PRIMARY KEY is SQLite's rowid alias.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"conversation_id\" INTEGER NOT NULL ," + // 1: conversationId
                "\"creator_id\" INTEGER NOT NULL ," + // 2: creatorId
                "\"creator_name\" TEXT," + // 3: creatorName
                "\"create_time\" INTEGER NOT NULL ," + // 4: createTime
                "\"TITLE\" TEXT," + // 5: title
                "\"CONTENT\" TEXT," + // 6: content
                "\"read_times\" INTEGER NOT NULL ," + // 7: readTimes
                "\"read_ids\" TEXT);"); // 8: readIds
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTICE\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Notice entity) {
        // The statement may be reused across entities; clearing first resets every parameter to
        // NULL, so a null String skipped below goes in as NULL rather than keeping the previous
        // entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getConversationId());
        stmt.bindLong(3, entity.getCreatorId());
 
        String creatorName = entity.getCreatorName();
        if (creatorName != null) {
            stmt.bindString(4, creatorName);
        }
        stmt.bindLong(5, entity.getCreateTime());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
        stmt.bindLong(8, entity.getReadTimes());
 
        String readIds = entity.getReadIds();
        if (readIds != null) {
            stmt.bindString(9, readIds);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Notice entity) {
        // Same binding as the DatabaseStatement overload above but on a raw Android
        // SQLiteStatement; the two must keep identical parameter numbers.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getConversationId());
        stmt.bindLong(3, entity.getCreatorId());
 
        String creatorName = entity.getCreatorName();
        if (creatorName != null) {
            stmt.bindString(4, creatorName);
        }
        stmt.bindLong(5, entity.getCreateTime());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
        stmt.bindLong(8, entity.getReadTimes());
 
        String readIds = entity.getReadIds();
        if (readIds != null) {
            stmt.bindString(9, readIds);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Notice readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, 0 for a plain query on NOTICE;
        // with offset 5, id is read from column 5 and readIds from column 13, and only TEXT
        // columns are checked with isNull.
        Notice entity = new Notice( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // conversationId
            cursor.getLong(offset + 2), // creatorId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // creatorName
            cursor.getLong(offset + 4), // createTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.getInt(offset + 7), // readTimes
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // readIds
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notice entity, int offset) {
        // Refills an existing instance in place with the same column mapping as the constructor
        // call above, overwriting every field including the id.
        entity.setId(cursor.getLong(offset + 0));
        entity.setConversationId(cursor.getLong(offset + 1));
        entity.setCreatorId(cursor.getLong(offset + 2));
        entity.setCreatorName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReadTimes(cursor.getInt(offset + 7));
        entity.setReadIds(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Notice entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the rowid SQLite returns for the insert is the
        // new _id, so storing it keeps the object's id equal to its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Notice entity) {
        // A null entity yields a null key; otherwise the primitive id is boxed into a Long.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Notice entity) {
        // The key is long, so it can really be 0 for a managed object
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
