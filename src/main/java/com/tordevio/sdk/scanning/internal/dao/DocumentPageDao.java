/*
 * Maps DocumentPage entities to rows of the DOCUMENT_PAGE table, with the same column-position
 * rules as the Document mapping: Properties ordinals, CREATE TABLE order, bind indices (ordinal
 * plus one) and cursor offsets must match. Booleans are stored as 0/1 with NULL for null,
 * lastUpdated as epoch milliseconds, and pageNumber and documentId as required integers. Each page
 * carries the id of its document, and _queryDocument_Pages returns a document's pages by page
 * number through a query built once, cached, and copied per thread before its parameter is bound.
 * unload evicts one page from the identity scope without touching its row.
 */
package com.tordevio.sdk.scanning.internal.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

/** 
 * DAO for table DOCUMENT_PAGE.
*/
public class DocumentPageDao extends AbstractDao<DocumentPage, Long> {

    public static final String TABLENAME = "DOCUMENT_PAGE";

    /**
     * Properties of entity DocumentPage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property LocalUuid = new Property(2, String.class, "localUuid", false, "LOCAL_UUID");
        public final static Property LastUpdated = new Property(3, Date.class, "lastUpdated", false, "LAST_UPDATED");
        /**
         * A primitive int, so it is always bound and can never be NULL in the column.
         */
        public final static Property PageNumber = new Property(4, int.class, "pageNumber", false, "PAGE_NUMBER");
        public final static Property Deleted = new Property(5, Boolean.class, "deleted", false, "DELETED");
        public final static Property Uploaded = new Property(6, Boolean.class, "uploaded", false, "UPLOADED");
        public final static Property Finalized = new Property(7, Boolean.class, "finalized", false, "FINALIZED");
        public final static Property Json = new Property(8, String.class, "json", false, "JSON");
        /**
         * Primitive long holding the owning document's id; the table declares no foreign key, so
         * the link is kept only by the values written.
         */
        public final static Property DocumentId = new Property(9, long.class, "documentId", false, "DOCUMENT_ID");
    };

    /**
     * Built on first use and shared by all threads; creation is guarded by synchronizing on this
     * DAO.
     */
    private Query<DocumentPage> document_PagesQuery;

    public DocumentPageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Unlike the document mapping, the session is passed only to the base class and not kept here.
     */
    public DocumentPageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PAGE_NUMBER, JSON and DOCUMENT_ID are NOT NULL, and bindValues binds them without null
        // checks.
        db.execSQL("CREATE TABLE " + constraint + "'DOCUMENT_PAGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'LOCAL_UUID' TEXT NOT NULL ," + // 2: localUuid
                "'LAST_UPDATED' INTEGER NOT NULL ," + // 3: lastUpdated
                "'PAGE_NUMBER' INTEGER NOT NULL ," + // 4: pageNumber
                "'DELETED' INTEGER," + // 5: deleted
                "'UPLOADED' INTEGER," + // 6: uploaded
                "'FINALIZED' INTEGER," + // 7: finalized
                "'JSON' TEXT NOT NULL ," + // 8: json
                "'DOCUMENT_ID' INTEGER NOT NULL );"); // 9: documentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOCUMENT_PAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DocumentPage entity) {
        // Clearing first makes every skipped nullable field end up NULL instead of a value left
        // from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound so SQLite assigns a fresh rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        // A null local uuid makes bindString throw, and a null lastUpdated throws on getTime().
        stmt.bindString(3, entity.getLocalUuid());
        stmt.bindLong(4, entity.getLastUpdated().getTime());
        stmt.bindLong(5, entity.getPageNumber());
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // TRUE is stored as 1, FALSE as 0, and null leaves DELETED NULL.
            stmt.bindLong(6, deleted ? 1l: 0l);
        }
 
        Boolean uploaded = entity.getUploaded();
        if (uploaded != null) {
            stmt.bindLong(7, uploaded ? 1l: 0l);
        }
 
        Boolean finalized = entity.getFinalized();
        if (finalized != null) {
            stmt.bindLong(8, finalized ? 1l: 0l);
        }
        // json and documentId fill the last two positions, 9 and 10, matching their ordinals 8 and
        // 9.
        stmt.bindString(9, entity.getJson());
        stmt.bindLong(10, entity.getDocumentId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first of the entity's columns at the offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DocumentPage readEntity(Cursor cursor, int offset) {
        // With offset 2, id is read from column 2 and documentId from column 11.
        DocumentPage entity = new DocumentPage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.getString(offset + 2), // localUuid
            new Date(cursor.getLong(offset + 3)), // lastUpdated
            cursor.getInt(offset + 4), // pageNumber
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // deleted
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // uploaded
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // finalized
            cursor.getString(offset + 8), // json
            cursor.getLong(offset + 9) // documentId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DocumentPage entity, int offset) {
        // Refreshes an existing instance in place with the same conversions as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalUuid(cursor.getString(offset + 2));
        entity.setLastUpdated(new Date(cursor.getLong(offset + 3)));
        entity.setPageNumber(cursor.getInt(offset + 4));
        entity.setDeleted(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setUploaded(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setFinalized(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setJson(cursor.getString(offset + 8));
        entity.setDocumentId(cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DocumentPage entity, long rowId) {
        // Writes the new rowid back so the inserted page carries its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DocumentPage entity) {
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
    
    /** Queries the pages of the given document, ordered by page number. */
    public List<DocumentPage> _queryDocument_Pages(long documentId) {
        // Synchronized so two threads cannot both build the query; every later call reuses the
        // cached one.
        synchronized (this) {
            if (document_PagesQuery == null) {
                QueryBuilder<DocumentPage> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder that setParameter below fills with the document id
                // on each call.
                queryBuilder.where(Properties.DocumentId.eq(null));
                // Sorts by the raw column name, lowest page number first; the query has no DELETED
                // condition, so pages marked deleted are returned too.
                queryBuilder.orderRaw("PAGE_NUMBER ASC");
                document_PagesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query copy, so binding the parameter cannot
        // change a query another thread is running.
        Query<DocumentPage> query = document_PagesQuery.forCurrentThread();
        query.setParameter(0, documentId);
        // A document with no pages yields an empty list.
        return query.list();
    }

    /** Removes the page with the given key from the identity scope. */
    public void unload(long pageId) {
        // Drops only the cached instance; the row stays and is read again on the next load.
        identityScope.remove(pageId);
    }
    

}
