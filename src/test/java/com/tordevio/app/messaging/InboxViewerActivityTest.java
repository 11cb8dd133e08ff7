/*
 * Robolectric tests that drive the inbox screen against a local server, logged in and with the
 * legacy message service bindable before each test. The static helpers read the server's JSON
 * message store and the list rows as the adapter draws them, and the other test classes in this
 * package import them. Syncing runs asynchronously, so every check of server or list state after
 * an action goes through Await.until. To simulate a message from dispatch, a test writes straight
 * into the server's store and then asks the inbox to refresh.
 */
package com.tordevio.app.messaging;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanor.mobile.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.tordevio.sdk.messaging.LegacyMessageService;

import host.Services;
import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxViewerActivityTest {
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so any activity a test builds already has the local server, a
        // login and a bindable message service in place.
        mServer = LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
        Services.bindable(LegacyMessageService.class);
    }

    /** The server's copy of the message, or null. */
    static JsonObject serverMessage(LocalServer server, String id) {
        // Scans the "messages" array linearly and returns the first entry whose id string matches.
        for (JsonElement e : server.data("messages").getAsJsonObject().getAsJsonArray("messages")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean has(JsonObject message, String key) {
        // An absent key and a key holding JSON null both count as not set, so a field the server
        // writes as null reads as false.
        return message.has(key) && !message.get(key).isJsonNull();
    }

    /** The row that shows this text, as the list draws it, or null. */
    static View row(ListView list, String text) {
        // The adapter check sits in the loop condition, so a list with no adapter yet returns null
        // instead of throwing; getView is given no view to reuse, so each call builds the row from
        // the adapter's current data.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Matches against sender and preview joined together, so the text may be in either
            // part; the first matching row wins.
            if (rowText(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    static int position(ListView list, String text) {
        // Same scan as row, but returns the index, or -1 when nothing matches or no adapter is
        // set.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (rowText(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static String rowText(View row) {
        // Joins sender and preview with "|", so one assertion checks both, e.g. "Safety|Weekly
        // safety note\n…".
        return ((TextView) row.findViewById(R.id.senderTextView)).getText() + "|"
                + ((TextView) row.findViewById(R.id.messagePreviewTextView)).getText();
    }

    static ListView syncedList(Activity inbox) {
        final ListView list = (ListView) inbox.findViewById(android.R.id.list);
        // Either of the two seeded messages appearing counts as the first sync having finished.
        Await.until("inbox synced", () -> row(list, "Fuel card") != null || row(list, "Weekly safety note") != null);
        return list;
    }

    /**
     * The inbox syncs on start: received, sent and replied-to messages are listed (deleted ones
     * and other users' are not), unread ones marked, the sync time shown; a refresh fetches what
     * dispatch sent since; deleting a checked message removes it and the mark reaches the server.
     */
    @Test
    public void syncListRefreshAndDelete() {
        // setup() takes the activity through create, start and resume, which starts the sync.
        ActivityController<InboxViewerActivity> controller = Robolectric.buildActivity(InboxViewerActivity.class).setup();
        InboxViewerActivity inbox = controller.get();
        ListView list = syncedList(inbox);

        View fuel = row(list, "Fuel card");
        assertEquals("Fuel desk|Fuel card\nYour new fuel card is at the terminal office.", rowText(fuel));
        // Read and unread rows are told apart by the drawable resource the row background was
        // created from.
        assertEquals(R.drawable.list_selector_unread_holo_light, shadowOf(fuel.getBackground()).getCreatedFromResId());
        View safety = row(list, "Weekly safety note");
        // A replied-to message previews the reply after the ↪ character, while a sent message gets
        // a "To:" sender and an ↑ prefix.
        assertEquals("Safety|Weekly safety note\n\u21AA Will do.", rowText(safety));
        assertEquals(R.drawable.list_selector_holo_light, shadowOf(safety.getBackground()).getCreatedFromResId());
        assertEquals("To: Dispatch|\u2191  Running 30 minutes late because of traffic.", rowText(row(list, "Running 30 minutes")));
        assertNull(row(list, "Old notice"));
        assertNull(row(list, "For another driver"));
        String updated = ((TextView) inbox.findViewById(R.id.inboxLastUpdated)).getText().toString();
        // The pattern accepts both "1 second ago" and "12 seconds ago".
        assertTrue(updated, updated.matches("Last updated: \\d+ seconds? ago"));
        assertEquals(View.GONE, inbox.findViewById(R.id.inboxStatus).getVisibility());

        JsonObject store = mServer.data("messages").getAsJsonObject();
        JsonObject news = new JsonObject();
        news.addProperty("id", "2001");
        news.addProperty("user", "jsmith");
        news.addProperty("sender", "Dispatch");
        news.addProperty("subject", "Yard closed");
        news.addProperty("body", "The yard is closed on Sunday.");
        news.addProperty("sent_at", "2015-06-05T08:00:00.000+0000Z");
        // The server's monitor is held while the store's seq is raised and the message appended;
        // if seq was 10, it becomes 11 and the new message gets seq 11, above anything the device
        // has already seen.
        synchronized (mServer) {
            store.addProperty("seq", store.get("seq").getAsInt() + 1);
            news.addProperty("seq", store.get("seq").getAsInt());
            store.getAsJsonArray("messages").add(news);
        }
        shadowOf(inbox).clickMenuItem(R.id.menu_action_refresh);
        // Checked straight after the click, before the asynchronous refresh can finish and hide
        // the status bar.
        assertEquals("Updating...", ((TextView) inbox.findViewById(R.id.inboxStatusText)).getText().toString());
        Await.until("refreshed", () -> row(list, "Yard closed") != null);
        assertEquals(View.GONE, inbox.findViewById(R.id.inboxStatus).getVisibility());

        // Ticks the row's checkbox so the delete action applies to it.
        row(list, "Fuel card").findViewById(R.id.checkbox).performClick();
        shadowOf(inbox).clickMenuItem(R.id.menu_action_delete);
        // The row disappears at once, before the server knows about the delete.
        assertNull(row(list, "Fuel card"));
        // 1009 is the server id the test expects for the Fuel card message; the delete only counts
        // once that message has deleted_at.
        Await.until("delete reached the server", () -> has(serverMessage(mServer, "1009"), "deleted_at"));
        // Checks again after the server round trip, so a later sync must not bring the row back.
        assertNull(row(list, "Fuel card"));
    }

    /**
     * Compose from the inbox: the new message is stored and sent to dispatch, listed as sent (with a
     * spinner until the server has it), and the inbox opens it.
     */
    @Test
    public void composeStoresSendsAndShowsSent() {
        InboxViewerActivity inbox = Robolectric.buildActivity(InboxViewerActivity.class).setup().get();
        ListView list = syncedList(inbox);

        shadowOf(inbox).clickMenuItem(R.id.menu_action_compose);
        // Compose is started for a result, which is fed back to the inbox at the end of the test.
        ShadowActivity.IntentForResult compose = shadowOf(inbox).getNextStartedActivityForResult();
        assertEquals(ComposeMessageActivity.class.getName(), compose.intent.getComponent().getClassName());
        ComposeMessageActivity screen = Robolectric.buildActivity(ComposeMessageActivity.class, compose.intent).setup().get();
        // Waits until the compose screen's service connection has a binder before triggering the
        // send action.
        Await.until("service bound", () -> screen.conn.getBinder() != null);
        EditText text = (EditText) screen.findViewById(R.id.message);
        text.setText("Arrived at the shipper, waiting for a door.");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The sent row is already listed here, before the server has the message.
        View sending = row(list, "Arrived at the shipper");
        assertEquals("To: Dispatch|\u2191  Arrived at the shipper, waiting for a door.", rowText(sending));
        // Finds the server copy by its body and passes only if it is a new thread, with parent_id
        // "new", from the logged-in user.
        Await.until("sent to the server", () -> {
            for (JsonElement e : mServer.data("messages").getAsJsonObject().getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if ("Arrived at the shipper, waiting for a door.".equals(m.get("body").getAsString())) {
                    return "new".equals(m.get("parent_id").getAsString()) && "jsmith".equals(m.get("user").getAsString());
                }
            }
            return false;
        });
        // A visible checkbox stands for delivered; the sending spinner must be gone by then.
        Await.until("shown as delivered", () -> row(list, "Arrived at the shipper").findViewById(R.id.checkbox).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, "Arrived at the shipper").findViewById(R.id.sendingProgressBar).getVisibility());

        // Hands the compose result back to the inbox, which should open the viewer for the same
        // local message.
        shadowOf(inbox).receiveResult(compose.intent, Activity.RESULT_OK, result);
        Intent viewer = shadowOf(inbox).getNextStartedActivity();
        assertEquals(MessageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The defaults differ (-1 and -2), so a missing extra on either side fails the check.
        assertEquals(result.getLongExtra("messageLocalId", -1), viewer.getLongExtra("messageLocalId", -2));
    }
}
