package com.tordevio.sdk.scanning.event;

/**
 * Carries the remote id of the rescan request that was declined.
 */
public class RescanDeclinedEvent {
    protected String mId;

    public RescanDeclinedEvent(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
