package com.iflytek.sdk.IFlyDocSDK.model;

/**
 * A link the page reports when one is tapped (iflydocs-editor-link): its address, its text, and
 * whether it opens in the browser or in the link editor.
 */
public class Link {
    public String href;
    public String name;
    /**
     * Left unset it is false, which means the link opens in the link editor.
     */
    public boolean openBrowser;

    public String getHref() {
        return href;
    }

    public String getName() {
        return name;
    }

    public boolean isOpenBrowser() {
        return openBrowser;
    }
}
