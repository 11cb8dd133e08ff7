/*
 * Robolectric tests of how the app handles push messages. registeredHome logs in, opens Home and
 * waits until the server holds the device's registration id. push then asks the local server's
 * /gcm/send endpoint for a message, and the host delivers it to the device. Each test waits for
 * the notification the app posts and checks its title, text, vibration and the screens a tap
 * opens, or the data the push made the app sync. Message notifications use id 1, and rescan
 * notifications use 4096 plus the rescan id.
 */
package com.tordevio.sdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordevio.app.Application;
import com.tordevio.app.Await;
import com.tordevio.app.HomeActivity;
import com.tordevio.app.TestLogin;
import com.tordevio.app.messaging.ConversationDetailActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.rescanning.RescanRequestDetailActivity;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.ConversationService;
import com.tordevio.sdk.messaging.SyncRunner;
import com.tordevio.sdk.scanning.RescanManager;

import host.PushDelivery;
import host.Services;
import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMReceiverTest {
    private LocalServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startShared();
        mApp = (Application) RuntimeEnvironment.getApplication();
    }

    /** Whether the server still holds this registration id. */
    public static boolean serverHasRegistration(LocalServer server, String id) {
        // Looks through the server's gcm registrations for a matching id and returns false when
        // none matches. id must not be null.
        for (JsonElement e : server.data("gcm").getAsJsonObject().getAsJsonArray("registrations")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Logs in and opens Home: the app registers for push, and its next verify tells the server. */
    public static ActivityController<HomeActivity> registeredHome(final LocalServer server) throws Exception {
        TestLogin.login("jsmith", "highway1");
        final Application app = (Application) RuntimeEnvironment.getApplication();
        final MessageSubscriptionManager gcm = app.getObjectGraph().get(MessageSubscriptionManager.class);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Registration completes in the background, so the code waits for it before reading the
        // id.
        Await.until("registered", () -> gcm.isRegistered());
        // A pause and resume of Home is what triggers the verify that carries the id.
        home.pause().resume();
        final String token = app.getAuthentication().getToken();
        // The wait ends only when the server holds the very id the device got. An older id stored
        // for this user keeps it waiting.
        Await.until("device known to the server", () -> server.userByToken(token).has("gcm_registration_id")
                && gcm.getRegistrationId().equals(server.userByToken(token).get("gcm_registration_id").getAsString()));
        Services.runStarted();
        return home;
    }

    /** Dispatch sends a push to jsmith's device (form fields: the push data); the host delivers it. */
    private void push(String data) throws Exception {
        // The body is form-encoded as "username=jsmith&" plus data, so data must already be
        // encoded, for example %3A for a colon and + for a space.
        HttpURLConnection c = (HttpURLConnection) new URL(mServer.baseUrl() + "/gcm/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("username=jsmith&" + data).getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        // Exactly one message must reach the device. A lost delivery or a duplicate registration
        // fails here.
        assertEquals(1, PushDelivery.deliver(mServer.baseUrl()));
    }

    /**
     * Returns null while nothing is posted under this id or after it is cancelled. The tests poll
     * on that null.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The screens a tap on the notification opens (the back stack, then the screen shown). */
    private static List<Intent> opens(Notification n) {
        // The saved intents are in launch order, so the first is the bottom of the back stack and
        // the last is the screen shown.
        return Arrays.asList(shadowOf(n.contentIntent).getSavedIntents());
    }

    /**
     * A new_transaction push alerts with the banner, opens that conversation, and the
     * conversations sync brings the new transaction in.
     */
    @Test
    public void newTransactionNotifiesAndSyncs() throws Exception {
        // Starts from the stored conversations, so tx000001 exists to be copied.
        SyncRunner.resetServer(mServer);
        registeredHome(mServer);
        final ConversationService conversationService = Services.running(ConversationService.class);
        // Waits until login's syncs are over and no service start is pending, so the next sync is
        // the one the push starts.
        Await.until("login syncs over", () -> {
            Services.runStarted();
            return !conversationService.new LocalBinder().isSyncing() && shadowOf(mApp).peekNextStartedService() == null;
        });
        // Serialising and reparsing yields an independent copy, so changing its uuids leaves the
        // server's tx000001 untouched.
        JsonObject tx = new JsonParser().parse(SyncRunner.serverTx(mServer, "tx000001-0000-0000-0000-000000000001").toString()).getAsJsonObject();
        tx.addProperty("uuid", "tx0000e1-0000-0000-0000-000000000001");
        tx.addProperty("conversation_uuid", "cv0000e1-0000-0000-0000-000000000001");
        tx.add("read_at", null);
        // The server's transactions are changed under its lock, the same lock RescanTest holds
        // while reading the server's data.
        synchronized (mServer) {
            mServer.data("sync_transactions").getAsJsonObject().getAsJsonArray("transactions").add(tx);
        }

        // The banner decodes to "Dispatch: new load", which the content text must show.
        push("type=new_transaction&inbox_count=1&banner=Dispatch%3A+new+load&alert=true"
                + "&transaction_uuid=tx0000e1-0000-0000-0000-000000000001");
        Await.until("notification", () -> notification(1) != null);
        Notification n = notification(1);
        // An inbox_count of 1 gives the singular title. The next test's count of 3 gives "3 new
        // messages".
        assertEquals("1 new message", shadowOf(n).getContentTitle().toString());
        assertEquals("Dispatch: new load", shadowOf(n).getContentText().toString());
        assertArrayEquals(new long[] {0, 300}, n.vibrate);
        List<Intent> opens = opens(n);
        assertEquals(ConversationListActivity.class.getName(), opens.get(0).getComponent().getClassName());
        // The tap opens the list under the detail screen, and the detail receives the pushed
        // transaction_uuid.
        assertEquals(ConversationDetailActivity.class.getName(), opens.get(1).getComponent().getClassName());
        assertEquals("tx0000e1-0000-0000-0000-000000000001", opens.get(1).getStringExtra("ARG_TRANSACTION_UUID"));

        final ConversationManager conversations = mApp.getObjectGraph().get(ConversationManager.class);
        // The loader returns non-null only once the sync the push started has stored the new
        // transaction on the device.
        Await.until("conversations synced", () -> conversations.createOneConversationLoader(mApp,
                "tx0000e1-0000-0000-0000-000000000001").loadInBackground() != null);
        // Removes the added transaction so later tests on the shared server don't see it.
        SyncRunner.resetServer(mServer);
    }

    /** An inbox_count push shows the count; a count of 0 takes the notification away. */
    @Test
    public void inboxCountNotifiesAndZeroCancels() throws Exception {
        registeredHome(mServer);
        push("type=inbox_count&inbox_count=3&banner=You+have+unread+messages");
        Await.until("notification", () -> notification(1) != null);
        assertEquals("3 new messages", shadowOf(notification(1)).getContentTitle().toString());
        assertEquals(ConversationListActivity.class.getName(), opens(notification(1)).get(0).getComponent().getClassName());
        // An inbox_count push opens only the list, with no detail screen on top.
        assertEquals(1, opens(notification(1)).size());

        // A count of 0 cancels notification 1 instead of posting one.
        push("type=inbox_count&inbox_count=0");
        Await.until("cancelled", () -> notification(1) == null);
    }

    /**
     * A new_rescan_request push syncs the rescan requests, then a notification opens the request;
     * an older rescan notification still opens its own.
     */
    @Test
    public void rescanRequestSyncsAndOpensIt() throws Exception {
        registeredHome(mServer);
        RescanManager rescans = mApp.getObjectGraph().get(RescanManager.class);
        // Request 8 is absent before the pushes, so finding it later shows that the push's sync
        // fetched it.
        assertFalse(rescans.hasRequest("8"));

        push("type=new_rescan_request&rescan_id=7&load_number=1234567&banner=Please+rescan+your+BOL");
        // The id is 4096 plus rescan_id: 4103 for request 7 and 4104 for request 8. Each request
        // therefore keeps its own notification.
        Await.until("first notified", () -> notification(4096 + 7) != null);
        push("type=new_rescan_request&rescan_id=8&load_number=7654321&banner=Please+rescan+your+POD");
        Await.until("synced and notified", () -> rescans.hasRequest("8") && notification(4096 + 8) != null);
        Notification n = notification(4096 + 8);
        assertEquals("Please rescan your POD", shadowOf(n).getContentText().toString());
        Intent open = opens(n).get(opens(n).size() - 1);
        assertEquals(RescanRequestDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("8", open.getStringExtra("ARG_RESCAN_REQUEST_ID"));

        // Clearing first makes the next started activity the one this send launches.
        shadowOf(mApp).clearNextStartedActivities();
        // Sending the older notification after the newer one was posted checks that request 8 did
        // not overwrite request 7's extra.
        notification(4096 + 7).contentIntent.send();
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(RescanRequestDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("ARG_RESCAN_REQUEST_ID"));
    }
}
