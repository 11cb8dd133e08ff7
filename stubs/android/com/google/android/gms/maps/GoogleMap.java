/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), which this build cannot
 * have: the old play-services-maps with SupportMapFragment.getMap() is not served and the map
 * renderer is absent. Written from the calls in com.tordevio.app.loads.StopMapActivity only; it
 * draws no map, it keeps the markers, camera and map type it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Stands for the map: holds its markers, last camera move and map type. */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraUpdate mCamera;
    private int mMapType = MAP_TYPE_NORMAL;

    GoogleMap() {
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public final void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public final void setMapType(int type) {
        mMapType = type;
    }

    public final int getMapType() {
        return mMapType;
    }
}
