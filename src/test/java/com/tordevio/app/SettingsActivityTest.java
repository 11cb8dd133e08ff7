/*
 * Toggles the first preference row of SettingsActivity twice, with the shared local server
 * started, and reads the stored boolean from the default shared preferences after each step.
 */
package com.tordevio.app;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.eldanor.mobile.R;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
    }

    /** The switch stores the setting that LoadDetailActivity reads to stop rating prompts. */
    @Test
    public void ratingPromptSwitch() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Reads the same string resource the app uses as the key, so the test checks the stored
        // value itself.
        String key = settings.getString(R.string.pref_key_disable_rating_prompts);
        // getBoolean falls back to false when nothing is stored, so the starting state is off.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(key, false));
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // Row 0 is taken to be the switch, and each click flips the value: false, then true, then
        // false.
        shadowOf(list).performItemClick(0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(key, false));
        shadowOf(list).performItemClick(0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(key, false));
    }
}
