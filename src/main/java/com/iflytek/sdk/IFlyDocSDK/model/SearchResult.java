package com.iflytek.sdk.IFlyDocSDK.model;

/**
 * The state of a find (iflydocs-search-data): the hit shown (from 1) and how many there are.
 */
public class SearchResult {
    /**
     * index runs from 1 to count when there is a hit, not from 0.
     */
    public int index;
    public int count;

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }
}
