/*
 * Provides one DAO per table of the forms schema, and all of them share the master's database.
 * Each DAO gets its own copy of the master's config, with an identity scope of the chosen type.
 * Each DAO is also registered under its entity class, so the session's generic entity calls find
 * the matching DAO. Entities that a DAO attaches are bound to this session.
 */
package com.tordevio.sdk.messaging.forms;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * The forms and conversations schema: forms, their versions and fields, transactions,
 * conversations and the response forms each transaction offers.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * The configs are kept so that clear can reach each identity scope.
     */
    private final DaoConfig formDaoConfig;
    private final DaoConfig formVersionDaoConfig;
    private final DaoConfig fieldDaoConfig;
    private final DaoConfig txDaoConfig;
    private final DaoConfig conversationDaoConfig;
    private final DaoConfig transactionResponseFormDaoConfig;

    private final FormDao formDao;
    private final FormVersionDao formVersionDao;
    private final FieldDao fieldDao;
    private final TxDao txDao;
    private final ConversationDao conversationDao;
    private final TransactionResponseFormDao transactionResponseFormDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // All DAOs below work on this one database handle.
        super(db);

        // Cloned so this session's identity scopes are its own.
        formDaoConfig = daoConfigMap.get(FormDao.class).clone();
        // This must run before the DAO below is built, because the DAO takes its identity scope
        // from the config when it is constructed.
        formDaoConfig.initIdentityScope(type);

        formVersionDaoConfig = daoConfigMap.get(FormVersionDao.class).clone();
        formVersionDaoConfig.initIdentityScope(type);

        fieldDaoConfig = daoConfigMap.get(FieldDao.class).clone();
        fieldDaoConfig.initIdentityScope(type);

        txDaoConfig = daoConfigMap.get(TxDao.class).clone();
        txDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        transactionResponseFormDaoConfig = daoConfigMap.get(TransactionResponseFormDao.class).clone();
        transactionResponseFormDaoConfig.initIdentityScope(type);

        // Each DAO gets this session and hands it to the entities it attaches, so their relations
        // can load through the getters below.
        formDao = new FormDao(formDaoConfig, this);
        formVersionDao = new FormVersionDao(formVersionDaoConfig, this);
        fieldDao = new FieldDao(fieldDaoConfig, this);
        txDao = new TxDao(txDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        transactionResponseFormDao = new TransactionResponseFormDao(transactionResponseFormDaoConfig, this);

        // Maps each entity class to its DAO for the inherited calls that take an entity or a
        // class, such as insert or load.
        registerDao(Form.class, formDao);
        registerDao(FormVersion.class, formVersionDao);
        registerDao(Field.class, fieldDao);
        registerDao(Tx.class, txDao);
        registerDao(Conversation.class, conversationDao);
        registerDao(TransactionResponseForm.class, transactionResponseFormDao);
    }

    /**
     * Empties only the identity caches; rows in the database stay.
     */
    public void clear() {
        // Objects handed out earlier keep their values, but they are no longer the objects that
        // later loads of the same keys return.
        formDaoConfig.getIdentityScope().clear();
        formVersionDaoConfig.getIdentityScope().clear();
        fieldDaoConfig.getIdentityScope().clear();
        txDaoConfig.getIdentityScope().clear();
        conversationDaoConfig.getIdentityScope().clear();
        transactionResponseFormDaoConfig.getIdentityScope().clear();
    }

    public FormDao getFormDao() {
        return formDao;
    }

    public FormVersionDao getFormVersionDao() {
        return formVersionDao;
    }

    public FieldDao getFieldDao() {
        return fieldDao;
    }

    /**
     * Conversation uses this DAO to load its first, last and listed transactions.
     */
    public TxDao getTxDao() {
        return txDao;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public TransactionResponseFormDao getTransactionResponseFormDao() {
        return transactionResponseFormDao;
    }

}
