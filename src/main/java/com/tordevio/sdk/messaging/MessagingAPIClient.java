package com.tordevio.sdk.messaging;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.util.FormJsonRequest;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends form requests carrying the client key and token headers, and converts server date text to
 * and from Date.
 */
public class MessagingAPIClient {

  protected static final String MESSAGING_VERSION = "2";


  @Inject protected IConfig mConfig;
  @Inject protected RequestQueue mRequestQueue;
  protected Map<String, String> mHeaders;

  /**
   * These formatters belong to the instance and are not locked, so one client should not parse or
   * format on several threads at once.
   */
  @SuppressLint("SimpleDateFormat")
  final DateFormat coarseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  final DateFormat preciseFormat;

  protected MessagingAPIClient() {
    coarseFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

    // Four S digits pad milliseconds to four places; the text carries no zone, so GMT applies.
    preciseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSS");
    preciseFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  /**
   * Constructs a new MessagingAPIClient and injects the
   * dependencies using the context.
   *
   * @param context The context whose application performs injection
   * @param auth The authentication session
   */
  MessagingAPIClient(Context context, Authentication auth) {
    // this() sets the GMT zones on both formatters before injection fills the fields.
    this();
    ((InjectingApplication) context.getApplicationContext()).inject(this);

    // The headers are built once, so a new token needs a new client.
    mHeaders = new HashMap<String, String>();
    mHeaders.put("Client-Key", mConfig.getClientKey());
    mHeaders.put("Authorization",
                 "Token token=" + auth.getToken());
  }

  /**
   * A utility for sending an arbitrary request with the APIClients
   * preset headers. 
   *
   * @param method The HTTP method (e.g. GET, POST, etc).
   * @param url The destination url (relative to APIClient's base URL).
   * @param params The data to be sent in the request
   * @param successHandler The response handler for successful requests.
   * @param errorHandler The response handler for failed requests.
   */
  public void req(int method,
                  String url, 
                  Map<String, String> params,
                  Response.Listener<String> successHandler, 
                  Response.ErrorListener errorHandler) {
        
    // The url is appended with no separator, so it should begin with "/".
    FormRequest req = new FormRequest(method, mConfig.getBaseUrl() + url, params,
                              mHeaders, successHandler, errorHandler);
    mRequestQueue.add(req);
  }

  /**
   * A wrapper for common GET calls using the APIClient's preset headers.
   *
   * @param url The destination url (relative to APIClient's base URL).
   * @param params The data to be sent in the request
   * @param successHandler The response handler for successful requests.
   * @param errorHandler The response handler for failed requests.
   */
  public void get(String url, Map<String, String> params,
                   Response.Listener<String> successHandler, 
                   Response.ErrorListener errorHandler) {
    req(Request.Method.GET, url, params, successHandler, errorHandler);
  }

  /**
   * A wrapper for common POST calls using the APIClient's preset headers.
   *
   * @param url The destination url (relative to APIClient's base URL).
   * @param params The data to be sent in the request
   * @param successHandler The response handler for successful requests.
   * @param errorHandler The response handler for failed requests.
   */
  public void post(String url, Map<String, String> params,
                    Response.Listener<String> successHandler, 
                    Response.ErrorListener errorHandler) {
    req(Request.Method.POST, url, params, successHandler, errorHandler);
  }

  /**
   * A wrapper for common PUT calls using the APIClient's preset headers.
   *
   * @param url The destination url (relative to APIClient's base URL).
   * @param params The data to be sent in the request
   * @param successHandler The response handler for successful requests.
   * @param errorHandler The response handler for failed requests.
   */
  public void put(String url, Map<String, String> params,
                   Response.Listener<String> successHandler, 
                   Response.ErrorListener errorHandler) {
    req(Request.Method.PUT, url, params, successHandler, errorHandler);
  }


  public void getJSON(String url, Map<String,String> params,
      Response.Listener<JSONObject> successHandler, Response.ErrorListener errorHandler) {
      reqJSON(Request.Method.GET, url, params, successHandler, errorHandler);

  }

  public void postJSON(String url, Map<String,String> params,
      Response.Listener<JSONObject> successHandler, Response.ErrorListener errorHandler) {
    reqJSON(Request.Method.POST, url, params, successHandler, errorHandler);
  }

  public void putJSON(String url, Map<String,String> params,
        Response.Listener<JSONObject> successHandler, Response.ErrorListener errorHandler) {
    reqJSON(Request.Method.PUT, url, params, successHandler, errorHandler);
  }

  public void reqJSON(int method, String url, Map<String, String> params,
      Response.Listener<JSONObject> successHandler, Response.ErrorListener errorHandler) {
    // A "/" is inserted here, unlike in req, so the url should not begin with one.
    FormJsonRequest req = new FormJsonRequest(method,
        mConfig.getBaseUrl() + "/" + url,
        params, mHeaders, successHandler,
        errorHandler);
    mRequestQueue.add(req);

  }

  private String getAbsoluteUrl(String relativeUrl) {
    return this.mConfig.getMessagingBaseUrl() + relativeUrl;
  }


  /*
   * JSON convenience methods.
   */
  public String saneString(JSONObject object, String key) throws JSONException {
    // A missing key or a JSON null gives null instead of the text "null".
    return object.isNull(key) ? null : object.getString(key);
  }

  public Date parseDate(JSONObject object, String key)
      throws JSONException, ParseException {
    String raw = saneString(object, key);
    Date date = null;
    // Expects GMT text in "yyyy-MM-dd HH:mm:ss".
    if (raw != null) date = this.coarseFormat.parse(raw);
    return date;
  }

  public Date parsePreciseDate(JSONObject object, String key) 
      throws JSONException, ParseException {
    String raw = saneString(object, key);
    Date date = null;
    if (raw != null) {
      // The final character is removed, and the rest must match preciseFormat.
      raw = raw.substring(0, raw.length() - 1);
      date = this.preciseFormat.parse(raw);
    }
    return date;
  }

  public String formatDate(Date date) {
    // null passes through unchanged.
    return (date != null) ? 
        this.coarseFormat.format(date) : 
        null;
  }
}
