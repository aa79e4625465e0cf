/*
 * greenDAO access to the CONVR_ACCOUNT table of conversation members, keyed by the row id.
 */
package velvirio.cn.message.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import velvirio.cn.message.model.ConvrAccount;

public class ConvrAccountDao extends AbstractDao<ConvrAccount, Long> {

    public static final String TABLENAME = "CONVR_ACCOUNT";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property ConversationId = new Property(1, long.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property AccId = new Property(2, long.class, "accId", false, "ACC_ID");
        public final static Property MemId = new Property(3, Long.class, "memId", false, "MEM_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Tel = new Property(5, String.class, "tel", false, "TEL");
    }

    public ConvrAccountDao(DaoConfig config) {
        super(config);
    }

    public ConvrAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONVR_ACCOUNT\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"CONVERSATION_ID\" INTEGER NOT NULL," + // 1: conversationId
                "\"ACC_ID\" INTEGER NOT NULL," + // 2: accId
                "\"MEM_ID\" INTEGER," + // 3: memId
                "\"NAME\" TEXT," + // 4: name
                "\"TEL\" TEXT);"); // 5: tel
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVR_ACCOUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConvrAccount entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getConversationId());
        stmt.bindLong(3, entity.getAccId());
        Long memId = entity.getMemId();
        if (memId != null) {
            stmt.bindLong(4, memId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(6, tel);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConvrAccount entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getConversationId());
        stmt.bindLong(3, entity.getAccId());
        Long memId = entity.getMemId();
        if (memId != null) {
            stmt.bindLong(4, memId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(6, tel);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ConvrAccount readEntity(Cursor cursor, int offset) {
        ConvrAccount entity = new ConvrAccount(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // conversationId
            cursor.getLong(offset + 2), // accId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // memId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // tel
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ConvrAccount entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationId(cursor.getLong(offset + 1));
        entity.setAccId(cursor.getLong(offset + 2));
        entity.setMemId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(ConvrAccount entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ConvrAccount entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ConvrAccount entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
