/*
 * Posts a locally written message to the server as a reply to its parent, then stores the server's
 * version of it back in the database. The request runs asynchronously; the response is applied on
 * a new thread, and both the success and failure paths end in finish, with successful telling the
 * waiting caller which one happened.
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

import org.json.JSONObject;

public class SendMessageTask extends PushMessageTask {

    protected MessagingAPIClient client;
    protected Message message;
    protected MessageDatabase database;
    /**
     * Set on the response thread or in handleFailure before finish is called.
     */
    protected boolean successful;

    public SendMessageTask(MessagingAPIClient client, MessageDatabase database, Message message) {
        this.client = client;
        this.message = message;
        this.database = database;
    }

    @Override
    public boolean wasSuccessful() {
        return successful;
    }

    /**
     * Posts the message from the database to the WebService
     * When succesful, the message is updated from the response and the changes are persisted to
     * the database.
     */
    @Override
    public void execute(Context context) throws InterruptedException {
        super.execute(context);

        Map<String,String> requestParams = new HashMap<String,String>();
        // Only the body is sent; the parent is identified by the request path.
        requestParams.put("message", message.getBody());

        // Mark this message with the time we pulled this particular version from the database
        final Date syncDate = new Date();

        // For a parent id of 42 the path is messages/42/replies.
        String path = "messages/" + message.getParentId() + "/replies";
        Log.v("eleos-mob-sdk.messaging", "Sync: Pushing local message " + message.getBody() + ": " + requestParams.toString());

        client.postJSON(path, requestParams,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The response is parsed into the same Message object, with
                                // syncDate from before the request as its sync time, and then
                                // written back with updateLocalMessage.
                                message.parseJSON(client, response, syncDate);
                                database.updateLocalMessage(message);

                                successful = true;
                                finish();
                            } catch (Exception e) {
                                // An exception while parsing or saving counts as a failed send,
                                // just like a network error.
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
