/*
 * Maps Load entities to the SQLite LOAD table for greenDAO. It creates and drops the table, binds
 * an entity's six fields to statement parameters, and rebuilds or refills an entity from a cursor
 * row that starts at a given column offset. The indexes in Properties, the CREATE TABLE column
 * order, the bind positions and the cursor offsets must stay in step. Each bind position is one
 * more than its column index.
 */
package com.tordevio.sdk.loads.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class LoadDao extends AbstractDao<Load, Long> {

    public static final String TABLENAME = "LOAD";

    public static class Properties {
        /**
         * The first argument is the column index used by the cursor reads below; Id is the only
         * primary key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LoadNumber = new Property(1, String.class, "loadNumber", false, "LOAD_NUMBER");
        public final static Property LastUpdated = new Property(2, Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static Property Json = new Property(3, String.class, "json", false, "JSON");
        public final static Property Active = new Property(4, boolean.class, "active", false, "ACTIVE");
        public final static Property SortOrder = new Property(5, int.class, "sortOrder", false, "SORT_ORDER");
    }

    public LoadDao(DaoConfig config) {
        super(config);
    }

    public LoadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'LOAD', which
        // does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'LOAD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LOAD_NUMBER' TEXT NOT NULL ," + // 1: loadNumber
                "'LAST_UPDATED' INTEGER NOT NULL ," + // 2: lastUpdated
                "'JSON' TEXT NOT NULL ," + // 3: json
                "'ACTIVE' INTEGER NOT NULL ," + // 4: active
                "'SORT_ORDER' INTEGER NOT NULL );"); // 5: sortOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOAD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Load entity) {
        // Bindings are cleared because the statement is reused. When id is null, parameter 1 stays
        // NULL and SQLite assigns the INTEGER PRIMARY KEY row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // loadNumber, lastUpdated and json must be non-null here, matching their NOT NULL columns.
        stmt.bindString(2, entity.getLoadNumber());
        // Dates are stored as epoch milliseconds and turned back into Date objects in both
        // readEntity methods.
        stmt.bindLong(3, entity.getLastUpdated().getTime());
        stmt.bindString(4, entity.getJson());
        // Booleans are stored as 1 or 0; the reads treat any nonzero value as true.
        stmt.bindLong(5, entity.getActive() ? 1l: 0l);
        stmt.bindLong(6, entity.getSortOrder());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity within the cursor row, so the key sits at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Load readEntity(Cursor cursor, int offset) {
        // Reads six consecutive columns from offset; for example, with offset 3 the json value
        // comes from column 6 and sortOrder from column 8.
        Load entity = new Load( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // loadNumber
            new Date(cursor.getLong(offset + 2)), // lastUpdated
            cursor.getString(offset + 3), // json
            cursor.getShort(offset + 4) != 0, // active
            cursor.getInt(offset + 5) // sortOrder
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Load entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same column layout as
        // the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoadNumber(cursor.getString(offset + 1));
        entity.setLastUpdated(new Date(cursor.getLong(offset + 2)));
        entity.setJson(cursor.getString(offset + 3));
        entity.setActive(cursor.getShort(offset + 4) != 0);
        entity.setSortOrder(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Load entity, long rowId) {
        // Copies SQLite's generated row id into the entity after insert, so later updates and the
        // identity scope key on it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Load entity) {
        // Returns null both for a null entity and for one not yet inserted.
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
    
}
