/*
 * Two tests share openAgent, which fills the free-creation form and builds the agent activity from
 * the intent the form started. They also share recordScripts, which swaps the fragment's webView
 * field for a wrapper that records each script and passes it on. The first test lets the stream
 * finish and checks the start, the escaped article content and the normal end. It then submits
 * dislike feedback, reads it back from the server store, ends the message and asks to open the
 * article. The second test slows the stub server so a stop confirmed mid-stream ends the page
 * exactly once and marks the record stopped.
 */
package app.intelligent;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.App;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.OpsBinder;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.create.activity.FreeCreateActivity;
import com.iflytek.sparkdoc.function.intelligent.activity.IntelligentActivity;
import com.just.agentweb.JsAccessEntrace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.bridge.JsBridge;
import app.editor.selection.BaseFragment;
import stubserver.StubServer;
import ui.dialog.IntelligentFeedbackDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Free agent creation: the free-creation form (its types from the server's template) sends
 * the task to the agent page, which streams the article into its web page once the page has
 * loaded; the page's "dislike" takes the user's feedback to the server, and its "view the article"
 * opens it as a note preview. Stopping mid-stream ends the page and stops the record on the server. Under Robolectric the page runs
 * no script, so the test reads what the native side sends to it and calls JSHandler as it would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class IntelligentFragmentTest {

    @Test
    public void freeCreationStreamsTheArticleIntoThePageAndOpensItAsANote() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138601");
        AiTestSupport.setPoints(token.uid, 5);
        Application app = RuntimeEnvironment.getApplication();

        IntelligentFragment fragment = openAgent("写一篇关于春天踏青的短文");
        List<String> scripts = recordScripts(fragment);
        shadowOf(fragment.webView).getWebViewClient().onPageFinished(fragment.webView, fragment.INDEX_URL);
        // sseFinished turns true only once the stream has ended, so every script checked below has
        // already been sent.
        AiTestSupport.waitFor("the end of the stream", () -> fragment.sseFinished);

        assertTrue(scripts.contains("handler.sseStart()"));
        // The article JSON sits inside a single-quoted JavaScript string, so its quotes appear as
        // backslash-quote in the script; in Java source each is written as three backslashes and a
        // quote.
        assertTrue("the article reaches the page, once escaped", scripts.stream().anyMatch(s -> s.startsWith("handler.sseContent('{\\\"eventType\\\":\\\"article_generation\\\"")
                && s.contains("\\\"type\\\":\\\"article\\\"")));
        assertTrue(scripts.contains("handler.sseEnd(false)"));
        // The record id comes from the stream and is needed for the dislike call and the server
        // lookups below.
        assertNotNull(fragment.recordId);

        JsBridge page = (JsBridge) shadowOf(fragment.webView).getJavascriptInterface("JSHandler");
        // The page's "dislike": the feedback form, one reason and a note, kept with the record.
        page.JSCall("iflydocs-intelligent-dislike", "{\"recordId\":\"" + fragment.recordId + "\",\"cancel\":\"false\"}");
        AiTestSupport.waitFor("the feedback form", () -> ShadowDialog.getLatestDialog() instanceof IntelligentFeedbackDialog);
        Dialog feedback = ShadowDialog.getLatestDialog();
        LinearLayout reasons = feedback.findViewById(R.id.ll_intelligent_feedback_content);
        // Clicks the second reason row; the assertion below expects the server to store it as
        // reason 2.
        reasons.getChildAt(1).performClick();
        ((EditText) feedback.findViewById(R.id.et_intelligent_feedback_bak)).setText("内容太短");
        AiTestSupport.tap(feedback.findViewById(R.id.tv_intelligent_submit));
        // The page is told of the dislike only after the submit has gone through the dialog.
        AiTestSupport.waitFor("the page told of the dislike", () -> scripts.contains("handler.dislikeStatus()"));
        // recordFeedback joins the stored reason list and the note with a space: reason 2 and the
        // typed note give "[2] 内容太短".
        assertEquals("[2] 内容太短", recordFeedback(fragment.recordId));

        page.JSCall("iflydocs-intelligent-end-message", "{\"fallback\":false}");
        AiTestSupport.settle(200);
        String ops = "[{\"insert\":\"春天踏青\\n\"}]";
        // The page hands over the article ops; the preview must carry the chat id, and OpsBinder
        // must hold these exact ops.
        page.JSCall("iflydocs-intelligent-article", ops);
        AiTestSupport.settle(200);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals("com.iflytek.sparkdoc.function.note.activity.NotePreviewActivity", preview.getComponent().getClassName());
        assertEquals(fragment.chatId, preview.getStringExtra("chatId"));
        assertEquals(ops, OpsBinder.getInstance().getSnapshot());
    }

    /** Records every script the fragment sends to its page, and still sends it. */
    static List<String> recordScripts(BaseFragment fragment) {
        // The list is shared with the caller and keeps growing as scripts are sent, until the
        // caller clears it.
        List<String> scripts = new ArrayList<>();
        JsAccessEntrace page = fragment.webView;
        // Replaces the field, so only scripts sent through webView after this call are recorded;
        // the previous object still receives each one.
        fragment.webView = new JsAccessEntrace() {
            @Override
            public void callJs(String js, ValueCallback<String> callback) {
                // Recorded before passing the script on, so it is listed even if the page call
                // fails.
                scripts.add(js);
                page.callJs(js, callback);
            }
        };
        return scripts;
    }

    /**
     * Sets the stub server's pause between stream pieces to 200 ms so the stop lands mid-stream,
     * and restores the old value in finally.
     */
    @Test
    public void stoppingTheAgentEndsThePageAndStopsTheRecordOnTheServer() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138602");
        AiTestSupport.setPoints(token.uid, 5);
        // The server's pause between pieces, long enough for the stop to land mid-stream.
        java.lang.reflect.Field pause = Class.forName("stubserver.SparkRoutes").getDeclaredField("pieceDelayMs");
        pause.setAccessible(true);
        // The old value is kept so the finally block restores it and later tests run at the normal
        // pace.
        Object before = pause.get(null);
        pause.set(null, 200L);
        try {
            IntelligentFragment fragment = openAgent("写一篇关于秋天登山的短文");
            List<String> scripts = recordScripts(fragment);
            shadowOf(fragment.webView).getWebViewClient().onPageFinished(fragment.webView, fragment.INDEX_URL);
            // A record id appears with the first piece, so the stream is running when the stop is
            // tapped.
            AiTestSupport.waitFor("the first piece", () -> fragment.recordId != null);

            // The stop button opens a confirm dialog; tv_cust_tip_sure confirms it.
            AiTestSupport.tap(fragment.stopButton);
            Dialog confirm = ShadowDialog.getLatestDialog();
            AiTestSupport.tap(confirm.findViewById(R.id.tv_cust_tip_sure));
            // Checked right after the confirm with no wait: the stop must end the page
            // synchronously with sseEnd(true).
            assertTrue(scripts.contains("handler.sseEnd(true)"));
            assertTrue(fragment.articleReady);
            AiTestSupport.waitFor("the record stopped on the server", () -> recordStopped(fragment.recordId));
            // 500 ms spans more than two 200 ms pauses, giving a late piece time to send a second
            // end if one were still coming.
            AiTestSupport.settle(500);
            // Counts every sseEnd call, normal or stopped, and exactly one is allowed.
            assertEquals("the page is ended once", 1, scripts.stream().filter(js -> js.startsWith("handler.sseEnd(")).count());
        } finally {
            pause.set(null, before);
        }
    }

    /** The free-creation form sends the task to the agent page, opened here as the app opens it. */
    private static IntelligentFragment openAgent(String task) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FreeCreateActivity form = Robolectric.buildActivity(FreeCreateActivity.class).setup().get();
        RadioGroup types = form.findViewById(R.id.rg_free_create_type);
        // The creation types come from the server's template, so the form is not ready until its
        // radio buttons exist.
        AiTestSupport.waitFor("the creation types", () -> types.getChildCount() > 0);
        ((EditText) form.findViewById(R.id.et_free_create_doc_content)).setText(task);
        AiTestSupport.tap(form.findViewById(R.id.iv_free_create_send));
        // The form starts the agent activity through the application, so the intent is read from
        // the application's shadow.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(IntelligentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("FREE", next.getStringExtra("key_create_type"));
        // Builds the agent activity from the form's own intent, so it gets the same extras the app
        // would pass.
        IntelligentActivity agent = Robolectric.buildActivity(IntelligentActivity.class, next).setup().get();
        return (IntelligentFragment) agent.getSupportFragmentManager().findFragmentByTag("fragment_intelligent_tag");
    }

    private static boolean recordStopped(String recordId) {
        try {
            StubServer s = AiTestSupport.server();
            // Reads the record while holding the store's monitor.
            synchronized (s.store()) {
                // An unknown id gives a null record; the getClass call then throws, and the catch
                // turns that into an AssertionError.
                Object rec = s.store().<Object>table("agentRecords").get(recordId);
                java.lang.reflect.Field stopped = rec.getClass().getDeclaredField("stopped");
                stopped.setAccessible(true);
                // The cast unboxes the field's value, so a null value would also end in the catch.
                return (Boolean) stopped.get(rec);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The dislike reasons and note the server keeps with an agent record. */
    static String recordFeedback(String recordId) throws Exception {
        StubServer s = AiTestSupport.server();
        synchronized (s.store()) {
            // Reads the same agentRecords table as recordStopped, under the same lock.
            Object rec = s.store().<Object>table("agentRecords").get(recordId);
            java.lang.reflect.Field reasons = rec.getClass().getDeclaredField("dislikeReasons");
            java.lang.reflect.Field note = rec.getClass().getDeclaredField("feedback");
            reasons.setAccessible(true);
            note.setAccessible(true);
            // Uses string concatenation, so an unset field prints as "null" rather than failing.
            return reasons.get(rec) + " " + note.get(rec);
        }
    }
}
