/*
 * Robolectric test of the crop screen, with native graphics so bitmaps are really drawn and
 * encoded. It draws a picture holding a slanted page and makes it the current document's
 * incomplete page. It then opens ImageCropActivity, waits for the automatic corner detection,
 * drags a corner with synthetic touch events and taps the primary action to store the page. Crop
 * bounds are read from the fragment tagged TAG_CROP_FRAGMENT and are fractions of the image's
 * width and height.
 */
package com.tordevio.sdk.scanning;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.eldanor.mobile.R;
import com.tordevio.app.Application;
import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.tordevio.app.scanning.ImageCropActivity;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
        mApp = (Application) RuntimeEnvironment.getApplication();
    }

    /**
     * The crop screen finds the page's corners in the picture (libautocrop), a drag moves the
     * corner nearest to the finger, and Next stores those corners on the completed page.
     */
    @Test
    public void autoCropFindsThePageAndDragMovesNearestCorner() throws Exception {
        // A 1000x750 picture, the page a slanted quad inside it.
        Bitmap picture = ScanTestPages.pageOnTable(1000, 750, 150, 100, 820, 60, 900, 680, 100, 640);
        File dir = mApp.getFilesDir();
        String path = ScanTestPages.jpeg(dir, "p.jpg", picture).getPath();
        // The same file serves as the first and third path, and the second gets its own JPEG of
        // the same picture.
        ImageSet set = new ImageSet(path, ScanTestPages.jpeg(dir, "p-preview.jpg", picture).getPath(), path);
        Document doc = mApp.createCurrentDocument();
        DocumentPage page = mApp.getObjectGraph().get(DocumentPage.class);
        page.setImageSet(set);
        doc.setIncompletePage(page);

        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class).setup().get();
        final CropImageView view = (CropImageView) activity.findViewById(R.id.image_preview);
        // Waits until bounds exist and their top-left lies more than 5% from the left edge, so
        // bounds still at the picture's edge don't end the wait.
        Await.until("auto-crop", () -> cropBoundsOf(activity) != null && cropBoundsOf(activity).topLeft.x > 0.05f);
        CropBounds b = cropBoundsOf(activity);
        // Each expected value is a pixel corner divided by the picture size: top-left 150/1000 =
        // 0.15 and 100/750 ≈ 0.133, bottom-right 900/1000 = 0.90 and 680/750 ≈ 0.907. The
        // tolerance of 0.02 allows for detection error.
        assertEquals(0.15f, b.topLeft.x, 0.02f);
        assertEquals(0.133f, b.topLeft.y, 0.02f);
        assertEquals(0.82f, b.topRight.x, 0.02f);
        assertEquals(0.08f, b.topRight.y, 0.02f);
        assertEquals(0.90f, b.bottomRight.x, 0.02f);
        assertEquals(0.907f, b.bottomRight.y, 0.02f);
        assertEquals(0.10f, b.bottomLeft.x, 0.02f);
        assertEquals(0.853f, b.bottomLeft.y, 0.02f);

        // Drag from near the bottom-right corner 10% of the image's width to the left (a drag
        // starts counting from its first move).
        android.graphics.Rect r = view.getActualImageRect();
        // The touch starts at 0.88 by 0.9 of the shown image, so the bottom-right corner at 0.90
        // by 0.907 is the nearest.
        float x = r.left + 0.88f * r.width();
        float y = r.top + 0.9f * r.height();
        float dx = -0.1f * r.width();
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, x, y);
        // A first move at the same point starts the drag, so only the next move shifts the corner.
        touch(view, t + 20, MotionEvent.ACTION_MOVE, x, y);
        touch(view, t + 40, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(view, t + 60, MotionEvent.ACTION_UP, x + dx, y);
        b = cropBoundsOf(activity);
        // The dragged corner goes from 0.90 to 0.90 - 0.10 = 0.80, while the other three keep
        // their detected x.
        assertEquals(0.80f, b.bottomRight.x, 0.02f);
        assertEquals(0.15f, b.topLeft.x, 0.02f);
        assertEquals(0.82f, b.topRight.x, 0.02f);
        assertEquals(0.10f, b.bottomLeft.x, 0.02f);

        activity.getSupportActionBar().getCustomView().findViewById(R.id.action_primary).performClick();
        // Reloading the document shows that the corners were stored, not just kept on the screen.
        Document stored = doc.refind();
        assertEquals(1, stored.getPages().size());
        assertEquals(0.80f, stored.getPages().get(0).getCropBounds().bottomRight.x, 0.02f);
    }

    /**
     * A missing fragment or missing bounds gives null, so Await can keep polling until the
     * fragment is attached.
     */
    private static CropBounds cropBoundsOf(ImageCropActivity activity) {
        try {
            return ((com.tordevio.app.scanning.ImageCropFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("TAG_CROP_FRAGMENT")).getCropBounds();
        } catch (NullPointerException e) {
            return null;
        }
    }

    private static void touch(View v, long time, int action, float x, float y) {
        // Every event carries the same time for down and event time, with meta state 0. Recycling
        // after dispatch returns it to MotionEvent's pool.
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
