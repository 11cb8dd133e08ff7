/*
 * Maps Tx objects to rows of the TX SQLite table for greenDAO's AbstractDao: bindValues writes an
 * entity into an insert or update statement, readKey and the two readEntity methods build or
 * refill one from a cursor row, and updateKeyAfterInsert and getKey tie the entity's id to the row
 * id. Every column, the id included, may be NULL, so each field is bound and read behind a null
 * check. The Properties ordinals, the column order in createTable, the bind indices (ordinal plus
 * one) and the cursor offsets must stay in step. _queryConversation_Transactions lists one
 * conversation's transactions through CONVERSATION_ID, reusing one compiled query ordered by
 * COMPOSED_AT.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "TX".
 */
public class TxDao extends AbstractDao<Tx, Long> {

    /**
     * Table name as written in createTable and dropTable, which use their own literals, so a
     * rename has to change all three.
     */
    public static final String TABLENAME = "TX";

    /**
     * Properties of entity Tx.<br/>
     * Each ordinal equals the column's position in createTable and its cursor offset.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        /**
         * ReadAt, ComposedAt, SentAt and DeletedAt are Dates held in INTEGER columns as
         * milliseconds since the epoch.
         */
        public final static Property ReadAt = new Property(2, java.util.Date.class, "readAt", false, "READ_AT");
        public final static Property ComposedAt = new Property(3, java.util.Date.class, "composedAt", false, "COMPOSED_AT");
        public final static Property SentAt = new Property(4, java.util.Date.class, "sentAt", false, "SENT_AT");
        public final static Property DataArchive = new Property(5, String.class, "dataArchive", false, "DATA_ARCHIVE");
        public final static Property Direction = new Property(6, String.class, "direction", false, "DIRECTION");
        public final static Property ResponseFormVersions = new Property(7, String.class, "responseFormVersions", false, "RESPONSE_FORM_VERSIONS");
        /**
         * ConversationId and FormVersionId are numeric links, with ConversationUuid and
         * FormVersionUuid kept beside them as text; _queryConversation_Transactions filters on
         * ConversationId only.
         */
        public final static Property ConversationId = new Property(8, Long.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property FormVersionId = new Property(9, Long.class, "formVersionId", false, "FORM_VERSION_ID");
        public final static Property ConversationUuid = new Property(10, String.class, "conversationUuid", false, "CONVERSATION_UUID");
        public final static Property FormVersionUuid = new Property(11, String.class, "formVersionUuid", false, "FORM_VERSION_UUID");
        public final static Property Hash = new Property(12, String.class, "hash", false, "HASH");
        public final static Property DeletedAt = new Property(13, java.util.Date.class, "deletedAt", false, "DELETED_AT");
        public final static Property LoadReference = new Property(14, String.class, "loadReference", false, "LOAD_REFERENCE");
    };

    /**
     * The session passed in, kept so attachEntity can give it to each entity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryConversation_Transactions under the lock on this DAO and
     * then shared; threads use it through forCurrentThread.
     */
    private Query<Tx> conversation_TransactionsQuery;

    public TxDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS 'TX' (...), which leaves
        // an existing table alone instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column has NOT NULL, so an entity with every field null, id included, can still be
        // inserted.
        db.execSQL("CREATE TABLE " + constraint + "'TX' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'READ_AT' INTEGER," + // 2: readAt
                "'COMPOSED_AT' INTEGER," + // 3: composedAt
                "'SENT_AT' INTEGER," + // 4: sentAt
                "'DATA_ARCHIVE' TEXT," + // 5: dataArchive
                "'DIRECTION' TEXT," + // 6: direction
                "'RESPONSE_FORM_VERSIONS' TEXT," + // 7: responseFormVersions
                "'CONVERSATION_ID' INTEGER," + // 8: conversationId
                "'FORM_VERSION_ID' INTEGER," + // 9: formVersionId
                "'CONVERSATION_UUID' TEXT," + // 10: conversationUuid
                "'FORM_VERSION_UUID' TEXT," + // 11: formVersionUuid
                "'HASH' TEXT," + // 12: hash
                "'DELETED_AT' INTEGER," + // 13: deletedAt
                "'LOAD_REFERENCE' TEXT);"); // 14: loadReference
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is missing makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TX'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Tx entity) {
        // The statement can be reused for several entities; clearing first sets every parameter to
        // NULL, so each null field skipped below is stored as NULL and not as the previous
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the row id; updateKeyAfterInsert
        // then copies it into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }

        java.util.Date readAt = entity.getReadAt();
        // Each Date is bound as epoch milliseconds: one 90,000 ms after the epoch goes in as 90000
        // and readEntity turns it back into new Date(90000).
        if (readAt != null) {
            stmt.bindLong(3, readAt.getTime());
        }

        java.util.Date composedAt = entity.getComposedAt();
        if (composedAt != null) {
            stmt.bindLong(4, composedAt.getTime());
        }

        java.util.Date sentAt = entity.getSentAt();
        if (sentAt != null) {
            stmt.bindLong(5, sentAt.getTime());
        }

        String dataArchive = entity.getDataArchive();
        if (dataArchive != null) {
            stmt.bindString(6, dataArchive);
        }

        String direction = entity.getDirection();
        if (direction != null) {
            stmt.bindString(7, direction);
        }

        String responseFormVersions = entity.getResponseFormVersions();
        if (responseFormVersions != null) {
            stmt.bindString(8, responseFormVersions);
        }

        Long conversationId = entity.getConversationId();
        if (conversationId != null) {
            // Parameter indices are one more than the Properties ordinal: conversationId has
            // ordinal 8 and binds at 9.
            stmt.bindLong(9, conversationId);
        }

        Long formVersionId = entity.getFormVersionId();
        if (formVersionId != null) {
            stmt.bindLong(10, formVersionId);
        }

        String conversationUuid = entity.getConversationUuid();
        if (conversationUuid != null) {
            stmt.bindString(11, conversationUuid);
        }

        String formVersionUuid = entity.getFormVersionUuid();
        if (formVersionUuid != null) {
            stmt.bindString(12, formVersionUuid);
        }

        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(13, hash);
        }

        java.util.Date deletedAt = entity.getDeletedAt();
        if (deletedAt != null) {
            stmt.bindLong(14, deletedAt.getTime());
        }

        String loadReference = entity.getLoadReference();
        if (loadReference != null) {
            // Parameter 15 is the last of the fifteen columns; a column added to the table needs
            // its own bind here with the next index.
            stmt.bindString(15, loadReference);
        }
    }

    @Override
    protected void attachEntity(Tx entity) {
        super.attachEntity(entity);
        // Gives the entity the session passed to the constructor, after the base class's own
        // attach step.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset is where this entity's columns start in the cursor, 0
        // unless other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Tx readEntity(Cursor cursor, int offset) {
        // Every column goes through isNull, since getLong cannot return null; without the check a
        // NULL id, link or date would come back as a number instead of null.
        Tx entity = new Tx( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // readAt
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // composedAt
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // sentAt
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dataArchive
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // direction
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // responseFormVersions
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // conversationId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // formVersionId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // conversationUuid
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // formVersionUuid
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // hash
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // deletedAt
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // loadReference
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Tx entity, int offset) {
        // Refills an existing Tx in place from the row at offset, overwriting every field
        // including the id; NULL columns set the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReadAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setComposedAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setSentAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setDataArchive(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDirection(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setResponseFormVersions(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setConversationId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setFormVersionId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setConversationUuid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFormVersionUuid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHash(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDeletedAt(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setLoadReference(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Tx entity, long rowId) {
        // Stores the row id SQLite reports for the insert as the entity's id, so later updates and
        // deletes find the same row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Tx entity) {
        if(entity != null) {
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

    /** Internal query to resolve the "transactions" to-many relationship of Conversation, oldest first. */
    public List<Tx> _queryConversation_Transactions(Long conversationId) {
        // The lock lets only one thread build the query; eq(null) adds the single parameter, which
        // setParameter fills on each call.
        synchronized (this) {
            if (conversation_TransactionsQuery == null) {
                QueryBuilder<Tx> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ConversationId.eq(null));
                // Ascending epoch milliseconds; SQLite puts NULL before every value in ascending
                // order, so transactions with no COMPOSED_AT come ahead of the rest.
                queryBuilder.orderRaw("COMPOSED_AT ASC");
                conversation_TransactionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting parameter 0, the
        // CONVERSATION_ID condition, does not disturb a query another thread is running.
        Query<Tx> query = conversation_TransactionsQuery.forCurrentThread();
        query.setParameter(0, conversationId);
        // Runs the query anew on every call and returns a new list.
        return query.list();
    }

}
