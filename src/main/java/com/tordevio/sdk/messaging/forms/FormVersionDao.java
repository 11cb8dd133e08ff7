/*
 * Maps FormVersion objects to rows of the FORM_VERSION SQLite table for greenDAO's AbstractDao,
 * which drives the methods here. bindValues writes an entity into an insert or update statement,
 * readKey and the two readEntity methods build or refill one from a cursor row, and
 * updateKeyAfterInsert and getKey tie the entity's id to the row id. The Properties ordinals, the
 * column order in createTable, the bind indices (ordinal plus one) and the cursor offsets must
 * stay in step, so a column added or moved has to change all four. _queryForm_FormVersions lists
 * the versions linked to one form through FORM_ID, reusing one compiled query.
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
 * DAO for table "FORM_VERSION".
 */
public class FormVersionDao extends AbstractDao<FormVersion, Long> {

    public static final String TABLENAME = "FORM_VERSION";

    /**
     * Properties of entity FormVersion.<br/>
     * Each ordinal equals the column's position in createTable and its cursor offset.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property CreatedAt = new Property(2, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property DisplayVersion = new Property(4, String.class, "displayVersion", false, "DISPLAY_VERSION");
        public final static Property MinimumFieldTypesVersion = new Property(5, String.class, "minimumFieldTypesVersion", false, "MINIMUM_FIELD_TYPES_VERSION");
        /**
         * Links the version to its form, and _queryForm_FormVersions filters on this column;
         * FormUuid is kept beside it but that query does not use it.
         */
        public final static Property FormId = new Property(6, Long.class, "formId", false, "FORM_ID");
        public final static Property FormUuid = new Property(7, String.class, "formUuid", false, "FORM_UUID");
        public final static Property Hash = new Property(8, String.class, "hash", false, "HASH");
    };

    private DaoSession daoSession;

    /**
     * Built once, on the first call to _queryForm_FormVersions under the lock on this DAO, then
     * shared; each thread uses it through forCurrentThread.
     */
    private Query<FormVersion> form_FormVersionsQuery;

    public FormVersionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UUID, NAME, DISPLAY_VERSION and MINIMUM_FIELD_TYPES_VERSION are NOT NULL; the other
        // columns accept NULL, which the null checks in bindValues and readEntity rely on.
        db.execSQL("CREATE TABLE " + constraint + "'FORM_VERSION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT NOT NULL ," + // 1: uuid
                "'CREATED_AT' INTEGER," + // 2: createdAt
                "'NAME' TEXT NOT NULL ," + // 3: name
                "'DISPLAY_VERSION' TEXT NOT NULL ," + // 4: displayVersion
                "'MINIMUM_FIELD_TYPES_VERSION' TEXT NOT NULL ," + // 5: minimumFieldTypesVersion
                "'FORM_ID' INTEGER," + // 6: formId
                "'FORM_UUID' TEXT," + // 7: formUuid
                "'HASH' TEXT);"); // 8: hash
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FORM_VERSION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FormVersion entity) {
        // The statement can be reused for several entities; clearing first sets every parameter to
        // NULL, so a nullable field skipped below is stored as NULL rather than keeping the
        // previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the row id of the INTEGER PRIMARY
        // KEY; updateKeyAfterInsert then copies it into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, like name, displayVersion and minimumFieldTypesVersion:
        // these columns are NOT NULL and Android's bindString rejects null with an
        // IllegalArgumentException, so all four must be set before saving.
        stmt.bindString(2, entity.getUuid());

        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as epoch milliseconds: a Date 90,000 ms after the epoch is bound as 90000 and
            // readEntity turns it back into new Date(90000).
            stmt.bindLong(3, createdAt.getTime());
        }
        stmt.bindString(4, entity.getName());
        stmt.bindString(5, entity.getDisplayVersion());
        stmt.bindString(6, entity.getMinimumFieldTypesVersion());

        Long formId = entity.getFormId();
        if (formId != null) {
            stmt.bindLong(7, formId);
        }

        String formUuid = entity.getFormUuid();
        if (formUuid != null) {
            stmt.bindString(8, formUuid);
        }

        String hash = entity.getHash();
        if (hash != null) {
            stmt.bindString(9, hash);
        }
    }

    @Override
    protected void attachEntity(FormVersion entity) {
        super.attachEntity(entity);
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
    public FormVersion readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first because getLong cannot return null, so a
        // NULL id, date or form id would otherwise come back as a number; the NOT NULL text
        // columns are read directly.
        FormVersion entity = new FormVersion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createdAt
            cursor.getString(offset + 3), // name
            cursor.getString(offset + 4), // displayVersion
            cursor.getString(offset + 5), // minimumFieldTypesVersion
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // formId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // formUuid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // hash
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FormVersion entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.getString(offset + 1));
        entity.setCreatedAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setName(cursor.getString(offset + 3));
        entity.setDisplayVersion(cursor.getString(offset + 4));
        entity.setMinimumFieldTypesVersion(cursor.getString(offset + 5));
        entity.setFormId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setFormUuid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHash(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FormVersion entity, long rowId) {
        // Stores the row id SQLite reports for the insert as the entity's id, so later updates and
        // deletes find the same row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(FormVersion entity) {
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

    /** Internal query to resolve the "formVersions" to-many relationship of Form. */
    public List<FormVersion> _queryForm_FormVersions(Long formId) {
        // The lock lets only one thread build the query when several call at once; eq(null) adds
        // the single parameter, which setParameter fills on every call.
        synchronized (this) {
            if (form_FormVersionsQuery == null) {
                QueryBuilder<FormVersion> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.FormId.eq(null));
                form_FormVersionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting parameter 0, the FORM_ID
        // condition, does not disturb a query another thread is running.
        Query<FormVersion> query = form_FormVersionsQuery.forCurrentThread();
        query.setParameter(0, formId);
        // No order is set, so the versions come back in whatever order SQLite returns them.
        return query.list();
    }

}
