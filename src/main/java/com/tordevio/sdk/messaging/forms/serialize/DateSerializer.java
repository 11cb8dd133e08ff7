/*
 * Converts dates to and from JSON strings that hold only a year-month-day value in the default
 * time zone, using one shared formatter. Text that does not parse is printed with its stack trace
 * and comes back as null instead of throwing.
 */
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
public class DateSerializer implements TypeSerializer<Date> {
    protected static final DateFormat SERIALIZED_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public JsonElement serialize(final Date object) {
        return new JsonPrimitive(SERIALIZED_DATE_FORMAT.format(object));
    }

    @Override
    public Object deserialize(final JsonElement object) {
        Date date;
        try {
            date = SERIALIZED_DATE_FORMAT.parse(object.getAsString());
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }
}
