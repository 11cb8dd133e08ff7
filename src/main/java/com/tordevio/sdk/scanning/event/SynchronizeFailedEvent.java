/*
 * Holds one Volley error, set when the event is built, as an event object.
 */
package com.tordevio.sdk.scanning.event;

import com.android.volley.VolleyError;

public class SynchronizeFailedEvent {

    protected VolleyError mError;

    public SynchronizeFailedEvent(VolleyError error) {
        mError = error;
    }

}
