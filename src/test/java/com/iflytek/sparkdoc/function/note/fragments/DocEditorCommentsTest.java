/*
 * Tests comments on a note. Every test drives the editor by hand: page events go in through
 * pageCalls or the comment box's JSHandler bridge, and ScriptLog.answer supplies the results of
 * scripts the app runs on a page. The tests then check the scripts sent to the page and the stub
 * server's annotation list. openCommented seeds the stub server with a commented line and its
 * comments before opening the note. tapComment opens the comment sheet. rows lays the sheet out so
 * its list has child views to count.
 */
package com.iflytek.sparkdoc.function.note.fragments;

import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.BaseEditToolbar;

import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.iflytek.sparkdoc.note.annotation.AnnotationBottomDialog;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.views.dialog.CatalogueDialog;
import com.iflytek.sparkdoc.note.annotation.AnnotationInputView;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.database.tables.OpsInfoTb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.bridge.JsBridge;
import app.dialog.EditMoreDialog;
import app.realm.RealmManager;
import app.repo.FsRepo;
import app.session.UserManager;
import app.valdevex.ValdeVexManager;
import stubserver.DocRoutes;
import stubserver.StubServer;

import static com.iflytek.sparkdoc.function.note.fragments.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comments in the note editor: written in the comment box, kept on the server, marked on the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptLog.class)
public class DocEditorCommentsTest {

    /**
     * Applied to each test in this class through JUnit's rule mechanism.
     */
    @Rule
    public final NoCrash noCrash = new NoCrash();

    @Test
    public void commentsOnTheLineAreSavedOnTheServerAndMarkedOnThePage() throws Exception {
        // Each test logs in first, because createNote and the annotation calls use the session's
        // token.
        login("13800000805");
        String fid = createNote("批注");
        ActivityController<NoteDocActivity_> screen = open(fid);
        WebView page = editorView(screen).getmWebView();
        // These are the events the page sends once it is loaded, focused and has formatted a
        // 6-character line. They are fed in that order before the toolbar is used.
        pageCalls(screen, "iflydocs-editor-load-dom-done", "{}");
        pageCalls(screen, "iflydocs-editor-focus", "{\"focus\":true}");
        ScriptLog.answer(page, "handler.editor.hasFocus()", "true");
        pageCalls(screen, "iflydocs-editor-format", "{\"textLength\":6}");
        settle();

        BaseEditToolbar toolbar = screen.get().findViewById(R.id.note_toolbar);
        // Tab 5 is the more-functions page.
        toolbar.getToolbarMenu().getTabAt(5).select();
        settle();
        // The more-functions page: its items' ids are their positions; 6 is "批注".
        View annotate = item(screen, 6);
        annotate.performClick();
        // The app asks the page for the annotation at the cursor. The answer comes only after the
        // script has been seen, so the app is already waiting for it.
        waitFor("the current annotation asked", () -> ScriptLog.of(page).contains("handler.formatAnnotation();"));
        ScriptLog.answer(page, "handler.formatAnnotation();", "{\"annotationGid\":\"g-1\",\"isNew\":true}");
        settle();
        // A new comment group, g-1, gets its text highlighted on the page.
        assertTrue(ScriptLog.of(page).contains("handler.toggleHighlightAnnotation('g-1',true);"));

        // The comment box is an editor page of its own: it loads, the user writes, the page
        // reports the length and then hands over its text and contents.
        AnnotationInputView input = screen.get().findViewById(R.id.add_annotation_view);
        // The comment box must be on screen before its own page's bridge is driven.
        assertTrue(input.isShown());
        JsBridge box = (JsBridge) shadowOf(input.getmWebView()).getJavascriptInterface("JSHandler");
        box.JSCall("iflydocs-editor-load-dom-done", "{}");
        // A reported length of 5 is what enables the send button checked below.
        box.JSCall("iflydocs-delta-length", "{\"length\":5}");
        settle();
        View send = screen.get().findViewById(R.id.iv_create_annotation);
        assertTrue(send.isEnabled());
        send.performClick();
        // The answers are JSON: the preview text is the JSON string 写得好 followed by a newline, and
        // the contents are a delta with one insert.
        ScriptLog.answer(input.getmWebView(), "handler.editor.getPreviewText()", "\"写得好\\n\"");
        ScriptLog.answer(input.getmWebView(), "handler.getContents()", "{\"ops\":[{\"insert\":\"写得好\\n\"}]}");
        // The page is asked for its annotations only after the save, so waiting for this makes
        // sure the server list below is complete.
        waitFor("the page asked for its annotations", () -> ScriptLog.of(page).contains("handler.getAnnotations()"));
        JsonArray saved = get("/api/fs/annotation/list?fid=" + fid).getAsJsonArray();
        // Exactly one comment was saved, under the group the page named.
        assertEquals(1, saved.size());
        assertEquals("g-1", saved.get(0).getAsJsonObject().get("annotationGid").getAsString());
        assertTrue(saved.get(0).getAsJsonObject().get("content").getAsString().contains("写得好"));

        // Once the page lists g-1, the app sends the mark script for it.
        ScriptLog.answer(page, "handler.getAnnotations()", "[\"g-1\"]");
        waitFor("the comment marked on the page", () -> ScriptLog.of(page).stream().anyMatch(x -> x.startsWith("handler.loadAnnotationMark(") && x.contains("g-1")));
    }

    @Test
    public void aReplyShowsInTheOpenSheetAndADeletedOneLeavesIt() throws Exception {
        login("13800000815");
        String fid = createNote("回复");
        // A line with a comment on it (made as the first test makes one).
        ActivityController<NoteDocActivity_> screen = openCommented(fid, "g-2", "第一条");
        WebView page = editorView(screen).getmWebView();

        // The user taps the marked text; the page names the comment.
        AnnotationBottomDialog sheet = tapComment(screen, "g-2");
        View content = sheet.getDialog().getWindow().getDecorView();
        // The list is empty until the comment is loaded and the sheet is laid out, so the wait
        // checks both for null and for the count.
        waitFor("the comment listed", () -> rows(content) != null && rows(content).getChildCount() == 1);
        assertEquals("第一条", ((TextView) rows(content).getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // The header counts the comment and its replies. It goes from 批注(1) here to 批注(2) after
        // the reply.
        assertEquals("批注(1)", sheet.textViewAnnotation.getText().toString());
        assertTrue(ScriptLog.of(page).contains("handler.toggleHighlightAnnotation('g-2',true);"));

        // A tap on it answers it: the sheet's comment box writes the reply.
        rows(content).getChildAt(0).performClick();
        settle();
        AnnotationInputView input = content.findViewById(R.id.annotate);
        JsBridge box = (JsBridge) shadowOf(input.getmWebView()).getJavascriptInterface("JSHandler");
        box.JSCall("iflydocs-editor-load-dom-done", "{}");
        // A length of 4 is enough to enable the sheet's send button.
        box.JSCall("iflydocs-delta-length", "{\"length\":4}");
        settle();
        content.findViewById(R.id.iv_create_annotation).performClick();
        ScriptLog.answer(input.getmWebView(), "handler.editor.getPreviewText()", "\"同意\\n\"");
        ScriptLog.answer(input.getmWebView(), "handler.getContents()", "{\"ops\":[{\"insert\":\"同意\\n\"}]}");
        // The server tells the note's editors; the open sheet shows the reply under the comment.
        waitFor("the reply in the open sheet", () -> rows(content).getChildCount() == 2);
        assertTrue(((TextView) rows(content).getChildAt(1).findViewById(R.id.tv_content)).getText().toString().contains("同意"));
        // The header count follows the list's row count.
        assertEquals("批注(2)", sheet.textViewAnnotation.getText().toString());

        // The reply deleted from the sheet leaves it.
        rows(content).getChildAt(1).findViewById(R.id.iv_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The header dropping back to 批注(1) shows the removal has been applied to the open sheet.
        waitFor("the sheet without the reply", () -> sheet.textViewAnnotation.getText().toString().equals("批注(1)"));
        assertEquals(1, rows(content).getChildCount());
        // The server keeps only the original comment.
        assertEquals(1, get("/api/fs/annotation/list?fid=" + fid).getAsJsonArray().size());
    }

    @Test
    public void aRepeatedCreateEventKeepsTheGroupsComments() throws Exception {
        login("13800000816");
        String fid = createNote("重复");
        // Two comments go into one group, g-3, so the sheet starts with two rows.
        ActivityController<NoteDocActivity_> screen = openCommented(fid, "g-3", "第一条", "第二条");
        AnnotationBottomDialog sheet = tapComment(screen, "g-3");
        View content = sheet.getDialog().getWindow().getDecorView();
        waitFor("the comments listed", () -> rows(content) != null && rows(content).getChildCount() == 2);

        // The page reports the first comment's creation once more; the sheet keeps both.
        JsonObject change = new JsonObject();
        change.addProperty("fid", fid);
        change.addProperty("annotationGid", "g-3");
        // The event's detail is the first comment exactly as the server lists it, so it repeats a
        // comment the sheet already shows.
        change.add("detail", get("/api/fs/annotation/list?fid=" + fid).getAsJsonArray().get(0));
        pageCalls(screen, "iflydocs-editor-createOneAnnotation", change.toString());
        settle();
        // Both rows remain and no third row appears, so a repeated create event neither drops the
        // group's other comment nor adds a duplicate.
        assertEquals(2, rows(content).getChildCount());
        assertEquals("批注(2)", sheet.textViewAnnotation.getText().toString());
    }

    /**
     * Opens the note with a line that holds the comments of the group, saved on the server; the
     * app's own page runs and joins the note's collaboration on the server.
     */
    private static ActivityController<NoteDocActivity_> openCommented(String fid, String gid, String... comments) throws Exception {
        // Makes the stub server's document one line, 一段话, with the annotation attribute set to
        // gid, followed by a newline. The page then finds the group in the note.
        DocRoutes.doc(StubServer.running(), fid).ops = JsonParser.parseString(
                "[{\"insert\":\"一段话\",\"attributes\":{\"annotation\":\"" + gid + "\"}},{\"insert\":\"\\n\"}]").getAsJsonArray();
        // Each text is posted as its own create call with the current token, so a login must come
        // first. The comments are created in the order they are passed.
        for (String text : comments) {
            JsonObject root = new JsonObject();
            root.addProperty("fid", fid);
            root.addProperty("annotationGid", gid);
            root.addProperty("content", text);
            call("POST", "/api/fs/annotation/create", root, UserManager.getInstance().getAccessToken());
        }
        ActivityController<NoteDocActivity_> screen = openWithPage(fid);
        WebView page = editorView(screen).getmWebView();
        // Connects the app's page to the server's collaboration socket, which is how it receives
        // the note and later changes.
        ScriptLog.connectSocket(page);
        // Runs getAnnotations on the real page until its result contains gid. This is a substring
        // check, and it means the note has arrived from the server.
        waitFor("the note from the server", () -> ScriptLog.run(page, "handler.getAnnotations()").contains(gid));
        return screen;
    }

    /** The page names the comment under the tapped text; the comment sheet opens. */
    private static AnnotationBottomDialog tapComment(ActivityController<NoteDocActivity_> screen, String gid) throws Exception {
        // The page's event naming the tapped comment is what opens the sheet.
        pageCalls(screen, "iflydocs-editor-annotation", "{\"annotation\":\"" + gid + "\"}");
        // The sheet is looked up by its tag in the editor fragment's child fragment manager. It
        // appears there only after the event has been handled.
        waitFor("the comment sheet", () -> editor(screen).getChildFragmentManager().findFragmentByTag("AnnotationBottomDialog") != null);
        return (AnnotationBottomDialog) editor(screen).getChildFragmentManager().findFragmentByTag("AnnotationBottomDialog");
    }

    /** The open sheet's list of the current comment and its replies, laid out as on a phone. */
    private static RecyclerView rows(View content) {
        // A RecyclerView creates child rows only after it has been measured and laid out.
        // Measuring exactly 720x1280 on every call makes rows added since the last call show up in
        // getChildCount.
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 720, 1280);
        // Returns null while the sheet's content holds no list yet.
        return content.findViewById(R.id.recycle_view);
    }
}
