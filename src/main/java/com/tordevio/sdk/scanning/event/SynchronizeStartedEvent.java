/*
 * Marker event with no fields; only its type tells subscribers anything.
 */
package com.tordevio.sdk.scanning.event;

/**
 * Stateless event.
 */
public class SynchronizeStartedEvent {

    public SynchronizeStartedEvent() {
    }

}
