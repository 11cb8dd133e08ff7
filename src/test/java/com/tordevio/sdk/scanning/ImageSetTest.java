/*
 * Robolectric tests, with native graphics, of how scanned images are prepared and judged. One
 * imports a JPEG tagged as turned through the capture screen, then checks the incomplete page's
 * image set: the original kept at full size, downscaled previews and the rotation. The other
 * scores a sharp and a blurred drawn page with ImageManager. The bounds helper reads only a file's
 * dimensions.
 */
package com.tordevio.sdk.scanning;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import com.tordevio.app.Application;
import com.tordevio.app.TestLogin;
import com.tordevio.app.scanning.ImageCaptureActivity;
import com.tordevio.app.scanning.ImagePreviewActivity;
import com.tordevio.app.scanning.ScanSteps;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSetTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
        mApp = (Application) RuntimeEnvironment.getApplication();
    }

    /**
     * An imported JPEG (taken with the camera turned, EXIF orientation 6) becomes the incomplete
     * page's image set: the original, a preview within the screen and a zoomable one within twice
     * the screen, turned by 90 degrees when shown.
     */
    @Test
    public void importedJpegBecomesRotatedImageSet() throws Exception {
        File jpeg = ScanTestPages.jpeg(mApp.getCacheDir(), "import.jpg",
                ScanTestPages.pageOnTable(2400, 1800, 300, 200, 2100, 200, 2100, 1600, 300, 1600));
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // EXIF orientation 6 means the image must be turned 90 degrees clockwise for display.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        ImageCaptureActivity capture = Robolectric.buildActivity(ImageCaptureActivity.class).setup().get();
        // The import answers with the intent for the next screen, which must be the preview.
        assertEquals(ImagePreviewActivity.class.getName(), ScanSteps.importPicture(capture,
                Files.readAllBytes(jpeg.toPath())).getComponent().getClassName());

        ImageSet set = mApp.getCurrentDocument().getIncompletePage().getImageSet();
        assertEquals(90, set.getRotation());
        // Equal length shows that the original file was kept as imported, not re-encoded or
        // scaled.
        assertEquals(jpeg.length(), new File(set.getImagePath()).length());
        DisplayMetrics screen = mApp.getResources().getDisplayMetrics();
        BitmapFactory.Options preview = bounds(set.getPreviewPath());
        BitmapFactory.Options zoomable = bounds(set.getZoomablePreviewPath());
        assertTrue(preview.outWidth <= screen.widthPixels && preview.outHeight <= screen.heightPixels);
        assertTrue(zoomable.outWidth <= 2 * screen.widthPixels && zoomable.outHeight <= 2 * screen.heightPixels);
        assertTrue(zoomable.outWidth > preview.outWidth);
        // The picture is 2400x1800, a 4:3 ratio, so the preview's width scaled to a height of 1800
        // should be 4*1800/3 = 2400. The tolerance of 30 absorbs rounding in the downscaled sizes.
        assertEquals(4 * 1800 / 3, preview.outWidth * 1800 / preview.outHeight, 30);

        // Shown turned: the landscape picture comes out portrait, for the crop and preview screens.
        Bitmap shown = ImageManager.getBitmap(capture, set);
        // The 90-degree turn swaps width and height.
        assertEquals(preview.outWidth, shown.getHeight());
        assertEquals(preview.outHeight, shown.getWidth());
        // Asking for scale 2 doubles the turned height, within 4 pixels.
        assertEquals(2 * preview.outWidth, ImageManager.getBitmap(capture, set, 2).getHeight(), 4);
    }

    /** The quality score (0..1) is high for a sharp page of text and low for a blurred one. */
    @Test
    public void qualityScoreTellsSharpFromBlurred() throws Exception {
        Bitmap text = ScanTestPages.pageOnTable(640, 480, 40, 30, 600, 30, 600, 450, 40, 450);
        android.graphics.Canvas c = new android.graphics.Canvas(text);
        android.graphics.Paint ink = new android.graphics.Paint();
        ink.setColor(0xff202020);
        // Dark dashes 9 pixels wide and 3 tall, spaced every 14 pixels across and 8 down, imitate
        // lines of text with many sharp edges.
        for (int y = 50; y < 430; y += 8) {
            for (int x = 60; x < 580; x += 14) {
                c.drawRect(x, y, x + 9, y + 3, ink);
            }
        }
        // Shrinking to 80x60, one eighth of each side, and scaling back to 640x480 smears those
        // edges.
        Bitmap blurred = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(text, 80, 60, true), 640, 480, true);
        ImageManager manager = new ImageManager();
        float sharp = manager.scoreImageQualityFromPath(ScanTestPages.jpeg(mApp.getCacheDir(), "sharp.jpg", text).getPath());
        float soft = manager.scoreImageQualityFromPath(ScanTestPages.jpeg(mApp.getCacheDir(), "soft.jpg", blurred).getPath());
        // jsmith's Drive Axle limits: good from 0.6, bad below 0.3.
        assertTrue("sharp " + sharp, sharp > 0.6f && sharp <= 1f);
        assertTrue("blurred " + soft, soft < 0.3f && soft >= 0f);
    }

    /**
     * With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth and
     * outHeight.
     */
    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }
}
