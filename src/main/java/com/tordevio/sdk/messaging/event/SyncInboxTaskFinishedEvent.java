package com.tordevio.sdk.messaging.event;

/**
 * Posted when an inbox sync ends. A successful one carries the server's next since-handle.
 */
public class SyncInboxTaskFinishedEvent {
    protected final boolean mSuccess;
    protected final String mHandle;

    public SyncInboxTaskFinishedEvent(boolean success, String handle) {
        mSuccess = success;
        mHandle = handle;
    }

    public SyncInboxTaskFinishedEvent(boolean success) {
        this(success, null);
    }

    public boolean wasSuccess() {
        return mSuccess;
    }

    public String getHandle() {
        return mHandle;
    }
}
