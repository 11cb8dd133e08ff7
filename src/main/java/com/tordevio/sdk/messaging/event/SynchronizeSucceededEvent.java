package com.tordevio.sdk.messaging.event;

/**
 * Posted when a conversations sync has finished without error.
 */
public class SynchronizeSucceededEvent {
}
