package com.tordevio.app.loads;

import com.tordevio.sdk.loads.Load;

/**
 * One row of the load list: a load (with its count of open rescan requests) or the link to the
 * inactive loads.
 */
public class LoadListItem {
    public enum ItemType {
        LOAD,
        HISTORY_LINK
    }

    protected final ItemType mItemType;
    protected final Load mLoad;
    protected final long mRescanRequests;

    public LoadListItem(Load load, long rescanRequests) {
        mItemType = ItemType.LOAD;
        mLoad = load;
        mRescanRequests = rescanRequests;
    }

    public LoadListItem(ItemType itemType) {
        mItemType = itemType;
        mLoad = null;
        mRescanRequests = 0;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    /**
     * Null for rows that are not loads.
     */
    public Load getLoad() {
        return mLoad;
    }

    public long getRescanRequests() {
        return mRescanRequests;
    }
}
