/*
 * Carries the Throwable given at construction, which getError returns as is; null is not checked.
 */
package com.tordevio.sdk.push.event;

public class RegistrationClearFailedEvent {
    protected Throwable mError;

    public RegistrationClearFailedEvent(Throwable e) {
        mError = e;
    }

    public Throwable getError() {
        return mError;
    }
}
