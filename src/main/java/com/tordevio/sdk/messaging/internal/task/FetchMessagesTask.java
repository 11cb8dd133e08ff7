/*
 * Downloads messages changed since a given handle and merges them into the local database, for
 * SyncInboxTask to run and wait on. execute sends the GET; the response is processed on a new
 * thread, which creates or updates Message rows, links replies and records the next handle, then
 * sets successful and calls finish. Every failure path goes through handleFailure, which also
 * calls finish, so each run ends in finish whether or not it succeeded.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchMessagesTask extends SynchronousTask {

    protected String handle;
    /**
     * Handle returned by the server as since_handle; stays null until a response is processed.
     */
    protected String nextHandle;
    protected MessagingAPIClient client;
    protected MessageDatabase database;
    /**
     * Written on the processing thread before finish, and read through wasSuccessful once the
     * caller has waited.
     */
    protected boolean successful;

    /**
     * Create a FetchMessagesTask.
     * @param handle the since_handle parameter to include in the request
     * @param client the API client used to fetch the messages
     * @param database the database used to persist the messages
     */
    public FetchMessagesTask(String handle, MessagingAPIClient client, MessageDatabase database) {
        this.handle = handle;
        this.client = client;
        this.database = database;
    }

    public String getNextHandle() {
        return nextHandle;
    }

    public boolean wasSuccessful() {
        return successful;
    }

    /**
     * Execute the webservice request and import messages into the database.
     */
    @Override
    public void execute(Context context) throws InterruptedException {
        super.execute(context);

        Map<String, String> requestParams = new HashMap<String, String>();
        // With a null handle the request carries no since parameter.
        if (handle != null) {
            requestParams.put("since", handle);
        }

        // We'll use this as the sync date
        final Date startDate = new Date();

        client.getJSON("messages", requestParams,
        new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // Parsing and database writes run on a new thread rather than in the listener
                // callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray messages = response.getJSONArray("messages");
                            nextHandle = client.saneString(response, "since_handle");

                            for (int i = 0; i < messages.length(); i++) {
                                JSONObject obj = messages.getJSONObject(i);
                                String serverId = client.saneString(obj, "id");
                                Log.v("eleos-mob-sdk.messaging", "Updated message: " + serverId);

                                Message message = database.findMessageByServerId(serverId);
                                // A message unknown locally is created only if the server has not
                                // marked it deleted, so a message never stored here is not added
                                // just to be removed; a known message is updated even when
                                // deleted, so the local copy records the deletion.
                                if (message == null) {
                                    if (client.parsePreciseDate(obj, "deleted_at") == null) {
                                        Log.v("eleos-mob-sdk.messaging", "New message: " + serverId);
                                        message = new Message();
                                    } else {
                                        Log.v("eleos-mob-sdk.messaging", "Ignoring new deleted message from server: " + serverId);
                                    }
                                }

                                if (message != null) {
                                    // startDate, taken before the request was sent, is passed as
                                    // the sync date for every message in this batch.
                                    message.parseJSON(client, obj, startDate);
                                    database.createOrUpdateMessage(message);
                                }
                            }
                            // Runs once after the whole batch is stored rather than per message.
                            database.linkReplies();
                            successful = true;
                            finish();
                        } catch (Exception e) {
                            // Any exception from parsing or the database, including a missing
                            // "messages" array, is reported as a failure.
                            handleFailure(new RuntimeException("Invalid JSON response.", e));
                        }
                    }
                }).start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleFailure(error);
            }
        });
    }

    protected void handleFailure(Throwable error) {
        error.printStackTrace();
        Log.e("eleos-mob-sdk.messaging", "Unable to fetch messages: ", error);
        successful = false;
        finish();
    }

}
