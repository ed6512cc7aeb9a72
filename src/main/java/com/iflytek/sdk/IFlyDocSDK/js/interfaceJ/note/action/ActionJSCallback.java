/*
 * Callbacks for touch start, editor focus and blur, search results and link clicks; focus carries
 * a toolbar flag.
 */
package com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.action;

import com.iflytek.sdk.IFlyDocSDK.model.Link;

public interface ActionJSCallback {
    void onTouchStart();

    void onEditorFocus(boolean fromToolbar);

    void onEditorBlur();

    void onSearchResult(String result);

    void onLinkClick(Link link);
}
