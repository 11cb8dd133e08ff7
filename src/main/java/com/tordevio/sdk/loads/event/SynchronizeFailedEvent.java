package com.tordevio.sdk.loads.event;

/**
 * A load sync request failed; no loads were changed.
 */
public class SynchronizeFailedEvent {
}
