/*
 * Keeps the list of rescan requests fetched from the server both in memory and in a local SQLite
 * database managed through greenDAO. synchronize sends a Volley GET; on success ResponseParser
 * parses the body on a background thread and saveRequests reconciles the database with it (update
 * matches, delete rows absent from the response, insert new ones). It then marks the client as
 * synced and posts EventBus events from the main thread. Loader reads the stored rows for the UI,
 * withholding an empty result until the first sync. The database file name includes the session
 * token, so reset reopens it for the current session.
 */
package com.tordevio.sdk.scanning;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestUpdateFailedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestUpdateSucceededEvent;
import com.tordevio.sdk.scanning.event.SynchronizeEndedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeFailedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeStartedEvent;
import com.tordevio.sdk.scanning.internal.Requests;
import com.tordevio.sdk.scanning.internal.dao.DaoMaster;
import com.tordevio.sdk.scanning.internal.dao.DaoSession;
import com.tordevio.sdk.scanning.internal.dao.RescanRequestDao;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class RescanManager
{
  /**
   * Preference key, stored in SharedPreferences named by the client key, set to true once any
   * server response has been processed.
   */
  protected final static String HAS_SYNCED = "RESCANS_HAVE_SYNCED";

  /**
   * Reads stored rows on a background thread and keeps the last result in mRescanRequests so it
   * can be redelivered immediately when the loader restarts.
   */
  public static class Loader extends AsyncTaskLoader<List<RescanRequest>>
  {
    protected IConfig mConfig;
    protected RescanRequestDao mDao;
    protected List<RescanRequest> mRescanRequests;
    /**
     * Null means rows of every load number are returned.
     */
    protected String mLoadNumber;

    /**
     * Create an AsyncTaskLoader for reading any RescanRequests that are currently saved to the
     * database.
     */
    public Loader(Context context, IConfig config, RescanRequestDao dao) {
      this(context, config, dao, null);
    }

    /**
     * Create an AsyncTaskLoader for reading any RescanRequests that are currently saved to the
     * database.
     *
     * @param loadNumber If non-null, only return requests that belong to this loadNumber.
     */
    public Loader(Context context, IConfig config, RescanRequestDao dao, String loadNumber) {
      super(context);
      mConfig = config;
      mDao = dao;
      mLoadNumber = loadNumber;
    }

    @Override
    public List<RescanRequest> loadInBackground() {
      Log.d("example-mobile-sdk.scan", "Reading saved RescanRequests from the database...");
      QueryBuilder<com.tordevio.sdk.scanning.internal.dao.RescanRequest> qb =
          mDao.queryBuilder()
              .orderAsc(RescanRequestDao.Properties.CreatedAt);
              // Rows pass when Deleted is not true or is NULL; the isNull branch is needed because
              // a SQL comparison with NULL is never true, so notEq alone would drop rows whose
              // flag was never set.
              qb =  qb.where(qb.or(
                  RescanRequestDao.Properties.Deleted.notEq(true),
                  RescanRequestDao.Properties.Deleted.isNull()
              ));
      if (mLoadNumber != null) {
        qb = qb.where(RescanRequestDao.Properties.LoadNumber.eq(mLoadNumber));
      }
      List<com.tordevio.sdk.scanning.internal.dao.RescanRequest> databaseRescanRequests = qb.list();
      List<RescanRequest> rescanRequests =
          new ArrayList<RescanRequest>( databaseRescanRequests.size() );
      // Built with the same settings used when writing rows, so the JSON columns read back into
      // the same types.
      Gson gson = createGsonWithUnderscoreNamingPolicy();
      for (com.tordevio.sdk.scanning.internal.dao.RescanRequest rescanRequest : databaseRescanRequests) {
        rescanRequests.add(RescanManager.toRescanRequest(gson, rescanRequest));
      }
      return rescanRequests;
    }

    @Override
    public void deliverResult(List<RescanRequest> rescanRequests) {
      Log.d("example-mobile-sdk.scan", "Read " + rescanRequests.size() + " rescan requests." );
      // Null tells the caller "not known yet", unlike an empty list. Example: first launch, empty
      // table, never synced gives null; after a sync that returned zero requests the empty list is
      // delivered.
      if (!RescanManager.hasEverSynced(getContext(), mConfig) && rescanRequests.isEmpty()) {
        // Not synced with server yet and the DB doesn't have any cached content, so
        // wait until we know something
        mRescanRequests = null;
      }
      else {
        // Pass along any cached content
        mRescanRequests = rescanRequests;
      }

      // When stopped the result is only cached; onStartLoading delivers it later.
      if (isStarted()) {
        super.deliverResult(mRescanRequests);
      }
    }

    @Override
    protected void onStartLoading() {
      if (mRescanRequests != null) {
        // If we have content, hidden away, that we could return to immediately, do that
        deliverResult(mRescanRequests);
      }
      // Because a null result is cached as null, every start reloads until a non-null list has
      // been delivered.
      if (takeContentChanged() || mRescanRequests == null) {
        // Something changed in the meantime OR we don't have any in-memory content
        // Regardless, we have to reload now
        forceLoad();
      }
    }
  }

  @Inject protected IConfig mConfig;
  protected InjectingApplication mApplication;
  protected RescanRequestDao mDao;
  @Inject protected EventBus mEventBus;
  @Inject protected SessionManager mSessionManager;
  @Inject protected RequestQueue mRequestQueue;
  /**
   * In-memory list from the last sync or setRescanRequests; null until either happens or
   * getRequest reads the database.
   */
  protected List<RescanRequest> mRequests;

  public RescanManager(Application application)
  {
    // The cast requires the Application to be an InjectingApplication.
    mApplication = (InjectingApplication) application;
    // Injection must precede reset, because getDatabaseHelper reads mSessionManager to build the
    // database name.
    mApplication.getObjectGraph().inject(this);
    reset();
  }

  public Loader createLoader(Context context) {
    return new Loader(context, mConfig, mDao);
  }

  public Loader createLoader(Context context, String loadNumber) {
    return new Loader(context, mConfig, mDao, loadNumber);
  }

  /**
   * Removes every row, soft-deleted ones included, and clears the synced flag, so Loader again
   * withholds empty results until the next sync.
   */
  public void destroyEverything() {
    mDao.deleteAll();
    deleteHasEverSynced(mApplication, mConfig);
  }

  /**
   * Pass a list of all {@link RescanRequest}s received from the backend to the manager.
   */
  public void setRescanRequests( List<RescanRequest> rescanRequests )
  {
    mRequests = rescanRequests;
  }

  public void reset()
  {
    // The previous connection may point at another session's database file, since the name depends
    // on the token.
    if (mDao != null) {
      // Close the previous connection
      mDao.getSession().getDatabase().close();
    }
    DaoMaster dm = new DaoMaster(this.getDatabaseHelper().getWritableDatabase() );
    DaoSession session = dm.newSession();
    mDao = session.getRescanRequestDao();
  }

  public void synchronize()
  {
    // Returns at once; the outcome arrives as SynchronizeEnded, SynchronizeFailed and
    // RescanRequestListChanged events.
    fetch();
  }

  /**
   * This searches the in-memory list from the last sync or setRescanRequests. Before either has
   * happened in this process (for example when opened from a notification), the list is read from
   * the database first. It returns null when nothing matches.
   */
  public RescanRequest getRequest(String id)
  {
    RescanRequest ret = null;
    if ( mRequests == null )
    {
      // Reads the database synchronously on the calling thread with the Loader's filter; an empty
      // table yields an empty list, so later calls do not read again.
      mRequests = createLoader(mApplication).loadInBackground();
    }
    if ( mRequests != null )
    {
      // Linear scan returning the first request whose id matches.
      for (RescanRequest req : mRequests)
      {
        if ( req.getId().equals( id ) )
        {
          ret = req;
          break;
        }
      }
    }
    return ret;
  }

  /**
   * Counts non-deleted rows for one load number, using the same filter as Loader.
   */
  public long rescanRequestsForLoad(String loadNumber){

    QueryBuilder<com.tordevio.sdk.scanning.internal.dao.RescanRequest> qb =
        mDao.queryBuilder()
            .orderAsc(RescanRequestDao.Properties.CreatedAt);
    qb =  qb.where(qb.or(
        RescanRequestDao.Properties.Deleted.notEq(true),
        RescanRequestDao.Properties.Deleted.isNull()
    ));
    qb = qb.where(RescanRequestDao.Properties.LoadNumber.eq(loadNumber));
    return qb.count();
  }

  /**
   * Soft delete: the row stays but its Deleted flag hides it from Loader and
   * rescanRequestsForLoad. greenDAO's unique() fails if more than one row has this remote id.
   */
  public void deleteLocalRequest(String requestId) {
    com.tordevio.sdk.scanning.internal.dao.RescanRequest req = mDao.queryBuilder().where(
        RescanRequestDao.Properties.RemoteId.eq(requestId)
    )
        .unique();
    if (req == null) {
      return;
    }
    req.setDeleted(true);
    mDao.update(req);
  }
  /**
   * Only rows whose Deleted column is NULL count, so rows flagged true and rows explicitly set to
   * false are both excluded.
   */
  public boolean hasRequest(String requestId){
    return mDao.queryBuilder().where(
        RescanRequestDao.Properties.RemoteId.eq(requestId))
        .where(RescanRequestDao.Properties.Deleted.isNull())
        .count() > 0;
  }

  /**
   * Sends a form PUT to /api/rescan_requests/<id>.json carrying the access token and the reason
   * id, and posts a succeeded or failed event when the server answers.
   */
  public void declineRescan(RescanRequest request, int reasonId){

    String token = mSessionManager.getAuthentication().getDriveAxleAuthentication().getAccessToken();
    Uri.Builder uriBuilder = Uri.parse(mConfig.getDriveAxleBaseUrl() +
        "/api/rescan_requests/" + request.getId().toString() + ".json").buildUpon();
    Map<String, String> params = new HashMap<String, String>();
    params.put("auth_token", token);
    params.put("decline_reason_id", String.valueOf(reasonId));

    String uri = uriBuilder.build().toString();
    Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
    FormRequest req = new FormRequest(
        com.android.volley.Request.Method.PUT,
        uri,
        params,
        headers,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            Log.d("###", "response " + response);
            mEventBus.post(new RescanRequestUpdateSucceededEvent());
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            mEventBus.post(new RescanRequestUpdateFailedEvent());
            Log.d("###", "err" + error);
          }
        }
    );
    mRequestQueue.add(req);
    // Runs right after queuing, without waiting for the response. The flag then survives later
    // syncs, because update() never writes the Deleted column; the row only goes away once the
    // server stops returning it.
    deleteLocalRequest(request.getId());
  }
  /**
   * The name is the package name followed by the session token, so each session gets its own
   * database file; a new helper is created on every call.
   */
  protected DaoMaster.DevOpenHelper getDatabaseHelper() {
    return new DaoMaster.DevOpenHelper(
        mApplication,
        this.getClass().getPackage().getName() + mSessionManager.getAuthentication().getToken(),
        null);
  }

  /** Sends a request to fetch a list of available RescanRequests */
  protected void fetch()
  {
    // When not authenticated nothing is sent and no events are posted, so listeners waiting for
    // SynchronizeEnded are not notified.
    if (mSessionManager.getAuthentication().isDriveAxleAuthenticated()) {
      String token = mSessionManager.getAuthentication().getDriveAxleAuthentication().getAccessToken();
      // The token travels as the auth_token query parameter.
      String url = Uri.parse( mConfig.getDriveAxleBaseUrl() + "/api/rescan_requests.json")
          .buildUpon()
          .appendQueryParameter("auth_token", token)
          .build().toString();

      Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
      FormRequest req = new FormRequest(
        com.android.volley.Request.Method.GET,
        url,
        null,
        headers,
        new Response.Listener<String>()
        {
          @Override
          public void onResponse(String response)
          {
            Log.d("###", "response " + response);
            // Parsing and database writes are moved off the main thread, where Volley delivers
            // this callback.
            new ResponseParser().execute(response);
          }
        },
        new Response.ErrorListener()
        {
          @Override
          public void onErrorResponse(VolleyError error)
          {
            // Failed is followed by Ended, so listeners see Ended on both the success and the
            // failure path.
            mEventBus.post(new SynchronizeFailedEvent(error));
            mEventBus.post(new SynchronizeEndedEvent());
            Log.d("###", "err" + error);
          }
        }
    );
      // Started is posted before the request is queued, so it always precedes Ended.
      mEventBus.post(new SynchronizeStartedEvent());
      mRequestQueue.add(req);
    } else {
      Log.d(mConfig.getTag(), "Unable to sync rescan requests due to missing Drive Axle authentication.");
    }
  }

  /** Index the given RescanRequests by their id */
  protected Map<String, RescanRequest> getRescanRequestMap(List<RescanRequest> reqs )
  {
    // With duplicate ids the later request replaces the earlier one in the map.
    Map<String, RescanRequest > ret = new HashMap<String, RescanRequest>();
    for (RescanRequest req : reqs)
    {
      ret.put(req.getId(), req);
    }
    return ret;
  }

  /**
   * Save an entire response and its RescanRequests to disk, replacing any that are
   * already stored there.
   */
  protected void saveRequests( List<RescanRequest> rescanRequests)
  {
    // Entries are removed from the map as they are matched, so only new requests remain for the
    // insert loop. Example: database holds A and B, server sends B and C: A is deleted, B updated,
    // C inserted.
    Map<String, RescanRequest> reqMap = getRescanRequestMap(rescanRequests);
    final Gson gson = createGsonWithUnderscoreNamingPolicy();
    // loadAll includes soft-deleted rows, so a declined request the server still lists is updated
    // in place and keeps its flag.
    List<com.tordevio.sdk.scanning.internal.dao.RescanRequest> databaseReqs = mDao.loadAll();
    for ( com.tordevio.sdk.scanning.internal.dao.RescanRequest req : databaseReqs)
    {
      if ( reqMap.containsKey( req.getRemoteId() ) )
      {
        // Already exists in the DB, update
        update(gson, req, reqMap.get(req.getRemoteId()));
        reqMap.remove(req.getRemoteId());
      }
      else
      {
        // Deleted on the server, delete from database
        mDao.delete( req );
      }
    }

    // Insert all the RescanRequests that are left in the HashMap
    for (RescanRequest req : reqMap.values())
    {
      com.tordevio.sdk.scanning.internal.dao.RescanRequest dbr = toRescanRequest( gson, req );
      mDao.insert( dbr );
    }
  }

  protected void update(Gson gson, com.tordevio.sdk.scanning.internal.dao.RescanRequest req,
                        RescanRequest rescanRequest) {
    final SQLiteDatabase db = mDao.getDatabase();
    db.beginTransaction();
    try {
      // Rows are matched by local primary key. Any exception is logged and swallowed, and because
      // setTransactionSuccessful was not reached, endTransaction rolls the change back.
      db.update("RESCAN_REQUEST",
              toContentValues(gson, rescanRequest),
              RescanRequestDao.Properties.Id.columnName + " = ?",
              new String[]{req.getId().toString()});
      db.setTransactionSuccessful();
    } catch (Throwable ex) {
      Log.e("example-mobile-sdk.scan", "Exception thrown in rescan request update",
              ex);
    } finally {
      db.endTransaction();
    }
  }

  protected ContentValues toContentValues(Gson gson, RescanRequest rescanRequest) {
    // Id, RemoteId and Deleted are left out, so an update keeps them. Both dates must be non-null
    // because getTime is called on them.
    com.tordevio.sdk.scanning.internal.dao.RescanRequest rr =
            toRescanRequest(gson, rescanRequest);
    ContentValues cv = new ContentValues();
    cv.put(RescanRequestDao.Properties.AvailableDeclineReasonsJSON.columnName,
            rr.getAvailableDeclineReasonsJSON());
    cv.put(RescanRequestDao.Properties.BillOfLadingNumber.columnName, rr.getBillOfLadingNumber());
    cv.put(RescanRequestDao.Properties.CreatedAt.columnName, rr.getCreatedAt().getTime());
    cv.put(RescanRequestDao.Properties.CustomerName.columnName, rr.getCustomerName());
    cv.put(RescanRequestDao.Properties.CustomMetadata.columnName, rr.getCustomMetadata());
    cv.put(RescanRequestDao.Properties.DocumentCreatedAt.columnName, rr.getDocumentCreatedAt().getTime());
    cv.put(RescanRequestDao.Properties.DocumentPagesJSON.columnName, rr.getDocumentPagesJSON());
    cv.put(RescanRequestDao.Properties.DocumentTypesJSON.columnName, rr.getDocumentTypesJSON());
    cv.put(RescanRequestDao.Properties.LoadNumber.columnName, rr.getLoadNumber());
    cv.put(RescanRequestDao.Properties.Notes.columnName, rr.getNotes());
    cv.put(RescanRequestDao.Properties.ThumbnailUrl.columnName, rr.getThumbnailUrl());
    cv.put(RescanRequestDao.Properties.ClientLoadID.columnName, rr.getClientLoadID());
    return cv;
  }

  /**
   * Copies scalar fields directly and stores custom metadata, decline reasons, document types and
   * document pages as JSON strings.
   */
  protected static com.tordevio.sdk.scanning.internal.dao.RescanRequest toRescanRequest(Gson gson, RescanRequest req)
  {
    com.tordevio.sdk.scanning.internal.dao.RescanRequest ret = new com.tordevio.sdk.scanning.internal.dao.RescanRequest();
    ret.setRemoteId(req.getId());
    ret.setCustomMetadata(gson.toJson(req.getCustomMetadata()));
    ret.setBillOfLadingNumber(req.getBillOfLadingNumber());
    ret.setClientLoadID(req.getClientLoadId());
    ret.setAvailableDeclineReasonsJSON(gson.toJson(req.getAvailableDeclineReasons()));
    ret.setDocumentTypesJSON(gson.toJson(req.getDocumentTypes()));
    ret.setCreatedAt(req.getCreatedAt());
    ret.setDocumentCreatedAt(req.getDocumentCreatedAt());
    ret.setCustomerName(req.getCustomerName());
    ret.setLoadNumber(req.getLoadNumber());
    ret.setNotes(req.getNotes());
    ret.setThumbnailUrl((req.getThumbnailUrl()));

    ret.setDocumentPagesJSON(gson.toJson(req.getDocumentPages()));

    return ret;
  }

  protected static RescanRequest toRescanRequest(Gson gson, com.tordevio.sdk.scanning.internal.dao.RescanRequest req)
  {
    RescanRequest ret = new RescanRequest();
    ret.setId( req.getRemoteId() );
    // Custom metadata is read back as a raw LinkedTreeMap, with no element types given.
    ret.setCustomMetadata(gson.fromJson(req.getCustomMetadata(), new LinkedTreeMap<String, String>().getClass()));
    ret.setBillOfLadingNumber(req.getBillOfLadingNumber());

    // The TypeTokens keep the element types, so list elements come back as DeclineReason and
    // RescanDocumentPage objects rather than maps.
    Type available_decline_reasons_list_type = new TypeToken<List<DeclineReason>>(){}.getType();
    Type document_page_list_type = new TypeToken<List<RescanDocumentPage>>(){}.getType();

    ret.setAvailableDeclineReasons((List<DeclineReason>)gson.fromJson(req.getAvailableDeclineReasonsJSON(), available_decline_reasons_list_type));
    ret.setDocumentPages((List<RescanDocumentPage>)gson.fromJson(req.getDocumentPagesJSON(),document_page_list_type ));

    ret.setDocumentTypes((String[]) gson.fromJson(req.getDocumentTypesJSON(), new TypeToken<String[]>(){}.getType()));
    ret.setCreatedAt(req.getCreatedAt());
    ret.setDocumentCreatedAt(req.getDocumentCreatedAt());
    ret.setCustomerName(req.getCustomerName());
    ret.setLoadNumber(req.getLoadNumber());
    ret.setNotes(req.getNotes());
    ret.setThumbnailUrl((req.getThumbnailUrl()));
    ret.setClientLoadId(req.getClientLoadID());
    return ret;
  }

  public static Gson createGsonWithUnderscoreNamingPolicy()
  {
    // The second setFieldNamingPolicy replaces the first, so Java names map to lower-case
    // underscore keys, for example loadNumber to load_number; dates use the pattern with a numeric
    // zone offset.
    return new GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        .setFieldNamingPolicy( FieldNamingPolicy.IDENTITY )
        .setFieldNamingPolicy( FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES )
        .create();
  }

  protected static boolean hasEverSynced(Context context, IConfig config) {
    // Defaults to false when the key has never been written or after deleteHasEverSynced.
    SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
    return prefs.getBoolean(HAS_SYNCED, false);
  }

  protected static void setHasEverSynced(Context context, IConfig config, boolean synced) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
    prefs.putBoolean(HAS_SYNCED, synced);
    // commit writes synchronously; the sync path calls this from doInBackground, off the main
    // thread.
    prefs.commit();
  }

  protected static void deleteHasEverSynced(Context context, IConfig config) {
    SharedPreferences.Editor prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).edit();
    prefs.remove(HAS_SYNCED);
    prefs.commit();
  }

  /**
   * Shape of the GET response body; under the underscore policy its fields are read from the
   * next_batch and rescan_requests keys. nextBatch is not read in this class.
   */
  protected static class RescanRequestResponse
  {
    public String nextBatch;
    public List<RescanRequest> rescanRequests;
  }


  protected class ResponseParser extends AsyncTask<String, Void, List<RescanRequest>>
  {

    @Override
    protected List<RescanRequest> doInBackground(String... response )
    {
      Gson gson = createGsonWithUnderscoreNamingPolicy();
      // Only the first argument is parsed; execute is always called with one string.
      RescanRequestResponse responseObj = gson.fromJson(response[0], RescanRequestResponse.class);
      try {
        // A database failure is logged here, yet the synced flag is still set and the parsed list
        // still returned, so memory can differ from the database.
        saveRequests( responseObj.rescanRequests );
      }
      catch (IllegalStateException e) {
        // Any kind of error connecting to the database
        Log.e("example-mobile-sdk.scan", "Encountered exception when saving loads", e);
      }

      setHasEverSynced(mApplication, mConfig, true);
      return responseObj.rescanRequests;
    }

    @Override
    protected void onPostExecute( List<RescanRequest> reqs )
    {
      // Runs on the main thread: it replaces the in-memory list, then posts Ended followed by
      // ListChanged carrying that list.
      mRequests = reqs;
      mEventBus.post(new SynchronizeEndedEvent());
      mEventBus.post( new RescanRequestListChangedEvent(mRequests) );
    }
  }

}
