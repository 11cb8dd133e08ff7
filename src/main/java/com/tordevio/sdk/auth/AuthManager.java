/*
 * Sends the SDK's four kinds of login and session-check requests through the injected Volley queue
 * and reports each outcome by posting an event on the injected EventBus instead of returning it.
 * login and verify post form data to the main API's /authenticate endpoint and turn the JSON reply
 * into an Authentication. authenticateDriveAxle and verifyDriveAxle talk to the Drive Axle base
 * URL and store the resulting DriveAxleAuthentication on whatever Authentication the
 * SessionManager currently holds. Each request method returns as soon as the request is queued,
 * and each failure callback splits errors into 4xx replies and everything else.
 */
package com.tordevio.sdk.auth;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.event.DriveAxleAuthFailedEvent;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifyFailedEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.auth.event.LoginFailedEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class AuthManager {
    /**
     * These are null on a plain new AuthManager(); the generated adapter's injectMembers fills all
     * four, and every request method reads mConfig at once, so injection must happen before any
     * call.
     */
    @Inject protected IConfig mConfig;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected EventBus mEventBus;
    @Inject protected SessionManager mSessionManager;

    /**
     * Authenticate with the remote API.
     */
    public void login(Map<String, String> params) {
        Log.i(mConfig.getTag(), "Authenticating with " + mConfig.getBaseUrl());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Client-Key", mConfig.getClientKey());
        headers.put("Accept", "application/json; deep_objects=true");
        // The params map becomes the form body as given; the request does nothing until it is
        // added to the queue at the end of the method.
        FormRequest req = new FormRequest(
            Method.POST,
            mConfig.getBaseUrl() + "/authenticate",
            params,
            headers,
            new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // With underscore naming a body like {"user":{"username":"a","token":"t"}}
                    // yields an Authentication with those two fields; Gson builds it through the
                    // no-argument constructor, so deviceId keeps a fresh random UUID unless the
                    // body carries device_id.
                    Authentication authentication = parseResponse(response);
                    Log.i("eleos-mobile-sdk.auth", "Authentication succeeded: " + authentication);
                    mEventBus.post(new LoginSucceededEvent(authentication));
                }
            },
            new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("eleos-mobile-sdk.auth", "Authentication failed: " + error.toString());
                    // A reply with a status from 400 to 499 sets the event's second argument to
                    // true; a 5xx reply, or no reply at all such as a timeout where
                    // networkResponse is null, sets it to false, so 401 gives true and 503 gives
                    // false.
                    if (error.networkResponse != null && error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500) {
                        mEventBus.post(new LoginFailedEvent(error, true));
                    }
                    else {
                        mEventBus.post(new LoginFailedEvent(error, false));
                    }
                }
            });

        mRequestQueue.add(req);
    }

    /**
     * Verify an Authentication against the remote API.
     */
    public void verify(final Authentication authentication) {
        // A fresh mutable map is needed because the two-argument overload writes the token into
        // the map it receives.
        verify(authentication, new HashMap<String, String>());
    }

    /**
     * Verify an Authentication against the remote API.
     */
    public void verify(final Authentication authentication, Map<String, String> params) {
        Log.d("eleos-mobile-sdk.auth", "Verifying with " + mConfig.getBaseUrl());
        // This writes into the caller's map, so that map must be mutable and still holds the token
        // after the call; an existing token key is overwritten.
        params.put("token", authentication.getToken());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Client-Key", mConfig.getClientKey());
        headers.put("Accept", "application/json; deep_objects=true");
        FormRequest req = new FormRequest(
            Method.POST,
            mConfig.getBaseUrl() + "/authenticate",
            params,
            headers,
            new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Authentication newAuthentication = parseResponse(response);
                    // Copies the Drive Axle session from the Authentication being verified onto
                    // the freshly parsed one, replacing whatever the parse produced, so a
                    // successful verify keeps the existing Drive Axle login.
                    newAuthentication.setDriveAxleAuthentication(authentication.getDriveAxleAuthentication());
                    Log.i("eleos-mobile-sdk.auth", "Authentication succeeded: " + newAuthentication);
                    mEventBus.post(new VerifySucceededEvent(newAuthentication));
                }
            },
            new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  Log.i("eleos-mobile-sdk.auth", "Authentication failed: " + error.toString());
                    // Same 4xx-versus-other split as in login.
                    if (error.networkResponse != null && error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500) {
                        mEventBus.post(new VerifyFailedEvent(error, true));
                    }
                    else {
                        mEventBus.post(new VerifyFailedEvent(error, false));
                    }
                }
            });

        mRequestQueue.add(req);
    }

    /**
     * Authenticates with the remote Drive Axle API.
     */
    public void authenticateDriveAxle(final Authentication auth) {
        Log.d("eleos-mobile-sdk.auth", "Authenticating with Drive Axle at " + mConfig.getDriveAxleBaseUrl());

        // The client key, the user's main-API token and the device id go as nested form fields
        // under user_authentication; no extra headers are sent, hence the null headers argument
        // below.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_authentication[sdk_client_token]", mConfig.getClientKey());
        params.put("user_authentication[sdk_user_token]", auth.getToken());
        params.put("user_authentication[sdk_device_identifier]", auth.getDeviceId());

        FormRequest req = new FormRequest(
            Method.POST,
            mConfig.getDriveAxleBaseUrl() + "/user_authentication",
            params,
            null,
            new Listener<String>() {
              @Override
              public void onResponse(String response) {
                  DriveAxleAuthentication authentication = parseDriveAxleResponse(response);

                  Log.i("eleos-mobile-sdk.auth", "Drive Axle authentication succeeded: " + authentication);
                  // The result is stored on the session's current Authentication, not on the auth
                  // argument, which this local shadows; if no session is set, the parsed Drive
                  // Axle data is dropped and the event carries null.
                  Authentication auth = mSessionManager.getAuthentication();
                  if (auth != null) {
                      auth.setDriveAxleAuthentication(authentication);
                  }
                  mEventBus.post(new DriveAxleAuthSucceededEvent(auth));
              }
            },
            new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("eleos-mobile-sdk.auth", "Drive Axle authentication failed: " + error.toString());
                    Authentication auth = mSessionManager.getAuthentication();
                    if (auth != null) {
                        // Clearing it makes isDriveAxleAuthenticated return false for the session
                        // after any failure, including a timeout.
                        auth.setDriveAxleAuthentication(null);
                    }

                    if (error.networkResponse != null && error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500) {
                        mEventBus.post(new DriveAxleAuthFailedEvent(error, true));
                    }
                    else {
                        mEventBus.post(new DriveAxleAuthFailedEvent(error, false));
                    }
                }
            });

        // Volley's DefaultRetryPolicy here starts at a 2500 ms timeout, allows 3 retries and grows
        // the timeout by 1.5 times itself each time: 2500, then 6250, 15625 and 39062 ms, so up to
        // four attempts before the error callback runs.
        req.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 1.5f));
        mRequestQueue.add(req);
    }

    /**
     * Verifies an Authentication against the remote Drive Axle API.
     */
    public void verifyDriveAxle(final Authentication auth) {
        // Passing null means no push-registration fields are sent.
        verifyDriveAxle(auth, null);
    }

    /**
     * Verifies an Authentication against the remote Drive Axle API.
     */
    public void verifyDriveAxle(final Authentication auth,
        String gcmRegistrationId) {
        Log.d("eleos-mobile-sdk.auth", "Verifying with Drive Axle");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accepts", "application/json");

        Map<String, String> params = new HashMap<String, String>();
        // The registration id and the enabled flag are only sent together; with a null id the PUT
        // goes out with an empty form body.
        if (gcmRegistrationId != null) {
            params.put("user_authentication[gcm_registration_id]",
                gcmRegistrationId);
            params.put("user_authentication[gcm_enabled]", "1");
        }

        // auth must already hold a DriveAxleAuthentication, since its access token is read while
        // building the URL; the token is appended to the query string as is, without URL encoding.
        FormRequest req = new FormRequest(
            Method.PUT,
            mConfig.getDriveAxleBaseUrl() + "/user_authentication/verify.json?auth_token=" + auth.getDriveAxleAuthentication().getAccessToken(),
            params,
            headers,
            new Listener<String>() {
              @Override
              public void onResponse(String response) {
                  DriveAxleAuthentication authentication = parseDriveAxleResponse(response);

                  Log.i("eleos-mobile-sdk.auth", "Drive Axle authentication succeeded: " + authentication);
                  // As in authenticateDriveAxle, the result lands on the SessionManager's
                  // Authentication rather than on the argument.
                  Authentication auth = mSessionManager.getAuthentication();
                  if (auth != null) {
                      auth.setDriveAxleAuthentication(authentication);
                  }
                  mEventBus.post(new DriveAxleVerifySucceededEvent(auth));
              }
            },
            new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("eleos-mobile-sdk.auth", "Drive Axle authentication failed: " + error.toString());
                    Authentication auth = mSessionManager.getAuthentication();
                    if (auth != null) {
                        auth.setDriveAxleAuthentication(null);
                    }

                    if (error.networkResponse != null && error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500) {
                        mEventBus.post(new DriveAxleVerifyFailedEvent(error, true));
                    }
                    else {
                        mEventBus.post(new DriveAxleVerifyFailedEvent(error, false));
                    }
                }
            });

        // Same retry schedule as authenticateDriveAxle.
        req.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 1.5f));
        mRequestQueue.add(req);

    }

    /**
     * Builds a Gson with underscore naming on each call, so a Java field like deviceId reads the
     * JSON key device_id; the reply must be an object with a user member, and the result is null
     * when that member is absent.
     */
    protected Authentication parseResponse(String response) {
        Gson gson = new GsonBuilder()
          .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
          .create();

        return gson.fromJson(response, IdentityContainer.class).user;
    }

    /**
     * Under the same naming policy the container's userAuthentication field reads the JSON key
     * user_authentication.
     */
    protected DriveAxleAuthentication parseDriveAxleResponse(String response) {
        Gson gson = new GsonBuilder()
          .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
          .create();

        return gson.fromJson(response, DriveAxleResponseContainer.class).userAuthentication;
    }

    /**
     * Matches only the outer {"user": ...} wrapper of the main API reply; Gson ignores any other
     * top-level keys.
     */
    private class IdentityContainer {
        public Authentication user;
    }

    private class DriveAxleResponseContainer {
        public DriveAxleAuthentication userAuthentication;
    }
}
