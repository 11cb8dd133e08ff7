package com.tordevio.sdk.messaging.messages;

import android.content.Intent;

public class InboxCountMessage extends BaseMessage {
    public InboxCountMessage(Intent intent) {
        super(intent);
    }

    /**
     * Returns the message id or null if one wasn't found.
     */
    public String getMessageId() {
        // hasExtra is checked first, so an absent id gives null rather than a default value.
        return mIntent.hasExtra("message_id") ? mIntent.getStringExtra("message_id") : null;
    }
}
