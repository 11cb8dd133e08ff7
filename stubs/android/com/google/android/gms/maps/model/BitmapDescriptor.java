/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), which this build cannot
 * have: the old play-services-maps with SupportMapFragment.getMap() is not served and the map
 * renderer is absent. Written from the calls in com.tordevio.app.loads.StopMapActivity only; it
 * draws no map, it keeps the markers, camera and map type it is given.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stands for a marker image: a default marker of a hue, or a bitmap. */
public final class BitmapDescriptor {
    private final float mHue;
    private final Bitmap mBitmap;

    BitmapDescriptor(float hue, Bitmap bitmap) {
        mHue = hue;
        mBitmap = bitmap;
    }
}
