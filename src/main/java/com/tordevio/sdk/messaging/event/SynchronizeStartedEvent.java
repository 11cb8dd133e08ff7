package com.tordevio.sdk.messaging.event;

/**
 * Posted when a conversations sync starts.
 */
public class SynchronizeStartedEvent {
}
