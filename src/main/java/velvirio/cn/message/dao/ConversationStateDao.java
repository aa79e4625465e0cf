/*
 * greenDAO access to the CONVERSATION_STATE table (top, do-not-disturb and name display settings of a
 * conversation), keyed by the conversation id.
 */
package velvirio.cn.message.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import velvirio.cn.message.model.ConversationState;

public class ConversationStateDao extends AbstractDao<ConversationState, Long> {

    public static final String TABLENAME = "CONVERSATION_STATE";

    public static class Properties {
        public final static Property ConversationId = new Property(0, long.class, "conversationId", true, "CONVERSATION_ID");
        public final static Property Priority = new Property(1, int.class, "priority", false, "PRIORITY");
        public final static Property DoNotDisturb = new Property(2, boolean.class, "doNotDisturb", false, "DO_NOT_DISTURB");
        public final static Property ShowMemberName = new Property(3, boolean.class, "showMemberName", false, "SHOW_MEMBER_NAME");
    }

    public ConversationStateDao(DaoConfig config) {
        super(config);
    }

    public ConversationStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION_STATE\" (" +
                "\"CONVERSATION_ID\" INTEGER PRIMARY KEY," + // 0: conversationId
                "\"PRIORITY\" INTEGER NOT NULL," + // 1: priority
                "\"DO_NOT_DISTURB\" INTEGER NOT NULL," + // 2: doNotDisturb
                "\"SHOW_MEMBER_NAME\" INTEGER NOT NULL);"); // 3: showMemberName
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION_STATE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConversationState entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getConversationId());
        stmt.bindLong(2, entity.getPriority());
        stmt.bindLong(3, entity.getDoNotDisturb() ? 1L : 0L);
        stmt.bindLong(4, entity.getShowMemberName() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConversationState entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getConversationId());
        stmt.bindLong(2, entity.getPriority());
        stmt.bindLong(3, entity.getDoNotDisturb() ? 1L : 0L);
        stmt.bindLong(4, entity.getShowMemberName() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ConversationState readEntity(Cursor cursor, int offset) {
        ConversationState entity = new ConversationState(
            cursor.getLong(offset + 0), // conversationId
            cursor.getInt(offset + 1), // priority
            cursor.getShort(offset + 2) != 0, // doNotDisturb
            cursor.getShort(offset + 3) != 0 // showMemberName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ConversationState entity, int offset) {
        entity.setConversationId(cursor.getLong(offset + 0));
        entity.setPriority(cursor.getInt(offset + 1));
        entity.setDoNotDisturb(cursor.getShort(offset + 2) != 0);
        entity.setShowMemberName(cursor.getShort(offset + 3) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(ConversationState entity, long rowId) {
        entity.setConversationId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ConversationState entity) {
        return entity != null ? entity.getConversationId() : null;
    }

    @Override
    public boolean hasKey(ConversationState entity) {
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
