package com.tordevio.sdk.messaging.event;

import com.tordevio.sdk.messaging.forms.Tx;

/**
 * Posted when a transaction composed on this device has been saved and waits to be sent.
 */
public class NewTransactionSavedEvent {
    protected Tx mTransaction;

    public NewTransactionSavedEvent(Tx transaction) {
        mTransaction = transaction;
    }
}
