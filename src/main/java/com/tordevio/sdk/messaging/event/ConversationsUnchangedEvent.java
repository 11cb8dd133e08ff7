package com.tordevio.sdk.messaging.event;

/**
 * Posted when a sync found nothing new on the server.
 */
public class ConversationsUnchangedEvent {
}
