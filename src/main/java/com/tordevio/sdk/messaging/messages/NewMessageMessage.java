package com.tordevio.sdk.messaging.messages;

import android.content.Intent;

public class NewMessageMessage extends BaseMessage {
    public NewMessageMessage(Intent intent) {
        super(intent);
    }

    /**
     * Returns the message id or null if one wasn't found.
     */
    public String getMessageId() {
        return mIntent.hasExtra("message_id") ? mIntent.getStringExtra("message_id") : null;
    }

    /**
     * Returns a boolean indicating whether this message was opted into being
     * alerting. If no alert value was included in the GCM message, returns
     * null.
     */
    public Boolean getAlert() {
        // Any value other than "true" (any case) reads as false. An absent key gives null, not
        // false.
        return mIntent.hasExtra("alert")
                ? Boolean.valueOf(Boolean.parseBoolean(mIntent.getStringExtra("alert")))
                : null;
    }
}
