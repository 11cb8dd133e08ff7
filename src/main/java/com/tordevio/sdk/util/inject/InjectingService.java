package com.tordevio.sdk.util.inject;

import android.app.Service;

/** A Service that injects its fields from the {@link InjectingApplication}'s object graph. */
public abstract class InjectingService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ((InjectingApplication) getApplication()).getObjectGraph().inject(this);
    }
}
