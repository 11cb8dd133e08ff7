package com.tordevio.sdk.messaging.event;

/**
 * Posted when a conversations sync ends, after its succeeded or failed event.
 */
public class SynchronizeEndedEvent {
}
