/*
 * Runs background syncs of the messaging data, one thread at a time, and stops itself once no sync
 * is running or pending. SYNC_ACTION start commands, bound clients using LocalBinder and
 * arriving-message events all lead to LocalBinder.sync or syncChange, which start a thread running
 * the SyncController. The end of a sync arrives as a SynchronizeEndedEvent on the EventBus. Its
 * handler clears the thread, then either starts one more sync, if a change was recorded meanwhile,
 * or stops the service. syncThreadLock guards syncThread and changeToSyncLock guards changeToSync;
 * whenever both are held, changeToSyncLock is taken first.
 */
package com.tordevio.sdk.messaging;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.messaging.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.DaoMaster;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.internal.SyncController;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.inject.InjectingService;

import de.greenrobot.event.EventBus;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Named;

public class ConversationService extends InjectingService {

    public static final String SYNC_ACTION = "SYNC_ACTION";
    protected Thread syncThread;
    /**
     * Guards syncThread, which is null exactly when no sync is running; isSyncing and sync both
     * rely on that.
     */
    protected Object syncThreadLock = new Object();
    protected Object changeToSyncLock = new Object();
    /**
     * Set when a change sync is requested while a sync is running, and consumed by the
     * SynchronizeEndedEvent handler to start one more sync.
     */
    protected boolean changeToSync;
    /**
     * Created in onCreate only when the session is authenticated, so it stays null on the
     * early-stop path, which is why onStartCommand checks it.
     */
    protected SyncController mController;

    @Inject
    protected SessionManager mSessionManager;

    @Inject
    protected IConfig mConfig;

    @Inject
    protected EventBus mEventBus;

    @Inject
    @Named("messaging-session")
    protected DaoSession mSession;

    protected Date mLastSyncedAt;

    @Override
    public void onCreate() {
        super.onCreate();

        // Without an authenticated session the service stops before it registers on the EventBus
        // or builds the controller.
        if (!mSessionManager.isAuthenticated()) {
            stopSelf();
            return;
        }

        Log.v("eleos-mob-sdk.messaging", "ConversationService created.");

        mEventBus.register(this);
        mController = new SyncController((InjectingApplication) getApplication());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mEventBus.unregister(this);

        Log.v("eleos-mob-sdk.messaging", "ConversationService destroyed.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("eleos-mob-sdk.messaging", "ConversationService started with intent: " + intent);

        // Only an intent whose action is SYNC_ACTION starts a sync; one that arrives during a sync
        // runs another after it, so changes saved meanwhile are sent. A null intent, as on a
        // START_STICKY restart, just keeps the service running.
        if (mController != null && intent != null && SYNC_ACTION.equals(intent.getAction())) {
            Log.v("eleos-mob-sdk.messaging", "ConversationService syncing in response to start");
            mBinder.syncChange();
        }

        return START_STICKY;
    }

    public void onEvent(SynchronizeEndedEvent event) {
        synchronized (syncThreadLock) {
            // Cleared before changeToSyncLock is taken, so the sync call below finds no running
            // thread and can start a new one.
            syncThread = null;
        }

        synchronized (changeToSyncLock) {
            if (changeToSync) {
                changeToSync = false;

                Log.v("eleos-mob-sdk.messaging", "Syncing again -- change sync requested.");
                mBinder.sync();
            } else {
                // With no pending change, the service stops after every finished sync.
                stopSelf();
            }

        }
    }

    public void onEvent(SynchronizeSucceededEvent event) {
        // Only successful syncs update this, so getLastSyncedAt returns null until this service
        // instance has had one success.
        mLastSyncedAt = new Date();
    }

    public void onEvent(LogoutEvent event) {
        // The local tables are emptied before the service stops, so rows from the logged-out
        // session are removed.
        mBinder.clearDatabase();
        stopSelf();
    }

    public void onEvent(MessageArrivedEvent event) {
        if (mBinder != null) {
            mBinder.sync();
        }
    }

    protected int boundCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        Log.v("eleos-mob-sdk.messaging", "ConversationService bound with intent: " + intent);
        boundCount += 1;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v("eleos-mob-sdk.messaging", "ConversationService unbound with intent: " + intent);
        boundCount -= 1;
        // Returning false means Android calls onBind again, not onRebind, when a client binds
        // later.
        return false;
    }

    private final LocalBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {

        public void clearDatabase() {
            Log.v("eleos-mob-sdk.messaging", "Destroying conversation database");
            mSession.getFormDao().deleteAll();
            mSession.getFormVersionDao().deleteAll();
            mSession.getTxDao().deleteAll();
            mSession.getConversationDao().deleteAll();
            mSession.getFieldDao().deleteAll();
        }

        public void syncChange() {
            synchronized (changeToSyncLock) {
                // changeToSyncLock is held across the check and the flag write, so the end-of-sync
                // handler cannot read changeToSync between them and miss the request.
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

        public void sync(boolean startedByUser) {
            synchronized (syncThreadLock) {
                // A call made while a thread exists only logs, so overlapping requests merge into
                // the running sync. startedByUser affects only the log line.
                if (syncThread == null) {
                    Log.v("eleos-mob-sdk.messaging", "Sync: starting, user requested: " + startedByUser);

                    // Each sync gets a new Thread wrapped around the same SyncController instance.
                    syncThread = new Thread(mController);
                    syncThread.start();
                } else {
                    Log.v("eleos-mob-sdk.messaging", "Sync: already started");
                }
            }
        }

        public boolean isSyncing() {
            synchronized (syncThreadLock) {
                return syncThread != null;
            }
        }

        public Date getLastSyncedAt() {
            return mLastSyncedAt;
        }
    }

    protected DaoMaster.DevOpenHelper getDatabaseHelper() {
        // The database name is the package name followed by the current authentication token, so
        // each token gets its own database file. The null argument selects the default cursor
        // factory.
        return new DaoMaster.DevOpenHelper(this, getClass().getPackage().getName()
                + mSessionManager.getAuthentication().getToken(), null);
    }
}
