/*
 * Records a registration failure as either an integer result code or a Throwable: each constructor
 * sets one and nulls the other, and both set the retry count to zero.
 */
package com.tordevio.sdk.push.event;

public class RegistrationFailedEvent {
    protected final int mRetryCount;
    protected final Integer mResultCode;
    protected final Throwable mError;

    public RegistrationFailedEvent(int googlePlayResultCode) {
        mRetryCount = 0;
        mResultCode = googlePlayResultCode;
        mError = null;
    }

    public RegistrationFailedEvent(Throwable e) {
        mRetryCount = 0;
        mError = e;
        mResultCode = null;
    }

    public Throwable getError() {
        return mError;
    }

    public Integer getGooglePlayResultCode() {
        return mResultCode;
    }

    /**
     * True only for instances built with the int constructor, because the Throwable one leaves the
     * code null.
     */
    public boolean isDueToGooglePlayServices() {
        return (mResultCode != null);
    }
}
