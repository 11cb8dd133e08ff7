package com.tordevio.app.loads;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.tordevio.sdk.loads.Poi;
import com.tordevio.sdk.loads.PoiManager;
import com.tordevio.sdk.loads.event.PoiListReceivedEvent;
import com.tordevio.sdk.util.inject.InjectingFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.eldanor.mobile.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

/**
 * Shows one stop on a map with its label, then adds markers for the POIs that arrive via the event
 * bus for that location.
 */
public class StopMapActivity extends InjectingFragmentActivity {

  /**
   * All three extras are read as strings. Latitude and longitude must be present and parse with
   * Double.parseDouble, e.g. "32.7767".
   */
  public static final String LATITUDE_EXTRA = "LATITUDE";
  public static final String LONGITUDE_EXTRA = "LONGITUDE";
  public static final String LABEL_EXTRA = "LABEL";
  
  protected static final String TAG_STOPMAP_ACTIVITY = "TAG_STOPMAP_ACTIVITY";
  
  @Inject
  protected RequestQueue mRequestQueue;

  @Inject
  protected EventBus mEventBus;
  
  private GoogleMap mMap;
  
  // Screen density, used to pick the resolution of the POI icons.
  private float density = 1; // default density
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_stop_map);
    
    setUpMapIfNeeded();
    
    // Read after map setup, but POI icons are only requested from onEvent, which cannot fire
    // before onResume registers, so density is already set by then.
    density = getResources().getDisplayMetrics().density;
  }

  @Override
  protected void onResume() {
      super.onResume();
      // Repeats the setup so a map that was not yet available in onCreate still gets set up. The
      // null check keeps the stop marker from being added twice.
      setUpMapIfNeeded();
      // POI events are only handled between onResume and onPause, while this activity is
      // registered.
      mEventBus.register(this);
  }
  
  @Override
  protected void onPause() {
      super.onPause();
      mEventBus.unregister(this);
  }
  
  private void setUpMapIfNeeded() {
      // Do a null check to confirm that we have not already instantiated the map.
      if (mMap == null) {
          mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                  .getMap();
          // Check if we were successful in obtaining the map.
          if (mMap != null) {
              setUpMap();
          }
      }
  }

  private void setUpMap() {
    double lat = Double.parseDouble(getIntent().getStringExtra(LATITUDE_EXTRA));
    double lng = Double.parseDouble(getIntent().getStringExtra(LONGITUDE_EXTRA));
    final LatLng stopAddrLatLng = new LatLng(lat, lng);
    
    mMap.addMarker(new MarkerOptions().position(stopAddrLatLng).title(getIntent().getStringExtra(LABEL_EXTRA)));
    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(stopAddrLatLng, 13));
    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    
    // Get POI near Stop address
    new PoiManager(this.getApplication()).execute(lat, lng, 50000f);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.stop_map, menu);
      // Setup the name of the map type menu item.
      MenuItem item = menu.findItem(R.id.menu_action_map_type);
      // The title names the type the toggle switches to, not the current one.
      if (mMap != null && mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
          item.setTitle("Show Roads");
      } else {
          item.setTitle("Show Satellite");
      }
      return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case R.id.menu_action_map_type:
          if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
              mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
          } else {
              mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
          }
          // Re-runs onCreateOptionsMenu so the title follows the new map type.
          supportInvalidateOptionsMenu();
          return true;
      default:
          return super.onOptionsItemSelected(item);
      }
  }
  
  /**
   * Builds and adds a given Poi to the map.
   * 
   * @param poi
   */
  private void addPoiToMap(Poi poi) {
    
    LatLng poiLatLng = new LatLng(poi.getLat(), poi.getLng());
    
    // A non-empty icon URL gets the default red marker first. Only URLs starting with "http" are
    // fetched, so other values keep that marker. With no URL the marker is azure.
    if(poi.getIcon_url() != null && poi.getIcon_url().length() > 0){
      
      Log.d(TAG_STOPMAP_ACTIVITY, "Poi has a url: " + poi.getIcon_url());
      
      // Add default image for now so that marker is added to map, then replace icon
      // if a server request for a more appropriate icon is answered successfully.
      
      final Marker marker = mMap.addMarker(
          new MarkerOptions().position(poiLatLng).title(poi.getName())
              .snippet(buildSnippet(poi)));

      // Request custom icon from server matching the device density.
      if (poi.getIcon_url().startsWith("http")) {
          requestIconFromServer(marker, poi.getIcon_url());
      }
      
    } else {
      
      
      Log.d(TAG_STOPMAP_ACTIVITY, "Poi does not have a url, use default.");
      // Default marker.
      mMap.addMarker(new MarkerOptions().position(poiLatLng).title(poi.getName())
          .snippet(buildSnippet(poi))
          .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
      
    }
  }
  
  /**
   * Utility function to build the snippet info for a POI.
   * 
   * @param poi
   * @return
   */
  private String buildSnippet(Poi poi) {
    // Joins the non-null parts with ", ". For example, address "12 Main St", null city, state "TX"
    // and zip "75001" give "12 Main St, TX, 75001". All null gives "". An empty address adds no
    // separator before the next part.
    StringBuilder sb = new StringBuilder();
    if (poi.getAddress() != null) {
      sb.append(poi.getAddress());
    }
    if (poi.getCity() != null) {
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(poi.getCity());
    }
    if (poi.getState() != null) {
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(poi.getState());
    }
    if (poi.getZip() != null) {
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(poi.getZip());
    }
    return sb.toString();
  }
  
  /**
   * Utility method to request a POI icon from the server and update the marker image when finished.
   * @param marker
   * @param url
   */
  private void requestIconFromServer(final Marker marker, final String url){
    
    // Modify url by density
    final String density_adjusted_url = convertImageUrl(url);
    
    // Swaps the icon of the marker already on the map. On error the marker keeps its default icon.
    Response.Listener<Bitmap> l = new Response.Listener<Bitmap>() {
      @Override
      public void onResponse(Bitmap response) {
        Log.d(TAG_STOPMAP_ACTIVITY, "Bitmap returned from server.");
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(response));
      }
    };

    Response.ErrorListener el = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.d(TAG_STOPMAP_ACTIVITY, "Error requesting image from server.: " + error.getMessage());
      }
    };
    
    // A max width and height of 0 make Volley decode the image without scaling it down.
    ImageRequest imreq = new ImageRequest(density_adjusted_url, l, 0, 0, null, el);
    mRequestQueue.add(imreq);
    
  }
  
  /**
   * Adds suffix to url to match density of device.
   * @param url
   * @return
   */
  private String convertImageUrl(String url){
    
    String append;
    
    if( density >= 3f ){
      append = "@3x.png";
    } else if( density >= 2f ){
      append = "@2x.png";
    } else if( density >= 1.5f ){
      append = "@1.5x.png";
    } else {
      append = ".png";
    }
    
    String new_url = url.replace(".png", append);

    return new_url;
  }
  
  /**
   * Each event adds markers on top of the existing ones. An empty list adds nothing.
   */
  public void onEvent(PoiListReceivedEvent poiListReceivedEvent) {
    List<Poi> poiList = poiListReceivedEvent.getPoiList();
    for (Poi poi : poiList) {
          addPoiToMap(poi);
    }
  }
}
