/*
 * greenDAO access to the CONVR_ORG table, keyed by the row id.
 */
package velvirio.cn.message.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import velvirio.cn.message.model.ConvrOrg;

public class ConvrOrgDao extends AbstractDao<ConvrOrg, Long> {

    public static final String TABLENAME = "CONVR_ORG";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property ConversationId = new Property(1, Long.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property OrgId = new Property(2, Long.class, "orgId", false, "ORG_ID");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
    }

    public ConvrOrgDao(DaoConfig config) {
        super(config);
    }

    public ConvrOrgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONVR_ORG\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"CONVERSATION_ID\" INTEGER," + // 1: conversationId
                "\"ORG_ID\" INTEGER," + // 2: orgId
                "\"TYPE\" INTEGER NOT NULL);"); // 3: type
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVR_ORG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConvrOrg entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindLong(2, conversationId);
        }
        Long orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindLong(3, orgId);
        }
        stmt.bindLong(4, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConvrOrg entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long conversationId = entity.getConversationId();
        if (conversationId != null) {
            stmt.bindLong(2, conversationId);
        }
        Long orgId = entity.getOrgId();
        if (orgId != null) {
            stmt.bindLong(3, orgId);
        }
        stmt.bindLong(4, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ConvrOrg readEntity(Cursor cursor, int offset) {
        ConvrOrg entity = new ConvrOrg(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // conversationId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // orgId
            cursor.getInt(offset + 3) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ConvrOrg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOrgId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(ConvrOrg entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ConvrOrg entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ConvrOrg entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
