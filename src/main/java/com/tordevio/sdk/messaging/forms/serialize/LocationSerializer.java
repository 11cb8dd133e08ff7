/*
 * Writes a location as a two-element JSON array of latitude then longitude. Reading builds a new
 * location with provider name 'messaging' from those two values. Any other location detail, such
 * as altitude or accuracy, is not written and so is lost.
 */
package com.tordevio.sdk.messaging.forms.serialize;

import android.location.Location;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * Serialization of Location objects.
 */
public class LocationSerializer implements TypeSerializer<Location> {

    @Override
    public JsonElement serialize(final Location object) {
        JsonArray arr = new JsonArray();
        arr.add(new JsonPrimitive(object.getLatitude()));
        arr.add(new JsonPrimitive(object.getLongitude()));
        return arr;
    }

    @Override
    public Object deserialize(final JsonElement object) {
        JsonArray arr = object.getAsJsonArray();
        Location l = new Location("messaging");
        l.setLatitude(arr.get(0).getAsDouble());
        l.setLongitude(arr.get(1).getAsDouble());
        return l;
    }
}
