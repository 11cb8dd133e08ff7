package com.tordevio.sdk.scanning;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordevio.app.Application;
import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestUpdateSucceededEvent;

import de.greenrobot.event.EventBus;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RescanTest {
    /** Records what the rescan manager posts. */
    public static class Recorder {
        public List<RescanRequest> synced;
        public int declined;

        public void onEvent(RescanRequestListChangedEvent e) {
            synced = e.getRescanRequests();
        }

        public void onEvent(RescanRequestUpdateSucceededEvent e) {
            declined++;
        }
    }

    private final Recorder mRecorder = new Recorder();
    private Application mApp;
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startShared();
        // The server of this test's sandbox; a test in another sandbox may have pointed the app elsewhere.
        mServer.pointAppHere();
        TestLogin.login("jsmith", "highway1");
        mApp = (Application) RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(mRecorder);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(mRecorder);
    }

    /** The ids of the user's open requests on the server. */
    private List<String> openOnServer(String loadNumber) {
        List<String> ids = new ArrayList<String>();
        synchronized (mServer) {
            for (JsonElement e : mServer.data("rescan_requests").getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                if ("jsmith".equals(r.get("username").getAsString()) && "open".equals(r.get("status").getAsString())
                        && (loadNumber == null || loadNumber.equals(r.get("load_number").getAsString()))) {
                    ids.add(r.get("id").getAsString());
                }
            }
        }
        return ids;
    }

    private static List<String> ids(List<RescanRequest> requests) {
        List<String> ids = new ArrayList<String>();
        for (RescanRequest r : requests) {
            ids.add(r.getId());
        }
        return ids;
    }

    /**
     * A sync stores the user's open requests; they are read back for all loads or one load; a
     * decline sends the reason, hides the request at once, and the next sync drops it.
     */
    @Test
    public void requestsSyncAndDeclineSendsTheReason() {
        RescanManager manager = mApp.getObjectGraph().get(RescanManager.class);
        manager.synchronize();
        Await.until("sync", () -> mRecorder.synced != null);
        List<String> open = openOnServer(null);
        assertTrue(open.size() >= 1);
        assertEquals(open, ids(mRecorder.synced));
        assertEquals(open, ids(manager.createLoader(mApp).loadInBackground()));

        RescanRequest request = manager.createLoader(mApp).loadInBackground().get(open.size() - 1);
        String load = request.getLoadNumber();
        int forLoad = openOnServer(load).size();
        assertEquals(openOnServer(load), ids(manager.createLoader(mApp, load).loadInBackground()));
        assertEquals(forLoad, manager.rescanRequestsForLoad(load));
        assertNotNull(request.getCreatedAt());
        DeclineReason reason = request.getAvailableDeclineReasons().get(0);
        assertEquals(Integer.valueOf(1), reason.getSort());

        manager.declineRescan(request, reason.getId());
        assertEquals(forLoad - 1, manager.rescanRequestsForLoad(load));
        Await.until("decline", () -> mRecorder.declined == 1);
        JsonObject onServer = null;
        synchronized (mServer) {
            for (JsonElement e : mServer.data("rescan_requests").getAsJsonArray()) {
                if (e.getAsJsonObject().get("id").getAsString().equals(request.getId())) {
                    onServer = e.getAsJsonObject();
                }
            }
        }
        assertEquals("declined", onServer.get("status").getAsString());
        assertEquals(reason.getId().intValue(), onServer.get("decline_reason_id").getAsInt());

        mRecorder.synced = null;
        manager.synchronize();
        Await.until("second sync", () -> mRecorder.synced != null);
        assertEquals(openOnServer(null), ids(manager.createLoader(mApp).loadInBackground()));
    }

    /** Opened cold (from a notification), a request is found from what an earlier sync stored. */
    @Test
    public void storedRequestIsFoundWithoutASync() {
        mApp.getObjectGraph().get(RescanManager.class).synchronize();
        Await.until("sync", () -> mRecorder.synced != null);
        String id = mRecorder.synced.get(0).getId();
        RescanManager cold = new RescanManager(mApp);

        assertEquals(mRecorder.synced.get(0).getNotes(), cold.getRequest(id).getNotes());
    }
}
