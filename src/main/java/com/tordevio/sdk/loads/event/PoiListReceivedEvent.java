/*
 * Event object carrying a list of Poi values; the list is kept as passed, not copied.
 */
package com.tordevio.sdk.loads.event;

import com.tordevio.sdk.loads.Poi;

import java.util.List;

public class PoiListReceivedEvent {

    private List<Poi> poiList;

    public PoiListReceivedEvent(List<Poi> poiList) {
        this.poiList = poiList;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
