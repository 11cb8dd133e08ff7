/*
 * Drives a document upload end to end on Robolectric against a shared local server. The first test
 * builds a two-page document from generated JPEGs and sends it through DocumentManager. It then
 * starts the requested UploadService by hand and binds it for DocumentProgressActivity, removing
 * the user's tokens from the server data so the first call fails. It restores them, cuts the retry
 * wait short by interrupting the sleeping service thread, and checks the server's stored document,
 * the deleted local files, the cleared notification and the empty progress list. The second test
 * checks how DocumentManager picks a document's next page from its uploaded and finalized flags.
 */
package com.tordevio.sdk.scanning;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanor.mobile.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordevio.app.Application;
import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.tordevio.app.scanning.DocumentProgressActivity;
import com.tordevio.app.scanning.ScanSteps;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
    private Application mApp;
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
        mApp = (Application) RuntimeEnvironment.getApplication();
        // A new process starts with no upload run; an earlier test may have ended during one.
        UploadService.mCurrentlyUploading = false;
    }

    /**
     * Sending a closed document: its first call fails (the Drive Axle token has lapsed), the
     * notification and the progress screen show it waiting, and the retry uploads every page and
     * sends the document. The server holds it, the local copy is uploaded and its JPEGs are gone.
     */
    @Test
    public void sentDocumentIsUploadedAfterARetry() throws Exception {
        Document doc = mApp.createCurrentDocument();
        doc.setLoadNumber("1234567");
        doc.setDocTypes(new String[] {"Bill of Lading", "Proof of Delivery"});
        File[] files = new File[2];
        // Two images, 400 and 500 pixels wide (400 + 100 * i) by 300, each with the same white
        // quadrilateral. One file serves as all three images of the ImageSet.
        for (int i = 0; i < 2; i++) {
            files[i] = ScanTestPages.jpeg(mApp.getFilesDir(), "page" + i + ".jpg",
                    ScanTestPages.pageOnTable(400 + 100 * i, 300, 50, 40, 350, 40, 350, 260, 50, 260));
            DocumentPage page = mApp.getObjectGraph().get(DocumentPage.class);
            ImageSet set = new ImageSet(files[i].getPath(), files[i].getPath(), files[i].getPath());
            // The rotation of 90 is checked later in the server's transformation for the second
            // page.
            set.setRotation(90);
            page.setImageSet(set);
            // Crop corners are given in pixels of a 400x300 image; topLeft x of 50 over a width of
            // 400 gives the 0.125 the server is expected to store.
            page.setCropBounds(CropBounds.fromIntArray(new int[] {50, 40, 350, 40, 350, 260, 50, 260}, 400, 300));
            // Each page is set as incomplete and then completed; the server is later expected to
            // hold two pages.
            doc.setIncompletePage(page);
            doc.completePage();
        }
        DocumentManager manager = mApp.getObjectGraph().get(DocumentManager.class);
        manager.send(Arrays.asList(doc));
        // send only asks for the service to start; Robolectric records the intent without running
        // it, so the test builds the service from this intent below.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());

        // The token lapses on the server; the progress screen is bound to the service.
        JsonObject user = mServer.data("users").getAsJsonArray().get(0).getAsJsonObject();
        JsonElement tokens;
        synchronized (mServer) {
            // The removed value is kept so it can be put back; the change and the restore are both
            // made while holding the server object's monitor.
            tokens = user.remove("da_access_tokens");
        }
        // Only created here; the start command waits until the binding and the progress activity
        // exist.
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class, started).create();
        // Makes a bindService call for the start intent connect to this service's binder, which
        // the progress activity binds to.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(started,
                new ComponentName(mApp, UploadService.class), service.get().onBind(started));
        DocumentProgressActivity progress = Robolectric.buildActivity(DocumentProgressActivity.class).setup().get();
        // Delivers the start intent with flags 0 and startId 1, which begins the upload run.
        service.startCommand(0, 1);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
        // The document is looked up again with refind on each poll rather than read from the local
        // object. The wait needs both a recorded attempt and the progress row's status.
        Await.until("failed first call", () -> doc.refind().getLastUploadAttempt() != null
                && "Preparing upload".equals(statusOf(progress)));
        // The first notification counts the documents left and opens DocumentProgressActivity when
        // tapped.
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("1 document left to upload", shadowOf(shown).getContentTitle().toString());
        assertEquals(DocumentProgressActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // The retry waits 30 s; the token is back, and the wait is cut short.
        synchronized (mServer) {
            user.add("da_access_tokens", tokens);
        }
        interruptRetryDelay();
        Await.until("document sent", () -> sentDocument(doc.refind().getUuid()) != null);
        // The document can reach the server before the run ends, so the flag is awaited separately
        // before local state is checked.
        Await.until("upload finished", () -> !UploadService.mCurrentlyUploading);

        JsonObject sent = sentDocument(doc.refind().getUuid());
        assertEquals("1234567", sent.get("load_number").getAsString());
        // document_types must arrive as a JSON array in the order set.
        assertEquals("[\"Bill of Lading\",\"Proof of Delivery\"]", sent.get("document_types").toString());
        assertEquals(2, sent.getAsJsonArray("pages").size());
        // One transformation per page; index 1 is the second page.
        assertEquals(2, sent.getAsJsonArray("transformation").size());
        JsonObject t2 = sent.getAsJsonArray("transformation").get(1).getAsJsonObject();
        assertEquals(90, t2.get("rotation").getAsInt());
        assertEquals(0.125f, t2.getAsJsonObject("cropBounds").getAsJsonObject("topLeft").get("x").getAsFloat(), 0.001f);
        for (int i = 0; i < 2; i++) {
            assertTrue(sent.getAsJsonArray("pages").get(i).getAsJsonObject().get("finalized").getAsBoolean());
            // Each page's JPEG must be deleted once the page is finalized.
            assertFalse(files[i].exists());
        }
        // After the run, nothing is left to upload, no notification remains and the progress list
        // is empty.
        assertEquals(0, manager.fetchRemainingDocuments().size());
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertEquals(0, ((ListView) progress.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    /**
     * A page whose file reached the storage but whose finalize failed is picked again, to be only
     * finalized; a finalized page is done.
     */
    @Test
    public void unfinalizedPageIsPickedAgain() throws Exception {
        Document doc = mApp.createCurrentDocument();
        DocumentPage page = ScanSteps.addPage(doc);
        DocumentManager manager = mApp.getObjectGraph().get(DocumentManager.class);

        // With nothing uploaded yet, the next page is the only page. It gets a server uuid and a
        // token and is marked uploaded, but not finalized.
        DocumentPage next = manager.getNextDocumentPage(doc);
        next.setUuid("page-uuid");
        next.setUploadToken("{}");
        next.saveUploadDetails();
        next.markUploaded();
        // The same page comes back with its uuid kept, because a page that is uploaded but not
        // finalized still needs its finalize.
        DocumentPage again = manager.getNextDocumentPage(doc);
        assertEquals(page.getLocalUuid(), again.getLocalUuid());
        assertEquals("page-uuid", again.getUuid());
        assertTrue(again.isUploaded());

        again.setFinalized(true);
        again.save();
        // Once the page is finalized, no page is left, so the result is null.
        assertEquals(null, manager.getNextDocumentPage(doc));
    }

    /** The server's document of this uuid once it is sent, or null. */
    private static JsonObject sentDocument(String uuid) throws IOException {
        return ScanSteps.sentDocument(d -> d.get("uuid").getAsString().equals(uuid));
    }

    /**
     * Returns the first progress row's status text, or null while the list, its adapter or its
     * rows are absent, so Await can poll it before the screen fills.
     */
    private static String statusOf(DocumentProgressActivity progress) {
        ListView list = (ListView) progress.findViewById(android.R.id.list);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return null;
        }
        // Builds the first row's view from the adapter with no view to reuse and reads its status
        // TextView.
        return ((TextView) adapter.getView(0, null, list).findViewById(R.id.status)).getText().toString();
    }

    /** Wakes the thread that holds the upload back for ERROR_DELAY after a failure. */
    private static void interruptRetryDelay() {
        // Scans every live thread's stack from the innermost frame outward. A thread matches once
        // a frame named sleep has been seen and a frame of a class nested in UploadService follows
        // it as a caller.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            boolean sleeping = false;
            for (StackTraceElement f : e.getValue()) {
                sleeping |= f.getMethodName().equals("sleep");
                if (sleeping && f.getClassName().startsWith(UploadService.class.getName() + "$")) {
                    // Only the first matching thread is interrupted.
                    e.getKey().interrupt();
                    return;
                }
            }
        }
        // Fails the test when no service thread is found sleeping.
        throw new AssertionError("no retry delay running");
    }
}
