/*
 * Checks what logout does. A subscriber on the default EventBus records HomeActivity's verify
 * success. Logout from the drawer must then clear the stored identity and a preference, drop the
 * session, and start a fresh login task. After that, asking the session manager to log out while
 * unauthenticated must start login again with the expired-session message.
 */
package com.tordevio.app;

import android.content.Intent;
import android.widget.TextView;

import com.eldanor.mobile.R;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;

import de.greenrobot.event.EventBus;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionEventListenerTest {
    /**
     * Minimal EventBus subscriber. The field is volatile so a write from whichever thread posts
     * the event is visible to the polling test thread.
     */
    public static class Verified {
        volatile boolean seen;

        public void onEvent(VerifySucceededEvent e) {
            seen = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
    }

    /**
     * Logout from the drawer clears the stored data and goes back to a fresh login screen; a part
     * that then finds no session (as a background sync does) logs out too, and the login screen
     * says why.
     */
    @Test
    public void logoutFromDrawerThenExpiredSession() {
        TestLogin.login("jsmith", "highway1");
        Verified verified = new Verified();
        EventBus.getDefault().register(verified);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home's verify answers first, so that it can't set the session again after the logout.
        Await.until("Home's verify", () -> verified.seen);
        // Stores a known key in Prefs so the test can show that logout clears more than the
        // identity.
        Prefs.getPreferencesEditor(home).putLong("PREF_LAST_MOTION_AGREEMENT", 1L).commit();

        Intent login = InjectingActionBarDrawerActivityTest.click(home, "Logout");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("finish", false));
        // Masks out all other flags and requires both clear-task and new-task, so login replaces
        // the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertFalse(Prefs.hasIdentity(home));
        assertFalse(Prefs.getPreferences(home).contains("PREF_LAST_MOTION_AGREEMENT"));
        SessionManager session = ((Application) home.getApplication()).getObjectGraph().get(SessionManager.class);
        assertFalse(session.isAuthenticated());
        // Building the screen from the logout intent must leave it open with the username field
        // visible.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.login_username).isShown());

        // With no session left the call returns true. Login is then started from the application
        // rather than from home, so the application's shadow is read.
        assertTrue(session.logoutIfUnauthenticated());
        Intent expired = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), expired.getComponent().getClassName());
        screen = Robolectric.buildActivity(LoginActivity.class, expired).setup().get();
        assertEquals("Your session has expired. Please log in again.",
                ((TextView) screen.findViewById(R.id.login_message)).getText().toString());
    }
}
