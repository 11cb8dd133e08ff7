/*
 * Injects this service's fields from the application's object graph once the base onCreate has
 * run.
 */
package com.tordevio.sdk.util.inject;

import com.google.android.gcm.GCMBaseIntentService;

public abstract class InjectingGCMBaseIntentService extends GCMBaseIntentService {

    @Override
    public void onCreate() {
        super.onCreate();
        ((InjectingApplication) getApplication()).getObjectGraph().inject(this);
    }
}
