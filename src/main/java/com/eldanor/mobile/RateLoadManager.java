/*
 * Sends a load rating to the server and reports the outcome over the EventBus. The constructor
 * injects config, session, request queue and bus through the application's object graph, so those
 * fields are ready once it returns. rateLoad builds a form POST to the base URL's /rate path,
 * carrying the client key, the session token and the load's order and dispatch numbers, and queues
 * it. Volley's listeners then post RateLoadSucceededEvent or RateLoadFailedEvent.
 * ratingToDescription maps a star rating to one of five labels.
 */
package com.eldanor.mobile;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.eldanor.mobile.event.RateLoadFailedEvent;
import com.eldanor.mobile.event.RateLoadSucceededEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class RateLoadManager {

    /**
     * Indexed by floor(rating) - 1, so label order must run from lowest to highest rating.
     */
    protected static final String[] RATING_LABELS = new String[] {
            "Poor",
            "Below Average",
            "Average",
            "Above Average",
            "Excellent"
    };

    @Inject protected SessionManager mSessionManager;
    @Inject protected IConfig mConfig;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected EventBus mEventBus;

    public RateLoadManager(InjectingApplication app) {
        app.getObjectGraph().inject(this);
    }

    /**
     * rating must not be null, since toString is called on it. A null feedback leaves the
     * parameter out. The method returns at once; the result arrives only as an event.
     */
    public void rateLoad(Load load, Float rating, String feedback) {
        String url = mConfig.getBaseUrl() + "/rate";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Client-Key", mConfig.getClientKey());
        // The token and the username below are read from the current session at call time.
        headers.put("Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());
        headers.put("Accept", "application/json");

        Map<String, String> params = new HashMap<String, String>();
        params.put("loadID", load.getOrderNumber());
        params.put("dispatchNumber", load.getDispatch());
        params.put("driverID", mSessionManager.getAuthentication().getUsername());
        // Float.toString, so a rating of 4 is sent as "4.0".
        params.put("rating", rating.toString());
        if (feedback != null) {
            params.put("feedback", feedback);
        }

        FormRequest req = new FormRequest(
                Request.Method.POST,
                url,
                params,
                headers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("###", "response " + response);
                        mEventBus.post(new RateLoadSucceededEvent());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("###", "err " + error);
                        mEventBus.post(new RateLoadFailedEvent(error));
                    }
                });

        // Volley's DefaultRetryPolicy adds the current timeout times the multiplier on each retry,
        // so the first attempt waits 30000 ms and the single retry waits 60000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(30000 /* 30 second timeout */, 1, 1.0f));
        mRequestQueue.add(req);
    }

    public static String ratingToDescription(float rating) {
        // For example, 3.5 gives floor 3 and index 2, which is "Average"; 0.5 gives -1, which is
        // clamped to 0 ("Poor"); 7 gives 6, which is clamped to 4 ("Excellent").
        int index = (int)Math.floor(rating) - 1;
        index = Math.max(Math.min(index, RATING_LABELS.length - 1), 0);
        return RATING_LABELS[index];
    }
}
