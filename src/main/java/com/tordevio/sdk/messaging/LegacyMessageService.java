/*
 * Android service that keeps a local message database in step with the server for the signed-in
 * session. On creation it opens the database, loads or creates the inbox record, builds an
 * authenticated API client and subscribes itself to the event bus; bus events for new messages,
 * finished syncs and logout then drive its work. Bound clients use the nested LocalBinder to relay
 * their own bus registrations and to start syncs. At most one SyncInboxTask runs at a time,
 * guarded by fetchTaskLock, and a syncChange request made during a run is remembered in
 * changeToSync and replayed when that run finishes.
 */
package com.tordevio.sdk.messaging;

import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.messaging.event.MessagesChangedEvent;
import com.tordevio.sdk.messaging.event.SyncInboxTaskFinishedEvent;
import com.tordevio.sdk.messaging.event.UnreadMessageCountChangeEvent;
import com.tordevio.sdk.messaging.internal.task.SyncInboxTask;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.util.inject.InjectingService;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class LegacyMessageService extends InjectingService {
  public static final String SYNC_ACTION = "SYNC_ACTION";

  @Inject protected EventBus mEventBus;
  @Inject protected SessionManager mSessionManager;

  protected MessageDatabase database;
  protected Inbox inbox;
  protected MessagingAPIClient authenticatedClient;
  protected SyncInboxTask fetchTask;
  /**
   * Guards every read and write of fetchTask, whose non-null value means a sync is running.
   */
  protected Object fetchTaskLock = new Object();
  protected boolean changeToSync;
  /**
   * Guards changeToSync; when both locks are needed, this one is always taken before
   * fetchTaskLock.
   */
  protected Object changeToSyncLock = new Object();
  /**
   * Raised in onBind and lowered in onUnbind; onStartCommand syncs only while it is positive.
   */
  protected int boundCount = 0;

  @Override
  public void onCreate() {
    super.onCreate();

    // Without authentication the service stops before building anything, so database, inbox and
    // client stay null; onDestroy checks database for null because of this path.
    if (mSessionManager.getAuthentication() == null) {
      stopSelf();
      return;
    }

    Log.v("eleos-mob-sdk.messaging", "Messaging service created.");
    this.database = new MessageDatabase(this);
    this.inbox = database.findOrCreateInbox();
    this.authenticatedClient = new MessagingAPIClient(this, mSessionManager.getAuthentication());

    mEventBus.register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    mEventBus.unregister(this);
    if (database != null) {
      database.close();
    }
    Log.v("eleos-mob-sdk.messaging", "Messaging service destroyed.");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.v("eleos-mob-sdk.messaging", "MessageService started with intent: " + intent);
    if (SYNC_ACTION.equals(intent.getAction())) {
      if (boundCount > 0) {
        // Only sync while at least one client is bound.
        Log.v("eleos-mob-sdk.messaging", "MessageService syncing in response to start");
        mBinder.sync();
      } else {
        Log.v("eleos-mob-sdk.messaging", "MessageService ignoring sync, no bound clients");
      }
    }
    // Ends only this start request; a service that still has bound clients keeps running, and
    // START_NOT_STICKY stops the system from recreating it just to redeliver the command.
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  public void onEvent(MessagesChangedEvent event) {
    // Any change to stored messages triggers a fresh unread count from the database, posted on the
    // bus.
    mEventBus.post(produceMessageCount());
  }

  /**
   * fetchTask must be cleared before the replay below, or sync would still see a running task and
   * skip the new one.
   */
  public void onEvent(SyncInboxTaskFinishedEvent event) {
    synchronized (fetchTaskLock) {
      fetchTask = null;
    }

    // Only a successful run advances and persists the last sync time and handle, so after a
    // failure the next sync starts again from the previous handle.
    if (event.wasSuccess()) {
      inbox.setLastSyncAt(new Date());
      inbox.setLastSyncHandle(event.getHandle());
      database.createOrUpdateInbox(inbox);
    }

    synchronized (changeToSyncLock) {
      if (changeToSync) {
        changeToSync = false;

        Log.v("eleos-mob-sdk.messaging", "Syncing again -- change sync requested.");
        mBinder.sync();
      }
    }
  }

  /**
   * Logout closes and deletes the local database, then stops the service.
   */
  public void onEvent(LogoutEvent event) {
    mBinder.destroyStoredData();

    stopSelf();
  }

  /**
   * A pushed message starts a sync, which does nothing if one is already running.
   */
  public void onEvent(MessageArrivedEvent event) {
    if (mBinder != null) {
      mBinder.sync();
    }
  }

  public UnreadMessageCountChangeEvent produceMessageCount() {
    int count = database.getUnreadMessageCount();
    return new UnreadMessageCountChangeEvent(count);
  }

  /**
   * The single instance handed to every bound client; all calls act on the service's shared state.
   */
  public class LocalBinder extends Binder {
    /**
     * Records only the objects this binder registered, so unregister never removes subscribers
     * that registered on the bus some other way.
     */
    protected Map<Object, Boolean> mRegistered = new HashMap<>();

    public void register(Object object) {
      if (!mEventBus.isRegistered(object)) {
        mEventBus.register(object);
        mRegistered.put(object, true);
      }
    }

    public void unregister(Object object) {
      if (mRegistered.containsKey(object) && mRegistered.get(object)) {
        mEventBus.unregister(object);
        mRegistered.remove(object);
      }
    }

    public void post(Object object) {
      mEventBus.post(object);
    }

    public void destroyStoredData() {
      Log.v("eleos-mob-sdk.messaging", "Destroying database!");

      database.close();
      database.destroy(LegacyMessageService.this);
    }

    /**
     * Several calls during one running sync collapse into a single follow-up sync, run when the
     * current one finishes.
     */
    public void syncChange() {
      synchronized (changeToSyncLock) {
        if (isSyncing()) {
          changeToSync = true;
        } else {
          sync();
        }
      }
    }

    public void sync() {
      sync(false);
    }

    /**
     * A new task starts from the inbox's last sync handle; userRequested is passed through to the
     * task together with the service.
     */
    public void sync(boolean userRequested) {
      synchronized (fetchTaskLock) {
        if (fetchTask == null) {
          Log.v("eleos-mob-sdk.messaging", "Sync: starting, user requested: " + userRequested);
          fetchTask =
              new SyncInboxTask(
                  inbox.getLastSyncHandle(), authenticatedClient, database, mEventBus);
          fetchTask.execute(LegacyMessageService.this, userRequested);
        } else {
          Log.v("eleos-mob-sdk.messaging", "Sync: already started");
        }
      }
    }

    public boolean isSyncing() {
      synchronized (fetchTaskLock) {
        return fetchTask != null;
      }
    }

    public Cursor allMessages() {
      return database.allMessagesCursor();
    }

    public MessageDatabase getMessageDatabase() {
      return database;
    }

    public Date getLastUpdatedAt() {
      return inbox.getLastSyncAt();
    }
  }

  private final LocalBinder mBinder = new LocalBinder();

  @Override
  public IBinder onBind(Intent intent) {
    boundCount++;
    return mBinder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    boundCount--;
    // Returning false means onRebind is not called when clients bind again later.
    return false;
  }
}
