/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), which this build cannot
 * have: the old play-services-maps with SupportMapFragment.getMap() is not served and the map
 * renderer is absent. Written from the calls in com.tordevio.app.loads.StopMapActivity only; it
 * draws no map, it keeps the markers, camera and map type it is given.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Stands for the Maps fragment: an empty view, and the one GoogleMap of this fragment. */
public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** The map of this fragment, created on first use. */
    public final GoogleMap getMap() {
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return mMap;
    }
}
