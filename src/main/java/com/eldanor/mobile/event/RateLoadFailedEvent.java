/*
 * Keeps the constructor's VolleyError as given; getError returns that same reference, null
 * included.
 */
package com.eldanor.mobile.event;

import com.android.volley.VolleyError;

public class RateLoadFailedEvent {

    protected VolleyError mError;

    public RateLoadFailedEvent(VolleyError volleyEror) {
        mError = volleyEror;
    }

    public VolleyError getError() {
        return mError;
    }

}
