package com.tordevio.sdk.util.inject;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Injects this FragmentActivity's @Inject fields from the {@link InjectingApplication}. */
public class InjectingFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplication()).getObjectGraph().inject(this);
    }

}
