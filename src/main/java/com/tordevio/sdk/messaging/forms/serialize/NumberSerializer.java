/*
 * Writes numbers as JSON strings with at most four decimal places and no trailing point, and null
 * as JSON null. For example, 3.14159 becomes "3.1416" and 2.0 becomes "2". Reading always yields a
 * Double.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.text.DecimalFormat;

public class NumberSerializer implements TypeSerializer<Number> {
    @Override
    public JsonElement serialize(final Number object) {
        JsonPrimitive primitive;
        if (object == null) {
            return JsonNull.INSTANCE;
        } else {
            DecimalFormat format = new DecimalFormat("#.####");
            String ret = format.format(object).replaceAll("\\.$", "");
            primitive = new JsonPrimitive(ret);
        }

        return primitive;
    }

    @Override
    public Object deserialize(final JsonElement object) {
        return Double.valueOf(object.getAsDouble());
    }
}
