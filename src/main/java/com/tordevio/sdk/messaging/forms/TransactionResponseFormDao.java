/*
 * Maps TransactionResponseForm objects to a two-column table that has no primary key, so the key
 * type is Void and the key methods return null. Columns are written and read by position:
 * transactionId first, formVersionId second. Two cached, parameterized queries give the rows for
 * one Tx or one FormVersion and back those entities' to-many getters. The deep-load methods build
 * one SELECT that LEFT JOINs the Tx and FormVersion rows. They then fill each entity and its two
 * to-one fields from the same cursor row.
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
 * DAO for table TRANSACTION_RESPONSE_FORM.
*/
public class TransactionResponseFormDao extends AbstractDao<TransactionResponseForm, Void> {

    public static final String TABLENAME = "TRANSACTION_RESPONSE_FORM";

    /**
     * Properties of entity TransactionResponseForm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 must match the column order in createTable, bindValues and readEntity.
         */
        public final static Property TransactionId = new Property(0, long.class, "transactionId", false, "TRANSACTION_ID");
        public final static Property FormVersionId = new Property(1, long.class, "formVersionId", false, "FORM_VERSION_ID");
    };

    private DaoSession daoSession;

    /**
     * Each query is built once per DAO on first use and then reused.
     */
    private Query<TransactionResponseForm> tx_TransactionResponseFormsQuery;
    private Query<TransactionResponseForm> formVersion_TransactionResponseFormsQuery;
    private String selectDeep;

    public TransactionResponseFormDao(DaoConfig config) {
        super(config);
    }
    
    public TransactionResponseFormDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TRANSACTION_RESPONSE_FORM' (" + //
                "'TRANSACTION_ID' INTEGER NOT NULL ," + // 0: transactionId
                "'FORM_VERSION_ID' INTEGER NOT NULL );"); // 1: formVersionId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRANSACTION_RESPONSE_FORM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TransactionResponseForm entity) {
        // Clearing first stops a reused statement from keeping an earlier entity's values. SQLite
        // bind indexes start at 1, so property 0 binds at 1.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTransactionId());
        stmt.bindLong(2, entity.getFormVersionId());
    }

    @Override
    protected void attachEntity(TransactionResponseForm entity) {
        super.attachEntity(entity);
        // Gives the entity the session its lazy getters and active-entity calls need.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public TransactionResponseForm readEntity(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in a row. Deep loads pass 0 because
        // the link table's columns come first.
        TransactionResponseForm entity = new TransactionResponseForm( //
            cursor.getLong(offset + 0), // transactionId
            cursor.getLong(offset + 1) // formVersionId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TransactionResponseForm entity, int offset) {
        entity.setTransactionId(cursor.getLong(offset + 0));
        entity.setFormVersionId(cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(TransactionResponseForm entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(TransactionResponseForm entity) {
      return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "transactionResponseForms" to-many relationship of Tx. */
    public List<TransactionResponseForm> _queryTx_TransactionResponseForms(long transactionId) {
        synchronized (this) {
            if (tx_TransactionResponseFormsQuery == null) {
                QueryBuilder<TransactionResponseForm> queryBuilder = queryBuilder();
                // The null is a placeholder, bound per call through setParameter(0, ...).
                queryBuilder.where(Properties.TransactionId.eq(null));
                tx_TransactionResponseFormsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so binding a parameter here
        // does not disturb another thread's call.
        Query<TransactionResponseForm> query = tx_TransactionResponseFormsQuery.forCurrentThread();
        query.setParameter(0, transactionId);
        return query.list();
    }

    /** Internal query to resolve the "transactionResponseForms" to-many relationship of FormVersion. */
    public List<TransactionResponseForm> _queryFormVersion_TransactionResponseForms(long formVersionId) {
        synchronized (this) {
            if (formVersion_TransactionResponseFormsQuery == null) {
                QueryBuilder<TransactionResponseForm> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.FormVersionId.eq(null));
                formVersion_TransactionResponseFormsQuery = queryBuilder.build();
            }
        }
        Query<TransactionResponseForm> query = formVersion_TransactionResponseFormsQuery.forCurrentThread();
        query.setParameter(0, formVersionId);
        return query.list();
    }

    /** Builds (once) the SELECT that joins the related Tx and FormVersion rows. */
    protected String getSelectDeep() {
        // Built once and cached. Column order is T (this table), then T0 (Tx), then T1
        // (FormVersion), which is the order loadCurrentDeep reads them.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getTxDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getFormVersionDao().getAllColumns());
            builder.append(" FROM TRANSACTION_RESPONSE_FORM T");
            // LEFT JOIN keeps a link row even when its Tx or FormVersion row is missing. The
            // joined columns then come back null.
            builder.append(" LEFT JOIN TX T0 ON T.'TRANSACTION_ID'=T0.'_id'");
            builder.append(" LEFT JOIN FORM_VERSION T1 ON T.'FORM_VERSION_ID'=T1.'_id'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected TransactionResponseForm loadCurrentDeep(Cursor cursor, boolean lock) {
        TransactionResponseForm entity = loadCurrent(cursor, 0, lock);
        // This table has 2 columns, so the Tx columns start at index 2. The FormVersion columns
        // start after those, at 2 plus the Tx column count.
        int offset = getAllColumns().length;
  
        Tx tx = loadCurrentOther(daoSession.getTxDao(), cursor, offset);
        // A missing joined row gives null, and the setter is skipped because it rejects null, so
        // the lazy getter will query it later.
        if(tx != null) {
            entity.setTx(tx);
        }
        offset += daoSession.getTxDao().getAllColumns().length;
  
        FormVersion formVersion = loadCurrentOther(daoSession.getFormVersionDao(), cursor, offset);
        if(formVersion != null) {
            entity.setFormVersion(formVersion);
        }
  
        return entity;    
    }
    
    public TransactionResponseForm loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string bind argument, not spliced into the SQL.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null. More than one row throws with the row count, because one key
            // must match only one row.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // The lock is true here for a single row. The list loader passes false because it
            // locks the identity scope once around the whole loop.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new TransactionResponseForm objects. */
    public List<TransactionResponseForm> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<TransactionResponseForm> list = new ArrayList<TransactionResponseForm>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                // Reserves room for every row up front, before the loop adds them.
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks in finally, so an exception while reading a row cannot leave the
                // identity scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<TransactionResponseForm> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<TransactionResponseForm> queryDeep(String where, String... selectionArg) {
        // The where text goes straight after the deep SELECT's trailing space, so it should start
        // with WHERE and use the aliases T, T0 or T1, e.g. "WHERE T.'FORM_VERSION_ID'=?".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
