package com.tordevio.sdk.messaging.event;

/**
 * Posted when conversations have been marked deleted on this device.
 */
public class MarkedAsDeletedCompletedEvent {
}
