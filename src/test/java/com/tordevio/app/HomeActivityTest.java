/*
 * Tests what HomeActivity shows once a user has logged in against the shared local server. The
 * tests cover the motd refreshed from the server on resume, a rating prompt that appears only on a
 * later launch, and a user who gets a notice and no prompt. Each test logs in through TestLogin
 * first and then builds fresh HomeActivity instances. It reads the motd through a helper that
 * tolerates the view not existing yet.
 */
package com.tordevio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.eldanor.mobile.R;
import com.google.gson.JsonObject;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startShared();
    }

    /**
     * Returns null while the motd view is not inflated, so Await can keep polling without a
     * NullPointerException.
     */
    private static String motd(Activity home) {
        TextView motd = (TextView) home.findViewById(R.id.motd);
        return motd == null ? null : motd.getText().toString();
    }

    /** Each resume verifies the identity with its token and shows what the server now holds. */
    @Test
    public void resumeVerifiesAndRefreshes() {
        TestLogin.login("jsmith", "highway1");
        String token = Prefs.getIdentity(org.robolectric.RuntimeEnvironment.getApplication()).getToken();
        // Edits the server's user record in place, found by the token the login stored, so the
        // next verification returns the changed text.
        JsonObject custom = mServer.userByToken(token).getAsJsonObject("custom");
        String motd = custom.get("motd").getAsString();
        try {
            custom.addProperty("motd", "Yard closed Sunday.");
            final Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Await.until("verified motd", () -> "Yard closed Sunday.".equals(motd(home)));
        } finally {
            custom.addProperty("motd", motd);
        }
    }

    /** The rating prompt shows on the launch that custom.rating_prompt names, and never when disabled. */
    @Test
    public void ratingPromptFollowsCustom() {
        TestLogin.login("jsmith", "highway1");
        // The first build must show no dialog and the second must show one, so the prompt is tied
        // to a later launch and not the first.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Robolectric.buildActivity(HomeActivity.class).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals("Enjoying Carrier Mobile?", shadowOf(prompt).getTitle().toString());
        assertTrue(prompt.isShowing());
    }

    /** A user whose prompt is disabled, with a notice: the notice shows in place of the motd, with the logo custom names. */
    @Test
    public void noticeAndNoPromptForOwnerOperator() {
        TestLogin.login("mowens", "owner2go");
        Activity home = null;
        // Three launches, one more than the number after which the other user already saw the
        // prompt, so the missing dialog cannot be explained by checking too early.
        for (int i = 0; i < 3; i++) {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Road closure on I-80 near Laramie: plan your route around it.", motd(home));
        // The logo is compared by the resource id its drawable came from, using the helper in
        // LoginActivityTest.
        assertEquals(R.drawable.logo_primary, LoginActivityTest.logoOf(home));
    }
}
