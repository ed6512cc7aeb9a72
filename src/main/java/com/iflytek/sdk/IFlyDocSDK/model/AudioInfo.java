package com.iflytek.sdk.IFlyDocSDK.model;

/**
 * An audio block the page reports from its "more" button (iflydocs-editor-audio-more).
 */
public class AudioInfo {
    public String objectId;
    public String name;
    /**
     * size is held as text, not a number, so parse it before doing any arithmetic with it.
     */
    public String size;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }
}
