/*
 * Robolectric tests of a single conversation screen run against the shared server. Each test
 * starts from a SyncRunner created after a first sync in setUp and closed in tearDown, and it
 * waits through that runner's until() for conditions that depend on syncing. sentChat() finds a
 * device-sent chat among the server's sync transactions by its text. The tests check showing,
 * marking read and sending, and that load extras reach the reply screen after the activity is
 * recreated.
 */
package com.tordevio.app.messaging;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanor.mobile.R;
import com.google.gson.JsonObject;
import com.tordevio.sdk.messaging.SyncRunner;
import com.tordevio.sdk.messaging.forms.Tx;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationDetailActivityTest {
    /**
     * The conversation both tests open; sentChat also filters the server transactions by it.
     */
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
        // Closing the runner ends its syncing so it does not carry into the next test.
        mSync.close();
    }

    /** The chat with this text that the device sent in the conversation, as the server has it. */
    private JsonObject sentChat(String text) {
        // Scans every server transaction and returns the first inbound one in this conversation
        // whose data has a MESSAGE equal to text. It returns null while none has arrived, which
        // keeps until() waiting.
        for (com.google.gson.JsonElement e : mServer.data("sync_transactions").getAsJsonObject().getAsJsonArray("transactions")) {
            JsonObject tx = e.getAsJsonObject();
            if (CONVERSATION.equals(tx.get("conversation_uuid").getAsString()) && "inbound".equals(tx.get("direction").getAsString())
                    && tx.getAsJsonObject("data").has("MESSAGE") && text.equals(tx.getAsJsonObject("data").get("MESSAGE").getAsString())) {
                return tx;
            }
        }
        return null;
    }

    /**
     * The conversation shows its message, is marked read (on the server too), and a chat reply
     * typed in the box is sent and then shown as sent.
     */
    @Test
    public void showsMarksReadAndSendsChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationDetailActivity.class);
        // ReplyActivityTest.conversationId turns the conversation uuid into the value
        // ARG_CONVERSATION_ID takes.
        intent.putExtra("ARG_CONVERSATION_ID", ReplyActivityTest.conversationId(CONVERSATION));
        final ConversationDetailActivity activity = Robolectric.buildActivity(ConversationDetailActivity.class, intent).setup().get();
        final ListView list = activity.getFragment().getListView();
        // Done only when the server's copy of the message transaction has a non-null read_at, so
        // marking read must have reached the server, not just the device.
        mSync.until("read on the server", () -> list.getAdapter() != null
                && !SyncRunner.serverTx(mServer, "tx000003-0000-0000-0000-000000000001").get("read_at").isJsonNull());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Please call dispatch when you arrive at the shipper.",
                ((TextView) row.findViewById(R.id.label_excerpt)).getText().toString());
        assertEquals(View.VISIBLE, activity.getChatFormFragment().getView().getVisibility());

        ((EditText) activity.findViewById(R.id.chat_message)).setText("Arriving in 10 minutes");
        activity.findViewById(R.id.chat_send).performClick();
        // Three conditions must all hold: the server has the chat, the list has three rows, and
        // the new Tx at position 2 is no longer sending. Together they show the send completed.
        mSync.until("the chat on the server and shown as sent", () -> sentChat("Arriving in 10 minutes") != null
                && list.getAdapter().getCount() == 3 && !((Tx) list.getAdapter().getItem(2)).isSending());
        View sent = list.getAdapter().getView(2, null, list);
        assertEquals("Arriving in 10 minutes", ((TextView) sent.findViewById(R.id.label_excerpt)).getText().toString());
        // The input box is cleared after sending.
        assertEquals("", ((EditText) activity.findViewById(R.id.chat_message)).getText().toString());
    }

    /** Opened for a load, the conversation keeps that load on its reply after a rotation. */
    @Test
    public void replyAfterRecreationKeepsTheLoad() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationDetailActivity.class);
        intent.putExtra("ARG_CONVERSATION_ID", ReplyActivityTest.conversationId(CONVERSATION));
        intent.putExtra(ConversationDetailActivity.ARG_LOAD_ORDER_NUMBER, "1234567");
        intent.putExtra(ConversationDetailActivity.ARG_LOAD_DISPLAY_ID, "Load 1234567");
        // recreate() destroys and rebuilds the activity, so the load extras must survive
        // recreation to reach the reply.
        final ConversationDetailActivity activity = Robolectric.buildActivity(ConversationDetailActivity.class, intent).setup().recreate().get();
        // The reply menu works on the response forms, so they must have loaded before it is used.
        mSync.until("the reply forms", () -> activity.mResponseForms != null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_reply));
        // The first form in the reply dialog starts the reply screen, whose intent must carry both
        // load extras.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent reply = shadowOf(activity).getNextStartedActivity();
        assertEquals("1234567", reply.getStringExtra(ConversationDetailActivity.ARG_LOAD_ORDER_NUMBER));
        assertEquals("Load 1234567", reply.getStringExtra(ConversationDetailActivity.ARG_LOAD_DISPLAY_ID));
    }
}
