/*
 * Tests the material preview screen, driving its WebView from the test. open() finds an article
 * through the search API, starts MaterialPreviewActivity with the article's id and title, and
 * replays the page load. page() returns the registered JavaScript interface, so the test can make
 * the calls the page would make. The first test reads the summary, asks for the full article,
 * saves text as a note and writes from it in ManuscriptActivity. The second sets the free reads to
 * zero through Ai2Hooks and expects the preview to finish without content, for a plain account and
 * for one whose VIP end time has passed; its finally block sets the count back to 10.
 */
package app.material.article;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.MaterialContentBinder;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.by_manuscript.activity.ManuscriptActivity;
import com.iflytek.sparkdoc.material.activity.MaterialPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.bridge.JsBridge;
import manuscript.ManuscriptFragment;
import stubserver.AccountRoutes;
import stubserver.Ai2Hooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The material preview (MaterialPreviewActivity -> MaterialPreviewFragment with the page
 * docx_preview_new): an account that is not VIP sees the summary, reads the whole article when
 * the page asks, saves it as a note, and writes from it (ManuscriptDialog -> ManuscriptActivity with the material as
 * its structure reference); once the free reads are spent the article stays closed, also for a
 * VIP whose membership has ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
public class MaterialPreviewTest {

    /**
     * Uses the first search hit for the keyword; the keyword is URL-encoded because it contains
     * Chinese characters.
     */
    private MaterialPreviewFragment open(DtoUserToken token, String keyword) throws Exception {
        JsonObject article = AiTestSupport.get("/api/spark/materialArticle/search?source=2&keywords=" + java.net.URLEncoder.encode(keyword, "UTF-8")
                + "&pageSize=10&currentPage=1", token.accessToken).getAsJsonArray().get(0).getAsJsonObject();
        // The activity gets the article's id and title from these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialPreviewActivity.class)
                .putExtra("key_material_preview_id", article.get("id").getAsString())
                .putExtra("key_material_preview_title", article.get("title").getAsString());
        MaterialPreviewActivity activity = Robolectric.buildActivity(MaterialPreviewActivity.class, intent).setup().get();
        MaterialPreviewFragment preview = (MaterialPreviewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_material_preview_tag");
        // The page finishes loading (Robolectric runs the client's callbacks on the next load).
        shadowOf(preview.webView).performSuccessfulPageLoadClientCallbacks();
        // Loading the last URL again makes the success callbacks set up just above fire for it.
        preview.webView.loadUrl(shadowOf(preview.webView).getLastLoadedUrl());
        return preview;
    }

    /**
     * Returns the object registered as JSHandler; the test calls its JSCall the way the page
     * script would.
     */
    private static JsBridge page(MaterialPreviewFragment preview) {
        WebView web = preview.webView;
        return (JsBridge) shadowOf(web).getJavascriptInterface("JSHandler");
    }

    @Test
    public void theSummaryThenTheArticleThenWritingFromIt() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139211");
        MaterialPreviewFragment preview = open(token, "节能");
        // Ready means the summary has arrived, the page has loaded and the last script run is a
        // handler.setDoc call; String.valueOf keeps a null last script from throwing.
        AiTestSupport.waitFor("the summary in the page", () -> preview.summaryHtml != null && preview.pageReady
                && String.valueOf(shadowOf(preview.webView).getLastEvaluatedJavascript()).startsWith("handler.setDoc"));
        // The full article is not fetched until the page asks for it.
        assertNull(preview.contentHtml);

        page(preview).JSCall("iflydocs-preview-open", "");
        AiTestSupport.waitFor("the article", () -> preview.contentHtml != null);
        assertTrue(preview.contentHtml.contains("节能环保"));

        // Save it as a note: the page hands over its text as ops, a document is made and opened.
        page(preview).JSCall("iflydocs-preview-apply-doc", "{\"ops\":\"[{\\\"insert\\\":\\\"节约一度电。\\\\n\\\"}]\"}");
        // A one-slot array lets the lambda keep the matching intent, since locals captured by a
        // lambda must be effectively final.
        Intent[] doc = new Intent[1];
        AiTestSupport.waitFor("the new note", () -> {
            // Each poll takes the next started activity, skipping others until the note's one
            // appears.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("NoteDocActivity")) {
                doc[0] = next;
            }
            return doc[0] != null;
        });
        // The note's document on the server, found by the intent's fid extra, must contain the
        // text sent in the ops.
        assertTrue(stubserver.DocRoutes.text(stubserver.StubServer.running(), doc[0].getStringExtra("fid")).contains("节约一度电"));

        // The content in this payload should become the manuscript's structure reference text, as
        // checked at the end.
        page(preview).JSCall("iflydocs-preview-by-manuscript", "{\"content\":\"节约一度电、一张纸、一滴水。\"}");
        AiTestSupport.waitFor("the write-from-it dialog", () -> ShadowDialog.getLatestDialog() instanceof material.dialog.ManuscriptDialog);
        Dialog choose = ShadowDialog.getLatestDialog();
        // Chooses the structure option, then taps next, which starts ManuscriptActivity.
        AiTestSupport.tap(choose.findViewById(R.id.cl_material_2_manuscript_struct));
        AiTestSupport.tap(choose.findViewById(R.id.tv_material_2_manuscript_next));
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ManuscriptActivity.class.getName(), next.getComponent().getClassName());
        // The binder singleton's type must read 0 after the structure option is chosen.
        assertEquals(0, MaterialContentBinder.getInstance().getType());

        // Built from the captured intent, so the manuscript screen receives the material that was
        // passed to it.
        ManuscriptActivity write = Robolectric.buildActivity(ManuscriptActivity.class, next).setup().get();
        ManuscriptFragment form = (ManuscriptFragment) write.getSupportFragmentManager().findFragmentByTag("fragment_manuscript_tag");
        AiTestSupport.settle(300);
        assertNotNull(form.structReferView.fileInfo);
        assertEquals("节约一度电、一张纸、一滴水。", form.structReferView.getContentStr());
        // The import title shows the article's title, which contains the phrase that was searched
        // for.
        assertTrue(((TextView) write.findViewById(R.id.eciv_import_file_title)).getText().toString().contains("节能环保"));
    }

    @Test
    public void onceTheFreeReadsAreSpentTheArticleStaysClosed() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139212");
        // No free reads of material_article for this test; the finally block sets the count back
        // to 10.
        Ai2Hooks.setFreeUses("material_article", 0);
        try {
            MaterialPreviewFragment preview = open(token, "志愿");
            page(preview).JSCall("iflydocs-preview-open", "");
            // With no free reads left, the preview activity finishes instead of showing content.
            AiTestSupport.waitFor("the preview to close", () -> preview.requireActivity().isFinishing());
            assertNull(preview.contentHtml);

            // A VIP whose membership ended yesterday is limited the same way.
            synchronized (AiTestSupport.server().store()) {
                // accountLevel 2 with an end time a day back (24 * 3600000 = 86,400,000 ms) makes
                // the membership one that has ended.
                AccountRoutes.User u = AccountRoutes.user(AiTestSupport.server().store(), token.uid);
                u.accountLevel = 2;
                u.vipEndTime = System.currentTimeMillis() - 24 * 3600_000L;
            }
            // A new preview is opened after the store edit, so the changed account is the one
            // checked.
            MaterialPreviewFragment lapsed = open(token, "志愿");
            page(lapsed).JSCall("iflydocs-preview-open", "");
            AiTestSupport.waitFor("the lapsed VIP's preview to close", () -> lapsed.requireActivity().isFinishing());
            assertNull(lapsed.contentHtml);
        } finally {
            Ai2Hooks.setFreeUses("material_article", 10);
        }
    }
}
