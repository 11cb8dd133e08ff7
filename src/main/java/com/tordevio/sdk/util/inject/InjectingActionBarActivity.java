package com.tordevio.sdk.util.inject;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/** Injects this ActionBarActivity's @Inject fields from the {@link InjectingApplication}. */
public class InjectingActionBarActivity extends ActionBarActivity {

    /**
     * Injection happens after super.onCreate, so fields are still null inside the superclass
     * onCreate but set for any subclass code after its own super call. The cast fails unless the
     * application is an InjectingApplication.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplication()).getObjectGraph().inject(this);
    }

}
