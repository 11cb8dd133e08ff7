/*
 * Wraps a single Message given at construction and returns that same reference from getMessage.
 */
package com.tordevio.sdk.push.event;

import com.tordevio.sdk.push.Message;

public class MessageArrivedEvent {
    protected Message mMessage;

    public MessageArrivedEvent(Message message) {
        mMessage = message;
    }

    public Message getMessage() {
        return mMessage;
    }
}
