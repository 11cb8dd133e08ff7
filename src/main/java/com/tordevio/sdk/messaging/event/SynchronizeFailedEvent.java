package com.tordevio.sdk.messaging.event;

import java.util.Date;

/**
 * Posted when a conversations sync fails. Its poster hands it the time of the last sync that
 * succeeded (or null); no subscriber reads it, so it is not kept.
 */
public class SynchronizeFailedEvent {
    public SynchronizeFailedEvent(Date lastSynced) {
    }
}
