/*
 * Runs the scan flow from picking a load to upload and checks what the local server receives. It
 * also checks the bad-quality alert for an imported picture. Each screen is built with Robolectric
 * from the intent its predecessor started, and ScanSteps supplies the import, camera, preview,
 * crop and upload steps. The steps therefore follow the order of the app's screens. The final
 * checks read the sent document back from the server's scanning data.
 */
package com.tordevio.app.scanning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.eldanor.mobile.R;
import com.google.gson.JsonObject;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
        mApp = (Application) RuntimeEnvironment.getApplication();
    }

    /**
     * Pick a load, choose the document's types, import a page (turned and zoomed on the preview),
     * crop it, add a second page with the camera, send: the server holds the document.
     */
    @Test
    public void scannedDocumentReachesServer() throws Exception {
        // Next starts disabled because no load is picked yet.
        final ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertFalse(scan.findViewById(R.id.action_primary).isEnabled());
        // Loads arrive asynchronously, and the picker is opened only once mLoads is set.
        Await.until("the loads", () -> scan.mLoads != null);
        scan.findViewById(R.id.layout_dialog_load).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Finds load 1234567 by its order number rather than by a fixed row index.
        for (int i = 0; i < scan.mAdapter.getCount(); i++) {
            if (scan.mAdapter.getItem(i).getOrderNumber().equals("1234567")) {
                shadowOf(picker).clickOnItem(i);
            }
        }
        assertEquals("1234567", ((TextView) scan.findViewById(R.id.dialog_load_number)).getText().toString());
        scan.findViewById(R.id.action_primary).performClick();

        // The document's types
        Intent propertiesIntent = shadowOf(scan).getNextStartedActivityForResult().intent;
        DocumentPropertiesActivity properties = Robolectric.buildActivity(DocumentPropertiesActivity.class, propertiesIntent).setup().get();
        // The properties screen shows the load picked on the previous screen.
        assertEquals("1234567", ((TextView) properties.findViewById(R.id.load_number)).getText().toString());
        // Next starts disabled with no document type chosen.
        assertFalse(properties.findViewById(R.id.action_primary).isEnabled());
        ListView types = properties.getFragment().getListView();
        shadowOf(types).performItemClick(5);   // Scale Ticket
        shadowOf(types).performItemClick(13);  // Citation
        properties.findViewById(R.id.action_primary).performClick();
        // Next finishes the properties screen and starts the page list.
        assertTrue(properties.isFinishing());

        // Passthru: the page list opens the camera at once; a picture is imported.
        PageListActivity pageList = Robolectric.buildActivity(PageListActivity.class,
                shadowOf(properties).getNextStartedActivity()).setup().get();
        // The page list starts the capture screen itself on opening, and the test takes that
        // intent.
        Intent captureIntent = shadowOf(pageList).getNextStartedActivityForResult().intent;
        ImageCaptureActivity capture = Robolectric.buildActivity(ImageCaptureActivity.class, captureIntent).setup().get();
        final ImagePreviewActivity preview = ScanSteps.openPreview(ScanSteps.importPicture(capture, ScanSteps.pageJpeg()));
        // One rotate click, which the server check at the end expects as a rotation of 90. The
        // preview is awaited again before zooming.
        preview.mRotateButton.performClick();
        ScanSteps.awaitPreview(preview);
        preview.mZoomToggle.performClick();
        assertTrue(preview.getFragment().mIsZoomed);
        // The crop leads to a new page list holding one page.
        pageList = Robolectric.buildActivity(PageListActivity.class, ScanSteps.crop(preview)).setup().get();
        assertEquals("Pages (1)", pageList.getSupportActionBar().getTitle());

        // A second page, taken with the camera
        shadowOf(pageList.getFragment().getListView()).performItemClick(1);
        // Row 1, after the single page, starts the camera for a result to add a second page.
        capture = Robolectric.buildActivity(ImageCaptureActivity.class,
                shadowOf(pageList).getNextStartedActivityForResult().intent).setup().get();
        pageList = Robolectric.buildActivity(PageListActivity.class,
                ScanSteps.previewAndCrop(ScanSteps.takePicture(capture))).setup().get();
        assertEquals("Pages (2)", pageList.getSupportActionBar().getTitle());
        // Send is enabled once the document has two pages.
        assertTrue(pageList.findViewById(R.id.action_primary).isEnabled());

        pageList.findViewById(R.id.action_primary).performClick();
        assertTrue(pageList.isFinishing());
        // Matches the document by load number and by the types in the order chosen, Scale Ticket
        // then Citation.
        ScanSteps.upload("the scanned document on the server", doc -> "1234567".equals(doc.get("load_number").getAsString())
                && doc.get("document_types").toString().equals("[\"Scale Ticket\",\"Citation\"]")).destroy();
        JsonObject sent = ScanSteps.sentDocument(doc -> doc.get("document_types").toString().equals("[\"Scale Ticket\",\"Citation\"]"));
        // Both pages reach the server.
        assertEquals(2, sent.getAsJsonArray("pages").size());
        // The first page's transformation records the rotate click as 90 degrees.
        assertEquals(90, sent.getAsJsonArray("transformation").get(0).getAsJsonObject().get("rotation").getAsInt());
    }

    /** A blurred picture gets the bad-quality alert, whose Retake goes back to the camera. */
    @Test
    public void badPictureOffersRetake() throws Exception {
        // An even grey picture with no page in it, the same size as pageJpeg's, trips the quality
        // check.
        Bitmap grey = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        grey.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ImageCaptureActivity capture = Robolectric.buildActivity(ImageCaptureActivity.class).setup().get();
        ImagePreviewActivity preview = ScanSteps.openPreview(ScanSteps.importPicture(capture, jpeg.toByteArray()));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.message_image_quality_dialog_bad), shadowOf(alert).getMessage().toString());
        // The positive button is Retake. After the main looper runs, the preview is finishing and
        // the flow goes back to the camera.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());
    }
}
