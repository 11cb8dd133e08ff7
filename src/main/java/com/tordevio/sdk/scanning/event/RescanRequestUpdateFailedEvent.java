package com.tordevio.sdk.scanning.event;

/**
 * Stateless event: the answer to a rescan request update (decline).
 */
public class RescanRequestUpdateFailedEvent {

    public RescanRequestUpdateFailedEvent() {
    }

}
