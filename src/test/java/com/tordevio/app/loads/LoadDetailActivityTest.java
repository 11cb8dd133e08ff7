/*
 * Robolectric tests drive the load detail screen against the shared local server with a driver
 * logged in, checking what it shows and which screens its buttons start. The open() helpers build
 * the activity and block until the detail fragment and every stop fragment have views, so tests
 * can read views right away. stops(), text(), click() and clickText() read that screen, and the
 * list test reuses text(). A click is checked by taking the next started intent off the activity's
 * shadow, and dialog buttons are followed by idling the main looper so the work they queue runs
 * before the result is read.
 */
package com.tordevio.app.loads;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.tordevio.app.WebActivity;
import com.tordevio.app.WebActivityTest;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.app.rescanning.RescanRequestListActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.eldanor.mobile.PaymentListActivity;
import com.eldanor.mobile.R;
import com.eldanor.mobile.RateLoadActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadDetailActivityTest {

    /**
     * Runs before each test, so every activity below is built with the shared server up and a
     * driver logged in.
     */
    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
    }

    /**
     * Builds the activity through its full setup lifecycle, then polls until the detail fragment
     * has a view and the last stop has a view. stops() is rebuilt on each poll, so stops added
     * after the first still count. Waiting on the last stop rather than the first lets tests index
     * any stop without meeting a null view.
     */
    static LoadDetailActivity open(Intent intent) {
        final LoadDetailActivity activity = Robolectric.buildActivity(LoadDetailActivity.class, intent).setup().get();
        Await.until("the load's details", () -> activity.getFragment() != null
                && activity.getFragment().getView() != null && stops(activity).size() > 0
                && stops(activity).get(stops(activity).size() - 1).getView() != null);
        return activity;
    }

    /** Opens a load's detail screen, as from the load list, once its details and stops are shown. */
    public static LoadDetailActivity open(String loadId) {
        // An explicit intent to the detail screen, with the load id under ARG_LOAD_ID;
        // currentLoadOpensTheFirstActiveLoad passes CURRENT_LOAD through the same key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadDetailActivity.class);
        intent.putExtra(LoadDetailActivity.ARG_LOAD_ID, loadId);
        return open(intent);
    }

    /** The StopFragments, in the order shown. */
    public static List<StopFragment> stops(LoadDetailActivity activity) {
        List<StopFragment> stops = new ArrayList<StopFragment>();
        // Walks the detail fragment's children, and for each StopListFragment its own children, in
        // the order the managers hold them. The inner list is null-checked before iterating, and
        // every child of a StopListFragment is cast to StopFragment.
        for (Fragment list : activity.getFragment().getChildFragmentManager().getFragments()) {
            if (list instanceof StopListFragment && list.getChildFragmentManager().getFragments() != null) {
                for (Fragment f : list.getChildFragmentManager().getFragments()) {
                    stops.add((StopFragment) f);
                }
            }
        }
        return stops;
    }

    /**
     * Counts LoadDetailFragment instances in the activity's own fragment manager;
     * orderNumberLinkOpensTheLoad uses it to check that a reload leaves exactly one.
     */
    static int details(LoadDetailActivity activity) {
        int details = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            details += f instanceof LoadDetailFragment ? 1 : 0;
        }
        return details;
    }

    /**
     * The id must name a TextView in root; a missing view throws NullPointerException here.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent the click started, or null if it started none. getNextStartedActivity
     * removes the intent from the shadow's queue, so each click's intent is read once and cannot
     * leak into the next assertion.
     */
    static Intent click(LoadDetailActivity activity, View root, int id) {
        root.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Load L1001 is checked field by field, then each action is clicked in turn and its intent
     * inspected; the rescan button is found by id, the others by label.
     */
    @Test
    public void detailShowsTheLoadAndItsButtonsOpenTheLoadsScreens() {
        LoadDetailActivity activity = open("L1001");
        View v = activity.getFragment().getView();

        assertEquals("Order #1234567", activity.getTitle().toString());
        assertEquals("Dayton, OH", text(v, R.id.short_shipper));
        assertEquals("Pittsburgh, PA", text(v, R.id.short_consignee));
        assertEquals("in-transit", text(v, R.id.status));
        assertEquals("Documents uploaded", text(v, R.id.payment_status));
        assertEquals("642", text(v, R.id.mileage));
        // A payment-status icon must be set as the left compound drawable.
        assertNotNull(((TextView) v.findViewById(R.id.icon_payment_status)).getCompoundDrawables()[0]);
        assertEquals(View.VISIBLE, v.findViewById(R.id.button_rate_load).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.layout_rating).getVisibility());
        assertEquals(3, stops(activity).size());

        assertEquals(PageListActivity.class.getName(),
                clickText(activity, v, R.string.action_scan_docs).getComponent().getClassName());
        Intent sent = clickText(activity, v, R.string.action_sent_docs);
        assertEquals(DocumentListActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("L1001", sent.getStringExtra("ARG_LOAD_ID"));
        Intent messages = clickText(activity, v, R.string.action_view_messages);
        assertEquals(ConversationListActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("1234567", messages.getStringExtra("ARG_LOAD_ORDER_NUMBER"));
        Intent message = clickText(activity, v, R.string.action_send_message);
        assertEquals(NewConversationActivity.class.getName(), message.getComponent().getClassName());
        // The new-message screen gets its form codes as a string array, in this order.
        assertArrayEquals(new String[] {"BAD-ADDRESS", "ETA"}, message.getStringArrayExtra("ARG_FORM_CODES"));
        Intent rescans = click(activity, v, R.id.button_rescan_requests);
        assertEquals(RescanRequestListActivity.class.getName(), rescans.getComponent().getClassName());
        assertEquals("L1001", rescans.getStringExtra("ARG_LOAD_ID"));

        // A status other than paid explains itself in a dialog.
        ((View) v.findViewById(R.id.payment_status).getParent()).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your documents were received and are waiting for review.",
                shadowOf(dialog).getMessage().toString());
        // Idling the main looper after the click runs any work the button queued, so the dial
        // intent is in the shadow's queue before it is read.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:555-222-3333", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the label,
     * ignoring case, and the first match is clicked. With no match, get(0) throws
     * IndexOutOfBoundsException.
     */
    static Intent clickText(LoadDetailActivity activity, View root, int textId) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void currentLoadOpensTheFirstActiveLoad() {
        // CURRENT_LOAD resolves to the same order as L1001, the first row of the active list in
        // LoadListActivityTest.
        assertEquals("Order #1234567", open(LoadDetailActivity.CURRENT_LOAD).getTitle().toString());
    }

    @Test
    public void orderNumberLinkOpensTheLoad() {
        // The link must resolve to the detail screen through the manifest's intent filter, with
        // the BROWSABLE category, before it is opened.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tordevio://YOUR_CLIENT_KEY/loads/C765432"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(LoadDetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);

        final LoadDetailActivity activity = open(link);
        assertEquals("Order #C765432", activity.getTitle().toString());
        // Each later sync reloads the loads; the details are shown once still.
        EventBus.getDefault().post(new LoadListChangedEvent());
        final long reloaded = System.currentTimeMillis() + 1500;
        Await.until("the reload", () -> details(activity) > 1 || System.currentTimeMillis() > reloaded);
        assertEquals(1, details(activity));
        // After the reload, the view still holds this load's shipper.
        assertEquals("Chillicothe, OH", text(activity.getFragment().getView(), R.id.short_shipper));
    }

    @Test
    public void stopsShowTimeWindowIdentifiersAndContact() {
        LoadDetailActivity activity = open("L1001");
        // Stop 0 is the pickup. Its address joins the street and city lines with a newline, and
        // the time window shows start and end.
        StopFragment pickup = stops(activity).get(0);
        View v = pickup.getView();

        assertEquals("Acme Foods DC", text(v, R.id.stop_name));
        assertEquals("1200 Industrial Pkwy\nDayton, OH 45402", text(v, R.id.stop_address));
        assertEquals("Mon 6/1 08:00 - Mon 6/1 12:00", text(v, R.id.stop_date_time));
        assertEquals("22", text(v, R.id.pieces));
        assertEquals("Sam Ortiz", text(v, R.id.contact_name));
        assertEquals("Midway Cold Storage", text(stops(activity).get(1).getView(), R.id.stop_name));
        assertEquals("Fresh Mart #12", text(stops(activity).get(2).getView(), R.id.stop_name));

        // Identifiers without a value are left out.
        List<String> identifiers = new ArrayList<String>();
        // Each identifier is a child fragment of the stop with a label and a value, collected as
        // label=value in fragment order. The expected string therefore fixes both which
        // identifiers appear and their order.
        for (Fragment f : pickup.getChildFragmentManager().getFragments()) {
            identifiers.add(text(f.getView(), R.id.label_identifier) + "=" + text(f.getView(), R.id.value_identifier));
        }
        assertEquals("[PO=4711, Pickup #=PU-88]", identifiers.toString());

        Intent dial = click(activity, v, R.id.action_call_contact);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-123-4567", dial.getData().toString());

        // The map extras carry the coordinates and the stop name as strings.
        Intent map = click(activity, v, R.id.button_stop_map);
        assertEquals(StopMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("39.7589", map.getStringExtra(StopMapActivity.LATITUDE_EXTRA));
        assertEquals("-84.1916", map.getStringExtra(StopMapActivity.LONGITUDE_EXTRA));
        assertEquals("Acme Foods DC", map.getStringExtra(StopMapActivity.LABEL_EXTRA));
    }

    @Test
    public void emptyLoadPromptsForARatingThatReachesTheServerAndShowsOnTheDetail() throws Exception {
        LoadDetailActivity detail = open("L1002");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this load", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The request intent is kept, because receiveResult below must be given the same intent to
        // route the result to the detail.
        ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(RateLoadActivity.class.getName(), forResult.intent.getComponent().getClassName());

        RateLoadActivity rate = Robolectric.buildActivity(RateLoadActivity.class, forResult.intent).setup().get();
        ((RatingBar) rate.findViewById(R.id.load_rating_bar)).setRating(4);
        ((EditText) rate.findViewById(R.id.feedback_text)).setText("Dock was quick");
        rate.findViewById(R.id.submit_feedback_button).performClick();
        // The array is fetched once and then polled, so it has to be the server's own list that
        // grows as ratings arrive. Matching on the last entry's loadID skips ratings earlier tests
        // left on the shared server. L1002 is order C765432, so the order number is what gets
        // posted.
        final JsonArray ratings = LocalServer.startShared().data("ratings").getAsJsonArray();
        Await.until("the rating on the server", () -> ratings.size() > 0
                && "C765432".equals(ratings.get(ratings.size() - 1).getAsJsonObject().get("loadID").getAsString()));
        JsonObject posted = ratings.get(ratings.size() - 1).getAsJsonObject();
        // The star value of 4 arrives as the string 4.0.
        assertEquals("4.0", posted.get("rating").getAsString());
        assertEquals("Dock was quick", posted.get("feedback").getAsString());
        assertEquals("jsmith", posted.get("driverID").getAsString());

        // String.valueOf lets a dialog with a null title compare as "null" rather than throw while
        // polling.
        Await.until("the thank-you alert", () -> "Rated".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RateLoadActivity.RESULT_RATED, shadowOf(rate).getResultCode());

        // Delivers the rating screen's result code and data to the detail by hand, after which the
        // detail shows the rating section.
        shadowOf(detail).receiveResult(forResult.intent, shadowOf(rate).getResultCode(), shadowOf(rate).getResultIntent());
        View v = detail.getFragment().getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_rating).getVisibility());
        assertEquals(4f, ((RatingBar) v.findViewById(R.id.rating)).getRating(), 0f);
        // A rating of 4 is described as Above Average.
        assertEquals("Above Average", text(v, R.id.label_rating_description));
    }

    @Test
    public void paidHistoryLoadListsItsChecksAndACheckOpensInThePortal() throws Exception {
        // ARG_ACTIVE false opens the history list, which has one row; that row's intent opens the
        // detail of a paid load.
        LoadListActivity history = Robolectric.buildActivity(LoadListActivity.class,
                new Intent().putExtra(LoadListActivity.ARG_ACTIVE, false)).setup().get();
        LoadDetailActivity detail = open(LoadListActivityTest.click(history,
                LoadListActivityTest.awaitList(history, 1), 0));
        ((View) detail.getFragment().getView().findViewById(R.id.payment_status).getParent()).performClick();
        // For a paid load, the payment-status click starts the payment list instead of showing a
        // dialog.
        Intent paymentsIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaymentListActivity.class.getName(), paymentsIntent.getComponent().getClassName());

        PaymentListActivity payments = Robolectric.buildActivity(PaymentListActivity.class, paymentsIntent).setup().get();
        ListView list = (ListView) payments.findViewById(android.R.id.list);
        // The paid load has two checks; the first row reads the check number and date.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Check #50211 on 5/29/2015", text(first, R.id.label_payment_info));
        list.performItemClick(first, 0, 0);
        Intent web = shadowOf(payments).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The check opens the portal page on the shared server, with a token query parameter.
        assertEquals(LocalServer.startShared().baseUrl() + "/portal/Checks/50211?token=PT-JSMITH-7731",
                web.getStringExtra(WebActivity.URL_EXTRA));

        // WebActivity posts the page rather than loading it with GET; the portal answers that POST.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertNull(shadowOf(page.getView()).getLastLoadedUrl());
        // WebActivityTest.post replays that POST outside the web view, so the response code and
        // page body can be checked.
        HttpURLConnection post = WebActivityTest.post(web.getStringExtra(WebActivity.URL_EXTRA));
        assertEquals(200, post.getResponseCode());
        assertTrue(WebActivityTest.read(post.getInputStream()).contains("<h2>Check #50211</h2>"));
    }
}
