package com.tordevio.sdk.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

/**
 * Hands on the raw NetworkResponse (status, headers, body), a 304 Not Modified included, so the
 * caller can read the status itself. Nothing is cached: a cached entry would make Volley send its
 * own If-None-Match and answer from the cache.
 */
public class NetworkResponseRequest extends Request<NetworkResponse> {
    protected final Map<String, String> mParams;
    protected final Map<String, String> mHeaders;
    protected final Response.Listener<NetworkResponse> mListener;

    public NetworkResponseRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
            Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParams = params;
        mHeaders = headers;
        mListener = listener;
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, null);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
