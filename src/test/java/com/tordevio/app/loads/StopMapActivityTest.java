package com.tordevio.app.loads;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import com.tordevio.app.Await;
import com.tordevio.app.TestLogin;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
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

import java.util.HashMap;
import java.util.Map;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StopMapActivity.class);
        intent.putExtra(StopMapActivity.LABEL_EXTRA, "Acme Foods DC");
        intent.putExtra(StopMapActivity.LATITUDE_EXTRA, "39.7589");
        intent.putExtra(StopMapActivity.LONGITUDE_EXTRA, "-84.1916");
        StopMapActivity activity = Robolectric.buildActivity(StopMapActivity.class, intent).setup().get();
        final GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();

        // The stop, then the three POIs within 50 km (not the one in Los Angeles).
        Await.until("POI markers", () -> map.getMarkers().size() == 4);
        final Map<String, Marker> markers = new HashMap<String, Marker>();
        for (Marker m : map.getMarkers()) {
            markers.put(m.getTitle(), m);
        }
        assertEquals(new LatLng(39.7589, -84.1916), markers.get("Acme Foods DC").getPosition());
        assertEquals(13f, map.getCameraPosition().zoom, 0f);
        assertEquals(new LatLng(39.7589, -84.1916), map.getCameraPosition().target);
        assertEquals("500 Truck Stop Rd, Dayton, OH, 45414", markers.get("Pilot Travel Center").getSnippet());
        assertEquals(BitmapDescriptorFactory.HUE_AZURE, markers.get("Rest Area I-75 N").getIcon().getHue(), 0f);
        assertNull(markers.get("Truck Wash").getIcon().getBitmap());
        // An http icon URL replaces the default marker with the downloaded image.
        Await.until("the POI icon", () -> markers.get("Pilot Travel Center").getIcon().getBitmap() != null);

        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        MenuItem type = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_action_map_type);
        assertEquals("Show Satellite", type.getTitle().toString());
        activity.onOptionsItemSelected(type);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Show Roads", shadowOf(activity).getOptionsMenu()
                .findItem(R.id.menu_action_map_type).getTitle().toString());
    }
}
