package com.tordevio.sdk.messaging.event;

/**
 * Posted when stored inbox messages changed (a sync, a send, a read or a delete), so lists reload.
 */
public class MessagesChangedEvent {
}
