/*
 * Tests the login screen against the shared local server. A helper fills the username and password
 * fields and presses the login button, and each test then waits on the main looper for the
 * outcome. A good login must start HomeActivity, finish the login screen and store the identity. A
 * bad one must keep the screen open with the failure text, including when the failure arrives
 * while the screen is paused. HomeActivityTest reuses logoOf to identify the logo.
 */
package com.tordevio.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanor.mobile.R;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
    }

    /**
     * Builds and fully sets up a new LoginActivity before typing, so its views exist.
     */
    private Activity typeAndLogin(String username, String password) {
        return typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), username, password);
    }

    /**
     * Works on an activity the caller already built, which lets a test keep the controller to
     * pause and resume it.
     */
    private static Activity typeAndLogin(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(username);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    /**
     * Identifies the logo by the resource id its background drawable was created from, read
     * through the Robolectric shadow. It compares ids, not pixels.
     */
    static int logoOf(Activity home) {
        Drawable logo = ((ImageView) home.findViewById(R.id.image_logo)).getBackground();
        return shadowOf(logo).getCreatedFromResId();
    }

    /** A good user reaches home with the welcome text, the motd and the logo that custom names. */
    @Test
    public void goodLoginOpensHome() {
        final Activity login = typeAndLogin("jsmith", "highway1");
        // peek leaves the intent queued, so the get below still reads it.
        Await.until("home started", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("jsmith", Prefs.getIdentity(login).getUsername());

        // Home is built from the exact intent login started, so it sees whatever extras login put
        // there.
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // The welcome message appears only after the home fragment is in place, so the test waits
        // before reading it.
        Await.until("home fragment", () -> home.findViewById(R.id.welcome_message) != null);
        assertEquals("Welcome, jsmith", ((TextView) home.findViewById(R.id.welcome_message)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.motd)).getText().toString().startsWith("Welcome back! Fuel discounts"));
        assertEquals(R.drawable.logo_reefer, logoOf(home));
    }

    /** A wrong password shows the failure and stays on the login screen. */
    @Test
    public void wrongPasswordStays() {
        final Activity login = typeAndLogin("jsmith", "wrong");
        final TextView message = (TextView) login.findViewById(R.id.login_message);
        // The login button becoming enabled again marks the end of the attempt, and the failure
        // text is read only after that.
        Await.until("failure shown", () -> login.findViewById(R.id.button_login).isEnabled());
        assertEquals(login.getString(R.string.login_failed_bad_login), message.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(Prefs.hasIdentity(login));
    }

    /** A result that comes while the screen is paused is shown when it comes back. */
    @Test
    public void failureWhilePausedIsShownOnReturn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final Activity login = typeAndLogin(controller.get(), "jsmith", "wrong");
        // Pausing right after the click lets the reply arrive while the screen is paused. Await
        // drains the looper during the pause, and resume must then show the message.
        controller.pause();
        Await.until("failure shown", () -> login.findViewById(R.id.button_login).isEnabled());
        controller.resume();
        assertEquals(login.getString(R.string.login_failed_bad_login),
                ((TextView) login.findViewById(R.id.login_message)).getText().toString());
    }
}
