/*
 * Walks the in-motion safety agreement through three launches of the capture screen for one
 * logged-in user. Declining the prompt closes the screen. Accepting it sends the agreement to the
 * local server and stores a preference. A launch after that stays open in landscape.
 */
package com.eldanor.mobile;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.tordevio.app.Await;
import com.tordevio.app.Prefs;
import com.tordevio.app.TestLogin;
import com.tordevio.app.scanning.ImageCaptureActivity;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InMotionAgreementTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
    }

    @Test
    public void dueAgreementIsPromptedAndAnAgreementIsPostedAndRemembered() throws Exception {
        ImageCaptureActivity first = Robolectric.buildActivity(ImageCaptureActivity.class).setup().get();
        // The prompt is shown as soon as the activity is set up, so the latest dialog is the one
        // this launch opened.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("I will not use this app while my truck is in motion.", shadowOf(prompt).getMessage().toString());
        // Work posted by the click runs only when the main looper is idled on the next line.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());

        Robolectric.buildActivity(ImageCaptureActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The server's record of posted agreements; its last entry is checked once the posting has
        // finished.
        final JsonArray assents = LocalServer.startShared().data("safety_assents").getAsJsonArray();
        // The preference is written only after the posting round trip, so waiting on it also waits
        // for the server.
        Await.until("the agreement on the server and in the preferences", () -> Prefs.getPreferences(
                RuntimeEnvironment.getApplication()).contains("PREF_LAST_MOTION_AGREEMENT"));
        assertEquals("I will not use this app while my truck is in motion.",
                assents.get(assents.size() - 1).getAsJsonObject().get("agreement_text").getAsString());
        assertEquals("jsmith", assents.get(assents.size() - 1).getAsJsonObject().get("user").getAsString());

        // With the agreement stored, this launch keeps running and asks for landscape.
        ImageCaptureActivity later = Robolectric.buildActivity(ImageCaptureActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, later.getRequestedOrientation());
        assertFalse(later.isFinishing());
    }
}
