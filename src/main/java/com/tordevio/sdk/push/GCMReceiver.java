/*
 * Handles incoming GCM broadcasts. For each one it first starts every configured push service
 * class, then forwards the broadcast to GCMIntentService as a wakeful service start and reports
 * success.
 */
package com.tordevio.sdk.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordevio.sdk.util.inject.InjectingWakefulBroadcastReceiver;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class GCMReceiver extends InjectingWakefulBroadcastReceiver {
    @Inject
    @Named("push-message-services")
    List<Class> mPushNotificationServiceClasses;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Called first, before the injected class list is read below.
        super.onReceive(context, intent);

        // Start up our push notification gathering
        for (Class clz : mPushNotificationServiceClasses) {
            // One plain service start per class, each with an Intent carrying no extras.
            Intent service = new Intent(context, clz);
            context.startService(service);
        }

        Log.d(Config.TAG, "GCM Intent Received: " + intent.toString());
        Intent newIntent = new Intent(context, GCMIntentService.class);
        // The incoming intent itself is retargeted at GCMIntentService, so its push extras reach
        // onMessage unchanged.
        startWakefulService(context, intent.setComponent(newIntent.getComponent()));

        // Marks the ordered broadcast as handled.
        setResultCode(Activity.RESULT_OK);
    }
}
