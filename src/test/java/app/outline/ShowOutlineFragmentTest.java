/*
 * Runs the report outline-to-article flow as one long test on a ShowContentActivity built by
 * Robolectric. The pages run no script, so the test swaps the outline fragment's JsAccessEntrace
 * for a recorder that logs each script and answers handler.getOutline() itself. It also fires the
 * web client's onPageFinished by hand and calls the JSHandler bridge with the messages the pages
 * would send. The editor page's scripts come from the ScriptLog shadow registered in @Config. Its
 * scripts and callbacks lists are read at the same index, which lets the test answer
 * getContentsOps. State passes between the screens through the ParamsOutlineBinder and
 * ParamsContentBinder singletons and the fid held by the outline fragment.
 */
package app.outline;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.App;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsOutlineBinder;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.content_gen.activity.ShowContentActivity;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity;
import com.iflytek.sparkdoc.function.note.fragments.ScriptLog;
import com.just.agentweb.JsAccessEntrace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.bridge.JsBridge;
import app.ui.dialog.SubItemDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Outline and article: a report's outline page creates the document, streams the outline
 * (with its info sources) into its web page, takes the user's edits from the page (saved to the
 * document, a new sub-item through the input dialog), and "outline to article" opens the article
 * page with the edited outline, which streams the article into its editor and adopts it as a note.
 * Under Robolectric the pages run no script, so the test records what the native side sends them,
 * answers their getOutline / getContentsOps, and calls JSHandler as the pages would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = ScriptLog.class)
public class ShowOutlineFragmentTest {

    @Test
    public void theOutlineStreamsInIsEditedAndOpensTheArticlePage() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139101");
        // The user gets a points balance on the stub server before any generation runs.
        AiTestSupport.setPoints(token.uid, 5);
        ExtraParams params = new ExtraParams();
        params.title = "春季安全生产检查工作报告";
        params.content = "检查了三个车间的消防设施";
        // The binder is filled before the activity is built, so the input is in place when the
        // outline fragment starts.
        ParamsOutlineBinder.getInstance().bindParams(new String[]{params.title}, new String[0], params);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShowContentActivity.class)
                .putExtra("title", "报告").putExtra("topic", "1").putExtra("sub_topic", "1").putExtra("net_switch", true);
        ActivityController<ShowContentActivity> screen = Robolectric.buildActivity(ShowContentActivity.class, open).setup();
        ShowContentActivity activity = screen.get();
        ShowOutlineFragment outline = (ShowOutlineFragment) activity.getSupportFragmentManager().findFragmentByTag("gen_outline_fragment");
        String edited = "# 春季安全生产检查工作报告\n## 一、检查情况\n## 二、整改措施";
        // The recorder goes in before the page-finished call below, so every script the stream
        // sends is captured. The edited text is what it returns for getOutline.
        List<String> scripts = recordScripts(outline, edited);

        // The web client is not called on its own here, so the test calls onPageFinished with the
        // fragment's own URL; this is what starts document creation and the stream.
        shadowOf(outline.outlineWebView).getWebViewClient().onPageFinished(outline.outlineWebView, outline.outlineUrl);
        AiTestSupport.waitFor("the outline", () -> outline.outlineText != null && !outline.outlineText.isEmpty());
        assertNotNull("the document is created first", outline.fid);
        // The stream is framed by sseStart and sseEnd, with at least one sseInsertText carrying a
        // quoted string in between.
        assertTrue(scripts.contains("handler.sseStart()"));
        assertTrue(scripts.stream().anyMatch(s -> s.startsWith("handler.sseInsertText(\"")));
        assertTrue(scripts.contains("handler.sseEnd()"));
        assertFalse("the sources come with the stream", outline.infoSources == null || outline.infoSources.isEmpty());

        // The same object the page would reach as JSHandler; JSCall takes an event name and a JSON
        // string.
        JsBridge page = (JsBridge) shadowOf(outline.outlineWebView).getJavascriptInterface("JSHandler");
        JsonObject item = new JsonObject();
        item.addProperty("outline", edited);
        item.add("structOutline", com.google.gson.JsonParser.parseString("[{\"id\":\"1\",\"text\":\"一、检查情况\"},{\"id\":\"2\",\"text\":\"二、整改措施\"}]"));
        // A "sync-data" message carries the edited markdown outline and its structured list,
        // wrapped by message() as a type/item pair.
        page.JSCall("iflydocs-notify-info", message("sync-data", item));
        // Polls the server's saved attributes for the document until the second heading shows up,
        // proving the edit was sent with the fid.
        AiTestSupport.waitFor("the edit saved with the document", () -> savedOutline(token, outline.fid).contains("二、整改措施"));

        JsonObject add = new JsonObject();
        add.addProperty("id", "2");
        // An "add-btn" message names the outline item id "2" and must open the sub-item input
        // dialog.
        page.JSCall("iflydocs-notify-info", message("add-btn", add));
        AiTestSupport.waitFor("the input dialog", () -> ShadowDialog.getLatestDialog() instanceof SubItemDialog);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_sub_item)).setText("落实整改责任人");
        AiTestSupport.tap(input.findViewById(R.id.tv_sub_item_save));
        // Saving sends applyAddSubItem with the item id and the typed text, each as a JSON-quoted
        // string.
        assertTrue(scripts.contains("handler.applyAddSubItem(\"2\",\"落实整改责任人\")"));

        // The generate view asks the page for its outline. The recorder answers with edited, which
        // is why the content binder must then hold exactly that text.
        AiTestSupport.tap(activity.findViewById(R.id.csvg_outline_gen_view));
        AiTestSupport.waitFor("the article page", () -> activity.getSupportFragmentManager().findFragmentByTag("gen_content_fragment") != null);
        assertEquals(edited, ParamsContentBinder.getInstance().getOutline());
        assertEquals(params.title, ParamsContentBinder.getInstance().getExtraParams().title);

        // The article page: its editor page loads, joins the document, and the article streams in.
        ShowContentFragment article = (ShowContentFragment) activity.getSupportFragmentManager().findFragmentByTag("gen_content_fragment");
        WebView editor = article.editorView.getmWebView();
        JsBridge editorPage = (JsBridge) shadowOf(editor).getJavascriptInterface("JSHandler");
        // The page events go in this order: DOM loaded, then collaboration joined, before the
        // article stream is expected.
        editorPage.JSCall("iflydocs-editor-load-dom-done", "{}");
        editorPage.JSCall("iflydocs-editor-collaboration-success", "{}");
        ScriptLog log = Shadow.extract(editor);
        // closeSSE marks the end of the stream; addParagraph calls must come before it.
        AiTestSupport.waitFor("the end of the article stream", () -> log.scripts.stream().anyMatch(js -> js.startsWith("handler.closeSSE(")));
        assertTrue(log.scripts.stream().anyMatch(js -> js.startsWith("handler.addParagraph(")));
        // Reporting the stream as terminated is what makes the adopt button appear.
        editorPage.JSCall("iflydocs-editor-sse-terminated", "{}");
        AiTestSupport.waitFor("adopt", () -> article.adoptButton.getVisibility() == View.VISIBLE);

        AiTestSupport.tap(article.adoptButton);
        // lastIndexOf picks the latest getContentsOps request. The callback at the same index in
        // ScriptLog is the one that receives the page's answer.
        int asked = log.scripts.lastIndexOf("handler.getContentsOps()");
        assertTrue("adopt reads the article from the page", asked >= 0);
        // The answer has the same shape a page would return: a length and the content.
        log.callbacks.get(asked).onReceiveValue("{\"length\":30,\"content\":\"春季安全生产检查工作报告\"}");
        AiTestSupport.settle(300);
        Intent note = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NoteDocActivity.class.getName(), note.getComponent().getClassName());
        // The note opens on the document that the outline page created, not a new one.
        assertEquals(outline.fid, note.getStringExtra("fid"));
        assertTrue(activity.isFinishing());
        // Takes the activity through pause, stop and destroy so its lifecycle ends inside the
        // test.
        screen.pause().stop().destroy();
    }

    /**
     * Builds {"type": type, "item": item}; for example, "add-btn" with {"id":"2"} gives
     * {"type":"add-btn","item":{"id":"2"}}.
     */
    private static String message(String type, JsonObject item) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.add("item", item);
        return m.toString();
    }

    /** The outline the server keeps with the document (its generate attributes). */
    private static String savedOutline(DtoUserToken token, String fid) {
        try {
            // String.valueOf turns any result, including null, into text that waitFor's contains
            // check can use.
            return String.valueOf(AiTestSupport.get("/api/fs/document/generate/attribute?fid=" + fid, token.accessToken));
        } catch (Exception e) {
            // Wraps a checked failure as an AssertionError, so the helper can be called inside a
            // lambda.
            throw new AssertionError(e);
        }
    }

    /** Records every script the page gets, and answers the page's getOutline with the edited outline. */
    private static List<String> recordScripts(ShowOutlineFragment fragment, String outline) {
        // The list is returned to the test and grows as scripts are sent, in send order.
        List<String> scripts = new ArrayList<>();
        JsAccessEntrace page = fragment.webView;
        // Replaces the fragment's field, so only calls made through fragment.webView after this
        // point are recorded.
        fragment.webView = new JsAccessEntrace() {
            @Override
            public void callJs(String js, ValueCallback<String> callback) {
                scripts.add(js);
                // Only a getOutline with a callback is answered here and not forwarded. Its reply
                // holds the given outline and a structOutline set to the string "[]", the text of
                // an empty JsonArray.
                if ("handler.getOutline()".equals(js) && callback != null) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("outline", outline);
                    answer.addProperty("structOutline", new JsonArray().toString());
                    callback.onReceiveValue(answer.toString());
                    return;
                }
                // Every other script still reaches the original entry, so the page keeps receiving
                // them.
                page.callJs(js, callback);
            }
        };
        return scripts;
    }
}
