/*
 * Checks the first-run welcome flow under Robolectric. A shared local server is started before
 * each test, and the activity is launched with the same intent the launcher sends. The single test
 * steps the Next/Done button through the pages, then launches again to confirm that the pages are
 * skipped.
 */
package com.eldanor.mobile;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.tordevio.app.LoginActivity;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
    }

    /**
     * Asks the package manager for the app's own launch intent, so WelcomeActivity gets what a
     * home-screen tap delivers. setup() runs create, start and resume before the instance is
     * returned.
     */
    private Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
    }

    /** First launch: five pages with Next, Done on the last, then the login screen; later launches skip the pages. */
    @Test
    public void pagesThenLogin() {
        Activity welcome = launch();
        Button button = (Button) welcome.findViewById(R.id.done);
        // Four clicks move from page one to page five. The main looper is drained after each click
        // so that any posted page change and label update has run before the next check.
        for (int page = 0; page < 4; page++) {
            assertEquals("Next", button.getText().toString());
            button.performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("Done", button.getText().toString());
        // Nothing is started before Done is pressed, so paging alone never leads to login.
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
        button.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // A second launch in the same test environment goes straight to login and finishes, so the
        // first run's completion has been kept.
        Activity again = launch();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
