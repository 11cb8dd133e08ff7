/*
 * Keeps the signed-in user's loads in a local database that is synced from the load service's
 * /loads endpoint. fetch posts a start event and sends an authenticated GET; on success
 * ResponseParser parses and stores the loads on a background thread, then on the main thread keeps
 * them in memory and posts end and list-changed events; any failure posts a failure event instead.
 * The database file is named after the session token, so reset must be called when authentication
 * changes. Loader reads the stored rows for the UI, and a shared-preferences flag tells it whether
 * a first sync has finished.
 */
package com.tordevio.sdk.loads;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.dao.DaoMaster;
import com.tordevio.sdk.loads.dao.DaoSession;
import com.tordevio.sdk.loads.dao.LoadDao;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.loads.event.SynchronizeStartedEvent;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class LoadManager {
    /**
     * Preference key in a file named after the client key; set to true after the first successful
     * parse and removed by destroyEverything.
     */
    protected static final String HAS_SYNCED = "HAS_SYNCED";
    
    @Inject
    protected IConfig mConfig;

    @Inject
    protected SessionManager mSessionManager;

    @Inject
    protected RequestQueue mRequestQueue;

    @Inject
    protected EventBus mEventBus;
    
    protected LoadDao mDao = null;
    protected Application mApplication;
    /**
     * In-memory list from the last successful sync or from setLoads; null until then, and getLoad
     * and getLoadByOrderNumber search only this list, never the database.
     */
    protected List<Load> mLoads;

    /**
     * The application must be an InjectingApplication or the cast throws; injection has to come
     * before reset, because opening the database reads the session token.
     */
    public LoadManager(Application application) {
        mApplication = application;
        ((InjectingApplication)application).getObjectGraph().inject(this);
        
        reset();
    }

    /**
     * Reset the manager for changes in user authentication.
     */
    public void reset() {
        
        // Closes the previous user's database before opening a new one, since each token gets its
        // own database file.
        if (mDao != null) {
            // Make sure we close the database correctly.
            mDao.getSession().getDatabase().close();
        }

        DaoMaster daoMaster = new DaoMaster(getDatabaseHelper().getWritableDatabase());
        DaoSession session = daoMaster.newSession();
        mDao = session.getLoadDao();

    }
    
    public void synchronize() {
        fetch();
    }
    
    /**
     * The loader keeps the DAO current at creation time; it does not follow a later reset.
     */
    public Loader createLoader(Context ctx, boolean activeLoads) {
        return new Loader(ctx, mConfig, mDao, activeLoads);
    }
    
    /**
     * Also removes the sync flag, so a Loader will show no results again until the next successful
     * sync.
     */
    public void destroyEverything() {
        mDao.deleteAll();
        deleteHasEverSynced(mApplication, mConfig);
    }
    
    /**
     * Get the first fully parsed Load object for the given loadId.
     * 
     * @param loadId
     * @return first Load found or null
     */
    public Load getLoad(String loadId) {
        if (mLoads != null) {
            for(Load l : mLoads) {
                if (l.getId().equals(loadId)) {
                    return l;
                }
            }
        }
        
        return null;
    }
    
    public boolean isLoaded() {
        return mLoads != null;
    }
    
    /**
     * Get one fully parsed Load object for the given order number.
     * 
     * @param orderNumber 
     * @return the Load with the greatest dispatch value, or null
     */
    public Load getLoadByOrderNumber(String orderNumber) {
        // Gathers every load with a matching order number, then sorts by dispatch string in
        // descending order, so for "0200" and "0150" the "0200" load is returned.
        if (mLoads != null) {
            List<Load> loads = new ArrayList<Load>();
            for(Load l : mLoads) {
                if (l.getOrderNumber().equals(orderNumber)) {
                    loads.add(l);
                }
            }
            
            // If we have any loads
            if (!loads.isEmpty()) {
                
                // Sort them by dispatch, the most recent comes first.
                Collections.sort(loads, new Comparator<Load>() {

                    @Override
                    public int compare(Load lhs, Load rhs) {
                        return rhs.getDispatch().compareTo(lhs.getDispatch());
                    }
                    
                    
                });
                
                // Return the most recent
                return loads.get(0);
                
            }
        }
        
        return null;
    }
    
    /**
     * Reads the database rather than the in-memory list: the active row with the lowest sort
     * order, or null when no active rows exist.
     */
    public Load getFirstLoad() {
        Gson gson = createGson();
        List<com.tordevio.sdk.loads.dao.Load> dbLoads = mDao.queryBuilder()
                .where(LoadDao.Properties.Active.eq(true))
                .orderAsc(LoadDao.Properties.SortOrder)
                .limit(1)
                .list();
        if (dbLoads.isEmpty()) {
            return null;
        }
        return dbLoads.get(0).getLoad(gson);
    }

    public void setLoads(List<Load> loads) {
        mLoads = loads;
    }
    
    /**
     * Parsing, saving and Loader all use this configuration, so dates are written to and read from
     * stored JSON in the same format.
     */
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSZ");
        
        return gsonBuilder.create();
    }
    
    /**
     * Sends an authenticated GET for the full load list; the Accept header asks for a specific
     * service version only when the config supplies one.
     */
    protected void fetch() {
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Client-Key", mConfig.getClientKey());
        headers.put("Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());
        if (mConfig.getLoadServiceVersion() != null) {
            headers.put("Accept", "application/json; version=" + mConfig.getLoadServiceVersion());
        } else {
            headers.put("Accept", "application/json");
        }

        FormRequest req = new FormRequest(
                Request.Method.GET,
                mConfig.getBaseUrl() + "/loads",
                params,
                headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new ResponseParser().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mEventBus.post(new SynchronizeFailedEvent());
                    }
                });
        // 30-second timeout with one retry; a backoff multiplier of 1.0 keeps the retry at the
        // same 30-second timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                1.0f));
        // The start event is posted before the request is queued, so subscribers see it before any
        // success or failure event.
        mEventBus.post(new SynchronizeStartedEvent());
        mRequestQueue.add(req);
    }

    /**
     * May log the user out first; the database name is the package name followed by the session
     * token, giving each token its own file.
     */
    protected DaoMaster.DevOpenHelper getDatabaseHelper() {
        mSessionManager.logoutIfUnauthenticated();
        return new DaoMaster.DevOpenHelper(mApplication,
                getClass().getPackage().getName() + mSessionManager.getAuthentication().getToken(),
                null);
    }
    
    /**
     * Returns null when Gson yields nothing, as for an empty body; a JsonParseException is left
     * for ResponseParser to catch.
     */
    protected List<Load> parseResponse(String response) {
        Gson gson = createGson();
        LoadsContainer loadsContainer = gson.fromJson(response, LoadsContainer.class);
        
        return loadsContainer != null ? loadsContainer.loadList : null;
    }
    
    /**
     * Reconciles the database with the server list, keyed by load id. For example, with rows A and
     * B stored and B and C received, B is updated, A is deleted and C is inserted.
     */
    protected void saveLoads(List<Load> loads) {
        Map<String, Load> loadMap = getLoadMap(loads);
        Gson gson = createGson();
        
        // iterate over all loads in the database
        List<com.tordevio.sdk.loads.dao.Load> databaseLoads = mDao.loadAll();
        for (com.tordevio.sdk.loads.dao.Load dbLoad : databaseLoads) {
            if (loadMap.containsKey(dbLoad.getLoadNumber())) {
                Load load = loadMap.get(dbLoad.getLoadNumber());
                
                dbLoad.setJson(gson.toJson(load));
                dbLoad.setLastUpdated(new Date());
                dbLoad.setActive(load.getActive());
                dbLoad.setSortOrder(load.getSort());
                mDao.update(dbLoad);
                
                // Removing matched ids leaves only new loads in the map for the insert loop below.
                loadMap.remove(dbLoad.getLoadNumber());
            } else {
                mDao.delete(dbLoad);
            }
        }
        
        for (Load loadObj : loadMap.values()) {
            com.tordevio.sdk.loads.dao.Load dbLoad = new com.tordevio.sdk.loads.dao.Load();
            dbLoad.setLastUpdated(new Date());
            dbLoad.setJson(gson.toJson(loadObj));
            dbLoad.setLoadNumber(loadObj.getId());
            dbLoad.setActive(loadObj.getActive());
            dbLoad.setSortOrder(loadObj.getSort());
            mDao.insert(dbLoad);
        }
    }
    
    /**
     * If two loads share an id, the later one replaces the earlier.
     */
    protected Map<String, Load> getLoadMap(List<Load> loads) {
        Map<String, Load> ret = new HashMap<String, Load>();
        for (Load load : loads) {
            ret.put(load.getId(), load);
        }
        
        return ret;
    }
    
    /**
     * False when the flag was never written or has been removed.
     */
    protected static boolean hasEverSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        return prefs.getBoolean(HAS_SYNCED, false);
    }
    
    protected static void setHasEverSynced(Context context, IConfig config, boolean val) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(HAS_SYNCED, val);
        // commit writes synchronously, so the flag is stored before the parser returns and any
        // later Loader delivery can see it.
        prefEditor.commit();
    }
    
    protected static void deleteHasEverSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.remove(HAS_SYNCED);
        prefEditor.commit();
    }
    
    /**
     * Gson target for the response body; the loads are expected under a top-level "loadList"
     * member.
     */
    private class LoadsContainer {
        public List<Load> loadList;

        public LoadsContainer() {
        }
    }
    
    public static class LoaderResult {
        protected List<Load> mLoads;
        /**
         * True when the result holds only active loads while inactive loads also exist.
         */
        protected boolean mHidingNonActiveLoads;

        public LoaderResult(List<Load> loads, boolean hidingNonActiveLoads) {
            mLoads = loads;
            mHidingNonActiveLoads = hidingNonActiveLoads;
        }

        public List<Load> getLoads() {
            return mLoads;
        }

        public boolean isHidingNonActiveLoads() {
            return mHidingNonActiveLoads;
        }
    }

    /**
     * Background loader that reads stored loads filtered by the active flag and caches the last
     * result, so a restarted loader can redeliver it without querying again.
     */
    public static class Loader extends AsyncTaskLoader<LoaderResult> {
        protected List<Load> mLoads;
        protected LoaderResult mLastLoaderResult = null;
        protected IConfig mConfig;
        protected LoadDao mDao;
        protected boolean mActiveLoads;
        
        public Loader(Context ctx, IConfig config, LoadDao dao, boolean activeLoads) {
            super(ctx);
            mConfig = config;
            mDao = dao;
            mActiveLoads = activeLoads;
        }
        
        /**
         * Rows come back ordered by ascending sort order, and each one's stored JSON is decoded
         * into a Load.
         */
        public LoaderResult loadInBackground() {
            Log.d("eleos-mobile-sdk.loads", "Reading saved loads from the database...");

            List<com.tordevio.sdk.loads.dao.Load> databaseLoads = mDao.queryBuilder()
                    .where(LoadDao.Properties.Active.eq(mActiveLoads))
                    .orderAsc(LoadDao.Properties.SortOrder)
                    .list();
            List<Load> loads = new ArrayList<Load>(databaseLoads.size());
            Gson gson = createGson();

            for (com.tordevio.sdk.loads.dao.Load dbLoad : databaseLoads) {
                loads.add(dbLoad.getLoad(gson));
            }

            // hiding non-active if we're only showing active and there are any non-active loads
            boolean hidingNonActiveLoads = mActiveLoads &&
                    mDao.queryBuilder().where(LoadDao.Properties.Active.eq(false)).count() > 0;

            return new LoaderResult(loads, hidingNonActiveLoads);
        }

        /**
         * Before the first sync has ever finished, an empty read is delivered as null loads, so
         * the UI can tell "not synced yet" from "no loads".
         */
        public void deliverResult(LoaderResult res) {
            Log.d("eleos-mobile-sdk.loads", "Read " + res.getLoads().size() + " loads.");

            // For newly installed apps, always show no results while a sync is happening for the first time.
            if(!hasEverSynced(getContext(), mConfig) &&
                    res.getLoads().isEmpty()) {
                mLoads = null;
                mLastLoaderResult = new LoaderResult(mLoads, res.isHidingNonActiveLoads());
            } else {
                mLoads = res.getLoads();
                mLastLoaderResult = res;
            }

            if (isStarted()) {
                super.deliverResult(mLastLoaderResult);
            }
        }

        /**
         * Redelivers the cached result when one exists, then reloads if content changed or nothing
         * is cached; after a null first-sync result this reloads on every start.
         */
        protected void onStartLoading() {
            if (mLoads != null && mLastLoaderResult != null) {
                deliverResult(mLastLoaderResult);
            }
        
            if (takeContentChanged() || mLoads == null) {
                forceLoad();
            }
        }

    }
    
    /**
     * Runs parsing and database writes off the main thread; onPostExecute then updates state and
     * posts events on the main thread.
     */
    protected class ResponseParser extends AsyncTask<String, Void, List<Load>> {
        @Override
        protected List<Load> doInBackground(String... response) {
            Log.d("eleos-mobile-sdk.loads", "Parsing load list response...");
            Log.d("####", response[0]);

            List<Load> loads;
            // A malformed response is logged and returned as null, which onPostExecute reports as
            // a sync failure.
            try {
                loads = parseResponse(response[0]);
            } catch (JsonParseException jpe) {
                Log.e("eleos-mobile-sdk.loads", "Encountered exception when parsing loads", jpe);
                return null;
            }
            if (loads == null) {
                return null;
            }

            // A save error is only logged: the sync flag is still set and the parsed loads are
            // still returned and kept in memory.
            try {
                saveLoads(loads);
            } catch (IllegalStateException ise) {
                Log.e("eleos-mobile-sdk.loads", "Encountered exception when saving loads", ise);
            }
            setHasEverSynced(mApplication, mConfig, true);

            return loads;
        }
        
        @Override
        protected void onPostExecute(List<Load> loads) {
            // A null result means parsing failed or gave nothing, so only the failure event is
            // posted and the old in-memory list stays.
            if (loads == null) {
                mEventBus.post(new SynchronizeFailedEvent());
                return;
            }
            Log.d("eleos-mobile-sdk.loads", "Parsed " + loads.size() + " loads.");
            mLoads = loads;
            // The end event is posted before the list-changed event, after the new list is stored.
            mEventBus.post(new SynchronizeEndedEvent());
            mEventBus.post(new LoadListChangedEvent());
        }
    }
}
