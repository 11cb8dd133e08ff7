/*
 * Converts Date values to and from ISO 8601 text for Gson. Writing formats in UTC with one pattern
 * and swaps the trailing "+0000" for "Z". Reading first reshapes the text with normalize into that
 * one pattern, parses it, and then returns a Timestamp or java.sql.Date when Gson asks for one of
 * those types.
 */
package com.tordevio.sdk.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson adapter for dates as ISO 8601 text. Writes UTC with milliseconds, e.g.
 * "2015-03-01T14:05:00.000Z"; reads that form with or without milliseconds and with "Z" or an
 * offset such as "+02:00".
 */
public class Iso8601DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * A new format is built on each call, since SimpleDateFormat keeps mutable state and must not
     * be shared across threads.
     */
    protected static DateFormat createFormat() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // The zone is UTC, so the text always ends in "+0000", the last 5 characters, which are
        // cut off before the "Z" is added.
        String text = createFormat().format(src);
        // "+0000" is written as "Z"
        return new JsonPrimitive(text.substring(0, text.length() - 5) + "Z");
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String text = json.getAsString().trim();
        try {
            Date date = createFormat().parse(normalize(text));
            // Gson passes the declared type, so a field of a java.sql subtype gets that subtype
            // holding the same instant.
            if (typeOfT == Timestamp.class) {
                return new Timestamp(date.getTime());
            } else if (typeOfT == java.sql.Date.class) {
                return new java.sql.Date(date.getTime());
            }
            return date;
        } catch (ParseException e) {
            throw new JsonParseException("Not an ISO 8601 date: " + text, e);
        }
    }

    /** Brings the text to the form "yyyy-MM-ddTHH:mm:ss.SSS+hhmm". */
    protected static String normalize(String text) {
        String zone;
        if (text.endsWith("Z")) {
            zone = "+0000";
            text = text.substring(0, text.length() - 1);
        } else if (text.length() > 19 && (text.charAt(text.length() - 6) == '+' || text.charAt(text.length() - 6) == '-')) {
            zone = text.substring(text.length() - 6).replace(":", "");
            text = text.substring(0, text.length() - 6);
        } else if (text.length() > 19 && (text.charAt(text.length() - 5) == '+' || text.charAt(text.length() - 5) == '-')) {
            zone = text.substring(text.length() - 5);
            text = text.substring(0, text.length() - 5);
        } else {
            // Text with no zone at all is read as UTC.
            zone = "+0000";
        }
        int dot = text.indexOf('.');
        String fraction = dot < 0 ? "" : text.substring(dot + 1);
        String seconds = dot < 0 ? text : text.substring(0, dot);
        // The fraction is padded or cut to three digits: ".5" gives "500" and ".123456" gives
        // "123"; "2015-03-01T16:05:00+02:00" ends as "2015-03-01T16:05:00.000+0200".
        fraction = (fraction + "000").substring(0, 3);
        return seconds + "." + fraction + zone;
    }
}
