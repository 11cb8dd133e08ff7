package com.tordevio.sdk.loads.event;

/**
 * A load sync request was sent.
 */
public class SynchronizeStartedEvent {
}
