package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;

/**
 * Converts a field's value between its Java form and the JSON stored in a transaction.
 */
public interface TypeSerializer<T> {
    JsonElement serialize(T object);

    Object deserialize(JsonElement object);
}
