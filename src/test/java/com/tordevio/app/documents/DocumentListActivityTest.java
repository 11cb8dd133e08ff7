/*
 * Follows one scanned document from sending to viewing. It builds a two-page document for a load,
 * sends it, and waits until the local server holds it. It then opens the load's detail screen, the
 * sent-documents list, the document detail and a single page, each built from the intent the
 * previous screen started. Native graphics mode decodes real images, so the page drawables' sizes
 * reflect the page images.
 */
package com.tordevio.app.documents;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.app.loads.LoadDetailActivityTest;
import com.tordevio.app.scanning.ScanSteps;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.eldanor.mobile.R;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentListActivityTest {
    /**
     * The test's application, cast so it can reach createCurrentDocument and the object graph.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
        mApp = (Application) RuntimeEnvironment.getApplication();
    }

    /**
     * Reads a TextView's text by id under the given root, for list rows and fragment views alike.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A load's sent documents from its detail screen: the list, a document's details and pages,
     * and a page shown enhanced (turned upright) and original, zoomed.
     */
    @Test
    public void sentDocumentsOfLoadAreShown() throws Exception {
        Document doc = mApp.createCurrentDocument();
        doc.setLoadNumber("1234567");
        doc.setDocTypes(new String[] {"Trailer Control Record", "Donation Receipt"});
        // The first of two pages, added upright. The list badge and the detail count later show
        // the total as 2.
        ScanSteps.addPage(doc);
        // The second page was taken with the camera, which leaves it turned a quarter.
        ScanSteps.addPage(doc, 90);
        mApp.getObjectGraph().get(DocumentManager.class).send(Arrays.asList(doc));
        // Waits until the server holds a document whose types match the two set above, in that
        // order, so the list below has something to show.
        ScanSteps.upload("the document on the server",
                d -> d.get("document_types").toString().equals("[\"Trailer Control Record\",\"Donation Receipt\"]")).destroy();

        LoadDetailActivity load = LoadDetailActivityTest.open("L1001");
        // Calls the click handler directly, then builds the list screen from the intent it
        // started.
        load.onSentDocsClick(null);
        Intent listIntent = shadowOf(load).getNextStartedActivity();
        final DocumentListActivity list = Robolectric.buildActivity(DocumentListActivity.class, listIntent).setup().get();
        // The adapter exists only once the sent documents have loaded, so its presence marks the
        // end of loading.
        Await.until("the sent documents", () -> list.getListFragment().getListAdapter() != null);
        ListView rows = list.getListFragment().getListView();
        // getView with a null convertView inflates a new row for index 0, whose texts are then
        // read.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("1234567", text(first, R.id.load_number));
        assertEquals("Eldanor Logistics Billing", text(first, R.id.recipient));
        assertEquals("2", text(first, R.id.badge_page_count));

        shadowOf(rows).performItemClick(0);
        final DocumentDetailActivity detail = Robolectric.buildActivity(DocumentDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        final DocumentDetailFragment fragment = (DocumentDetailFragment) detail.getSupportFragmentManager().getFragments().get(0);
        // The switcher's child 1 holds the details, so its being displayed marks their arrival.
        Await.until("the document's details", () -> fragment.mSwitcher.getDisplayedChild() == 1);
        assertEquals("2 pages", text(fragment.getView(), R.id.page_count));
        assertEquals("Eldanor Logistics Billing", text(fragment.getView(), R.id.customer_name));
        assertEquals(2, fragment.getListAdapter().getCount());

        // Index 1 is the second page, the one added at 90 degrees, which is why the title is Page
        // 2.
        shadowOf(fragment.getListView()).performItemClick(1);
        final DocumentDetailPageActivity page = Robolectric.buildActivity(DocumentDetailPageActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("Page 2", page.getSupportActionBar().getTitle());
        Await.until("the enhanced page", () -> page.mImage.getDrawable() != null);
        Drawable enhanced = page.mImage.getDrawable();
        // The enhanced page is taller than it is wide, meaning it has been turned upright.
        assertTrue(enhanced.getIntrinsicHeight() > enhanced.getIntrinsicWidth());

        page.onVersionClick(null);
        Await.until("the original page", () -> page.mImage.getDrawable() != null);
        Drawable original = page.mImage.getDrawable();
        // The original is wider than it is tall, keeping the quarter turn the camera left.
        assertTrue(original.getIntrinsicHeight() < original.getIntrinsicWidth());

        assertFalse(page.mIsZoomed);
        // Zooming must set the flag and give the image a non-empty zoom rectangle.
        page.onZoomClick(null);
        assertTrue(page.mIsZoomed);
        assertFalse(page.mImage.getZoomRect().isEmpty());
    }
}
