/*
 * Marker event with no fields, so its type alone carries the signal.
 */
package com.tordevio.sdk.scanning.event;

/**
 * Stateless event.
 */
public class SynchronizeEndedEvent {

    public SynchronizeEndedEvent() {
    }

}
