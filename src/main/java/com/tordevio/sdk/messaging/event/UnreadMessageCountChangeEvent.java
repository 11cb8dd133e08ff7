package com.tordevio.sdk.messaging.event;

/**
 * The number of unread received inbox messages, posted after the messages changed.
 */
public class UnreadMessageCountChangeEvent {
    protected final int mCount;

    public UnreadMessageCountChangeEvent(int count) {
        mCount = count;
    }
}
