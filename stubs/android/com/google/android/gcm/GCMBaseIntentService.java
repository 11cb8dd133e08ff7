/*
 * Stand-in for com.google.android.gcm.GCMBaseIntentService from Google's gcm.jar (GCM client
 * library, not served by Maven Central). Not Google's code: written from its callers here, with
 * only the members they use. As in the library, an IntentService that takes the c2dm intents which
 * the app's broadcast receiver hands on: RECEIVE goes to onMessage, REGISTRATION to onRegistered,
 * onUnregistered or onError (extras registration_id, unregistered, error).
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public abstract class GCMBaseIntentService extends IntentService {
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            Context context = getApplicationContext();
            if (ACTION_RECEIVE.equals(intent.getAction())) {
                onMessage(context, intent);
            } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
                if (intent.getStringExtra("error") != null) {
                    onError(context, intent.getStringExtra("error"));
                } else if (intent.getStringExtra("unregistered") != null) {
                    onUnregistered(context, intent.getStringExtra("unregistered"));
                } else {
                    onRegistered(context, intent.getStringExtra("registration_id"));
                }
            }
        } finally {
            // The library releases its wake lock when an intent is handled; here the receiver
            // took it through WakefulBroadcastReceiver.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
