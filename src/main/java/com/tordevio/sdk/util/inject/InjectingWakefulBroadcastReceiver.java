package com.tordevio.sdk.util.inject;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * A Wakeful Broadcast Receiver that injects fields in this BroadcastReceiver with the Android Application object
 * graph.
 */
public abstract class InjectingWakefulBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        inject(context);
    }

    private void inject(Context context) {
        ((InjectingApplication) context.getApplicationContext()).getObjectGraph().inject(this);
    }

}
