package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Serialization of Date objects.
 */
public class DateTimeSerializer implements TypeSerializer<Date> {
    /**
     * The Z is literal text, so values are formatted and parsed in the default time zone, not
     * converted to UTC.
     */
    protected static final DateFormat SERIALIZED_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    @Override
    public JsonElement serialize(final Date object) {
        return new JsonPrimitive(SERIALIZED_DATETIME_FORMAT.format(object));
    }

    @Override
    public Object deserialize(final JsonElement object) {
        Date date;
        try {
            date = SERIALIZED_DATETIME_FORMAT.parse(object.getAsString());
        } catch (ParseException e) {
            // Unparsable text yields null instead of an exception.
            e.printStackTrace();
            date = null;
        }
        return date;
    }
}
