package com.tordevio.sdk.messaging.forms.serialize;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Serialization of Date objects.
 */
public class DateTimeSerializer implements TypeSerializer<Date> {
    /**
     * The Z is literal text, so the format's time zone is set to UTC so that values are
     * formatted and parsed in UTC.
     */
    protected static final DateFormat SERIALIZED_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        SERIALIZED_DATETIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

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
