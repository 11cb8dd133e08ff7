/*
 * Wraps one VolleyError; the protected field lets subclasses reach it, while getError returns it
 * unchanged.
 */
package com.eldanor.mobile.event;

import com.android.volley.VolleyError;

public class SynchronizeFailedEvent {

    protected VolleyError mError;

    public SynchronizeFailedEvent(VolleyError volleyEror) {
        mError = volleyEror;
    }

    public VolleyError getError() {
        return mError;
    }

}
