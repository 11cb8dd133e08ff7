/*
 * Holds one VolleyError exactly as passed to the constructor; getError returns it unchanged, null
 * included.
 */
package com.eldanor.mobile.event;

import com.android.volley.VolleyError;

public class InMotionAgreementFailedEvent {

    protected VolleyError mError;

    public InMotionAgreementFailedEvent(VolleyError volleyError) {
        mError = volleyError;
    }

    public VolleyError getError() {
        return mError;
    }

}
