/*
 * A Robolectric test builds the stop map from a label and coordinate extras, then checks the
 * markers it places, the camera, and the map-type toggle in the options menu. The map object is
 * inspected through private fields read by reflection with field(), so the names used here must
 * match the map classes on the test classpath. Marker positions are compared exactly with
 * assertPoint().
 */
package com.tordevio.app.loads;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.eldanor.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopMapActivityTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.startShared();
        TestLogin.login("jsmith", "highway1");
    }

    @Test
    public void mapShowsTheStopAndNearbyPoisAndSwitchesMapType() {
        // Coordinates are passed as strings, as the detail screen sends them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StopMapActivity.class);
        intent.putExtra(StopMapActivity.LABEL_EXTRA, "Acme Foods DC");
        intent.putExtra(StopMapActivity.LATITUDE_EXTRA, "39.7589");
        intent.putExtra(StopMapActivity.LONGITUDE_EXTRA, "-84.1916");
        StopMapActivity activity = Robolectric.buildActivity(StopMapActivity.class, intent).setup().get();
        final GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();

        // The map stand-in draws nothing and has no getters the app does not call: its state is
        // read from its fields. The stop, then the three POIs within 50 km (not the one in Los Angeles).
        final List<Marker> added = field(map, "mMarkers");
        // Four markers in all: the stop plus three POIs. The POIs arrive after setup, so the count
        // is awaited.
        Await.until("POI markers", () -> added.size() == 4);
        // Markers are keyed by title so each can be checked by name; two markers with one title
        // would keep only the last.
        final Map<String, Marker> markers = new HashMap<String, Marker>();
        for (Marker m : added) {
            markers.put(field(m, "mTitle"), m);
        }
        assertPoint(39.7589, -84.1916, field(markers.get("Acme Foods DC"), "mPosition"));
        Object camera = field(map, "mCamera");
        // The camera targets the stop itself at zoom 13.
        assertEquals(13f, (float) field(camera, "mZoom"), 0f);
        assertPoint(39.7589, -84.1916, field(camera, "mTarget"));
        assertEquals("500 Truck Stop Rd, Dayton, OH, 45414", field(markers.get("Pilot Travel Center"), "mSnippet"));
        BitmapDescriptor restArea = field(markers.get("Rest Area I-75 N"), "mIcon");
        // The rest area gets the azure default hue, while the truck wash has no icon and keeps the
        // default marker.
        assertEquals(BitmapDescriptorFactory.HUE_AZURE, (float) field(restArea, "mHue"), 0f);
        assertNull(field(markers.get("Truck Wash"), "mIcon"));
        // An http icon URL replaces the default marker with the downloaded image.
        Await.until("the POI icon", () -> field(markers.get("Pilot Travel Center"), "mIcon") != null);
        // The downloaded icon is held as a bitmap on the descriptor.
        assertNotNull(field(field(markers.get("Pilot Travel Center"), "mIcon"), "mBitmap"));

        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        MenuItem type = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_action_map_type);
        assertEquals("Show Satellite", type.getTitle().toString());
        // Selecting the item switches the map from NORMAL to HYBRID. Idling the looper lets the
        // rebuilt menu show the opposite label.
        activity.onOptionsItemSelected(type);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Show Roads", shadowOf(activity).getOptionsMenu()
                .findItem(R.id.menu_action_map_type).getTitle().toString());
    }

    /**
     * The unchecked cast to T means a wrong field type fails with ClassCastException where the
     * result is assigned.
     */
    private static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    /**
     * A delta of 0 requires the exact coordinates passed in, with no rounding.
     */
    private static void assertPoint(double latitude, double longitude, LatLng point) {
        assertEquals(latitude, point.latitude, 0);
        assertEquals(longitude, point.longitude, 0);
    }
}
