/*
 * Exercises the scanning SDK's sent-documents flow against a shared local server, observing
 * results only through the events the SDK posts on the default EventBus. Each test logs in, takes
 * the DocumentManager from the application's object graph and registers a Recorder, which appends
 * each posted list, keeps the latest details and counts sync ends and failures; tearDown
 * unregisters it. Manager calls return before their results arrive, so each step waits with
 * Await.until on the Recorder's state before asserting. Later steps index the Recorder's lists by
 * how many events came before them.
 */
package com.tordevio.sdk.scanning;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tordevio.app.Application;
import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.tordevio.sdk.scanning.event.DocumentDetailsFetchedEvent;
import com.tordevio.sdk.scanning.event.DocumentListChangedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeEndedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeFailedEvent;

import de.greenrobot.event.EventBus;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SentDocumentsTest {
    /** Records what the scanning SDK posts. */
    public static class Recorder {
        /**
         * One entry per DocumentListChangedEvent, in posting order: in the paging test, index 0 is
         * the first batch, 1 the second and 2 the search result.
         */
        public final List<List<SentDocumentResponse.SentDocument>> lists = new ArrayList<List<SentDocumentResponse.SentDocument>>();
        /**
         * Stays null until a DocumentDetailsFetchedEvent arrives; the refused-details test relies
         * on that null.
         */
        public SentDocumentResponse.SentDocument details;
        public int ended;
        public int failed;

        public void onEvent(DocumentListChangedEvent e) {
            lists.add(e.getDocuments());
        }

        public void onEvent(DocumentDetailsFetchedEvent e) {
            details = e.getDocument();
        }

        public void onEvent(SynchronizeEndedEvent e) {
            ended++;
        }

        public void onEvent(SynchronizeFailedEvent e) {
            failed++;
        }
    }

    private final Recorder mRecorder = new Recorder();
    private DocumentManager mManager;

    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
        Application app = (Application) RuntimeEnvironment.getApplication();
        mManager = app.getObjectGraph().get(DocumentManager.class);
        // JUnit builds a new test instance for each method, so each test gets a fresh recorder
        // with counts at zero, registered before any manager call can post.
        EventBus.getDefault().register(mRecorder);
    }

    @After
    public void tearDown() {
        // Without this, the default bus would keep this recorder and feed it events from later
        // tests.
        EventBus.getDefault().unregister(mRecorder);
    }

    /**
     * The sent list comes in batches, newest first; a search by pro number narrows it; a
     * document's details come from its details_url with pages whose images the server serves.
     */
    @Test
    public void sentDocumentsPageSearchAndDetails() throws Exception {
        mManager.fetchSent(true);
        Await.until("first batch", () -> mRecorder.lists.size() == 1);
        // The first call passes true and this one false; the checks below expect this second list
        // to continue the first with no document repeated.
        mManager.fetchSent(false);
        Await.until("second batch", () -> mRecorder.lists.size() == 2);
        List<SentDocumentResponse.SentDocument> first = mRecorder.lists.get(0);
        List<SentDocumentResponse.SentDocument> second = mRecorder.lists.get(1);
        assertEquals(10, first.size());
        assertTrue(second.size() >= 2);
        Set<String> uuids = new HashSet<String>();
        for (List<SentDocumentResponse.SentDocument> batch : mRecorder.lists) {
            for (SentDocumentResponse.SentDocument d : batch) {
                // Set.add returns false for a uuid already seen, so a document appearing in both
                // batches fails here.
                assertTrue(uuids.add(d.getUuid()));
                assertEquals("Eldanor Logistics Billing", d.getLastSentTo().getCustomer().getName());
            }
        }
        // Newest first across batches: the first item of the first batch must be later than the
        // last item of the second.
        assertTrue(first.get(0).getCreatedAt().after(second.get(second.size() - 1).getCreatedAt()));

        // A new fetch with true and a pro number as the search term; its result is the third list
        // posted.
        mManager.fetchSent(true, "7654321");
        Await.until("search", () -> mRecorder.lists.size() == 3);
        List<SentDocumentResponse.SentDocument> found = mRecorder.lists.get(2);
        assertEquals(2, found.size());
        SentDocumentResponse.SentDocument bol = found.get(1);
        assertEquals("Bill of Lading, Proof of Delivery", bol.getDocumentTypeString());
        assertEquals("7654321", bol.getLoadNumber());
        // One SynchronizeEndedEvent for each of the three fetches.
        assertEquals(3, mRecorder.ended);

        mManager.fetchDetails(bol.getDetailsUrl());
        Await.until("details", () -> mRecorder.details != null);
        assertEquals(bol.getUuid(), mRecorder.details.getUuid());
        assertEquals(2, mRecorder.details.getPages().size());
        assertEquals(Integer.valueOf(2), mRecorder.details.getPages().get(1).getPageNumber());
        // The preview URL is fetched twice, once for the bytes and once for their length;
        // decodeByteArray returns null if the bytes are not an image.
        Bitmap preview = BitmapFactory.decodeByteArray(get(mRecorder.details.getPages().get(0).getEnhancedPreviewUrl()), 0,
                get(mRecorder.details.getPages().get(0).getEnhancedPreviewUrl()).length);
        assertNotNull(preview);
        // The first four bytes, read as ISO-8859-1 so that each byte becomes one char, must be the
        // PDF header.
        assertEquals("%PDF", new String(get(mRecorder.details.getPdfUrl()), 0, 4, "ISO-8859-1"));
        assertEquals(0, mRecorder.failed);
    }

    /** A details call that the server refuses posts Failed and Ended, and no details. */
    @Test
    public void refusedDetailsPostFailed() throws Exception {
        mManager.fetchDetails(LocalServer.startShared().baseUrl() + "/da/api/documents/no-such-document.json");
        // Both counters must reach 1, since a refusal posts Failed and Ended.
        Await.until("failure", () -> mRecorder.failed == 1 && mRecorder.ended == 1);
        assertNull(mRecorder.details);
    }

    /**
     * Reads a URL's whole body into memory, for the preview and PDF checks.
     */
    private static byte[] get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at end of stream; the loop also stops on 0.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
