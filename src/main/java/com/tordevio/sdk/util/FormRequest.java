package com.tordevio.sdk.util;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that sends its parameters as a form (form-urlencoded body; in the query string for a
 * GET) with the given headers, and hands the response body on as a string.
 */
public class FormRequest extends StringRequest {
    protected Map<String, String> mParams;
    protected Map<String, String> mHeaders;

    public FormRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                       Listener<String> listener, ErrorListener errorListener) {
        super(method, withQuery(method, url, params), listener, errorListener);
        mParams = params;
        mHeaders = headers;
    }

    /** For a GET the parameters go into the query string, since a GET carries no body. */
    static String withQuery(int method, String url, Map<String, String> params) {
        if (method != Method.GET || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : new HashMap<String, String>();
    }
}
