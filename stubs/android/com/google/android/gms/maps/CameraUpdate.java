/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), which this build cannot
 * have: the old play-services-maps with SupportMapFragment.getMap() is not served and the map
 * renderer is absent. Written from the calls in com.tordevio.app.loads.StopMapActivity only; it
 * draws no map, it keeps the markers, camera and map type it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Stands for a camera move: the point the camera goes to and its zoom. */
public final class CameraUpdate {
    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
