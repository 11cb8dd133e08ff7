/*
 * Maps Field objects to the SQLite FIELD table through greenDAO's AbstractDao. Each column appears
 * in four places that must stay in step: its Properties ordinal, its position in createTable, the
 * bind index in bindValues (ordinal plus one) and the cursor offset in both readEntity methods
 * (offset plus ordinal). Entities read through this DAO receive its DaoSession in attachEntity,
 * which enables their relation loading and active operations. It also provides the sorted query
 * behind FormVersion's fields and "deep" loads. These LEFT JOIN FORM_VERSION so each Field's
 * formVersion is filled from the same row.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "FIELD".
*/
public class FieldDao extends AbstractDao<Field, Long> {

    public static final String TABLENAME = "FIELD";

    /**
     * Properties of entity Field.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index in the cursor; SQLite bind positions are one
         * higher, so Hash at 15 is bound at 16 and read at offset plus 15.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CreatedAt = new Property(1, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        public final static Property Uuid = new Property(3, String.class, "uuid", false, "UUID");
        public final static Property Label = new Property(4, String.class, "label", false, "LABEL");
        public final static Property ValidationRuleJavascript = new Property(5, String.class, "validationRuleJavascript", false, "VALIDATION_RULE_JAVASCRIPT");
        public final static Property Metadata = new Property(6, String.class, "metadata", false, "METADATA");
        public final static Property Visible = new Property(7, boolean.class, "visible", false, "VISIBLE");
        public final static Property VisibleIfEmpty = new Property(8, boolean.class, "visibleIfEmpty", false, "VISIBLE_IF_EMPTY");
        public final static Property Editable = new Property(9, boolean.class, "editable", false, "EDITABLE");
        public final static Property SortOrder = new Property(10, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property Placeholder = new Property(11, String.class, "placeholder", false, "PLACEHOLDER");
        public final static Property FieldTypeCode = new Property(12, String.class, "fieldTypeCode", false, "FIELD_TYPE_CODE");
        public final static Property FormVersionId = new Property(13, Long.class, "formVersionId", false, "FORM_VERSION_ID");
        public final static Property FormVersionUuid = new Property(14, String.class, "formVersionUuid", false, "FORM_VERSION_UUID");
        public final static Property Hash = new Property(15, String.class, "hash", false, "HASH");
    };

    /**
     * Null when the one-argument constructor is used; attached entities then stay detached, and
     * the deep-load methods, which call daoSession, cannot work.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and then reused with a new parameter on each call.
     */
    private Query<Field> formVersion_FieldsQuery;

    public FieldDao(DaoConfig config) {
        super(config);
    }
    
    public FieldDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL columns match the fields marked Not-null in Field. Booleans are stored as
        // INTEGER 0 or 1 and createdAt as epoch milliseconds. '_id' INTEGER PRIMARY KEY makes the
        // key the SQLite rowid.
        db.execSQL("CREATE TABLE " + constraint + "'FIELD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CREATED_AT' INTEGER NOT NULL ," + // 1: createdAt
                "'CODE' TEXT NOT NULL ," + // 2: code
                "'UUID' TEXT NOT NULL ," + // 3: uuid
                "'LABEL' TEXT," + // 4: label
                "'VALIDATION_RULE_JAVASCRIPT' TEXT," + // 5: validationRuleJavascript
                "'METADATA' TEXT," + // 6: metadata
                "'VISIBLE' INTEGER NOT NULL ," + // 7: visible
                "'VISIBLE_IF_EMPTY' INTEGER NOT NULL ," + // 8: visibleIfEmpty
                "'EDITABLE' INTEGER NOT NULL ," + // 9: editable
                "'SORT_ORDER' INTEGER NOT NULL ," + // 10: sortOrder
                "'PLACEHOLDER' TEXT," + // 11: placeholder
                "'FIELD_TYPE_CODE' TEXT NOT NULL ," + // 12: fieldTypeCode
                "'FORM_VERSION_ID' INTEGER," + // 13: formVersionId
                "'FORM_VERSION_UUID' TEXT," + // 14: formVersionUuid
                "'HASH' TEXT);"); // 15: hash
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FIELD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Field entity) {
        // The statement is reused across entities, so old bindings are cleared first; each null
        // value below is skipped, which leaves that position bound as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // createdAt, code, uuid and fieldTypeCode must be non-null here, matching their NOT NULL
        // columns.
        stmt.bindLong(2, entity.getCreatedAt().getTime());
        stmt.bindString(3, entity.getCode());
        stmt.bindString(4, entity.getUuid());
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(5, label);
        }
 
        String validationRuleJavascript = entity.getValidationRuleJavascript();
        if (validationRuleJavascript != null) {
            stmt.bindString(6, validationRuleJavascript);
        }
 
        String metadata = entity.getMetadata();
        if (metadata != null) {
            stmt.bindString(7, metadata);
        }
        // true is written as 1 and false as 0; readEntity reads any non-zero value back as true.
        stmt.bindLong(8, entity.getVisible() ? 1L: 0L);
        stmt.bindLong(9, entity.getVisibleIfEmpty() ? 1L: 0L);
        stmt.bindLong(10, entity.getEditable() ? 1L: 0L);
        stmt.bindLong(11, entity.getSortOrder());
 
        String placeholder = entity.getPlaceholder();
        if (placeholder != null) {
            stmt.bindString(12, placeholder);
        }
        stmt.bindString(13, entity.getFieldTypeCode());
 
        Long formVersionId = entity.getFormVersionId();
        if (formVersionId != null) {
            stmt.bindLong(14, formVersionId);
        }
 
        String formVersionUuid = entity.getFormVersionUuid();
        if (formVersionUuid != null) {
            stmt.bindString(15, formVersionUuid);
        }
 
        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(16, hash);
        }
    }

    @Override
    protected void attachEntity(Field entity) {
        super.attachEntity(entity);
        // Giving the entity the session lets getFormVersion, update, delete and refresh work on
        // it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Field readEntity(Cursor cursor, int offset) {
        // offset lets the same reader take Field columns from a joined row; the deep loads pass 0
        // because Field's columns come first there.
        Field entity = new Field( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            new java.util.Date(cursor.getLong(offset + 1)), // createdAt
            cursor.getString(offset + 2), // code
            cursor.getString(offset + 3), // uuid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // label
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // validationRuleJavascript
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // metadata
            cursor.getShort(offset + 7) != 0, // visible
            cursor.getShort(offset + 8) != 0, // visibleIfEmpty
            cursor.getShort(offset + 9) != 0, // editable
            cursor.getInt(offset + 10), // sortOrder
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // placeholder
            cursor.getString(offset + 12), // fieldTypeCode
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // formVersionId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // formVersionUuid
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // hash
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Field entity, int offset) {
        // Refills an existing instance, for example during refresh. The cached formVersion is not
        // touched, but getFormVersion reloads it when the new formVersionId differs from its
        // resolved key.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreatedAt(new java.util.Date(cursor.getLong(offset + 1)));
        entity.setCode(cursor.getString(offset + 2));
        entity.setUuid(cursor.getString(offset + 3));
        entity.setLabel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValidationRuleJavascript(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMetadata(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVisible(cursor.getShort(offset + 7) != 0);
        entity.setVisibleIfEmpty(cursor.getShort(offset + 8) != 0);
        entity.setEditable(cursor.getShort(offset + 9) != 0);
        entity.setSortOrder(cursor.getInt(offset + 10));
        entity.setPlaceholder(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFieldTypeCode(cursor.getString(offset + 12));
        entity.setFormVersionId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setFormVersionUuid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setHash(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Field entity, long rowId) {
        // Because _id is the rowid, the insert's rowId becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Field entity) {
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
    
    /** Internal query to resolve the "fields" to-many relationship of FormVersion. */
    public List<Field> _queryFormVersion_Fields(Long formVersionId) {
        // The lock makes sure only one thread builds the shared query. eq(null) only reserves
        // parameter 0, which is set on each call.
        synchronized (this) {
            if (formVersion_FieldsQuery == null) {
                QueryBuilder<Field> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.FormVersionId.eq(null));
                queryBuilder.orderRaw("SORT_ORDER ASC");
                formVersion_FieldsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter
        // cannot affect another caller. For example, formVersionId 7 yields FormVersion 7's fields
        // sorted by SORT_ORDER ascending.
        Query<Field> query = formVersion_FieldsQuery.forCurrentThread();
        query.setParameter(0, formVersionId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Cached after the first build. Field columns (alias T) come before FormVersion columns
        // (alias T0), and the trailing space lets callers append a WHERE clause directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getFormVersionDao().getAllColumns());
            builder.append(" FROM FIELD T");
            builder.append(" LEFT JOIN FORM_VERSION T0 ON T.'FORM_VERSION_ID'=T0.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Field loadCurrentDeep(Cursor cursor, boolean lock) {
        Field entity = loadCurrent(cursor, 0, lock);
        // FormVersion's columns start right after Field's 16 columns, so this offset is 16.
        int offset = getAllColumns().length;

        FormVersion formVersion = loadCurrentOther(daoSession.getFormVersionDao(), cursor, offset);
        // Besides storing the object, this overwrites formVersionId and the resolved key with the
        // joined FormVersion's id, so getFormVersion does not query again.
        entity.setFormVersion(formVersion);

        return entity;    
    }

    public Field loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument for the "?" placeholder that appendColumnsEqValue
        // adds for T's primary key.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Field objects. */
    public List<Field> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Field> list = new ArrayList<Field>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and sized for count entries, so
            // each row is loaded with lock false. An empty cursor returns an empty list without
            // locking.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<Field> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The finally block closes the cursor even when reading a row throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Field> queryDeep(String where, String... selectionArg) {
        // where is appended unchanged after the deep SELECT, so it must start with WHERE (or
        // another clause) and prefix columns with T or T0, since both tables have an _id column;
        // for example queryDeep("WHERE T.CODE=?", "x").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
