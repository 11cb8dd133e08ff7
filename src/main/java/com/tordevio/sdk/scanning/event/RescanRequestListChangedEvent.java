package com.tordevio.sdk.scanning.event;

import com.tordevio.sdk.scanning.RescanRequest;

import java.util.List;

/**
 * Posted after a synchronize has stored the server's rescan requests.
 */
public class RescanRequestListChangedEvent {
    protected List<RescanRequest> mRescanRequests;

    public RescanRequestListChangedEvent(List<RescanRequest> rescanRequests) {
        mRescanRequests = rescanRequests;
    }

    public List<RescanRequest> getRescanRequests() {
        return mRescanRequests;
    }
}
