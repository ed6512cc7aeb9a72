/*
 * Web chrome client for the preview page that passes received titles straight to the default
 * handling.
 */
package app.material.article;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class PreviewChromeClient extends WebChromeClient {
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
