package com.tordevio.app.scanning;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tordevio.app.Application;
import com.tordevio.app.Await;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.ImageSetFactory;
import com.tordevio.sdk.scanning.UploadService;
import com.eldanor.mobile.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** The steps of the scan flow as a user takes them, for the scanning, documents and rescan tests. */
public final class ScanSteps {
    private ScanSteps() {
    }

    /** A JPEG of a white page on a dark table, as the camera or the gallery gives it. */
    public static byte[] pageJpeg() {
        Bitmap b = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(40, 30, 25));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        c.drawRect(200, 100, 1000, 800, paint);
        paint.setColor(Color.BLACK);
        for (int y = 150; y < 760; y += 30) {
            c.drawRect(260, y, 940, y + 8, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Adds a page to the document as the capture and crop screens do: its images are made from a
     * JPEG, then the page is completed.
     */
    public static DocumentPage addPage(Document doc) throws IOException {
        return addPage(doc, 0);
    }

    /** A page whose picture is turned by rotation degrees, as the camera leaves it (90). */
    public static DocumentPage addPage(Document doc, long rotation) throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocumentPage page = ((Application) activity.getApplication()).getObjectGraph().get(DocumentPage.class);
        page.setImageSet(new ImageSetFactory(activity).fromBytes(pageJpeg()));
        page.getImageSet().setRotation(rotation);
        doc.setIncompletePage(page);
        doc.completePage();
        return page;
    }

    /** Imports a picture on the capture screen; returns the preview screen's intent. */
    public static Intent importPicture(ImageCaptureActivity capture, byte[] jpeg) throws IOException {
        File f = new File(capture.getCacheDir(), "import-" + System.nanoTime() + ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        out.write(jpeg);
        out.close();
        capture.findViewById(R.id.button_import).performClick();
        ShadowActivity shadow = shadowOf(capture);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return shadow.getNextStartedActivity();
    }

    /**
     * Takes a picture on the capture screen: the surface comes up and opens the camera, a tap
     * focuses it, and the camera (which under Robolectric delivers no image data) hands over a JPEG.
     * Returns the preview screen's intent.
     */
    public static Intent takePicture(ImageCaptureActivity capture) {
        SurfaceView surface = (SurfaceView) capture.findViewById(R.id.camera_surface_view);
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
            // The stand-in camera, made like a phone's: auto focus, flash and scene modes.
            Camera.Parameters p = capture.mCamera.getParameters();
            p.set("focus-mode-values", "auto,infinity");
            p.set("flash-mode-values", "off,auto,on");
            p.set("scene-mode-values", "auto,steadyphoto");
            capture.mCamera.setParameters(p);
            cb.surfaceChanged(surface.getHolder(), 0, 1280, 720);
        }
        ((android.view.View) capture.findViewById(R.id.scanbox).getParent()).performClick();
        if (!shadowOf(capture.mCamera).hasRequestedAutoFocus()) {
            throw new AssertionError("a tap should focus the camera");
        }
        capture.jpegCallback.onPictureTaken(pageJpeg(), capture.mCamera);
        return shadowOf(capture).getNextStartedActivity();
    }

    /** Opens the preview screen and waits until its image is shown and checked. */
    public static ImagePreviewActivity openPreview(Intent previewIntent) {
        final ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup().get();
        awaitPreview(preview);
        return preview;
    }

    static void awaitPreview(final ImagePreviewActivity preview) {
        Await.until("the preview", () -> preview.mRotateButton.isEnabled()
                && preview.getFragment().mProgressDialog == null);
    }

    /**
     * Next on the preview, then on the crop screen once the corners are found; returns the intent
     * that the crop screen starts.
     */
    public static Intent crop(ImagePreviewActivity preview) {
        preview.findViewById(R.id.action_primary).performClick();
        Intent cropIntent = shadowOf(preview).getNextStartedActivity();
        final ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        Await.until("the crop corners", () -> crop.getFragment().mPreviewImage != null
                && shadowOf(crop.getFragment().mPreviewImage).getOnTouchListener() != null);
        crop.findViewById(R.id.action_primary).performClick();
        return shadowOf(crop).getNextStartedActivity();
    }

    public static Intent previewAndCrop(Intent previewIntent) {
        return crop(openPreview(previewIntent));
    }

    /** Runs the upload service, as the app's start of it does, until the server holds what is asked. */
    public static ServiceController<UploadService> upload(String what, final ServerCheck check) throws IOException {
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadService.class)).create().startCommand(0, 1);
        // An upload takes a few calls per page; a call that fails is retried after 30 s.
        for (int i = 0; i < 6 && sentDocument(check) == null; i++) {
            try {
                Await.until(what, () -> sentDocument(check) != null);
            } catch (AssertionError e) {
                if (i == 5) {
                    throw e;
                }
            }
        }
        // The run ends (and its notification goes) once no document is left; the next start
        // command only begins a new run after that.
        final NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Await.until("the end of the upload run", () -> shadowOf(notifications).getAllNotifications().isEmpty());
        return service;
    }

    public interface ServerCheck {
        boolean matches(JsonObject doc);
    }

    /** The sent document on the server that the check picks, or null. */
    public static JsonObject sentDocument(ServerCheck check) throws IOException {
        LocalServer server = LocalServer.startShared();
        synchronized (server) {
            for (JsonElement d : server.data("scanning").getAsJsonObject().getAsJsonArray("documents")) {
                JsonObject doc = d.getAsJsonObject();
                if ("sent".equals(doc.get("state").getAsString()) && check.matches(doc)) {
                    return doc;
                }
            }
        }
        return null;
    }
}
