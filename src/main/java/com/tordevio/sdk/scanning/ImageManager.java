package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes, scales, rotates and saves page images, and scores how sharp an image is.
 */
public class ImageManager {

    /**
     * Side of the grey copy that the quality score is measured on.
     */
    protected static final int SCORE_SIZE = 512;

    /**
     * Variance of the Laplacian at which an image scores 0.5. A sharp page of text scores well
     * above it, a blurred one well below.
     */
    protected static final float SCORE_HALF_VARIANCE = 500f;

    /**
     * Decodes a JPEG so that it fits within maxWidth x maxHeight: sampled down by a power of two
     * while decoding, then scaled the rest of the way. Returns null if the data cannot be decoded.
     */
    public static Bitmap decodeByteArray(byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (bounds.outWidth / (opts.inSampleSize * 2) >= maxWidth
                && bounds.outHeight / (opts.inSampleSize * 2) >= maxHeight) {
            opts.inSampleSize *= 2;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bmp == null) {
            return null;
        }

        float scale = Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bmp,
                    Math.max(1, Math.round(bmp.getWidth() * scale)),
                    Math.max(1, Math.round(bmp.getHeight() * scale)), true);
            if (scaled != bmp) {
                bmp.recycle();
            }
            bmp = scaled;
        }
        return bmp;
    }

    /**
     * Writes the bitmap as a JPEG of the given quality (0..100).
     */
    public static void saveBitmap(Bitmap bitmap, String path, int jpegQuality) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out)) {
                throw new IOException("Could not write " + path);
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * The image set's preview, turned by its rotation, or null if it cannot be read.
     */
    public static Bitmap getBitmap(Context context, ImageSet imageSet) {
        return getBitmap(context, imageSet, 1);
    }

    /**
     * With a zoom factor above 1 the zoomable preview (twice the screen size) is read instead of the
     * preview. The bitmap is turned by the image set's rotation; null if it cannot be read.
     */
    public static Bitmap getBitmap(Context context, ImageSet imageSet, int zoomFactor) {
        String path = zoomFactor > 1 ? imageSet.getZoomablePreviewPath() : imageSet.getPreviewPath();
        try {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            if (bmp == null) {
                return null;
            }
            return rotate(bmp, imageSet.getRotation());
        } catch (OutOfMemoryError e) {
            Log.e("eleos-mobile-sdk.scan", "Out of memory decoding " + path, e);
            return null;
        }
    }

    protected static Bitmap rotate(Bitmap bmp, long degrees) {
        if (degrees % 360 == 0) {
            return bmp;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        if (rotated != bmp) {
            bmp.recycle();
        }
        return rotated;
    }

    /**
     * Scores the sharpness of the image at path from 0 (blurred or unreadable) to 1 (sharp): the
     * variance of the Laplacian of a grey copy, mapped onto 0..1.
     */
    public float scoreImageQualityFromPath(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return 0f;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= SCORE_SIZE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) {
            return 0f;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (w < 3 || h < 3) {
            bmp.recycle();
            return 0f;
        }
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        bmp.recycle();

        int[] grey = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            grey[i] = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
        }

        double sum = 0;
        double sumSq = 0;
        long n = 0;
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                int lap = grey[i - 1] + grey[i + 1] + grey[i - w] + grey[i + w] - 4 * grey[i];
                sum += lap;
                sumSq += (double) lap * lap;
                n++;
            }
        }
        double mean = sum / n;
        double variance = sumSq / n - mean * mean;
        return (float) (variance / (variance + SCORE_HALF_VARIANCE));
    }
}
