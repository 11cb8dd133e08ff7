/*
 * Builds one DAO for each of three entity tables from a shared config map, giving each a cloned
 * config with an identity scope of the requested type, and registers each DAO under its entity
 * class so the base session can route entity calls. clear() empties those three identity scopes
 * without touching the database, and the getters return the same DAO instances for the life of the
 * session.
 */
package com.tordevio.sdk.scanning.internal.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig documentPageDaoConfig;
    private final DaoConfig documentDaoConfig;
    private final DaoConfig rescanRequestDaoConfig;

    private final DocumentPageDao documentPageDao;
    private final DocumentDao documentDao;
    private final RescanRequestDao rescanRequestDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the identity scope set up here belongs to this session and not to the shared
        // config; a missing map entry fails here with a NullPointerException.
        documentPageDaoConfig = daoConfigMap.get(DocumentPageDao.class).clone();
        documentPageDaoConfig.initIdentityScope(type);

        documentDaoConfig = daoConfigMap.get(DocumentDao.class).clone();
        documentDaoConfig.initIdentityScope(type);

        rescanRequestDaoConfig = daoConfigMap.get(RescanRequestDao.class).clone();
        rescanRequestDaoConfig.initIdentityScope(type);

        documentPageDao = new DocumentPageDao(documentPageDaoConfig, this);
        documentDao = new DocumentDao(documentDaoConfig, this);
        rescanRequestDao = new RescanRequestDao(rescanRequestDaoConfig, this);

        // Binds each entity class to its DAO so generic session operations find the right one.
        registerDao(DocumentPage.class, documentPageDao);
        registerDao(Document.class, documentDao);
        registerDao(RescanRequest.class, rescanRequestDao);
    }
    
    /**
     * Drops cached entity instances only; rows stay and are read again on the next load.
     */
    public void clear() {
        documentPageDaoConfig.getIdentityScope().clear();
        documentDaoConfig.getIdentityScope().clear();
        rescanRequestDaoConfig.getIdentityScope().clear();
    }

    public DocumentPageDao getDocumentPageDao() {
        return documentPageDao;
    }

    public DocumentDao getDocumentDao() {
        return documentDao;
    }

    public RescanRequestDao getRescanRequestDao() {
        return rescanRequestDao;
    }

}
