/*
 * Maps CONVERSATION rows to Conversation objects and back for greenDAO. One column order is shared
 * by the Properties ordinals, the createTable columns, the 1-based bind positions in bindValues
 * and the cursor offsets in both readEntity methods, so a column that is added or moved must
 * change in all four places. Entities the DAO attaches receive the session through attachEntity,
 * which their lazy transaction relations need.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONVERSATION".
 */
public class ConversationDao extends AbstractDao<Conversation, Long> {

    public static final String TABLENAME = "CONVERSATION";

    /**
     * Properties of entity Conversation.<br/>
     * Each ordinal equals the column's position in createTable and its cursor offset.
     */
    public static class Properties {
        /**
         * Marked as the primary key and mapped to _id; as an INTEGER PRIMARY KEY, that column
         * holds the SQLite row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property FirstTransactionId = new Property(2, Long.class, "firstTransactionId", false, "FIRST_TRANSACTION_ID");
        public final static Property LastTransactionId = new Property(3, Long.class, "lastTransactionId", false, "LAST_TRANSACTION_ID");
        public final static Property LastTransactionAt = new Property(4, java.util.Date.class, "lastTransactionAt", false, "LAST_TRANSACTION_AT");
    };

    private DaoSession daoSession;

    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone; otherwise execSQL throws if
        // CONVERSATION already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CONVERSATION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'FIRST_TRANSACTION_ID' INTEGER," + // 2: firstTransactionId
                "'LAST_TRANSACTION_ID' INTEGER," + // 3: lastTransactionId
                "'LAST_TRANSACTION_AT' INTEGER);"); // 4: lastTransactionAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONVERSATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Conversation entity) {
        // The statement is reused between entities, so the previous bindings are cleared first; a
        // field left unbound below is written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, so property ordinal 0 binds at position 1 and ordinal 4
            // binds at position 5.
            stmt.bindLong(1, id);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }

        Long firstTransactionId = entity.getFirstTransactionId();
        if (firstTransactionId != null) {
            stmt.bindLong(3, firstTransactionId);
        }

        Long lastTransactionId = entity.getLastTransactionId();
        if (lastTransactionId != null) {
            stmt.bindLong(4, lastTransactionId);
        }

        java.util.Date lastTransactionAt = entity.getLastTransactionAt();
        if (lastTransactionAt != null) {
            // Dates are stored as milliseconds since the epoch and read back with new Date(long).
            stmt.bindLong(5, lastTransactionAt.getTime());
        }
    }

    @Override
    protected void attachEntity(Conversation entity) {
        super.attachEntity(entity);
        // Without the session, getFirstTransaction, getLastTransaction and getTransactions on the
        // entity throw a DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's first column sits in the cursor, so the same reader
        // works on a row that has other tables' columns before it.
        Conversation entity = new Conversation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // firstTransactionId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // lastTransactionId
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // lastTransactionAt
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstTransactionId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLastTransactionId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setLastTransactionAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        // Drops the cached transaction list, so the next getTransactions call queries again and
        // reflects the row just read.
        entity.resetTransactions();
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Conversation entity, long rowId) {
        // An entity inserted with a null id takes the row id that SQLite assigned; for example,
        // row 7 gives the entity the id 7.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Conversation entity) {
        if(entity != null) {
            // This is null for an entity whose id was never set, such as one that has not been
            // inserted yet.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
