package com.tordevio.sdk.messaging.event;

/**
 * Posted when a conversation's transactions have been marked read on this device.
 */
public class MarkedAsReadCompletedEvent {
}
