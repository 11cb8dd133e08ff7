package com.tordevio.sdk.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends a JSON text body with the given headers and hands on the response body as a String,
 * decoded with the charset the response names.
 */
public class JsonStringRequest extends Request<String> {
    protected static final String CONTENT_TYPE = "application/json; charset=utf-8";

    protected final Map<String, String> mHeaders;
    protected final String mBody;
    protected final Response.Listener<String> mListener;

    public JsonStringRequest(Gson gson, int method, String url, Map<String, String> headers, String body,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mHeaders = headers;
        mBody = body;
        mListener = listener;
        // A PUT's answer must never stand in for a later request to the same URL.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            return mBody == null ? null : mBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        return Response.success(text, null);
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
