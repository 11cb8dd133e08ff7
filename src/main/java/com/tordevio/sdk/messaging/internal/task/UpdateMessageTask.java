/*
 * Pushes only the read and deleted dates that changed since they were last synced, then records
 * the new sync times locally. execute compares each date with its synced-at marker, sends the
 * changed ones in a PUT to the message's server path, and on success sets the markers to the time
 * taken before the request and saves the message on a new thread. Success and failure both end in
 * finish, with successful reporting which one happened.
 */
package com.tordevio.sdk.messaging.internal.task;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.messaging.Message;
import com.tordevio.sdk.messaging.MessageDatabase;
import com.tordevio.sdk.messaging.MessagingAPIClient;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdateMessageTask extends PushMessageTask {

    protected MessagingAPIClient client;
    protected Message message;
    protected MessageDatabase database;
    protected boolean successful;

    public UpdateMessageTask(MessagingAPIClient client, MessageDatabase database, Message message) {
        this.client = client;
        this.message = message;
        this.database = database;
    }

    @Override
    public boolean wasSuccessful() {
        return successful;
    }

    /**
     * Pushes only changed properties of the message from the database to the WebService
     * When succesful, the changes are recorded in the database.
     */
    @Override
    public void execute(Context context) throws InterruptedException {
        super.execute(context);

        Map<String,String> requestParams = new HashMap<String,String>();

        Log.v("eleos-mob-sdk.messaging", "Sync: Pushing message " + message.getServerId());

        // Mark this message with the time we pulled this particular version from the database
        final Date syncDate = new Date();

        // Compare the messages timestamp against last known sync date
        Date lastReadSync = message.getReadSyncedAt();
        boolean willSyncReadAt = false;
        // A date is sent only when set and strictly later than its last sync: readAt 10:05 with
        // readSyncedAt 10:00 is sent, equal times are not, and a null readSyncedAt means it was
        // never synced, so any readAt is sent.
        if (message.getReadAt() != null && (lastReadSync == null ||
            message.getReadAt().after(lastReadSync)))
        {
            willSyncReadAt = true;
            requestParams.put("read_at", client.formatDate(message.getReadAt()));
        }

        Date lastDeletedSync = message.getDeletedSyncedAt();
        boolean willSyncDeletedAt = false;
        // The deletion date follows the same rule against its own marker, independent of the read
        // date.
        if (message.getDeletedAt() != null && (lastDeletedSync == null ||
            message.getDeletedAt().after(lastDeletedSync)))
        {
            willSyncDeletedAt = true;
            Log.v("eleos-mob-sdk.messaging", "Deleted at changed, including it in update.");
            requestParams.put("deleted_at", client.formatDate(message.getDeletedAt()));
        }

        Log.v("eleos-mob-sdk.messaging", "Sync: Pushing changed properties: " + requestParams);

        // Copied into finals so the anonymous listener can read them.
        final boolean syncedReadAt = willSyncReadAt;
        final boolean syncedDeletedAt = willSyncDeletedAt;

        String path = "/messages/" + message.getServerId();
        // If neither date changed the map is empty and the PUT is still sent.
        client.put(path, requestParams,
            new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (syncedReadAt) {
                                    // The marker is set to syncDate, taken before the request, so
                                    // a readAt set after that moment stays later than the marker
                                    // and is sent on the next sync.
                                    message.setReadSyncedAt(syncDate);
                                    Log.v("eleos-mob-sdk.messaging", "Pushed message " + message.getServerId() +
                                        " as read synced at: " + String.valueOf(syncDate));
                                }
                                if (syncedDeletedAt) {
                                    message.setDeletedSyncedAt(syncDate);
                                    Log.v("eleos-mob-sdk.messaging", "Pushed message " + message.getServerId() +
                                        " as deleted synced at: " + String.valueOf(syncDate));
                                }
                                // The message is saved with createOrUpdateMessage whether or not
                                // any marker changed.
                                database.createOrUpdateMessage(message);
                                successful = true;
                                finish();
                            } catch (Exception e) {
                                // Exceptions while saving are reported like network errors.
                                handleFailure(new RuntimeException("Exception while syncing.", e));
                            }
                        }
                    }).start();
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handleFailure(error);
                }
            }
       );
    }

    protected void handleFailure(Throwable error) {
        Log.e("eleos-mob-sdk.messaging", "Unable to sync message " + message.getServerId() + ": ", error);
        successful = false;
        finish();
    }

}
