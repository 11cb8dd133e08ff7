/*
 * Robolectric test of rescan request syncing. Recorder is registered on the default EventBus only
 * for the test's duration and keeps the list from the last RescanRequestListChangedEvent.
 * openOnServer reads the local server's data directly to give the ids the device should hold. The
 * test compares those ids with the synced list, with the loaders for all loads and for one load,
 * and with the per-load count.
 */
package com.tordevio.sdk.scanning;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordevio.app.Application;
import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;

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
        /**
         * Stays null until the first event, so the test polls for non-null to know the sync has
         * posted.
         */
        public List<RescanRequest> synced;

        public void onEvent(RescanRequestListChangedEvent e) {
            synced = e.getRescanRequests();
        }
    }

    private final Recorder mRecorder = new Recorder();
    private Application mApp;
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
        mApp = (Application) RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(mRecorder);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this test's recorder from collecting events raised in later tests.
        EventBus.getDefault().unregister(mRecorder);
    }

    /** The ids of the user's open requests on the server. */
    private List<String> openOnServer(String loadNumber) {
        List<String> ids = new ArrayList<String>();
        // The server's data is read under its lock, matching GCMReceiverTest, which changes that
        // data under the same lock.
        synchronized (mServer) {
            for (JsonElement e : mServer.data("rescan_requests").getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                // Keeps only jsmith's open requests, and a null loadNumber matches every load.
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
     * A sync stores the user's open requests; they are read back for all loads or one load, and
     * found by id without a sync (the decline is RescanRequestListActivityTest's).
     */
    @Test
    public void requestsSyncForAllLoadsOrOne() {
        RescanManager manager = mApp.getObjectGraph().get(RescanManager.class);
        manager.synchronize();
        Await.until("sync", () -> mRecorder.synced != null);
        List<String> open = openOnServer(null);
        assertTrue(open.size() >= 1);
        // List equality checks order too, so the synced requests must come in the server's order.
        assertEquals(open, ids(mRecorder.synced));
        assertEquals(open, ids(manager.createLoader(mApp).loadInBackground()));

        // Picks the last request, so its load is one the server surely has an open request for.
        RescanRequest request = manager.createLoader(mApp).loadInBackground().get(open.size() - 1);
        String load = request.getLoadNumber();
        int forLoad = openOnServer(load).size();
        assertEquals(openOnServer(load), ids(manager.createLoader(mApp, load).loadInBackground()));
        // rescanRequestsForLoad must count the same open requests the server holds for that load.
        assertEquals(forLoad, manager.rescanRequestsForLoad(load));
        assertNotNull(request.getCreatedAt());

        // Opened cold (from a notification), a request is found from what the sync stored.
        assertEquals(request.getNotes(), new RescanManager(mApp).getRequest(request.getId()).getNotes());
    }
}
