/*
 * Maps RescanRequest objects to rows of the RESCAN_REQUEST table for greenDAO's AbstractDao, keyed
 * by the Long _id column. Properties fixes each field's column index and name, and createTable
 * lays out the columns in that same order. bindValues writes the fields into statement slots 1 to
 * 15, and both readEntity methods read cursor columns offset+0 to offset+14. All four must
 * therefore change together. Dates travel as epoch milliseconds and the Boolean as 1 or 0; a null
 * field becomes SQL NULL and back. After an insert, the new row id is written back into the
 * entity.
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
 * DAO for table RESCAN_REQUEST.
*/
public class RescanRequestDao extends AbstractDao<RescanRequest, Long> {

    /**
     * The same name is spelled out again in the SQL strings of createTable and dropTable, so a
     * rename must touch all three.
     */
    public static final String TABLENAME = "RESCAN_REQUEST";

    /**
     * Properties of entity RescanRequest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first number is the column index that the read methods use, and the last string is
         * the SQL column name. Only Id has the primary-key flag set to true, and it maps to
         * Android's conventional _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property CreatedAt = new Property(2, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property DocumentCreatedAt = new Property(3, Date.class, "documentCreatedAt", false, "DOCUMENT_CREATED_AT");
        public final static Property LoadNumber = new Property(4, String.class, "loadNumber", false, "LOAD_NUMBER");
        public final static Property BillOfLadingNumber = new Property(5, String.class, "billOfLadingNumber", false, "BILL_OF_LADING_NUMBER");
        public final static Property ClientLoadID = new Property(6, String.class, "clientLoadID", false, "CLIENT_LOAD_ID");
        public final static Property CustomMetadata = new Property(7, String.class, "customMetadata", false, "CUSTOM_METADATA");
        public final static Property DocumentTypesJSON = new Property(8, String.class, "documentTypesJSON", false, "DOCUMENT_TYPES_JSON");
        public final static Property Notes = new Property(9, String.class, "notes", false, "NOTES");
        public final static Property ThumbnailUrl = new Property(10, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property DocumentPagesJSON = new Property(11, String.class, "documentPagesJSON", false, "DOCUMENT_PAGES_JSON");
        public final static Property CustomerName = new Property(12, String.class, "customerName", false, "CUSTOMER_NAME");
        public final static Property AvailableDeclineReasonsJSON = new Property(13, String.class, "availableDeclineReasonsJSON", false, "AVAILABLE_DECLINE_REASONS_JSON");
        public final static Property Deleted = new Property(14, Boolean.class, "deleted", false, "DELETED");
    };


    public RescanRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on an existing table, so a changed
        // column layout would not be applied to it.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which in SQLite aliases the rowid, so inserting without an
        // id lets SQLite pick one. The dates and the flag are INTEGER columns; the rest are TEXT,
        // with no NOT NULL or UNIQUE constraint.
        db.execSQL("CREATE TABLE " + constraint + "'RESCAN_REQUEST' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REMOTE_ID' TEXT," + // 1: remoteId
                "'CREATED_AT' INTEGER," + // 2: createdAt
                "'DOCUMENT_CREATED_AT' INTEGER," + // 3: documentCreatedAt
                "'LOAD_NUMBER' TEXT," + // 4: loadNumber
                "'BILL_OF_LADING_NUMBER' TEXT," + // 5: billOfLadingNumber
                "'CLIENT_LOAD_ID' TEXT," + // 6: clientLoadID
                "'CUSTOM_METADATA' TEXT," + // 7: customMetadata
                "'DOCUMENT_TYPES_JSON' TEXT," + // 8: documentTypesJSON
                "'NOTES' TEXT," + // 9: notes
                "'THUMBNAIL_URL' TEXT," + // 10: thumbnailUrl
                "'DOCUMENT_PAGES_JSON' TEXT," + // 11: documentPagesJSON
                "'CUSTOMER_NAME' TEXT," + // 12: customerName
                "'AVAILABLE_DECLINE_REASONS_JSON' TEXT," + // 13: availableDeclineReasonsJSON
                "'DELETED' INTEGER)"); // 14: deleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes every stored rescan request. With ifExists false, execSQL throws if the table is
        // missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RESCAN_REQUEST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RescanRequest entity) {
        // The statement is reused between entities, so old bindings must be cleared first. A field
        // left unbound below then goes in as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        // Statement slots are 1-based: slot n holds the column with property index n-1, so id goes
        // to slot 1 and deleted to slot 15.
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 as NULL, which lets SQLite assign the next rowid on insert.
            stmt.bindLong(1, id);
        }
 
        // Each nullable field follows the same pattern: bind it when set, otherwise leave the
        // cleared slot as NULL.
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(2, remoteId);
        }
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Dates are written as getTime() milliseconds and rebuilt with new Date(long) on read,
            // so they round-trip to the millisecond.
            stmt.bindLong(3, createdAt.getTime());
        }
 
        Date documentCreatedAt = entity.getDocumentCreatedAt();
        if (documentCreatedAt != null) {
            stmt.bindLong(4, documentCreatedAt.getTime());
        }
 
        String loadNumber = entity.getLoadNumber();
        if (loadNumber != null) {
            stmt.bindString(5, loadNumber);
        }
 
        String billOfLadingNumber = entity.getBillOfLadingNumber();
        if (billOfLadingNumber != null) {
            stmt.bindString(6, billOfLadingNumber);
        }
 
        String clientLoadID = entity.getClientLoadID();
        if (clientLoadID != null) {
            stmt.bindString(7, clientLoadID);
        }
 
        String customMetadata = entity.getCustomMetadata();
        if (customMetadata != null) {
            stmt.bindString(8, customMetadata);
        }
 
        String documentTypesJSON = entity.getDocumentTypesJSON();
        if (documentTypesJSON != null) {
            stmt.bindString(9, documentTypesJSON);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(10, notes);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(11, thumbnailUrl);
        }
 
        String documentPagesJSON = entity.getDocumentPagesJSON();
        if (documentPagesJSON != null) {
            stmt.bindString(12, documentPagesJSON);
        }
 
        String customerName = entity.getCustomerName();
        if (customerName != null) {
            stmt.bindString(13, customerName);
        }
 
        String availableDeclineReasonsJSON = entity.getAvailableDeclineReasonsJSON();
        if (availableDeclineReasonsJSON != null) {
            stmt.bindString(14, availableDeclineReasonsJSON);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // true is stored as 1 and false as 0. The readers treat any nonzero value as true.
            stmt.bindLong(15, deleted ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is always at
        // offset + 0. A NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RescanRequest readEntity(Cursor cursor, int offset) {
        // Columns are read by position, not by name, so the query must select them in Properties
        // order. A SQL NULL becomes a Java null, never 0 or an empty string.
        RescanRequest entity = new RescanRequest( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // createdAt
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // documentCreatedAt
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // loadNumber
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // billOfLadingNumber
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // clientLoadID
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // customMetadata
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // documentTypesJSON
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // notes
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // thumbnailUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // documentPagesJSON
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // customerName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // availableDeclineReasonsJSON
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0 // deleted
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RescanRequest entity, int offset) {
        // Same mapping as the constructor form, but it fills an existing object. Every field is
        // overwritten, including with null, so nothing from the object's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatedAt(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setDocumentCreatedAt(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setLoadNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBillOfLadingNumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setClientLoadID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCustomMetadata(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDocumentTypesJSON(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNotes(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setThumbnailUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDocumentPagesJSON(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCustomerName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAvailableDeclineReasonsJSON(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // getShort(...) != 0 reads 1 as true and 0 as false; a NULL column gives null rather than
        // false.
        entity.setDeleted(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RescanRequest entity, long rowId) {
        // Called after an insert: the row id SQLite returned becomes the entity's id, so later
        // updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RescanRequest entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows from this entity, not only insert new
        // ones.
        return true;
    }
    
}
