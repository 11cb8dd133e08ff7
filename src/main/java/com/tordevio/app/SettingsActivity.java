package com.tordevio.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.eldanor.mobile.R;

/**
 * The app's settings, kept in the default shared preferences: whether to stop the prompts to rate
 * finished loads (read by LoadDetailActivity).
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
