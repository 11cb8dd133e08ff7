/*
 * Runs a full inbox sync in the background: every message needing sync is pushed first, one at a
 * time, and only if all pushes succeed are new messages fetched and deleted messages purged. Each
 * step is a SynchronousTask that is started with execute and then waited on with waitForCompletion
 * before the next one begins. Progress is reported through the EventBus: a started event on the
 * calling thread, then a finished event, plus change and, when something was purged, deletion
 * events on success, posted through the main looper.
 */
package com.tordevio.sdk.messaging.internal.task;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.tordevio.sdk.messaging.Message;
import com.tordevio.sdk.messaging.MessageDatabase;
import com.tordevio.sdk.messaging.MessagingAPIClient;
import com.tordevio.sdk.messaging.event.MessageDeletedEvent;
import com.tordevio.sdk.messaging.event.MessagesChangedEvent;
import com.tordevio.sdk.messaging.event.SyncInboxTaskFinishedEvent;
import com.tordevio.sdk.messaging.event.SyncInboxTaskStartedEvent;

import de.greenrobot.event.EventBus;

import java.text.ParseException;

public class SyncInboxTask {
    protected String handle;
    protected MessagingAPIClient client;
    protected MessageDatabase database;
    protected EventBus bus;

    public SyncInboxTask(String handle, MessagingAPIClient client,
        MessageDatabase database, EventBus bus)
    {
        this.database = database;
        this.bus = bus;
        this.client = client;
        this.handle = handle;
    }

    /**
     * Pushes all pending changes to the server, and then fills the inbox with new messages.
     * @param userRequested whether this was explicitly requested by the user
     */
    public void execute(final Context context, final boolean userRequested) {
        bus.post(new SyncInboxTaskStartedEvent(userRequested));

        new Thread(new Runnable() {
            // Counted by the purge and read later by the runnable posted to the main thread.
            int deletedMessages = 0;

            public void run() {
                boolean succeeded = false;
                // Created up front as a final local so the success runnable below can read its
                // next handle.
                final FetchMessagesTask fetch = new FetchMessagesTask(handle, client, database);

                // Push updates
                if (pushUpdates(context)) {
                    try {
                        // Now fetch
                        fetch.execute(context);
                        fetch.waitForCompletion();
                        succeeded = fetch.wasSuccessful();
                        // Purging runs only after a successful fetch; its returned count decides
                        // whether a MessageDeletedEvent is posted.
                        if (succeeded) {
                            Log.v("eleos-mob-sdk.messaging", "Purging deleted messages...");
                            deletedMessages = database.purgeDeletedMessages();
                        }
                    } catch (InterruptedException e) {
                        // An interrupted wait counts as a failed sync.
                        succeeded = false;
                    }
                } else {
                    Log.e("eleos-mob-sdk.messaging", "Pushing updated messages failed.");
                }

                if (succeeded) {
                    Log.v("eleos-mob-sdk.messaging", "Inbox sync finished successfully.");
                    if (bus != null) {
                        // Posting through a Handler on the main looper makes the events originate
                        // on the main thread.
                        Handler mainHandler = new Handler(context.getMainLooper());
                        mainHandler.post(new Runnable() {
                            public void run() {
                                // The success event carries the handle returned by the fetch; the
                                // failure event below carries none.
                                bus.post(new SyncInboxTaskFinishedEvent(true, fetch.getNextHandle()));
                                bus.post(new MessagesChangedEvent());
                                if (deletedMessages > 0) {
                                    bus.post(new MessageDeletedEvent());
                                }
                            }
                        });
                    }
                } else {
                    Log.v("eleos-mob-sdk.messaging", "Inbox sync failed.");
                    if (bus != null) {
                        Handler mainHandler = new Handler(context.getMainLooper());
                        mainHandler.post(new Runnable() {
                            public void run() {
                                bus.post(new SyncInboxTaskFinishedEvent(false));
                            }
                        });
                    }
                }
            }

            private boolean pushUpdates(final Context context) {
                // Pushes stop at the first failure and later messages are not attempted; an empty
                // cursor skips the loop and counts as success.
                Cursor cursor = database.allMessagesNeedingSyncCursor();
                boolean succeeded = true;

                Log.v("eleos-mob-sdk.messaging", "Sync: Found " + cursor.getCount() + " messages needing sync.");

                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // messageFromCursor is the source of the ParseException caught below.
                        Message message = Message.messageFromCursor(cursor);
                        PushMessageTask push = PushMessageTask.createTask(client, database, message);
                        push.execute(context);
                        push.waitForCompletion();
                        if (!push.wasSuccessful()) {
                            // Returning here still runs the finally block, so the cursor is closed
                            // on every exit.
                            return false;
                        }
                        cursor.moveToNext();
                    }
                } catch (ParseException ex) {
                    Log.e("eleos-mob-sdk.messaging", "Unable to load messages to sync: ", ex);
                    succeeded = false;
                } catch (InterruptedException ex) {
                    Log.e("eleos-mob-sdk.messaging", "Interrupted while pushing updates: ", ex);
                    succeeded = false;
                } finally {
                    cursor.close();
                }
                return succeeded;
            }
        }).start();
    }
}
