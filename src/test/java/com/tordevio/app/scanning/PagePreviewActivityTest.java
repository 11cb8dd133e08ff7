/*
 * Tests the page preview screen reached from the page list. setUp makes a three-page current
 * document. The tests open previews by clicking list rows and press the preview's move, delete and
 * retake buttons. back() finishes a preview and hands its result to the list, and the list's pages
 * are then compared with the UUIDs recorded in setUp.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tordevio.app.Application;
import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.eldanor.mobile.R;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagePreviewActivityTest {
    private Application mApp;
    private Document mDoc;
    /**
     * Local UUIDs in the order the pages were added. The tests never reorder this list, so
     * expected orders are written as indexes into it.
     */
    private List<String> mPages = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
        mApp = (Application) RuntimeEnvironment.getApplication();
        // The page list is built without extras below, so it shows this current document.
        mDoc = mApp.createCurrentDocument();
        mDoc.setLoadNumber("1234567");
        for (int i = 0; i < 3; i++) {
            mPages.add(ScanSteps.addPage(mDoc).getLocalUuid());
        }
    }

    private static PageListActivity openList() {
        final PageListActivity list = Robolectric.buildActivity(PageListActivity.class).setup().get();
        // Waits until every page has a thumbnail, so the list is fully loaded before any row is
        // clicked.
        Await.until("the thumbnails", () -> list.getFragment().mThumbnails.size() == list.getFragment().mPages.size());
        return list;
    }

    /** The local UUIDs of the pages that the list shows, in order. */
    private static List<String> shown(PageListActivity list) {
        List<String> ret = new ArrayList<String>();
        for (DocumentPage page : list.getFragment().mPages) {
            ret.add(page.getLocalUuid());
        }
        return ret;
    }

    /**
     * The row click starts the preview for a result, and the preview is built from that intent.
     */
    private static PagePreviewActivity openPage(PageListActivity list, int row) {
        shadowOf(list.getFragment().getListView()).performItemClick(row);
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PagePreviewActivity.class, intent).setup().get();
    }

    /** Back from the preview: the list gets its result, as PageListActivity's request. */
    private static void back(PageListActivity list, PagePreviewActivity preview) {
        preview.finish();
        // Hands the preview's own result code back with its intent, so the list handles it as the
        // answer to its request.
        shadowOf(list).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), null);
    }

    /** A page moved up and down, and a page deleted: the list follows, from the database. */
    @Test
    public void pagesAreMovedAndDeleted() {
        PageListActivity list = openList();
        assertEquals("Pages (3)", list.getSupportActionBar().getTitle());

        // Row 1 is the second page, titled "Page 2 of 3".
        PagePreviewActivity preview = openPage(list, 1);
        assertEquals("Page 2 of 3", preview.getSupportActionBar().getTitle());
        // One move up puts it at the top, where moving up is disabled.
        preview.findViewById(R.id.button_move_up).performClick();
        assertEquals("Page 1 of 3", preview.getSupportActionBar().getTitle());
        assertFalse(preview.findViewById(R.id.button_move_up).isEnabled());
        back(list, preview);
        // Original indexes after the move: 1, 0, 2.
        assertEquals(Arrays.asList(mPages.get(1), mPages.get(0), mPages.get(2)), shown(list));

        // Row 0 now holds original page 1. Two moves down take it from position 0 to 2, the
        // bottom, so move down turns off.
        preview = openPage(list, 0);
        preview.findViewById(R.id.button_move_down).performClick();
        preview.findViewById(R.id.button_move_down).performClick();
        assertFalse(preview.findViewById(R.id.button_move_down).isEnabled());
        back(list, preview);
        // Original indexes now: 0, 2, 1.
        assertEquals(Arrays.asList(mPages.get(0), mPages.get(2), mPages.get(1)), shown(list));

        // Row 1 now holds original page 2, and deleting it finishes the preview at once.
        preview = openPage(list, 1);
        preview.findViewById(R.id.button_delete).performClick();
        assertTrue(preview.isFinishing());
        back(list, preview);
        // Original pages 0 and 1 remain, in that order.
        assertEquals(Arrays.asList(mPages.get(0), mPages.get(1)), shown(list));
        assertEquals("Pages (2)", list.getSupportActionBar().getTitle());
        // Counts pages on a freshly found document rather than on the mDoc object.
        assertEquals(2, mDoc.refind().getPages().size());
    }

    /** A retake left at the camera replaces nothing; one taken replaces the page in place. */
    @Test
    public void retakenPageReplacesIt() {
        PageListActivity list = openList();
        PagePreviewActivity preview = openPage(list, 1);
        // The retake starts the camera for a result, and the first attempt is cancelled.
        preview.findViewById(R.id.button_retake).performClick();
        Intent capture = shadowOf(preview).getNextStartedActivityForResult().intent;
        shadowOf(preview).receiveResult(capture, Activity.RESULT_CANCELED, null);
        // A cancelled retake leaves no rescan page number on the document.
        assertNull(mDoc.getRescanPageNumber());

        preview.findViewById(R.id.button_retake).performClick();
        capture = shadowOf(preview).getNextStartedActivityForResult().intent;
        ImageCaptureActivity camera = Robolectric.buildActivity(ImageCaptureActivity.class, capture).setup().get();
        // A capture screen started for a retake shows its rescan label.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.label_rescan).getVisibility());
        // After the crop, the flow returns to the page list, not to the preview.
        list = Robolectric.buildActivity(PageListActivity.class,
                ScanSteps.previewAndCrop(ScanSteps.takePicture(camera))).setup().get();

        List<String> pages = shown(list);
        assertEquals(3, pages.size());
        assertEquals(mPages.get(0), pages.get(0));
        // Position 1 holds a new page with a new UUID, while its neighbours and the count of 3 are
        // unchanged.
        assertNotEquals(mPages.get(1), pages.get(1));
        assertEquals(mPages.get(2), pages.get(2));
        // The rescan page number is cleared again once the replacement is stored.
        assertNull(mDoc.getRescanPageNumber());
    }
}
