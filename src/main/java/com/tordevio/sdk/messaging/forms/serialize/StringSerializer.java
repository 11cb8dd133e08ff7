/*
 * Writes empty or whitespace-only strings as JSON null and others unchanged and untrimmed; reading
 * maps JSON null back to an empty string.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

public class StringSerializer implements TypeSerializer<String> {
    @Override
    public JsonElement serialize(final String object) {
        return object.trim().equals("") ? new JsonNull() : new JsonPrimitive(object);
    }

    @Override
    public Object deserialize(final JsonElement object) {
        return object.isJsonNull() ? "" : object.getAsString();
    }
}
