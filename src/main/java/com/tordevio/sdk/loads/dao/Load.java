package com.tordevio.sdk.loads.dao;

import com.google.gson.Gson;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table LOAD: one load as the server sent it (json), keyed by its load id
 * (loadNumber), with the active flag and sort order the loaders query on.
 */
public class Load {

    private Long id;
    /** Not-null value. */
    private String loadNumber;
    /** Not-null value. */
    private java.util.Date lastUpdated;
    /** Not-null value. */
    private String json;
    private boolean active;
    private int sortOrder;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public Load() {
    }

    public Load(Long id, String loadNumber, java.util.Date lastUpdated, String json, boolean active, int sortOrder) {
        this.id = id;
        this.loadNumber = loadNumber;
        this.lastUpdated = lastUpdated;
        this.json = json;
        this.active = active;
        this.sortOrder = sortOrder;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getLoadNumber() {
        return loadNumber;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLoadNumber(String loadNumber) {
        this.loadNumber = loadNumber;
    }

    /** Not-null value. */
    public java.util.Date getLastUpdated() {
        return lastUpdated;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLastUpdated(java.util.Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /** Not-null value. */
    public String getJson() {
        return json;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setJson(String json) {
        this.json = json;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    // KEEP METHODS - put your custom methods here
    /**
     * The stored JSON parsed back into the SDK's load, with the gson that wrote it.
     */
    public com.tordevio.sdk.loads.Load getLoad(Gson gson) {
        return gson.fromJson(json, com.tordevio.sdk.loads.Load.class);
    }
    // KEEP METHODS END

}
