package com.tordevio.sdk.messaging;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordevio.app.Application;
import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.tordevio.sdk.messaging.event.ConversationsUnchangedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;

import host.Services;
import localserver.LocalServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the ConversationService starts the app makes (through the host's running service, as on a
 * device), counts the sync's events, and resets the server's conversations.
 */
public class SyncRunner {
    public final AtomicInteger ended = new AtomicInteger();
    public final AtomicInteger succeeded = new AtomicInteger();
    public final AtomicInteger unchanged = new AtomicInteger();
    public final AtomicInteger failed = new AtomicInteger();
    private ConversationService mService;

    public SyncRunner() {
        EventBus.getDefault().register(this);
    }

    /** Lets a running sync end and ends the service, so nothing of this test syncs in the next. */
    public void close() {
        if (mService != null) {
            Await.until("the sync to end", () -> !mService.new LocalBinder().isSyncing());
            mService.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(SynchronizeEndedEvent e) {
        ended.incrementAndGet();
    }

    public void onEvent(SynchronizeSucceededEvent e) {
        succeeded.incrementAndGet();
    }

    public void onEvent(SynchronizeFailedEvent e) {
        failed.incrementAndGet();
    }

    public void onEvent(ConversationsUnchangedEvent e) {
        unchanged.incrementAndGet();
    }

    /** Hands the ConversationService starts the app made to the running service. */
    public void runStarted() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ConversationService.class.getName().equals(intent.getComponent().getClassName())) {
                mService = Services.running(ConversationService.class);
                mService.onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Waits until the condition holds, running the syncs the app starts meanwhile. */
    public void until(String what, final Callable<Boolean> condition) {
        Await.until(what, () -> {
            runStarted();
            return condition.call();
        });
    }

    /** Waits until a sync the app has started (or starts meanwhile) has ended. */
    public void awaitSync(String what) {
        final int before = ended.get();
        until(what, () -> ended.get() > before && mService != null && !mService.new LocalBinder().isSyncing());
    }

    /** Puts the server's conversations back, logs in as jsmith and runs the app's first sync. */
    public static SyncRunner afterFirstSync(LocalServer server) throws Exception {
        resetServer(server);
        SyncRunner sync = new SyncRunner();
        TestLogin.login("jsmith", "highway1");
        ((Application) RuntimeEnvironment.getApplication()).getObjectGraph().get(ConversationManager.class).sync();
        sync.awaitSync("first sync");
        return sync;
    }

    /** Puts the server's conversations back as data/sync_transactions.json has them. */
    public static void resetServer(LocalServer server) throws Exception {
        String text = new String(Files.readAllBytes(new File(server.dataDir, "sync_transactions.json").toPath()),
                StandardCharsets.UTF_8);
        JsonObject stored = server.data("sync_transactions").getAsJsonObject();
        stored.add("transactions", new JsonParser().parse(text).getAsJsonObject().get("transactions"));
    }

    /** The server's transaction with this uuid, or null. */
    public static JsonObject serverTx(LocalServer server, String uuid) {
        for (JsonElement e : server.data("sync_transactions").getAsJsonObject().getAsJsonArray("transactions")) {
            if (uuid.equals(e.getAsJsonObject().get("uuid").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
