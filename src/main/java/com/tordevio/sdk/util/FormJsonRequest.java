/*
 * Sends form parameters and turns the answer into a JSONObject for the listener. Volley asks
 * getParams and getHeaders while sending, then hands the raw bytes to parseNetworkResponse; a
 * success goes on to deliverResponse and a ParseError to the error listener. A GET's parameters
 * travel in the URL, built by FormRequest.withQuery.
 */
package com.tordevio.sdk.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A request that sends its parameters as a form (form-urlencoded body; in the query string for a
 * GET) with the given headers, and parses the response as a JSON object.
 */
public class FormJsonRequest extends Request<JSONObject> {
    protected Map<String, String> mParams;
    protected Map<String, String> mHeaders;
    protected Listener<JSONObject> mListener;

    public FormJsonRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                           Listener<JSONObject> listener, ErrorListener errorListener) {
        // The URL is settled before super sees it: a GET to "/x" with {a=1} becomes "/x?a=1", and
        // any other method keeps the URL as given.
        super(method, FormRequest.withQuery(method, url, params), errorListener);
        mParams = params;
        mHeaders = headers;
        mListener = listener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Callers may pass null headers; an empty map stands in for them.
        return mHeaders != null ? mHeaders : new HashMap<String, String>();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are decoded with the charset named in the response's Content-Type.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            // Valid JSON that is not an object, such as an array, also fails here and reaches the
            // error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
