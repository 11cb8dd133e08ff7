/*
 * Synchronizes local forms, form versions, fields and transactions with a server "/sync" endpoint,
 * and derives conversations from transactions. run() first sends a hash of the whole local table
 * set and stops early on a 304. Otherwise it PUTs locally new or changed entities, then PUTs
 * batches of server uuids missing locally, caching every response in a temp file. It then applies
 * all cached responses in one database transaction and repairs cross-entity links. A second hash
 * fetch decides which local rows to delete. Progress and outcome go out as EventBus events, and
 * sync flags live in SharedPreferences named after the client key.
 */
package com.tordevio.sdk.messaging.forms.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.event.ConversationsChangedEvent;
import com.tordevio.sdk.messaging.event.ConversationsUnchangedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeStartedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.ConversationDao;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.FieldDao;
import com.tordevio.sdk.messaging.forms.Form;
import com.tordevio.sdk.messaging.forms.FormDao;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.FormVersionDao;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.messaging.forms.TxDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.Iso8601DateAdapter;
import com.tordevio.sdk.util.JsonStringRequest;
import com.tordevio.sdk.util.NetworkResponseRequest;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.common.hash.Hashing;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Each run() call performs one full sync on the calling thread; the network calls block, and
 * dependencies are already injected by the constructor.
 */
public class SyncController implements Runnable {

    /**
     * Largest number of uuids per PUT batch in run() and per map in partitionHashes; for example,
     * 1200 unknown uuids give three PUTs of 500, 500 and 200.
     */
    protected static final int BATCH_SIZE = 500;

    /**
     * Both keys live in the SharedPreferences file named after the client key.
     */
    public static final String HAS_FORMS_SYNCED = "HAS_FORMS_SYNCED";
    public static final String FORMS_LAST_SYNCED = "FORMS_LAST_SYNCED";

    /**
     * One server entity from a PUT response; type selects the DAO (form, form_version,
     * form_version_field, transaction) and properties must contain a "uuid" string.
     */
    protected static class Entity {
        public JsonObject properties;
        public String type;
    }
    /**
     * Body of a 200 reply to the sync GET: uuid mapped to that entity's server-side hash.
     */
    protected static class HashesContainer {
        public Map<String, String> hashes;
    }
    /**
     * Body of a PUT reply; only the map's values are used, its keys are ignored.
     */
    protected static class EntitiesContainer {
        public Map<String, Entity> entities;
    }

    /**
     * Shared by every request and cache parse; because of the underscore naming policy, a field
     * such as conversationUuid reads and writes the JSON key "conversation_uuid".
     */
    public static final Gson sGson = createGson();
    /**
     * JsonObject.get returns null for a missing key, so an entity without "uuid" makes this throw
     * a NullPointerException.
     */
    protected static final Function<Entity, String> getEntityUuidFn = new Function<Entity, String>() {
        public String apply(Entity input) { return input.properties.get("uuid").getAsString(); }
    };

    @Inject
    protected EventBus mEventBus;

    @Inject
    @Named("messaging-session")
    protected DaoSession mSession;

    @Inject
    protected IConfig mConfig;

    @Inject
    protected SessionManager mSessionManager;

    @Inject
    protected RequestQueue mRequestQueue;

    /**
     * Serves as the Context for the cache directory and the SharedPreferences accessors.
     */
    protected InjectingApplication mApplication;

    public SyncController(InjectingApplication application) {
        super();

        mApplication = application;
        application.getObjectGraph().inject(this);
    }

    /**
     * Splits the map into views of at most BATCH_SIZE keys each, in keySet order; for example,
     * 1001 keys give maps of 500, 500 and 1. Each part is a filtered view over the original map,
     * not a copy.
     */
    protected List<Map<String, String>> partitionHashes(Map<String, String> hashes) {
        final Iterable<List<String>> keyPartitions = Iterables.partition(hashes.keySet(), BATCH_SIZE);
        List<Map<String, String>> partitions = new ArrayList<Map<String, String>>();

        for (List<String> part : keyPartitions) {
            partitions.add(Maps.filterKeys(hashes, Predicates.in(part)));
        }

        return partitions;
    }

    /**
     * Each call creates a new uniquely named file in the app cache directory.
     */
    public File getTempFile() throws IOException {
        return File.createTempFile("sync-resp", ".json", mApplication.getCacheDir());
    }

    /**
     * Writes the body as UTF-8 and returns its absolute path; run() tracks these paths and deletes
     * the files in its finally block.
     */
    protected String cacheResponse(String response) throws IOException {
        final File file = getTempFile();

        Log.d("eleos-mob-sdk.messaging", "Saving response to " + file.getAbsolutePath());

        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            writer.write(response);
        } finally {
            try {
                writer.close();
            } catch (Exception e) {}
        }

        return file.getAbsolutePath();
    }

    /**
     * Rebuilds the text line by line, adding back a newline after each line, then parses it. A
     * file whose JSON is null or has no "entities" key yields an empty list.
     */
    protected Collection<Entity> parseCachedResponse(String path) throws IOException {
        final File file = new File(path);
        StringBuilder text = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(file));

        try {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line).append('\n');
            }
        } finally {
            br.close();
        }

        EntitiesContainer changes = sGson.fromJson(text.toString(), EntitiesContainer.class);

        if ((changes == null) || (changes.entities == null)) {
            return Collections.emptyList();
        } else {
            Log.d("eleos-mob-sdk.messaging", "Parsed " + changes.entities.values().size()
                    + " entities");
            return changes.entities.values();
        }
    }

    /**
     * Every file is applied inside a single callInTx, so an exception from any file rolls back all
     * entities written by earlier files in the same call. Files are applied in list order, which
     * in run() puts the local-changes response before the unknown-uuid batches.
     */
    protected void applyCachedResponses(final List<String> paths) throws Exception {
        Log.d("eleos-mob-sdk.messaging", "Applying cached responses in files: " + paths);
        mSession.callInTx(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                List<Entity> entities = new ArrayList<Entity>();

                for (String path : paths) {
                    try {
                        Collection<Entity> changes = parseCachedResponse(path);

                        Log.d("eleos-mob-sdk.messaging", "Applying " + changes.size()
                                + " changed entities from " + path);
                        applyChanges(changes);
                    } catch (IOException ex) {
                        Log.e("eleos-mob-sdk.messaging", "Could not apply cached response at "
                                + path, ex);
                        throw ex;
                    }
                }

                // Runs once after all files, so links can be resolved to entities that were
                // created from a later file than the one that referenced them.
                repairRelationships();

                return true;
            }
        });
    }

    /**
     * Delegates to each type's own static repair, in the order Tx, FormVersion, Field, Form.
     */
    protected void repairRelationships() {
        Tx.fixUnknownRelationships(mSession);
        FormVersion.fixUnknownRelationships(mSession);
        Field.fixUnknownRelationships(mSession);
        Form.fixUnknownRelationships(mSession);
    }

    @Override
    public void run() {
        // Every exit path below posts SynchronizeEndedEvent, so each started event is paired with
        // exactly one ended event.
        mEventBus.post(new SynchronizeStartedEvent());

        List<String> cacheResps = new ArrayList<String>();

        try {

            // Courtesy status check to see if there's anything to do
            Map<String, String> serverHashes = isSyncNeeded();
            // Null comes from a 304, and also when the session manager logs out an unauthenticated
            // user; both paths record a successful sync here.
            if (serverHashes == null) {
                // If the "freshness" check said everything was current, we're done
                setHasEverSynced(mApplication, mConfig, true);
                setLastSynced(mApplication, mConfig, new Date());
                mEventBus.post(new ConversationsUnchangedEvent());
                mEventBus.post(new SynchronizeSucceededEvent());
                mEventBus.post(new SynchronizeEndedEvent());
                return;
            }

            // Sync local stuff to the server first
            Log.d("eleos-mob-sdk.messaging", "PUTting local changes");
            // Uses the server hashes to choose which local entities count as new and which count
            // as modified.
            Map<String, Map<String, Object>> changes = computeChanges(serverHashes);
            String changesResp = syncChanges(changes);
            if (changesResp == null) {
                // syncChanges has already posted the failure event.
                mEventBus.post(new SynchronizeEndedEvent());
                return;
            }
            // Responses are held on disk rather than in memory until all requests finish; the path
            // is recorded so the finally block deletes the file.
            cacheResps.add(cacheResponse(changesResp));

            // Pre-load existing local uuids.
            Log.d("eleos-mob-sdk.messaging", "Preloading local UUIDs for comparison");
            // Taken before anything is applied, so this set reflects the database as it stood
            // before this sync.
            final Set<String> localUuids = getAllUuids();

            // Get a list of uuids from the server and compare those to the local db
            // for any missing rows. We then will ask the server to send us those
            // missing/unknown uuids.
            int partitionNumber = 1;
            // Server uuids minus local uuids; these are requested in BATCH_SIZE groups below.
            List<String> allUnknownEntities = computeUnknownEntities(serverHashes, localUuids);
            List<List<String>> partitions = Lists.partition(allUnknownEntities,
                    BATCH_SIZE);
            Log.d("eleos-mob-sdk.messaging", "Partitioned " + serverHashes.size()
                    + " hashes into " + partitions.size() + " groups of " + BATCH_SIZE);

            for (List<String> unknownUuids : partitions) {
                Log.d("eleos-mob-sdk.messaging", "PUTting partition " + partitionNumber);
                partitionNumber++;
                // Each unknown uuid is sent with an empty property map, and the response is cached
                // and applied like the first one.
                Map<String, Map<String, Object>> unknownEntities = hydrateUnknownServerUuids(unknownUuids);
                String unknownEntitiesResp = syncChanges(unknownEntities);
                if (unknownEntitiesResp == null) {
                    // syncChanges has already posted the failure event.
                    mEventBus.post(new SynchronizeEndedEvent());
                    return;
                }
                cacheResps.add(cacheResponse(unknownEntitiesResp));
            }

            // Reached only when every PUT succeeded, so a failed batch leaves the local database
            // untouched.
            applyCachedResponses(cacheResps);

        } catch (Exception ex) {
            mEventBus.post(new SynchronizeFailedEvent(getLastSynced(mApplication, mConfig)));
            mEventBus.post(new SynchronizeEndedEvent());
            return;
        } finally {
            for (String path : cacheResps) {
                new File(path).delete();
            }
        }

        // Get a list of uuids and hashes from the server and compare those to the
        // local uuids and hashes to calculate any local deletes we need to perform.
        try {
            // Sent without If-None-Match, so the reply carries the current server uuid list to
            // compare against for deletes.
            final Map<String, String> newServerHax = isSyncNeeded(false);
            if (newServerHax != null) {
                // Deletes and both preference writes share one transaction with the delete
                // queries.
                mSession.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        applyDeletes(newServerHax);
                        mEventBus.post(new ConversationsChangedEvent());
                        setHasEverSynced(mApplication, mConfig, true);
                        setLastSynced(mApplication, mConfig, new Date());
                    }
                });
            }
            // Posted whether or not deletes ran, because a null from the second fetch skips only
            // the delete step.
            mEventBus.post(new SynchronizeSucceededEvent());
            mEventBus.post(new SynchronizeEndedEvent());
        } catch (IOException ex) {
            mEventBus.post(new SynchronizeFailedEvent(getLastSynced(mApplication, mConfig)));
            mEventBus.post(new SynchronizeEndedEvent());
        }

    }

    /**
     * Local entities whose uuid the server lacks are sent with computeChanges(true); those whose
     * hash differs are sent with computeChanges(false); matching hashes are left out. Example:
     * server {a:h1, b:h2} with local a:h1, b:h3 and c gives b as modified and c as new. Results
     * are keyed by uuid, so a uuid shared by two types keeps only the one added last.
     */
    protected Map<String, Map<String, Object>> computeChanges(Map<String, String> serverHashes) {
        Map<String, Map<String, Object>> changes = new HashMap<String, Map<String, Object>>();

        Log.d("eleos-mob-sdk.messaging", "Compiling list of changes to request from the server");
        List<SyncableEntity> entities = new ArrayList<SyncableEntity>();

        Log.d("eleos-mob-sdk.messaging", "Adding local transactions.");
        List<Tx> txs = mSession.getTxDao().loadAll();
        entities.addAll(txs);

        Log.d("eleos-mob-sdk.messaging", "Adding local forms.");
        List<Form> forms = mSession.getFormDao().loadAll();
        entities.addAll(forms);

        Log.d("eleos-mob-sdk.messaging", "Adding local fields.");
        List<Field> fields = mSession.getFieldDao().loadAll();
        entities.addAll(fields);

        Log.d("eleos-mob-sdk.messaging", "Adding local form versions.");
        List<FormVersion> formVersions = mSession.getFormVersionDao().loadAll();
        entities.addAll(formVersions);

        for (SyncableEntity entity : entities) {
            // Signal to server either that a new object should be created or
            // an existing, but modified hash should be persisted.
            if (serverHashes.get(entity.getUuid()) == null) {
                    Log.d("eleos-mob-sdk.messaging", "Adding new " + entity.getClass().getSimpleName()
                            + " entity; uuid=" + entity.getUuid() + " hash=" + entity.getHash());
                    changes.put(entity.getUuid(), entity.computeChanges(true));
            } else if (!serverHashes.get(entity.getUuid()).equals(entity.getHash())) {
                    Log.d("eleos-mob-sdk.messaging", "Adding modified " + entity.getClass().getSimpleName()
                            + " entity; uuid=" + entity.getUuid() + " hash=" + entity.getHash()
                            + " serverHash=" + serverHashes.get(entity.getUuid()));
                    changes.put(entity.getUuid(), entity.computeChanges(false));
            }
        }

        return changes;
    }

    /**
     * Returns a fresh list; for example, server keys {a,b,c} with local {b} give [a,c] in set
     * iteration order.
     */
    protected List<String> computeUnknownEntities(Map<String, String> serverHashBatch, Set<String> localUuids) {

        // Find new entities not currently in our local database
        Log.d("eleos-mob-sdk.messaging", "Calculating unknown UUIDs");
        return new ArrayList<String>(Sets.difference(serverHashBatch.keySet(), localUuids));
    }

    /**
     * Maps each uuid to a new empty map, so the PUT names the uuids without sending any
     * properties.
     */
    protected Map<String, Map<String, Object>> hydrateUnknownServerUuids(List<String> serverUuids) {
        Map<String, Map<String, Object>> changes = new HashMap<String, Map<String, Object>>();

        Log.d("eleos-mob-sdk.messaging", "Adding unknown entities.");
        for (String uuid : serverUuids) {
            changes.put(uuid, new HashMap<String, Object>());
        }

        return changes;
    }

    /**
     * Afterwards hasEverSynced returns false and getLastSynced returns null.
     */
    public void destroyEverything() {
        deleteAll();
        deleteHasEverSynced(mApplication, mConfig);
        deleteLastSynced(mApplication, mConfig);
    }

    /** Deletes all entities stored locally */
    protected void deleteAll() {
        mSession.getFormDao().deleteAll();
        mSession.getFormVersionDao().deleteAll();
        mSession.getTxDao().deleteAll();
        mSession.getConversationDao().deleteAll();
        mSession.getFieldDao().deleteAll();
    }

    /* ******************** API Methods ******************** */

    protected Map<String, String> isSyncNeeded() throws IOException {
        // The default call sends the database hash, so the server can reply 304.
        return isSyncNeeded(true);
    }

    /**
     * Returns the server uuid-to-hash map on a 200 reply. Returns null on a 304 or when the user
     * is logged out, and throws IOException for any other status or for a failed or interrupted
     * request.
     */
    protected Map<String, String> isSyncNeeded(boolean useHydratedHash) throws IOException {
        // Short-circuit if we're not logged in.
        if (mSessionManager.logoutIfUnauthenticated()) {
            return null;
        }

        // Authentication is not optional
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Client-Key", mConfig.getClientKey());
        headers.put("Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());

        // Ask whether our local DB is up-to-date by sending the hash of all local objects.
        if (useHydratedHash) {
            // The "v1-" prefix plus hashDb() lets the server answer 304 when nothing differs.
            headers.put("If-None-Match", "v1-" + hashDb());
        }

        // The future serves as both success and error listener, so get() below blocks this thread
        // until Volley delivers one or the other.
        RequestFuture<NetworkResponse> future = RequestFuture.newFuture();
        NetworkResponseRequest req = new NetworkResponseRequest(
                Method.GET, mConfig.getBaseUrl() + "/sync",
                new HashMap<String, String>(), headers,
                future, future);
        // 30 second timeout with one retry and a backoff multiplier of 1.0, so the retry also
        // waits 30 seconds, for up to about 60 seconds in total.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f)); /* 30s timeout */

        mRequestQueue.add(req);

        NetworkResponse resp;

        try {
            resp = future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new IOException("InterruptedException while resolving future: " + e.getMessage());
        } catch (ExecutionException e) {
            e.printStackTrace();
            throw new IOException("ExecutionException while resolving future: " + e.getMessage());
        }

        if (resp.statusCode == 304) {
            Log.d("eleos-mob-sdk.messaging", "Server indicates our db hashes are identical; sync finished.");
            return null;
        } else if (resp.statusCode == 200) {
            Log.d("eleos-mob-sdk.messaging", "Server indicates our db hashes are different.");
            try {
                // Decodes the body using the charset given in the response headers before parsing
                // the JSON.
                HashesContainer container = sGson.fromJson(
                        new String(resp.data, HttpHeaderParser.parseCharset(resp.headers)),
                        HashesContainer.class);
                return container.hashes;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("eleos-mob-sdk.messaging", "Unexpected server response status code:" + resp.statusCode);
            throw new IOException("Unexpected server response status code:" + resp.statusCode);
        }

        return null;
    }

    /**
     * PUTs the uuid-to-properties map and returns the raw response body. On an interrupted or
     * failed request it posts SynchronizeFailedEvent itself and returns null, which is why callers
     * only post the ended event.
     */
    protected String syncChanges(Map<String, Map<String, Object>> changes) {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Client-Key", mConfig.getClientKey());
        headers.put("Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());

        // For example {"u1":{...},"u2":{}}, with u1 carrying changed properties and u2 carrying an
        // empty map for an unknown uuid.
        String body = sGson.toJson(changes);

        RequestFuture<String> future = RequestFuture.newFuture();
        JsonStringRequest req = new JsonStringRequest(
                sGson,
                Method.PUT, mConfig.getBaseUrl() + "/sync", headers,
                body, future, future);
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f)); /* 30s timeout */

        mRequestQueue.add(req);

        String response = null;
        try {
            response = future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            mEventBus.post(new SynchronizeFailedEvent(getLastSynced(mApplication, mConfig)));
        } catch (ExecutionException e) {
            e.printStackTrace();
            mEventBus.post(new SynchronizeFailedEvent(getLastSynced(mApplication, mConfig)));
        }

        return response;
    }

    /* ******************** Internal helper methods ******************** */

    protected Set<String> getUuids(List<? extends SyncableEntity> entities) {
        // Duplicate uuids collapse into one entry.
        Set<String> uuids = new HashSet<String>();
        for (SyncableEntity e : entities) {
            uuids.add(e.getUuid());
        }
        return uuids;
    }

    /**
     * Splits changes into new and existing using a uuid snapshot taken on each call. Because
     * applyCachedResponses calls this once per file, an entity created from an earlier file counts
     * as existing when a later file lists it again. Each half is then grouped by type.
     */
    protected void applyChanges(Collection<Entity> changes) {

        final Set<String> localUuids = getAllUuids();

        Function<Entity, Boolean> isNewFn = new Function<Entity, Boolean>() {
            public Boolean apply(Entity input) {
                final String uuid = getEntityUuidFn.apply(input);
                return !localUuids.contains(uuid);
            }
        };
        // Multimaps.index rejects null keys, so every Entity must have a non-null type by the time
        // it is grouped below.
        ImmutableListMultimap<Boolean, Entity> indexedByNew = Multimaps.index(changes, isNewFn);

        Function<Entity, String> getType = new Function<Entity, String>() {
            public String apply(Entity input) { return input.type; }
        };

        // get on a missing key returns an empty list, so each create or update step still runs, on
        // nothing.
        ImmutableList<Entity> isNew = indexedByNew.get(true);
        ImmutableList<Entity> isNotNew = indexedByNew.get(false);

        ImmutableListMultimap<String, Entity> isNewIndexedByType = Multimaps.index(isNew, getType);
        ImmutableListMultimap<String, Entity> isNotNewIndexedByType = Multimaps.index(isNotNew, getType);

        createEntities(isNewIndexedByType);
        updateEntities(isNotNewIndexedByType);
    }

    /**
     * Parents come before children. Conversation stubs for the incoming transactions'
     * conversation_uuid values are inserted before the transactions, so those conversation rows
     * already exist when transactions are inserted and linked.
     */
    protected void createEntities(ImmutableListMultimap<String, Entity> creates) {
        createEntity(creates.get("form"), "form", mSession.getFormDao(),
                new Form.Serializer());
        createEntity(creates.get("form_version"), "form_version", mSession.getFormVersionDao(),
                new FormVersion.Serializer());
        createEntity(creates.get("form_version_field"), "form_version_field", mSession.getFieldDao(),
                new Field.Serializer());
        createEntity(buildNewConversations(creates.get("transaction")), "conversation", mSession.getConversationDao(),
                new Conversation.Serializer());
        createEntity(creates.get("transaction"), "transaction", mSession.getTxDao(),
                new Tx.Serializer());
    }

    /**
     * There is no conversation step; conversations are only ever created, never updated from
     * server data.
     */
    protected void updateEntities(ImmutableListMultimap<String, Entity> updates) {
        updateEntity(updates.get("form"), "form", mSession.getFormDao(),
                new Form.Serializer());
        updateEntity(updates.get("form_version"), "form_version", mSession.getFormVersionDao(),
                new FormVersion.Serializer());
        updateEntity(updates.get("form_version_field"), "form_version_field", mSession.getFieldDao(),
                new Field.Serializer());
        updateEntity(updates.get("transaction"), "transaction", mSession.getTxDao(),
                new Tx.Serializer());
    }

    /**
     * Delete entities in the local db that are not in the list of hashes from the server.
     */
    protected void applyDeletes(Map<String, String> hashes) {
        final Set<String> uuids = new HashSet<String>(hashes.keySet());
        // Transactions composed here since this sync sent its changes are not on the server yet.
        for (Tx tx : mSession.getTxDao().queryBuilder().where(TxDao.Properties.SentAt.isNull()).list()) {
            uuids.add(tx.getUuid());
        }

        // Delete from the top of the object graph down
        deleteEntities("form", uuids, mSession.getFormDao(), FormDao.Properties.Uuid);
        deleteEntities("form_version", uuids, mSession.getFormVersionDao(), FormVersionDao.Properties.Uuid);
        deleteEntities("form_version_field", uuids, mSession.getFieldDao(), FieldDao.Properties.Uuid);
        deleteEntities("transaction", uuids, mSession.getTxDao(), TxDao.Properties.Uuid);

        // These special cases need not mimic the top-node-first order
        deleteRemovedConversations();
        updateDepletedConversations();

        // The deletes skip detaching cached entities, so clearing the session's identity scope
        // stops later loads from returning objects for removed rows.
        mSession.clear();
    }

    /**
     * Remove from the local db every entity whose uuid is not in the set of uuids passed in.
     */
    protected <T extends SyncableEntity> void deleteEntities(String entityType, Set<String> uuidsToKeep, AbstractDao<T, Long> dao, Property uuidProperty) {
        Log.d("eleos-mob-sdk.messaging", "Deleting any removed " + entityType + " entities");

        Set<String> uuidsToDelete = Sets.newHashSet(Collections2.transform(dao.loadAll(),
                new Function<T, String>() {
                    public String apply(T input) { return input.getUuid(); }
                }));

        uuidsToDelete.removeAll(uuidsToKeep);

        for (List<String> subUuidsToDelete : Lists.partition(new ArrayList<String>(uuidsToDelete), 100)) {
            dao.queryBuilder().where(uuidProperty.in(subUuidsToDelete)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Same steps as deleteEntities, differing only in the log text.
     */
    protected <T extends SyncableEntity> void deleteTxs(String entityType, Set<String> uuidsToKeep, AbstractDao<T, Long> dao, Property uuidProperty) {
        Log.d("eleos-mob-sdk.messaging", "Deleting removed " + entityType + " entities");

        Set<String> uuidsToDelete = Sets.newHashSet(Collections2.transform(dao.loadAll(),
                new Function<T, String>() {
            public String apply(T input) { return input.getUuid(); }
        }));

        uuidsToDelete.removeAll(uuidsToKeep);

        for (List<String> subUuidsToDelete : Lists.partition(new ArrayList<String>(uuidsToDelete), 100)) {
            dao.queryBuilder().where(uuidProperty.in(subUuidsToDelete)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    protected ImmutableMap<String, Entity> indexEntityList(ImmutableList<Entity> entities) {
        // Maps.uniqueIndex throws IllegalArgumentException if two entities share a uuid.
        return Maps.uniqueIndex(entities, getEntityUuidFn);
    }

    /**
     * The serializer argument only supplies a class: each entity's properties are parsed by Gson
     * into a new instance of that class, which then builds the entity. Entities that fail to parse
     * or build are logged and skipped, and the rest are still inserted.
     */
    protected <T extends SyncableEntity> void createEntity(ImmutableList<Entity> toCreate, String entityType, AbstractDao<T, Long> dao, EntitySerializer<T> serializer) {

        Log.d("eleos-mob-sdk.messaging", "Creating " + entityType + " entities");

        List<T> toInsert = new ArrayList<T>();
        for (Entity entity : toCreate) {
            try {
                EntitySerializer<T> deserialized = sGson.fromJson(entity.properties, serializer.getClass());
                toInsert.add(deserialized.create(mSession));
            } catch (Exception ex) {
                Log.e("eleos-mob-sdk.messaging", "Couldn't parse json for an entity: " + entity.properties, ex);
            }
        }

        // Bulk-insert in tx first, then attach relationships.
        // Relationships must be made after the object's id has been generated
        dao.insertInTx(toInsert);
        for (T obj : toInsert) {
            obj.completeRelationships(mSession);
        }
    }

    /**
     * Looks up each row by uuid and updates it in place; a type mismatch, a missing row or a parse
     * failure is logged and skips only that entity.
     */
    protected <T extends SyncableEntity> void updateEntity(ImmutableList<Entity> toUpdate, String entityType, AbstractDao<T, Long> dao, EntitySerializer<T> serializer) {

        Log.d("eleos-mob-sdk.messaging", "Updating " + entityType + " entities");
        for (Entity ent : toUpdate) {
            final String uuid = getEntityUuidFn.apply(ent);

            if (!ent.type.equals(entityType)) {
                Log.e("eleos-mob-sdk.messaging", "Expected '" + entityType
                        + "' type for " + uuid + "; was '" + ent.type + "'");
                continue;
            }

            // T is the table alias in the DAO's raw query, and unique() returns null when no row
            // matches.
            T existing = dao.queryRawCreate("WHERE T.UUID = ?", uuid).forCurrentThread().unique();
            if (existing == null) {
                Log.e("eleos-mob-sdk.messaging", "An entity with uuid " + uuid + " was expected to exist but could not be found.");
                continue;
            }

            try {
                EntitySerializer<T> deserialized = sGson.fromJson(ent.properties, serializer.getClass());
                deserialized.update(existing);

                // Each entity gets its own updateInTx, and its relationships are completed after
                // the row is saved.
                dao.updateInTx(existing);
                existing.completeRelationships(mSession);
            } catch (Exception ex) {
                Log.e("eleos-mob-sdk.messaging", "Couldn't parse json for an entity: " + ent.properties, ex);
            }
        }
    }

    /**
     * Builds uuid-only stub entities for conversations referenced by incoming transactions but
     * absent locally. Example: transactions pointing at c1, c1 and c2 with c2 already stored give
     * one stub, c1. Every transaction must carry "conversation_uuid", or getAsString fails on the
     * null returned by get.
     */
    protected ImmutableList<Entity> buildNewConversations(ImmutableList<Entity> txs) {
        Collection<String> localUuidList = Collections2.transform(
                mSession.getConversationDao().loadAll(),
                new Function<Conversation, String>() {
                    public String apply(Conversation input) { return input.getUuid(); }
                }
        );
        Collection<String> remoteUuidList = Collections2.transform(txs,
                new Function<Entity, String>() {
            public String apply(Entity input) {
                return input.properties.get("conversation_uuid").getAsString();
            }
        });

        Set<String> remoteUuids = Sets.newHashSet(remoteUuidList);
        List<Entity> newConvos = new ArrayList<Entity>();

        remoteUuids.removeAll(localUuidList);

        for (String uuid : remoteUuids) {
            Entity e = new Entity();
            e.type = "conversation";
            e.properties = new JsonObject();
            e.properties.addProperty("uuid", uuid);

            newConvos.add(e);
        }

        return ImmutableList.copyOf(newConvos);
    }

    /** Delete conversations with no associated transactions */
    protected void deleteRemovedConversations() {
        List<Tx> txs = mSession.getTxDao().loadAll();

        Collections2.transform(txs,
                new Function<Tx, Long>() {
                    public Long apply(Tx input) { return input.getConversationId(); }
                }
        );

        mSession.getConversationDao().queryBuilder()
            .where(new WhereCondition.StringCondition("_ID NOT IN (SELECT DISTINCT "
                + TxDao.Properties.ConversationId.columnName
                + " FROM TX"
                + ")"
            )).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /** Knit back together conversations which have lost their link to the object graph */
    private void updateDepletedConversations() {
        final String missingFirstTransactionQuery = String.format(
                "NOT EXISTS (SELECT _ID FROM %s WHERE %s.%s = T.%s)",
                "TX",
                "TX",
                TxDao.Properties.Id.columnName,
                ConversationDao.Properties.FirstTransactionId.columnName);

        final String missingLastTransactionQuery = String.format(
                "NOT EXISTS (SELECT _ID FROM %s WHERE %s.%s = T.%s)",
                "TX",
                "TX",
                TxDao.Properties.Id.columnName,
                ConversationDao.Properties.LastTransactionId.columnName);

        List<Conversation> missingFirstTransaction = mSession.getConversationDao().queryBuilder()
                .where(new WhereCondition.StringCondition(missingFirstTransactionQuery)).list();

        List<Conversation> missingLastTransaction = mSession.getConversationDao().queryBuilder()
                .where(new WhereCondition.StringCondition(missingLastTransactionQuery)).list();

        // The set keeps a conversation that is missing both links from being repaired twice.
        Set<Conversation> needsRepair = new HashSet<>();
        needsRepair.addAll(missingFirstTransaction);
        needsRepair.addAll(missingLastTransaction);

        for (Conversation conv : needsRepair) {
            conv.repairRelationships(mSession);
        }
    }

    /* ******************** Hashing Utilities ******************** */

    protected String hashDb() {
        String joined = Strings.join(getSortedHashes(), String.valueOf((char)30));
        String hash = null;
        try {
            byte[] bytes = joined.getBytes("UTF-8");
            hash = Hashing.sha256().hashBytes(bytes).toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Only the four synced types are included; conversations take no part in hashing or uuid
     * checks.
     */
    protected List<SyncableEntity> getAllSyncableEntities() {
        List<SyncableEntity> entities = new ArrayList<SyncableEntity>();
        entities.addAll(mSession.getFormDao().loadAll());
        entities.addAll(mSession.getFormVersionDao().loadAll());
        entities.addAll(mSession.getTxDao().loadAll());
        entities.addAll(mSession.getFieldDao().loadAll());

        return entities;
    }

    protected List<String> getSortedHashes() {
        List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

        for (SyncableEntity e : getAllSyncableEntities()) {
            pairs.add(new Pair<String, String>(e.getUuid(), e.getHash()));
        }

        // Sorting by uuid makes the database hash independent of the order in which the DAOs load
        // their rows.
        Collections.sort(pairs, new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
                return lhs.first.compareTo(rhs.first);
            }
        });

        List<String> hashes = new ArrayList<String>();
        for (Pair<String, String> p : pairs) {
            hashes.add(p.second);
        }

        return hashes;
    }

    protected Set<String> getAllUuids() {
        return getUuids(getAllSyncableEntities());
    }

    /* ******************** Shared Preferences Accessors ******************** */

    public static boolean hasEverSynced(Context context, IConfig config) {
        // The preferences file is named after the client key, so each client key keeps its own
        // flags.
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), android.content.Context.MODE_PRIVATE);
        return prefs.getBoolean(HAS_FORMS_SYNCED, false);
    }

    public static Date getLastSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), android.content.Context.MODE_PRIVATE);
        long time = prefs.getLong(FORMS_LAST_SYNCED, 0);
        // The default of 0 marks a sync that never completed, reported as null.
        return (time > 0) ? new Date(time) : null;
    }

    public static void setHasEverSynced(Context context, IConfig config, boolean val) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HAS_FORMS_SYNCED, val);
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }

    public static void deleteHasEverSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(HAS_FORMS_SYNCED);
        editor.commit();
    }

    private void setLastSynced(Context context, IConfig config, Date date) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(FORMS_LAST_SYNCED, date.getTime());
        editor.commit();
    }

    private void deleteLastSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(FORMS_LAST_SYNCED);
        editor.commit();
    }

    /* ******************** Gson ******************** */

    public static Gson getGson() {
        return sGson;
    }

    /**
     * One date adapter is shared by Date, Timestamp and java.sql.Date, so all three use the same
     * ISO 8601 handling.
     */
    protected static Gson createGson() {
        Iso8601DateAdapter dateAdapter = new Iso8601DateAdapter();
        return new GsonBuilder()
            .registerTypeAdapter(Date.class, dateAdapter)
            .registerTypeAdapter(Timestamp.class, dateAdapter)
            .registerTypeAdapter(java.sql.Date.class, dateAdapter)
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();
    }


}
