package com.tordevio.sdk.util.inject;

import android.app.Activity;
import android.os.Bundle;

/** Injects this Activity's @Inject fields from the {@link InjectingApplication}. */
public class InjectingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplication()).getObjectGraph().inject(this);
    }

}
