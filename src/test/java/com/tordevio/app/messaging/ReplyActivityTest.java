/*
 * Tests the reply path in an existing conversation: the detail screen offers the supported forms
 * in a dialog, the chosen form opens ReplyActivity, a value that breaks a validation rule is
 * refused, and a corrected reply is sent. A SyncRunner made after the first sync does the waiting
 * and is closed after each test. The conversation id is looked up by uuid through the app's
 * ConversationManager, and the sent data is read from the server's inbound transaction for that
 * conversation.
 */
package com.tordevio.app.messaging;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordevio.app.Application;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.SyncRunner;
import com.tordevio.sdk.messaging.forms.Conversation;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.tordevio.app.messaging.NewConversationActivityTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest {
    private static final String CONVERSATION = "cv000002-0000-0000-0000-000000000001";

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

    static long conversationId(String uuid) {
        // The manager comes from the application's object graph, so the lookup sees the same local
        // data the screens use.
        ConversationManager manager = ((Application) RuntimeEnvironment.getApplication()).getObjectGraph().get(ConversationManager.class);
        // loadInBackground is called directly and runs on the test thread; -1 is returned if no
        // conversation has the uuid.
        for (Conversation c : manager.createAllConversationsLoader(RuntimeEnvironment.getApplication()).loadInBackground()) {
            if (uuid.equals(c.getUuid())) {
                return c.getId();
            }
        }
        return -1;
    }

    private static String label(ReplyActivity reply, String code) {
        // Each field view keeps its label TextView as a tag under field_label_view; a failed rule
        // writes its message into that label.
        return ((TextView) field(reply, code).getTag(com.tordevio.sdk.messaging.R.id.field_label_view)).getText().toString();
    }

    /** The reply the device sent in the conversation, as the server has it. */
    private JsonObject sentReply() {
        for (JsonElement e : mServer.data("sync_transactions").getAsJsonObject().getAsJsonArray("transactions")) {
            JsonObject tx = e.getAsJsonObject();
            // The first inbound transaction in the conversation, whatever form it used.
            if (CONVERSATION.equals(tx.get("conversation_uuid").getAsString()) && "inbound".equals(tx.get("direction").getAsString())) {
                return tx;
            }
        }
        return null;
    }

    /**
     * Reply offers the conversation's supported forms (and says some are not); the chosen form
     * shows an input of each field type; the validation rule refuses a bad value, and a good
     * reply is saved and sent.
     */
    @Test
    public void replyWithFormIsValidatedSavedAndSent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationDetailActivity.class);
        intent.putExtra("ARG_CONVERSATION_ID", conversationId(CONVERSATION));
        final ConversationDetailActivity detail = Robolectric.buildActivity(ConversationDetailActivity.class, intent).setup().get();
        // The reply action needs the response forms, so it is clicked only once they are loaded.
        mSync.until("reply forms", () -> detail.mResponseForms != null);
        shadowOf(detail).clickMenuItem(com.eldanor.mobile.R.id.menu_action_reply);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        ListView forms = choose.getListView();
        // The adapter count includes footers: 3 rows minus 1 footer leaves 2 supported forms, and
        // the footer is the notice about unsupported ones.
        assertEquals(2, forms.getAdapter().getCount() - forms.getFooterViewsCount());
        assertEquals(1, forms.getFooterViewsCount());
        assertEquals("Status Update", ((TextView) forms.getAdapter().getView(0, null, forms)).getText().toString());
        shadowOf(choose).clickOnItem(0);
        Intent replyIntent = shadowOf(detail).getNextStartedActivity();

        final ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, replyIntent).setup().get();
        final ViewSwitcher switcher = (ViewSwitcher) reply.findViewById(com.tordevio.sdk.messaging.R.id.layout_switcher);
        mSync.until("the form", () -> switcher.getDisplayedChild() == 1);
        assertEquals("Status Update", reply.getTitle().toString());
        TableLayout table = (TableLayout) reply.findViewById(com.tordevio.sdk.messaging.R.id.layout_table);
        // The first table row's first child holds the form's description.
        assertEquals("Tell dispatch how the load is going.", ((TextView) ((android.view.ViewGroup) table.getChildAt(0)).getChildAt(0)).getText().toString());
        for (String code : new String[] {"SUBJECT", "DETAILS", "PIECES", "LUMPER", "CONTACT", "LOAD"}) {
            assertTrue(code, field(reply, code) instanceof EditText);
        }
        // Status and delivery date are plain text views that open pickers when tapped, while
        // ARRIVED_AT is a composite layout.
        assertTrue(!(field(reply, "STATUS") instanceof EditText) && field(reply, "STATUS") instanceof TextView);
        assertTrue(!(field(reply, "DELIVERY_DATE") instanceof EditText) && field(reply, "DELIVERY_DATE") instanceof TextView);
        assertTrue(field(reply, "ARRIVED_AT") instanceof android.widget.LinearLayout);

        ((EditText) field(reply, "SUBJECT")).setText("At the shipper");
        ((EditText) field(reply, "PIECES")).setText("150");
        ((EditText) field(reply, "LUMPER")).setText("$45.50");
        ((EditText) field(reply, "CONTACT")).setText("555-000-1111");
        field(reply, "STATUS").performClick();
        // Item 1 shows "Delayed", but its sent value is the code "DELAYED".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Delayed", ((TextView) field(reply, "STATUS")).getText().toString());
        field(reply, "DELIVERY_DATE").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so 11 becomes month "12" in the sent value.
        date.updateDate(2026, 11, 18);
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);

        // clickMenuItem returns true when the activity handled the item.
        assertTrue(shadowOf(reply).clickMenuItem(com.eldanor.mobile.R.id.action_send));
        // 150 breaks the pieces rule, so the label shows the rule's message, a toast asks for
        // fixes, and the reply stays open.
        mSync.until("the rule's message", () -> "Enter 1 to 99 pieces".equals(label(reply, "PIECES")));
        assertEquals(reply.getString(com.eldanor.mobile.R.string.message_fix_invalid_items), ShadowToast.getTextOfLatestToast());
        assertTrue(!reply.isFinishing());

        ((EditText) field(reply, "PIECES")).setText("12");
        assertTrue(shadowOf(reply).clickMenuItem(com.eldanor.mobile.R.id.action_send));
        mSync.until("the reply on the server", () -> reply.isFinishing() && sentReply() != null);
        JsonObject data = sentReply().getAsJsonObject("data");
        assertEquals("At the shipper", data.get("SUBJECT").getAsString());
        assertEquals("12", data.get("PIECES").getAsString());
        // "$45.50" is sent as the number 45.5, compared within 0.001.
        assertEquals(45.5, data.get("LUMPER").getAsDouble(), 0.001);
        assertEquals("555-000-1111", data.get("CONTACT").getAsString());
        assertEquals("DELAYED", data.get("STATUS").getAsString());
        assertEquals("2026-12-18", data.get("DELIVERY_DATE").getAsString());
    }
}
