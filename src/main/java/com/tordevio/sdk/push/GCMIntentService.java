/*
 * Receives the GCM callbacks for the app. Its three collaborators are filled by the matching
 * inject adapter. onMessage forwards a push to the event bus as a MessageArrivedEvent, but only
 * when the session is authenticated, Drive Axle authenticated, and holds a stored registration id.
 * onRegistered hands a fresh registration id to MessageSubscriptionManager, whose stored id later
 * decides the third of those checks.
 */
package com.tordevio.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.util.inject.InjectingGCMBaseIntentService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class GCMIntentService extends InjectingGCMBaseIntentService {

    @Inject protected MessageSubscriptionManager mMessageSubscriptionManager;
    @Inject protected EventBus mEventBus;
    @Inject protected SessionManager mSessionManager;

    protected Gson createGson() {
        return new GsonBuilder().create();
    }

    @Override
    protected void onMessage(final Context context, final Intent intent) {
        Log.d(Config.TAG, "Received push message: " + intent.getExtras());

        // Checked in order. The first failing condition is logged and the message is dropped
        // without retry.
        if (!mSessionManager.isAuthenticated()) {
            Log.w(Config.TAG, "Ignoring push message (not authenticated)");
        } else if (!mSessionManager.getAuthentication().isDriveAxleAuthenticated()) {
            Log.w(Config.TAG, "Ignoring push message (not Drive Axle authenticated)");
        } else if (!mMessageSubscriptionManager.isRegistered()) {
            Log.w(Config.TAG, "Ignoring push message (not registered)");
        } else {
            // Any exception from wrapping the intent or from posting to the bus is logged here, so
            // it never leaves onMessage.
            try {
                Message message = new Message(intent);
                Log.d(Config.TAG, "Broadcasting new message: " + message.toString());

                mEventBus.post(new MessageArrivedEvent(message));
            } catch (Exception e) {
                Log.e(Config.TAG, "Exception while displaying push message", e);
            }
        }
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.d(Config.TAG, "GCM: onError: " + errorId);
    }

    @Override protected void onRegistered(Context context, String registrationId) {
        Log.d(Config.TAG, "GCM: onRegistered: " + registrationId);
        // A null or empty id is skipped, so it never overwrites a stored id. isRegistered treats
        // any non-null stored value as registered.
        if (registrationId != null && !registrationId.equals("")) {
            mMessageSubscriptionManager.saveRegistrationId(registrationId);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d(Config.TAG, "GCM: onUnregistered: " + registrationId);
    }
}
