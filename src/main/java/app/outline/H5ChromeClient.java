/*
 * WebChromeClient whose title callback only defers to the default behaviour.
 */
package app.outline;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class H5ChromeClient extends WebChromeClient {
   @Override
   public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
   }
}
