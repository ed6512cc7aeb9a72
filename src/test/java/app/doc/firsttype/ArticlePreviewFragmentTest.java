/*
 * Drives the article preview end to end under Robolectric, where the WebView runs no script. A
 * note is created on the stub server, the article ops are put in OpsBinder, and
 * NotePreviewActivity is started with the note's fid and a chat id. The test finishes the page
 * load itself, reads the JavaScript the native side evaluated, and answers the page's callback by
 * hand. The adopt button must then ask the page for its contents and open NoteDocActivity on the
 * same fid. It must also save the title, and the server is polled until the note's name matches.
 */
package app.doc.firsttype;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.OpsBinder;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity;
import com.iflytek.sparkdoc.function.note.activity.NotePreviewActivity;
import com.iflytek.sparkdoc.function.note.fragments.EditorTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The article preview (NotePreviewActivity -> ArticlePreviewFragment): the generated article shows
 * read-only on the local page; 采纳 saves it into the document and opens the editor on it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlePreviewFragmentTest {

    @Test
    public void showsTheGeneratedArticleAndAdoptsItIntoTheDocument() throws Exception {
        EditorTestSupport.login("13800000813");
        String fid = EditorTestSupport.createNote("新建文档");
        // An ops JSON with two inserts; its first line is the title the server is later expected
        // to hold.
        String article = "{\"ops\":[{\"insert\":\"春游计划\\n\"},{\"insert\":\"周六去西湖。\\n\"}]}";
        // The writing screens leave the generated article in the binder before they open the preview.
        OpsBinder.getInstance().setSnapshot(article);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotePreviewActivity.class)
                .putExtra("fid", fid).putExtra("chatId", "chat-813");
        ActivityController<NotePreviewActivity> screen = Robolectric.buildActivity(NotePreviewActivity.class, intent).setup();
        // Runs work posted during setup, such as the page load, before the WebView is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = AiTestSupport.findWebView(screen.get().findViewById(R.id.fl_intelligent_article_web));
        ShadowWebView web = shadowOf(page);
        // The preview shows the article on a bundled offline page rather than a remote one.
        assertEquals("file:///android_asset/note-offline/index.html", web.getLastLoadedUrl());

        // Robolectric never finishes a page load by itself, so the test calls the client's
        // onPageFinished with the loaded URL.
        web.getWebViewClient().onPageFinished(page, web.getLastLoadedUrl());
        // Advances the looper clock by 200 ms so delayed posts run before the script is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("handler.showAiTip(true)", web.getLastEvaluatedJavascript());

        View adopt = screen.get().findViewById(R.id.csvg_preview_go);
        adopt.performClick();
        // The adopt click must be answered by a request for the page's contents and title; the
        // loop polls until that is the last evaluated script.
        EditorTestSupport.waitFor("the page asked for the article", () -> "handler.getContentsAndTitle()".equals(web.getLastEvaluatedJavascript()));
        // Feeds the callback what the page would return: the title plus the same article ops.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"title\":\"春游计划\",\"content\":" + article + "}");
        // peek leaves the started intent queued, so the next line can still take it.
        EditorTestSupport.waitFor("the editor opened on the document", () -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(NoteDocActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(fid, opened.getStringExtra("fid"));
        // Polls the server for the note by fid until its name matches; an exception in the
        // supplier is rethrown as an AssertionError so the test fails rather than retrying.
        EditorTestSupport.waitFor("the title saved", () -> {
            try {
                JsonObject doc = EditorTestSupport.get("/api/fs/fs/fsFile?fid=" + fid).getAsJsonObject();
                return "春游计划".equals(doc.get("name").getAsString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
