/*
 * Holds the registration id string given at construction and returns that same reference; no
 * validation is done.
 */
package com.tordevio.sdk.push.event;

public class RegistrationSucceededEvent {
    protected String mRegistrationId;

    public RegistrationSucceededEvent(String registrationId) {
        mRegistrationId = registrationId;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }
}
