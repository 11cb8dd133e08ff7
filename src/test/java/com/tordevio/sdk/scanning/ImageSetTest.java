package com.tordevio.sdk.scanning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.tordevio.app.Application;
import com.tordevio.app.TestLogin;
import com.tordevio.app.scanning.ImageCaptureActivity;
import com.tordevio.app.scanning.ImagePreviewActivity;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        ImageCaptureActivity capture = Robolectric.buildActivity(ImageCaptureActivity.class).setup().get();
        capture.onImportButtonClick(null);
        ShadowActivity shadow = shadowOf(capture);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        assertEquals(ImagePreviewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        ImageSet set = mApp.getCurrentDocument().getIncompletePage().getImageSet();
        assertEquals(90, set.getRotation());
        assertEquals(jpeg.length(), new File(set.getImagePath()).length());
        DisplayMetrics screen = mApp.getResources().getDisplayMetrics();
        BitmapFactory.Options preview = bounds(set.getPreviewPath());
        BitmapFactory.Options zoomable = bounds(set.getZoomablePreviewPath());
        assertTrue(preview.outWidth <= screen.widthPixels && preview.outHeight <= screen.heightPixels);
        assertTrue(zoomable.outWidth <= 2 * screen.widthPixels && zoomable.outHeight <= 2 * screen.heightPixels);
        assertTrue(zoomable.outWidth > preview.outWidth);
        assertEquals(4 * 1800 / 3, preview.outWidth * 1800 / preview.outHeight, 30);

        // Shown turned: the landscape picture comes out portrait, for the crop and preview screens.
        Bitmap shown = ImageManager.getBitmap(capture, set);
        assertEquals(preview.outWidth, shown.getHeight());
        assertEquals(preview.outHeight, shown.getWidth());
        assertEquals(2 * preview.outWidth, ImageManager.getBitmap(capture, set, 2).getHeight(), 4);
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }
}
