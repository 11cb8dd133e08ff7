package com.tordevio.sdk.util.inject;

import android.app.ListActivity;
import android.os.Bundle;

/** Injects this ListActivity's @Inject fields from the {@link InjectingApplication}. */
public class InjectingListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplication()).getObjectGraph().inject(this);
    }
}
