/*
 * Tests for starting conversations: a chat or a picked form from the new-conversation screen, and
 * a bad-address report started from a load's stop. A SyncRunner made after the first sync does
 * every wait and is closed after each test. Results are checked in the server's sync transactions,
 * identified by form version uuid and direction, with data and load reference compared to what was
 * entered.
 */
package com.tordevio.app.messaging;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.app.loads.LoadDetailActivityTest;
import com.tordevio.sdk.messaging.SyncRunner;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewConversationActivityTest {
    /**
     * Form version uuids matched against each transaction's form_version_uuid to tell which form a
     * new conversation used.
     */
    private static final String CHAT_FORM = "fv000001-chat-0000-0000-000000000001";
    private static final String STATUS_FORM = "fv000002-stat-0000-0000-000000000001";
    private static final String BAD_ADDRESS_FORM = "fv000003-badd-0000-0000-000000000001";

    private LocalServer mServer;
    private SyncRunner mSync;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startShared();
        mSync = SyncRunner.afterFirstSync(mServer);
    }

    @After
    public void tearDown() {
        mSync.close();
    }

    /** The new conversation the device sent with this form, as the server has it. */
    private JsonObject sent(String formVersionUuid) {
        // Returns the first inbound transaction for the form whose conversation uuid lacks the
        // "cv0000" prefix, the prefix of the seeded conversations (see CONVERSATION in
        // ReplyActivityTest), so only conversations the device started count.
        for (JsonElement e : mServer.data("sync_transactions").getAsJsonObject().getAsJsonArray("transactions")) {
            JsonObject tx = e.getAsJsonObject();
            if (formVersionUuid.equals(tx.get("form_version_uuid").getAsString()) && "inbound".equals(tx.get("direction").getAsString())
                    && !tx.get("conversation_uuid").getAsString().startsWith("cv0000")) {
                return tx;
            }
        }
        return null;
    }

    static View field(android.app.Activity activity, String code) {
        // Finds a form field by the view tag equal to its field code, inside the form's table;
        // ReplyActivityTest uses it too.
        return activity.findViewById(com.tordevio.sdk.messaging.R.id.layout_table).findViewWithTag(code);
    }

    private NewConversationFormActivity openForm(Intent intent) {
        final NewConversationFormActivity form = Robolectric.buildActivity(NewConversationFormActivity.class, intent).setup().get();
        final ViewSwitcher switcher = (ViewSwitcher) form.findViewById(com.tordevio.sdk.messaging.R.id.layout_switcher);
        // Child 1 of the switcher is the filled-in form; until it shows, the fields may not exist.
        mSync.until("the form", () -> switcher.getDisplayedChild() == 1);
        return form;
    }

    /**
     * Opened for a load, it offers the chat box and the forms (the general ones and the load's);
     * a chat starts a conversation about the load, and so does a form picked from the list.
     */
    @Test
    public void chatOrFormFromTheList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewConversationActivity.class);
        intent.putExtra("ARG_LOAD_ORDER_NUMBER", "1234567");
        intent.putExtra("ARG_LOAD_DISPLAY_ID", "1234567");
        // The list is expected to hold the general form first, then the forms for these codes in
        // the given order.
        intent.putExtra("ARG_FORM_CODES", new String[] {"BAD-ADDRESS", "ETA"});
        final NewConversationActivity chat = Robolectric.buildActivity(NewConversationActivity.class, intent).setup().get();
        final ListView forms = chat.getListFragment().getListView();
        mSync.until("the forms", () -> forms.getAdapter() != null);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < forms.getAdapter().getCount(); i++) {
            names.append(((TextView) forms.getAdapter().getView(i, null, forms)).getText()).append(';');
        }
        // Each name ends with ';', so the string also pins the order and the count of three.
        assertEquals("Status Update;Bad Address;ETA Reply;", names.toString());
        assertEquals(View.VISIBLE, chat.getChatFormFragment().getView().getVisibility());

        ((EditText) chat.findViewById(com.eldanor.mobile.R.id.chat_message)).setText("Running 30 minutes late");
        chat.findViewById(com.eldanor.mobile.R.id.chat_send).performClick();
        // Waits both for the chat screen to finish and for the server to have the chat.
        mSync.until("the chat on the server", () -> chat.isFinishing() && sent(CHAT_FORM) != null);
        assertEquals("Running 30 minutes late", sent(CHAT_FORM).getAsJsonObject("data").get("MESSAGE").getAsString());
        assertEquals("1234567", sent(CHAT_FORM).get("load_reference").getAsString());

        // A second screen from the same intent tests the path through the form list.
        final NewConversationActivity again = Robolectric.buildActivity(NewConversationActivity.class, intent).setup().get();
        final ListView list = again.getListFragment().getListView();
        mSync.until("the forms", () -> list.getAdapter() != null);
        // populateItems lays the adapter's rows out as children, so the shadow's performItemClick
        // has a row to click.
        shadowOf(list).populateItems();
        // Row 0 is "Status Update", per the order asserted above.
        shadowOf(list).performItemClick(0);
        NewConversationFormActivity form = openForm(shadowOf(again).getNextStartedActivity());
        assertEquals("Status Update", form.getTitle().toString());
        ((EditText) field(form, "SUBJECT")).setText("Trailer swap done");
        ((EditText) field(form, "PIECES")).setText("20");
        shadowOf(form).clickMenuItem(com.eldanor.mobile.R.id.action_send);
        mSync.until("the form on the server", () -> sent(STATUS_FORM) != null);
        assertEquals("Trailer swap done", sent(STATUS_FORM).getAsJsonObject("data").get("SUBJECT").getAsString());
        assertEquals("1234567", sent(STATUS_FORM).get("load_reference").getAsString());
    }

    /** "Report bad address" on a stop opens the BAD-ADDRESS form filled in for that stop; it is sent. */
    @Test
    public void badAddressFromAStop() {
        LoadDetailActivity load = LoadDetailActivityTest.open("L1001");
        // Taps the report button on the first stop of a load opened with the load detail test's
        // helper.
        LoadDetailActivityTest.stops(load).get(0).getView().findViewById(com.eldanor.mobile.R.id.action_report_bad_address).performClick();
        Intent report = shadowOf(load).getNextStartedActivity();
        assertNotNull(report);

        NewConversationFormActivity form = openForm(report);
        assertEquals("Bad Address", form.getTitle().toString());
        // These fields come prefilled from the stop: order, stop number and customer code.
        assertEquals("1234567", ((EditText) field(form, "ORDER")).getText().toString());
        assertEquals("1", ((EditText) field(form, "STOP")).getText().toString());
        assertEquals("ACME01", ((EditText) field(form, "CUSTOMER-CODE")).getText().toString());
        ((EditText) field(form, "CORRECT_ADDRESS")).setText("1210 Industrial Pkwy, Dayton OH");
        shadowOf(form).clickMenuItem(com.eldanor.mobile.R.id.action_send);
        mSync.until("the report on the server", () -> sent(BAD_ADDRESS_FORM) != null);
        JsonObject data = sent(BAD_ADDRESS_FORM).getAsJsonObject("data");
        assertEquals("1234567", data.get("ORDER").getAsString());
        assertEquals("1", data.get("STOP").getAsString());
        assertEquals("ACME01", data.get("CUSTOMER-CODE").getAsString());
        // Only the start of the address is compared.
        assertTrue(data.get("CORRECT_ADDRESS").getAsString().startsWith("1210"));
    }
}
