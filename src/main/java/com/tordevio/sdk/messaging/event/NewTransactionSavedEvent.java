package com.tordevio.sdk.messaging.event;

import com.tordevio.sdk.messaging.forms.Tx;

/**
 * Posted when a transaction composed on this device has been saved and waits to be sent. Its
 * poster hands it the transaction; no subscriber reads it, so it is not kept.
 */
public class NewTransactionSavedEvent {
    public NewTransactionSavedEvent(Tx transaction) {
    }
}
