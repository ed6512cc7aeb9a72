/*
 * WebView chrome client whose title callback only defers to the default WebChromeClient behavior.
 */
package app.intelligent;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class TitleChromeClient extends WebChromeClient {
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
