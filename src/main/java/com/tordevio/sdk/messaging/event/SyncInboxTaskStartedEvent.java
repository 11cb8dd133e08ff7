package com.tordevio.sdk.messaging.event;

/**
 * Posted when an inbox sync starts; userRequested tells a refresh the user asked for.
 */
public class SyncInboxTaskStartedEvent {
    protected final boolean mUserRequested;

    public SyncInboxTaskStartedEvent(boolean userRequested) {
        mUserRequested = userRequested;
    }

    public boolean getUserRequested() {
        return mUserRequested;
    }
}
