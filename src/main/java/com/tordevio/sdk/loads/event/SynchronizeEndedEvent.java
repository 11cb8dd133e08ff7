package com.tordevio.sdk.loads.event;

/**
 * A load sync finished and its loads were saved.
 */
public class SynchronizeEndedEvent {
}
