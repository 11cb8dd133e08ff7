/*
 * Robolectric tests of the conversation list run against the shared server. setUp resets the
 * server's data, starts a fresh SyncRunner and logs in; tearDown closes the runner. The first test
 * checks newest-first order, the unread marker and deletion here and on the server. The second
 * checks that opening from a load shows only that load's conversations and names the load in the
 * title.
 */
package com.tordevio.app.messaging;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanor.mobile.R;
import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationListActivityTest {
    private LocalServer mServer;
    private SyncRunner mSync;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startShared();
        // Resetting first means deletions from earlier tests cannot change the three conversations
        // expected below.
        SyncRunner.resetServer(mServer);
        mSync = new SyncRunner();
        TestLogin.login("jsmith", "highway1");
    }

    @After
    public void tearDown() {
        mSync.close();
    }

    private static String uuid(ListView list, int position) {
        // Reads the conversation at a position straight from the adapter, not from a row view.
        return ((Conversation) list.getAdapter().getItem(position)).getUuid();
    }

    /**
     * Opening the list syncs and shows the conversations newest first, the unread one marked;
     * checking one and choosing Delete removes it here and marks it deleted on the server.
     */
    @Test
    public void listsNewestFirstAndDeletes() {
        final ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        // Waits for the sync the screen starts on opening.
        mSync.awaitSync("sync on opening");
        final ListView list = activity.getListFragment().getListView();
        Await.until("three conversations", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        assertEquals("cv000002-0000-0000-0000-000000000001", uuid(list, 0));
        assertEquals("cv000001-0000-0000-0000-000000000001", uuid(list, 1));
        assertEquals("cv000003-0000-0000-0000-000000000001", uuid(list, 2));
        // populateItems creates the child row views, so getChildAt returns real rows for positions
        // 0 and 1.
        shadowOf(list).populateItems();
        View unread = list.getChildAt(0);
        View read = list.getChildAt(1);
        assertEquals(View.VISIBLE, unread.findViewById(R.id.conversation_unread_indicator).getVisibility());
        assertEquals(View.INVISIBLE, read.findViewById(R.id.conversation_unread_indicator).getVisibility());
        assertEquals("Please call dispatch when you arrive at the shipper.",
                ((TextView) unread.findViewById(R.id.conversation_excerpt)).getText().toString());
        assertEquals("Load Assignment", ((TextView) read.findViewById(R.id.conversation_title)).getText().toString());

        // Checking the box selects the read conversation, and clickMenuItem returns true only if
        // Delete was handled.
        read.findViewById(R.id.conversation_checkbox).performClick();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_action_delete));
        // Both transactions of the deleted conversation must get a deleted_at on the server, and
        // the list must drop to two rows. The remaining conversation's transaction tx000004 must
        // keep a null deleted_at.
        mSync.until("deleted here and on the server", () -> list.getAdapter().getCount() == 2
                && !SyncRunner.serverTx(mServer, "tx000001-0000-0000-0000-000000000001").get("deleted_at").isJsonNull()
                && !SyncRunner.serverTx(mServer, "tx000002-0000-0000-0000-000000000001").get("deleted_at").isJsonNull());
        assertEquals("cv000003-0000-0000-0000-000000000001", uuid(list, 1));
        assertTrue(SyncRunner.serverTx(mServer, "tx000004-0000-0000-0000-000000000001").get("deleted_at").isJsonNull());
    }

    /** Opened from a load, it lists only the conversations about that load and names the load. */
    @Test
    public void listForALoad() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationListActivity.class);
        intent.putExtra("ARG_LOAD_ORDER_NUMBER", "1234567");
        intent.putExtra("ARG_LOAD_DISPLAY_ID", "1234567");
        final ConversationListActivity activity = Robolectric.buildActivity(ConversationListActivity.class, intent).setup().get();
        final ListView list = activity.getListFragment().getListView();
        // Waits for at least one finished sync as well as an adapter, so the count is not read
        // from a list built before syncing.
        mSync.until("the load's conversation", () -> mSync.ended.get() > 0 && list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("cv000001-0000-0000-0000-000000000001", uuid(list, 0));
        assertEquals("Messages for load 1234567", activity.getTitle().toString());
    }
}
