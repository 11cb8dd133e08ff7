/*
 * Maps FORM rows to Form objects and back for greenDAO. One column order is shared by the
 * Properties ordinals, the createTable columns, the 1-based bind positions in bindValues and the
 * cursor offsets in both readEntity methods, so a column that is added or moved must change in all
 * four places. Booleans are stored as INTEGER 1 or 0 and dates as epoch milliseconds. A null field
 * is stored as NULL and read back as null. Entities receive the session in attachEntity.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FORM".
 */
public class FormDao extends AbstractDao<Form, Long> {

    public static final String TABLENAME = "FORM";

    /**
     * Properties of entity Form.<br/>
     * Each ordinal equals the column's position in createTable and its cursor offset.
     */
    public static class Properties {
        /**
         * The primary key maps to _id; as an INTEGER PRIMARY KEY, that column holds the SQLite row
         * id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        public final static Property CreatedAt = new Property(3, java.util.Date.class, "createdAt", false, "CREATED_AT");
        /**
         * The three Boolean properties, at ordinals 4 to 6, are stored in INTEGER columns.
         */
        public final static Property Exclusive = new Property(4, Boolean.class, "exclusive", false, "EXCLUSIVE");
        public final static Property AllowedMultipleTimes = new Property(5, Boolean.class, "allowedMultipleTimes", false, "ALLOWED_MULTIPLE_TIMES");
        public final static Property DisplayInSendMessageList = new Property(6, Boolean.class, "displayInSendMessageList", false, "DISPLAY_IN_SEND_MESSAGE_LIST");
        public final static Property CurrentFormVersionUuid = new Property(7, String.class, "currentFormVersionUuid", false, "CURRENT_FORM_VERSION_UUID");
        public final static Property Hash = new Property(8, String.class, "hash", false, "HASH");
        /**
         * The current version is stored by uuid at ordinal 7 and by row id here at ordinal 9; this
         * DAO writes each one exactly as the entity holds it.
         */
        public final static Property CurrentFormVersionId = new Property(9, Long.class, "currentFormVersionId", false, "CURRENT_FORM_VERSION_ID");
    };

    private DaoSession daoSession;

    public FormDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix makes execSQL throw if FORM already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FORM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UUID' TEXT," + // 1: uuid
                "'CODE' TEXT," + // 2: code
                "'CREATED_AT' INTEGER," + // 3: createdAt
                "'EXCLUSIVE' INTEGER," + // 4: exclusive
                "'ALLOWED_MULTIPLE_TIMES' INTEGER," + // 5: allowedMultipleTimes
                "'DISPLAY_IN_SEND_MESSAGE_LIST' INTEGER," + // 6: displayInSendMessageList
                "'CURRENT_FORM_VERSION_UUID' TEXT," + // 7: currentFormVersionUuid
                "'HASH' TEXT," + // 8: hash
                "'CURRENT_FORM_VERSION_ID' INTEGER);"); // 9: currentFormVersionId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, the drop does nothing when the table is missing instead of throwing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FORM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Form entity) {
        // Clears what the previous entity bound on this reused statement; any field left unbound
        // below is written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // The position is the ordinal plus one; for example, id at ordinal 0 binds at 1 and
            // currentFormVersionId at ordinal 9 binds at 10.
            stmt.bindLong(1, id);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }

        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // The date is stored as Date.getTime(), which is milliseconds since the epoch.
            stmt.bindLong(4, createdAt.getTime());
        }

        Boolean exclusive = entity.getExclusive();
        if (exclusive != null) {
            // True binds 1 and false binds 0, while a null Boolean stays unbound and is stored as
            // NULL, so the column has three states.
            stmt.bindLong(5, exclusive ? 1L: 0L);
        }

        Boolean allowedMultipleTimes = entity.getAllowedMultipleTimes();
        if (allowedMultipleTimes != null) {
            stmt.bindLong(6, allowedMultipleTimes ? 1L: 0L);
        }

        Boolean displayInSendMessageList = entity.getDisplayInSendMessageList();
        if (displayInSendMessageList != null) {
            stmt.bindLong(7, displayInSendMessageList ? 1L: 0L);
        }

        String currentFormVersionUuid = entity.getCurrentFormVersionUuid();
        if (currentFormVersionUuid != null) {
            stmt.bindString(8, currentFormVersionUuid);
        }

        String hash = entity.getHash();
        if (hash != null) {
            // The sync hash is stored as the entity holds it, including null.
            stmt.bindString(9, hash);
        }

        Long currentFormVersionId = entity.getCurrentFormVersionId();
        if (currentFormVersionId != null) {
            // This is the last position, 10, matching the last column created in createTable.
            stmt.bindLong(10, currentFormVersionId);
        }
    }

    @Override
    protected void attachEntity(Form entity) {
        super.attachEntity(entity);
        // Gives every Form this DAO attaches the same session that built the DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Form readEntity(Cursor cursor, int offset) {
        // Each field checks isNull first, so a NULL column becomes null rather than 0 or false.
        Form entity = new Form( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // createdAt
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // exclusive
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // allowedMultipleTimes
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // displayInSendMessageList
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // currentFormVersionUuid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // hash
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // currentFormVersionId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Form entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        // Any nonzero stored value reads as true; for example, 1 gives true and 0 gives false.
        entity.setExclusive(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setAllowedMultipleTimes(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setDisplayInSendMessageList(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setCurrentFormVersionUuid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHash(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCurrentFormVersionId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Form entity, long rowId) {
        // The row id that SQLite assigned becomes the entity's id; for example, a Form inserted
        // with a null id and stored at row 12 then returns 12 from getId.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Form entity) {
        if(entity != null) {
            // A Form whose id was never set, such as one not yet inserted, has a null key.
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
