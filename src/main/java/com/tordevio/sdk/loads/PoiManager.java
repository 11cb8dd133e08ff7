/*
 * Fetches points of interest near a coordinate from a remote service and announces the result on
 * the event bus. The constructor fills the injected fields from the application's object graph,
 * which requires the Application to be an InjectingApplication, then caches config values. execute
 * builds headers and a query URL and queues a Gson request on Volley. A success always posts a
 * PoiListReceivedEvent, while an error is only logged, so subscribers get no event on failure.
 */
package com.tordevio.sdk.loads;

import android.app.Application;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.event.PoiListReceivedEvent;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class PoiManager {

    private static final String TAG_POI_SERVICE = "TAG_POI_SERVICE";

    protected Application mApplication;

    @Inject
    protected IConfig mConfig;

    @Inject
    protected RequestQueue mRequestQueue;

    @Inject
    protected EventBus mEventBus;

    @Inject
    protected SessionManager mSessionManager;

    private String clientKey;
    private String baseUrl;
    private String version;

    public PoiManager(Application application) {
        mApplication = application;
        ((InjectingApplication) mApplication).getObjectGraph().inject(this);
        // This must come after inject; before it mConfig is null.
        clientKey = mConfig.getClientKey();
        baseUrl = mConfig.getBaseUrl();
        version = mConfig.getLoadServiceVersion();
    }

    public void execute(double lat, double lng, float radius) {
        // The token is read on every call, so a newer session token is picked up, but
        // getAuthentication must not return null.
        String token = mSessionManager.getAuthentication().getToken();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Client-Key", clientKey);
        headers.put("Authorization", "Token token=" + token);
        // With version "2" the header is "application/json; version=2"; with no configured
        // version, only the plain media type is sent.
        if (version != null) {
            headers.put("Accept", "application/json; version=" + version);
        } else {
            headers.put("Accept", "application/json");
        }

        // Build the url with params.
        StringBuilder b = new StringBuilder(baseUrl + "/pois").append("?lat=").append(lat).append("&lng=").append(lng).append("&radius=").append(radius);
        // With baseUrl B, lat 41.5, lng -87.25 and radius 10, this gives
        // "B/pois?lat=41.5&lng=-87.25&radius=10.0", since a float appends with a decimal.
        String url = b.toString();

        Log.d(TAG_POI_SERVICE, "Poi Url: " + url);
        GsonRequest<PoisContainer> req = new GsonRequest<PoisContainer>(url, PoisContainer.class, headers, new Response.Listener<PoisContainer>() {

            @Override
            public void onResponse(PoisContainer response) {
                Log.d(TAG_POI_SERVICE, "Got response from POI service. ");
                List<Poi> pois = response.pois;

                // A missing "pois" key becomes an empty list, so subscribers never receive a null
                // list.
                if (pois != null) {
                    Log.d(TAG_POI_SERVICE, "Pois found: " + pois.size());
                    mEventBus.post(new PoiListReceivedEvent(pois));
                } else {
                    Log.i(TAG_POI_SERVICE, "No pois found within radius.");
                    mEventBus.post(new PoiListReceivedEvent(new ArrayList<Poi>()));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG_POI_SERVICE, "Error response from POI service: ", error);
                error.printStackTrace();
            }
        });
        // execute returns at once; a callback runs later when the queue finishes the request.
        mRequestQueue.add(req);
    }

    @SuppressWarnings("unused")
    private class PoisContainer {
        public List<Poi> pois;

        public PoisContainer() {
        }
    }
}
