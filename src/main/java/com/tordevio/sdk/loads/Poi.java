package com.tordevio.sdk.loads;

/**
 * A point of interest near a stop, as parsed by Gson from the POI service. The field names are the
 * JSON keys.
 */
public class Poi {

    protected double lat;
    protected double lng;
    protected String name;
    protected String address;
    protected String city;
    protected String state;
    protected String zip;
    protected String icon_url;

    public Poi() {
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    /**
     * The marker icon's URL, or null/empty for the default marker.
     */
    public String getIcon_url() {
        return icon_url;
    }
}
