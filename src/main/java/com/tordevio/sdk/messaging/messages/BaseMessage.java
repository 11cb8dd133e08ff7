package com.tordevio.sdk.messaging.messages;

import android.content.Intent;

public abstract class BaseMessage {
    protected final Intent mIntent;

    protected BaseMessage(Intent intent) {
        mIntent = intent;
    }

    /**
     * Returns the inbox banner or null if one was not included with the
     * message.
     */
    public String getBanner() {
        return mIntent.hasExtra("banner") ? mIntent.getStringExtra("banner") : null;
    }

    /**
     * Throws NumberFormatException if inbox_count is missing or not a decimal number, because
     * parseLong rejects null.
     */
    public Long getInboxCount() {
        return Long.parseLong(mIntent.getStringExtra("inbox_count"));
    }
}
