package com.tordevio.sdk.messaging.event;

/**
 * Posted after a sync purged deleted messages from the inbox store.
 */
public class MessageDeletedEvent {
}
