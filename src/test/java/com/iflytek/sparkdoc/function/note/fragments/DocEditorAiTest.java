package com.iflytek.sparkdoc.function.note.fragments;

import android.webkit.WebView;

import com.iflytek.sdk.IFlyDocSDK.view.IFlyDocsEditorView;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import app.bridge.JsBridge;
import app.session.UserManager;

import static com.iflytek.sparkdoc.function.note.fragments.EditorTestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's AI rewrite of a selection: the points check, the generation stream into the AI
 * panel, and the result put in place of the selection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptLog.class)
public class DocEditorAiTest {

    @Rule
    public final NoCrash noCrash = new NoCrash();

    @Test
    public void polishingASelectionStreamsTheRewriteAndReplacesTheSelectionWithIt() throws Exception {
        login("13800000816");
        // The daily sign-in gives the points an AI action costs.
        call("GET", "/api/user/points/sign", null, UserManager.getInstance().getAccessToken());
        ActivityController<NoteDocActivity_> screen = open(createNote("润色"));
        WebView page = editorView(screen).getmWebView();
        // The page's script does not run, so the test reports the page's load as the page would.
        pageCalls(screen, "iflydocs-editor-load-dom-done", "{}");
        settle();

        // 润色 on the toolbar's AI row, with text selected on the page.
        screen.get().findViewById(R.id.ll_nokeyboard_runse).performClick();
        // The answer stands in for the page's result. index 0 and length 9 cover the 9 characters
        // of "今天开会,今天开会".
        ScriptLog.answer(page, "handler.editor.getSelection()", "{\"index\":0,\"length\":9}");
        // The screen asks for the surrounding text only after it has the selection, so the second
        // answer waits for that call.
        waitFor("the text around the selection asked", () -> ScriptLog.of(page).stream().anyMatch(s -> s.startsWith("handler.getSelectionPrevNextAndTitle(")));
        ScriptLog.answer(page, "handler.getSelectionPrevNextAndTitle(", "{\"content\":\"今天开会,今天开会\",\"selectionStr\":\"今天开会,今天开会\",\"title\":\"周报\"}");
        waitFor("the AI panel", () -> editor(screen).aiToolbarFragment != null && editor(screen).aiToolbarFragment.getView() != null);

        // The panel's own text view loads, then asks the points and streams the rewrite into it.
        IFlyDocsEditorView panel = editor(screen).aiToolbarFragment.requireView().findViewById(R.id.tv_ai_gen_content_editor);
        WebView panelPage = panel.getmWebView();
        ((JsBridge) shadowOf(panelPage).getJavascriptInterface("JSHandler")).JSCall("iflydocs-editor-load-dom-done", "{}");
        // The rewrite may come in several appendText calls, so the calls are joined before the
        // text is searched.
        waitFor("the rewrite streamed into the panel", () -> String.join("", ScriptLog.of(panelPage)).contains("今天开会。"));
        waitFor("the stream closed", () -> ScriptLog.of(panelPage).stream().anyMatch(s -> s.startsWith("handler.closeSSE(")));
        List<String> streamed = ScriptLog.of(panelPage);
        assertTrue(streamed.toString(), streamed.stream().anyMatch(s -> s.startsWith("handler.appendText(")));

        // 替换: the panel's text goes in place of the selection.
        editor(screen).aiToolbarFragment.requireView().findViewById(R.id.crtv_btn_replace).performClick();
        // The length 6 matches the body "今天开会。\n", whose text the panel hands over next.
        ScriptLog.answer(panelPage, "handler.getContentInfo()", "{\"length\":6}");
        waitFor("the panel's text asked", () -> ScriptLog.of(panelPage).stream().anyMatch(s -> s.startsWith("handler.getContentJson(")));
        ScriptLog.answer(panelPage, "handler.getContentJson(", "{\"body\":\"今天开会。\\n\"}");
        settle();
        List<String> scripts = ScriptLog.of(page);
        // The trailing newline of the panel's body is not part of what replaces the selection.
        assertTrue(scripts.toString(), scripts.contains("handler.replaceSelectionContentAndSelection('今天开会。')"));
    }
}
