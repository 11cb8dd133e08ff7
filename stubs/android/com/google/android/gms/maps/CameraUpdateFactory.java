/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), which this build cannot
 * have: the old play-services-maps with SupportMapFragment.getMap() is not served and the map
 * renderer is absent. Written from the calls in com.tordevio.app.loads.StopMapActivity only; it
 * draws no map, it keeps the markers, camera and map type it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Stands for the factory of camera moves. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
