/*
 * Checks that the bonus screen, once it has loaded a logged-in driver's details from the local
 * test server, shows them: the progress bar is gone, the mileage bar holds the expected ratios,
 * and a section opens on a click.
 */
package com.eldanor.mobile;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BonusActivityTest {

    @Before
    public void setUp() throws Exception {
        // The shared local server must be up before login, because the login and the bonus details
        // both come from it.
        LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
    }

    @Test
    public void bonusDetailsFromTheServerAreShownWithTheMileageBar() {
        final BonusActivity activity = Robolectric.buildActivity(BonusActivity.class).setup().get();
        // The fragment and its view appear only after the server answers, so the test polls
        // instead of reading them right after setup.
        Await.until("the bonus details", () -> activity.getFragment() != null && activity.getFragment().getView() != null);
        View v = activity.getFragment().getView();

        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(1, ((ViewFlipper) v.findViewById(R.id.layout_flipper)).getDisplayedChild());
        assertEquals("April", ((TextView) v.findViewById(R.id.inspection_month_1)).getText().toString());
        MileageProgressBar bar = (MileageProgressBar) v.findViewById(R.id.mileage_progress_bar);
        // The bar works in fractions of a 30000-mile scale, e.g. 21350 / 30000 ≈ 0.71167; the
        // tolerance absorbs rounding in the division.
        assertEquals(21350.0 / 30000.0, bar.getActualProgress(), 0.0001);
        assertEquals(18000.0 / 30000.0, bar.getPaceOnePercent(), 0.0001);
        // A two-decimal rate whose product with 100 falls just short in floating point shows in whole cents.
        assertEquals("29\u00A2", new BonusDetails().formatCents("0.29"));

        // The section's toggle opens its rows.
        assertEquals(View.GONE, v.findViewById(R.id.layout_productivity_bar).getVisibility());
        // Clicking the section header is what reveals the productivity bar.
        v.findViewById(R.id.layout_miles).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_productivity_bar).getVisibility());
    }
}
