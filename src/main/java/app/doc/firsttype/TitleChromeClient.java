/*
 * WebChromeClient that only forwards received page titles to the default implementation, adding
 * nothing.
 */
package app.doc.firsttype;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class TitleChromeClient extends WebChromeClient {

    public TitleChromeClient() {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

}
