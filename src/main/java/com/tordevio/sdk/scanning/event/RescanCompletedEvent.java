package com.tordevio.sdk.scanning.event;

/**
 * Carries the remote id of the rescan request that was completed.
 */
public class RescanCompletedEvent {
    protected String mId;

    public RescanCompletedEvent(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
