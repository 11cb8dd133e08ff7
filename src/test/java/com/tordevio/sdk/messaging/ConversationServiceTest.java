/*
 * Robolectric tests of conversation syncing against a shared local server. Before each test a
 * SyncRunner resets the server's conversations, logs in as jsmith and waits for the first sync, so
 * the device already holds the forms and conversations. The tests then start further syncs with
 * ConversationManager.sync, wait for them with SyncRunner.awaitSync and read the event counters
 * the runner keeps. tearDown closes the runner so that no sync from one test runs on into the
 * next.
 */
package com.tordevio.sdk.messaging;

import com.google.gson.JsonObject;
import com.tordevio.app.Application;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.Form;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConversationServiceTest {
    private LocalServer mServer;
    private SyncRunner mSync;
    private ConversationManager mManager;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startShared();
        // After this call one sync has ended. If the server accepted it, the succeeded counter
        // already stands at 1, which is why the second sync below brings it to 2.
        mSync = SyncRunner.afterFirstSync(mServer);
        mManager = ((Application) RuntimeEnvironment.getApplication()).getObjectGraph().get(ConversationManager.class);
    }

    @After
    public void tearDown() {
        mSync.close();
    }

    /** The first sync brings the forms and the user's conversations; the next, with nothing new, gets a 304. */
    @Test
    public void syncBringsFormsAndConversationsThenNothingNew() {
        // The first sync brought real data, so it raised no unchanged event.
        assertEquals(0, mSync.unchanged.get());

        Form badAddress = mManager.getFormByCode("BAD-ADDRESS");
        List<String> codes = new ArrayList<String>();
        for (Field f : badAddress.getCurrentFormVersion().getFields()) {
            codes.add(f.getCode());
        }
        // The codes are joined in the order the current form version returns its fields, so
        // reordering the stored fields changes this string.
        assertEquals("[ORDER, STOP, CUSTOMER-CODE, CORRECT_ADDRESS]", codes.toString());
        assertEquals(6, mManager.getForms().size());

        List<String> uuids = new ArrayList<String>();
        // Reads straight from the DAO through the manager's session, so this checks what was
        // stored on the device.
        for (Conversation c : mManager.mSession.getConversationDao().loadAll()) {
            uuids.add(c.getUuid());
            assertTrue(c.getTransactions().size() > 0);
        }
        assertEquals(3, uuids.size());
        assertTrue(uuids.contains("cv000002-0000-0000-0000-000000000001"));

        // The server holds nothing new, so this sync raises unchanged to 1 and succeeded to 2. An
        // unchanged answer therefore counts as a success as well.
        mManager.sync();
        mSync.awaitSync("second sync");
        assertEquals(1, mSync.unchanged.get());
        assertEquals(2, mSync.succeeded.get());
    }

    /** A sync the server refuses reports failure and leaves what the device holds as it was. */
    @Test
    public void refusedSyncFailsAndKeepsConversations() {
        String token = ((Application) RuntimeEnvironment.getApplication()).getAuthentication().getToken();
        JsonObject user = mServer.userByToken(token);
        // Changing the token on the server's user record makes the server refuse this device's
        // sync. The finally block restores it because later tests share the same server.
        user.addProperty("token", "revoked");
        try {
            mManager.sync();
            mSync.awaitSync("refused sync");
        } finally {
            user.addProperty("token", token);
        }
        assertEquals(1, mSync.failed.get());
        // The counts match what the first sync stored, so the failed sync removed nothing.
        assertEquals(3, mManager.mSession.getConversationDao().loadAll().size());
        assertEquals(6, mManager.getForms().size());
    }

    /** Logout takes the user's conversations off the device with the rest of their data. */
    @Test
    public void logoutClearsConversations() {
        // The assertions follow the post with no wait, so the manager must finish clearing within
        // the post call.
        EventBus.getDefault().post(new LogoutEvent());
        assertEquals(0, mManager.mSession.getConversationDao().loadAll().size());
        assertEquals(0, mManager.getForms().size());
    }
}
