package com.tordevio.sdk.messaging.event;

import java.util.Date;

/**
 * Posted when a conversations sync fails. It carries the time of the last sync that succeeded, or
 * null if none has.
 */
public class SynchronizeFailedEvent {
    protected Date mLastSynced;

    public SynchronizeFailedEvent(Date lastSynced) {
        mLastSynced = lastSynced;
    }
}
