/*
 * Fetches a JSON resource with a GET and lets Gson build an object of the requested class from it.
 * Volley sends the headers from getHeaders, decodes the body in parseNetworkResponse, and passes a
 * built object to the listener through deliverResponse. A failure to decode or parse becomes a
 * ParseError for the error listener.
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A GET with the given headers whose JSON response body Gson parses into an object of the given
 * class. A body that does not parse is delivered to the error listener as a ParseError.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * Each request has its own Gson with default settings, so no custom type adapters apply to the
     * parsing here.
     */
    protected final Gson mGson = new Gson();
    protected final Class<T> mClass;
    protected final Map<String, String> mHeaders;
    protected final Listener<T> mListener;

    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Listener<T> listener, ErrorListener errorListener) {
        // The method is fixed to GET; this request never sends a body.
        super(Method.GET, url, errorListener);
        mClass = clazz;
        mHeaders = headers;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null header map is answered with an empty one.
        return mHeaders != null ? mHeaders : new HashMap<String, String>();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache headers of the response go along with the result, so Volley may cache it
            // by those rules.
            return Response.success(mGson.fromJson(json, mClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            // Malformed JSON or JSON that does not fit the target class ends here.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
