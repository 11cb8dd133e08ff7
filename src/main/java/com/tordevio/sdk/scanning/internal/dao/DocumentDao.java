/*
 * Maps Document entities to rows of the DOCUMENT table. createTable and dropTable manage the
 * schema, bindValues writes an entity's fields into a statement by position, and the two
 * readEntity methods rebuild or refresh an entity from a cursor starting at a given column offset.
 * Column order in CREATE TABLE, Properties ordinals, bind indices (ordinal plus one) and cursor
 * offsets must stay aligned, or values land in the wrong fields. Booleans are stored as 0/1
 * integers and lastUpdated as epoch milliseconds, with SQL NULL standing for a null field. Loaded
 * entities get the session attached, and unload evicts one from the identity scope.
 */
package com.tordevio.sdk.scanning.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table DOCUMENT.
*/
public class DocumentDao extends AbstractDao<Document, Long> {

    public static final String TABLENAME = "DOCUMENT";

    /**
     * Properties of entity Document.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column position; id is the primary key, stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property LocalUuid = new Property(2, String.class, "localUuid", false, "LOCAL_UUID");
        public final static Property LastUpdated = new Property(3, Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static Property Json = new Property(4, String.class, "json", false, "JSON");
        public final static Property Uploaded = new Property(5, Boolean.class, "uploaded", false, "UPLOADED");
        public final static Property Closed = new Property(6, Boolean.class, "closed", false, "CLOSED");
        public final static Property Initialized = new Property(7, Boolean.class, "initialized", false, "INITIALIZED");
        public final static Property Finalized = new Property(8, Boolean.class, "finalized", false, "FINALIZED");
        public final static Property LastAttempt = new Property(9, String.class, "lastAttempt", false, "LAST_ATTEMPT");
    };

    private DaoSession daoSession;


    public DocumentDao(DaoConfig config) {
        super(config);
    }
    
    public DocumentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LOCAL_UUID, LAST_UPDATED and JSON are NOT NULL, matching the fields bindValues binds
        // without a null check.
        db.execSQL("CREATE TABLE " + constraint + "'DOCUMENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'LOCAL_UUID' TEXT NOT NULL ," + // 2: localUuid
                "'LAST_UPDATED' INTEGER NOT NULL ," + // 3: lastUpdated
                "'JSON' TEXT NOT NULL ," + // 4: json
                "'UPLOADED' INTEGER," + // 5: uploaded
                "'CLOSED' INTEGER," + // 6: closed
                "'INITIALIZED' INTEGER," + // 7: initialized
                "'FINALIZED' INTEGER," + // 8: finalized
                "'LAST_ATTEMPT' TEXT);"); // 9: lastAttempt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOCUMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Document entity) {
        // Clearing first makes every field skipped below end up NULL instead of keeping a value
        // bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so on insert SQLite assigns a new rowid for the INTEGER PRIMARY
        // KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        // Bound without null checks: a null local uuid or json makes bindString throw, and a null
        // lastUpdated throws on getTime().
        stmt.bindString(3, entity.getLocalUuid());
        stmt.bindLong(4, entity.getLastUpdated().getTime());
        stmt.bindString(5, entity.getJson());
 
        Boolean uploaded = entity.getUploaded();
        if (uploaded != null) {
            // TRUE is stored as 1, FALSE as 0, and null leaves the column NULL.
            stmt.bindLong(6, uploaded ? 1l: 0l);
        }
 
        Boolean closed = entity.getClosed();
        if (closed != null) {
            stmt.bindLong(7, closed ? 1l: 0l);
        }
 
        Boolean initialized = entity.getInitialized();
        if (initialized != null) {
            stmt.bindLong(8, initialized ? 1l: 0l);
        }
 
        Boolean finalized = entity.getFinalized();
        if (finalized != null) {
            stmt.bindLong(9, finalized ? 1l: 0l);
        }
 
        String lastAttempt = entity.getLastAttempt();
        if (lastAttempt != null) {
            stmt.bindString(10, lastAttempt);
        }
    }

    @Override
    protected void attachEntity(Document entity) {
        super.attachEntity(entity);
        // Besides the base bookkeeping, hands the entity this DAO's session; with the one-argument
        // constructor that session is null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns, read at the offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Document readEntity(Cursor cursor, int offset) {
        // The offset lets the cursor hold other columns first; with offset 3, id is read from
        // column 3 and lastAttempt from column 12.
        Document entity = new Document( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.getString(offset + 2), // localUuid
            new Date(cursor.getLong(offset + 3)), // lastUpdated
            cursor.getString(offset + 4), // json
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // uploaded
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // closed
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // initialized
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // finalized
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // lastAttempt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Document entity, int offset) {
        // Refreshes an existing instance in place with the same conversions as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalUuid(cursor.getString(offset + 2));
        entity.setLastUpdated(new Date(cursor.getLong(offset + 3)));
        entity.setJson(cursor.getString(offset + 4));
        entity.setUploaded(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setClosed(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setInitialized(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setFinalized(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setLastAttempt(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Document entity, long rowId) {
        // Writes the new rowid back so the inserted entity carries its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Document entity) {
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

    /** Removes the document with the given key from the identity scope. */
    public void unload(long docId) {
        // Only the cached instance is dropped; the row remains, and the next load builds a new
        // object.
        identityScope.remove(docId);
    }

}
