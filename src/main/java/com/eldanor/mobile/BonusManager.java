/*
 * Fetches the current user's bonus details from the server and reports progress on the event bus.
 * The constructor fills the session, queue, bus and config fields from the application's graph.
 * fetchBonusDetails then posts a started event and queues an authenticated GET. On a reply it
 * parses the JSON into BonusDetails and posts an ended event and then a retrieved event; on an
 * error it posts a failed event and then an ended event.
 */
package com.eldanor.mobile;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eldanor.mobile.event.BonusDetailsRetrievedEvent;
import com.eldanor.mobile.event.SynchronizeEndedEvent;
import com.eldanor.mobile.event.SynchronizeFailedEvent;
import com.eldanor.mobile.event.SynchronizeStartedEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class BonusManager {

	@Inject protected SessionManager mSessionManager;
	@Inject protected RequestQueue mRequestQueue;
	@Inject protected EventBus mEventBus;
	@Inject protected IConfig mConfig;

	public BonusManager(InjectingApplication application) {
		// This has to finish before fetchBonusDetails, which reads all four injected fields.
		application.getObjectGraph().inject(this);
	}

	public void fetchBonusDetails() {
		String url = mConfig.getBaseUrl() + "/bonus";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Client-Key", mConfig.getClientKey());
		headers.put("Authorization",
				"Token token=" + mSessionManager.getAuthentication().getToken());
		headers.put("Accept", "application/json; version="
				+ ((Config) mConfig).getBonusServiceVersion());

		mEventBus.post(new SynchronizeStartedEvent());
		FormRequest req = new FormRequest(Request.Method.GET, url,
				new HashMap<String, String>(), headers,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// If the body is not valid JSON for BonusDetails, Gson throws here and
						// neither event below is posted.
						BonusDetails bonusDetails = new BonusResponseParser(response)
								.execute();
						Log.d("###", "response " + response);
						mEventBus.post(new SynchronizeEndedEvent());
						mEventBus.post(new BonusDetailsRetrievedEvent(
								bonusDetails));
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mEventBus.post(new SynchronizeFailedEvent(error));
						mEventBus.post(new SynchronizeEndedEvent());
						Log.d("###", "err " + error);
					}

				});
		// A 30-second timeout and one retry; a backoff multiplier of 1 gives the retry the same 30
		// seconds.
		req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
		mRequestQueue.add(req);
	}

	protected static Gson createGson() {
		// Dates must carry a numeric zone offset such as +0000 after the seconds, or parsing
		// fails.
		return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
				.create();
	}

	protected class BonusResponseParser {

		protected String mResponse;

		public BonusResponseParser(String response) {
			mResponse = response;
		}

		public BonusDetails execute() {
			Gson gson = createGson();
			// A new Gson is built for every parse, with the date format from createGson.
			return gson.fromJson(mResponse, BonusDetails.class);
		}
	}
}
