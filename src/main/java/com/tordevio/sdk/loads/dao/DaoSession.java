/*
 * Gives the loads database its greenDAO session. The constructor clones the LoadDao config from
 * the shared map and gives the clone its own identity scope of the requested type. It then builds
 * the LoadDao on that clone and registers it for Load entities.
 */
package com.tordevio.sdk.loads.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig loadDaoConfig;
    private final LoadDao loadDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line private to this session instead
        // of attached to the map's shared config.
        loadDaoConfig = daoConfigMap.get(LoadDao.class).clone();
        loadDaoConfig.initIdentityScope(type);

        loadDao = new LoadDao(loadDaoConfig, this);

        registerDao(Load.class, loadDao);
    }

    public void clear() {
        // Empties this session's cached Load objects, so later loads rebuild them from the
        // database.
        loadDaoConfig.getIdentityScope().clear();
    }

    public LoadDao getLoadDao() {
        return loadDao;
    }

}
