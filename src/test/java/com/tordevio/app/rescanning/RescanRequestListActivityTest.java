/*
 * Drives the rescan-request screens against the shared local server. A request is put into the
 * server's rescan_requests data. The list is opened from a load's detail screen, and the request's
 * detail screen is opened from the list. After the request is declined or rescanned, the test
 * checks the server record and waits for the list to reload without it. Each helper builds the
 * next activity from the intent the previous one started, so the helpers must be called in the
 * order a user moves through the screens.
 */
package com.tordevio.app.rescanning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.app.loads.LoadDetailActivityTest;
import com.tordevio.app.scanning.ImageCaptureActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.ScanSteps;
import com.tordevio.sdk.scanning.RescanRequest;
import com.eldanor.mobile.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RescanRequestListActivityTest {
    /**
     * Set in setUp. fileRequest and serverRequest read and write its rescan_requests array under a
     * lock on this object.
     */
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        // Each test files its request under its own id (7101, 7102), so every lookup by id finds
        // only that test's request.
        mServer = LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
    }

    /** A rescan request that the office files for load C765432 (L1002). */
    private void fileRequest(String id) {
        // The two decline reasons are listed out of sort order: id 4 "Other" has sort 2 and id 1
        // has sort 1. The decline test clicks row 1 and expects id 4. That holds if the dialog
        // orders reasons by sort, giving row 0 = id 1 and row 1 = id 4.
        JsonObject req = new JsonParser().parse("{\"username\":\"jsmith\",\"status\":\"open\","
                + "\"created_at\":\"2026-12-14T10:00:00+0000\",\"document_created_at\":\"2026-12-13T18:00:00+0000\","
                + "\"load_number\":\"C765432\",\"bill_of_lading_number\":\"BOL-7001\",\"client_load_id\":\"L1002\","
                + "\"custom_metadata\":{\"trailer\":\"T-9\"},\"document_types\":[\"Bill of Lading\"],"
                + "\"notes\":\"Page 1 is blurred.\",\"document_pages\":[{\"page_number\":1}],\"customer_name\":\"Acme Foods\","
                + "\"available_decline_reasons\":[{\"id\":4,\"reason\":\"Other\",\"sort\":2},"
                + "{\"id\":1,\"reason\":\"The document is already correct\",\"sort\":1}]}").getAsJsonObject();
        // The id is added after parsing so one template serves every test. Lookups compare it as a
        // string.
        req.addProperty("id", id);
        // Server data is only touched under the server's monitor, the same lock
        // ScanSteps.sentDocument takes.
        synchronized (mServer) {
            mServer.data("rescan_requests").getAsJsonArray().add(req);
        }
    }

    /**
     * Linear search by id that returns null when nothing matches. A test reading status from a
     * missing request then fails with a NullPointerException rather than an assertion message.
     */
    private JsonObject serverRequest(String id) {
        synchronized (mServer) {
            for (JsonElement e : mServer.data("rescan_requests").getAsJsonArray()) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Returns the request's index in the fragment's loaded requests, or -1 when it is absent or
     * mRescanRequests is still null before the first load. openRequest clicks this index as the
     * list row.
     */
    private static int position(RescanRequestListActivity list, String id) {
        if (list.getListFragment().mRescanRequests != null) {
            for (int i = 0; i < list.getListFragment().mRescanRequests.size(); i++) {
                RescanRequest req = list.getListFragment().mRescanRequests.get(i);
                if (req.getId().equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The load's rescan requests, from its detail screen, once the one asked for is shown. */
    private static RescanRequestListActivity openList(final String id) {
        // The list is reached through the detail screen of client load L1002, the load the filed
        // request belongs to.
        LoadDetailActivity load = LoadDetailActivityTest.open("L1002");
        // Robolectric records the started list intent instead of launching it, so the next line
        // builds the activity from that intent.
        load.onRescanRequestsClick(null);
        final RescanRequestListActivity list = Robolectric.buildActivity(RescanRequestListActivity.class,
                shadowOf(load).getNextStartedActivity()).setup().get();
        // The list loads asynchronously. Waiting for the id to appear makes the later position
        // lookups valid.
        Await.until("the rescan requests", () -> position(list, id) >= 0);
        return list;
    }

    private static RescanRequestDetailActivity openRequest(RescanRequestListActivity list, String id) {
        // The detail screen is started for a result, which awaitGone later hands back to the list.
        shadowOf(list.getListFragment().getListView()).performItemClick(position(list, id));
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(RescanRequestDetailActivity.class, intent).setup().get();
    }

    /** After the detail screen returns, the list reloads without the request. */
    private static void awaitGone(final RescanRequestListActivity list, RescanRequestDetailActivity detail, final String id) {
        // Delivers RESULT_OK to the list as the answer to the detail screen's intent. The list is
        // then expected to reload.
        shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        // The non-null check stops the wait from passing early while a reload has cleared the
        // list, since position reports -1 then.
        Await.until("the list without the request", () -> list.getListFragment().mRescanRequests != null
                && position(list, id) < 0);
    }

    /** A request is declined with the reason chosen; the server holds it and the list drops it. */
    @Test
    public void requestIsDeclinedWithReason() {
        fileRequest("7101");
        RescanRequestListActivity list = openList("7101");
        final RescanRequestDetailActivity detail = openRequest(list, "7101");
        // The title uses the load number C765432, not the client load id.
        assertEquals("Rescan Order #C765432", detail.getTitle().toString());
        assertEquals("Page 1 is blurred.", ((TextView) detail.findViewById(R.id.notes)).getText().toString());

        detail.findViewById(R.id.button_decline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        // Accept starts disabled because no reason is chosen yet.
        assertFalse(reasons.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // With reasons ordered by sort, row 1 is "Other" (id 4), which the server check below
        // expects as decline_reason_id.
        shadowOf(reasons.getListView()).performItemClick(1);
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail screen finishes once the decline is done, and only then is the server state
        // read.
        Await.until("the decline", detail::isFinishing);

        assertEquals("declined", serverRequest("7101").get("status").getAsString());
        assertEquals(4, serverRequest("7101").get("decline_reason_id").getAsInt());
        awaitGone(list, detail, "7101");
    }

    /**
     * Rescan: the scan flow in rescan mode sends a document for the request, which closes it; the
     * list drops it.
     */
    @Test
    public void rescanSendsDocumentAndClosesRequest() throws Exception {
        // A separate id keeps this request apart from the one the decline test files.
        fileRequest("7102");
        RescanRequestListActivity list = openList("7102");
        RescanRequestDetailActivity detail = openRequest(list, "7102");
        detail.findViewById(R.id.button_rescan).performClick();

        // The rescan button starts the page list for a result.
        PageListActivity pages = Robolectric.buildActivity(PageListActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ImageCaptureActivity capture = Robolectric.buildActivity(ImageCaptureActivity.class,
                shadowOf(pages).getNextStartedActivityForResult().intent).setup().get();
        // After the crop the request's screen comes back and reopens the page list.
        RescanRequestDetailActivity restarted = Robolectric.buildActivity(RescanRequestDetailActivity.class,
                ScanSteps.previewAndCrop(ScanSteps.importPicture(capture, ScanSteps.pageJpeg()))).setup().get();
        // The restarted detail screen reopens the page list at once. Its title counts the one
        // cropped page.
        pages = Robolectric.buildActivity(PageListActivity.class,
                shadowOf(restarted).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Pages (1)", pages.getSupportActionBar().getTitle());
        pages.findViewById(R.id.action_primary).performClick();

        // Sending from the page list starts the request's detail screen again, which is already
        // finishing when built.
        RescanRequestDetailActivity completed = Robolectric.buildActivity(RescanRequestDetailActivity.class,
                shadowOf(pages).getNextStartedActivity()).setup().get();
        assertTrue(completed.isFinishing());
        // Waits until the server holds a sent document carrying this request's id, then destroys
        // the upload service.
        ScanSteps.upload("the rescanned document", d -> d.has("rescan_request_id")
                && d.get("rescan_request_id").getAsString().equals("7102")).destroy();
        JsonObject sent = ScanSteps.sentDocument(d -> d.has("rescan_request_id") && d.get("rescan_request_id").getAsString().equals("7102"));
        // The sent document takes the request's load number and custom metadata (trailer T-9).
        assertEquals("C765432", sent.get("load_number").getAsString());
        assertEquals("T-9", sent.getAsJsonObject("custom_metadata").get("trailer").getAsString());
        // The sent document completes the request on the server, so the reloaded list leaves it
        // out.
        assertEquals("completed", serverRequest("7102").get("status").getAsString());
        awaitGone(list, completed, "7102");
    }
}
