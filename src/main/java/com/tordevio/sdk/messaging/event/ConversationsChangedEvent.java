package com.tordevio.sdk.messaging.event;

/**
 * Posted when a sync has changed the stored forms and conversations.
 */
public class ConversationsChangedEvent {
}
