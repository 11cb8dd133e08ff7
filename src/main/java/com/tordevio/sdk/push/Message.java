/*
 * Wraps a push intent and reads its "type" extra, which is null when the extra is absent. toString
 * combines both for logging.
 */
package com.tordevio.sdk.push;

import android.content.Intent;

public class Message {
    protected Intent mIntent;

    public Message(Intent intent) {
        mIntent = intent;
    }

    public Intent getIntent() {
        return this.mIntent;
    }

    public String getType() {
        return mIntent.getStringExtra("type");
    }

    public String toString() {
        return "<Message type="+getType()+" intent="+mIntent.toString()+">";
    }
}
