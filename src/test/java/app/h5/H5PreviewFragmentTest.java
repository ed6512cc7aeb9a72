/*
 * Checks the DOCX preview of H5Activity, with the test playing the page's script side. A four-byte
 * file is written to the app's files directory and passed as a file URL. After setup the fragment
 * must load the bundled docx_preview page and hand it the file once loading finishes. When the
 * page reports load-docx through the JSHandler bridge, the fragment must ask for the word count
 * and show it. On the copy button it must fetch the text and put it on the clipboard.
 */
package app.h5;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.function.h5.activity.H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import app.bridge.JsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The DOCX preview: H5Activity of type "preview" shows a .docx file through the local
 * docx_preview page, then its word count, and copies its text.
 */
@RunWith(RobolectricTestRunner.class)
public class H5PreviewFragmentTest {

    @Test
    public void showsTheDocumentThenItsWordCountAndCopiesItsText() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file name and path are reused in the URL extra and in the expected script, so both
        // must come from this same File.
        File docx = new File(app.getFilesDir(), "周报.docx");
        try (FileOutputStream out = new FileOutputStream(docx)) {
            // Only a few bytes are written: the shadow WebView never reads the file, and the test
            // checks only that its URL is passed on.
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        // The extras pick the preview flow; url must reach the page unchanged, and title is the
        // screen's name for the file.
        Intent intent = new Intent(app, H5Activity.class)
                .putExtra("type", "preview")
                .putExtra("url", "file://" + docx.getAbsolutePath())
                .putExtra("type_extra", "docx-default")
                .putExtra("title", "周报");
        ActivityController<H5Activity> screen = Robolectric.buildActivity(H5Activity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Looks up the fragment under the tag H5Activity registers it with; the cast fails if a
        // different fragment was shown.
        H5PreviewFragment preview = (H5PreviewFragment) screen.get().getSupportFragmentManager().findFragmentByTag("fragment_h5_tag");
        WebView web = preview.pageWebView;
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/docx_preview/index.html", page.getLastLoadedUrl());

        // The page has loaded: the fragment hands it the file.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        // The fragment wraps the file URL in single quotes inside the call, so a path containing a
        // quote would break this script.
        assertEquals("handler.xhrAndPreviewDocx('file://" + docx.getAbsolutePath() + "')", page.getLastEvaluatedJavascript());

        // The page has shown it and says so; the fragment asks for the count and shows it.
        ((JsBridge) page.getJavascriptInterface("JSHandler")).JSCall("iflydocs-notify-info", "{\"type\":\"load-docx\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("handler.getTextCount()", page.getLastEvaluatedJavascript());
        // A count reply of 128 must show as "128字": the number followed by the character suffix.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"countWords\":128}");
        shadowOf(Looper.getMainLooper()).idle();
        TextView count = screen.get().findViewById(R.id.tv_edit_num);
        // isShown also needs every ancestor to be visible, so the whole count bar must be showing.
        assertTrue(count.isShown());
        assertEquals("128字", count.getText().toString());

        View copy = screen.get().findViewById(R.id.iv_copy);
        copy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The copy click must first ask the page for its text before anything reaches the
        // clipboard.
        assertEquals("handler.getTextStr()", page.getLastEvaluatedJavascript());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"content\":\"本周完成三件事\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // contains rather than equals, so the clip may carry more than the page's text.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("本周完成三件事"));
    }
}
