package com.tordevio.sdk.util.inject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver that injects its fields from the {@link InjectingApplication}'s object graph.
 * Subclasses call super.onReceive first.
 */
public abstract class InjectingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((InjectingApplication) context.getApplicationContext()).getObjectGraph().inject(this);
    }
}
