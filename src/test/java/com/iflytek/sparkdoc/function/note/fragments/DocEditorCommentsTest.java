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

    @Rule
    public final NoCrash noCrash = new NoCrash();

    @Test
    public void commentsOnTheLineAreSavedOnTheServerAndMarkedOnThePage() throws Exception {
        login("13800000805");
        String fid = createNote("批注");
        ActivityController<NoteDocActivity_> screen = open(fid);
        WebView page = editorView(screen).getmWebView();
        pageCalls(screen, "iflydocs-editor-load-dom-done", "{}");
        pageCalls(screen, "iflydocs-editor-focus", "{\"focus\":true}");
        ScriptLog.answer(page, "handler.editor.hasFocus()", "true");
        pageCalls(screen, "iflydocs-editor-format", "{\"textLength\":6}");
        settle();

        BaseEditToolbar toolbar = screen.get().findViewById(R.id.note_toolbar);
        toolbar.getToolbarMenu().getTabAt(5).select();
        settle();
        // The more-functions page: its items' ids are their positions; 6 is "批注".
        View annotate = screen.get().findViewById(6);
        annotate.performClick();
        waitFor("the current annotation asked", () -> ScriptLog.of(page).contains("handler.formatAnnotation();"));
        ScriptLog.answer(page, "handler.formatAnnotation();", "{\"annotationGid\":\"g-1\",\"isNew\":true}");
        settle();
        assertTrue(ScriptLog.of(page).contains("handler.toggleHighlightAnnotation('g-1',true);"));

        // The comment box is an editor page of its own: it loads, the user writes, the page
        // reports the length and then hands over its text and contents.
        AnnotationInputView input = screen.get().findViewById(R.id.add_annotation_view);
        assertTrue(input.isShown());
        JsBridge box = (JsBridge) shadowOf(input.getmWebView()).getJavascriptInterface("JSHandler");
        box.JSCall("iflydocs-editor-load-dom-done", "{}");
        box.JSCall("iflydocs-delta-length", "{\"length\":5}");
        settle();
        View send = screen.get().findViewById(R.id.iv_create_annotation);
        assertTrue(send.isEnabled());
        send.performClick();
        ScriptLog.answer(input.getmWebView(), "handler.editor.getPreviewText()", "\"写得好\\n\"");
        ScriptLog.answer(input.getmWebView(), "handler.getContents()", "{\"ops\":[{\"insert\":\"写得好\\n\"}]}");
        waitFor("the page asked for its annotations", () -> ScriptLog.of(page).contains("handler.getAnnotations()"));
        JsonArray saved = get("/api/fs/annotation/list?fid=" + fid).getAsJsonArray();
        assertEquals(1, saved.size());
        assertEquals("g-1", saved.get(0).getAsJsonObject().get("annotationGid").getAsString());
        assertTrue(saved.get(0).getAsJsonObject().get("content").getAsString().contains("写得好"));

        ScriptLog.answer(page, "handler.getAnnotations()", "[\"g-1\"]");
        waitFor("the comment marked on the page", () -> ScriptLog.of(page).stream().anyMatch(x -> x.startsWith("handler.loadAnnotationMark(") && x.contains("g-1")));
    }

    @Test
    public void aTapOnACommentShowsItAndTheReplyIsSavedUnderIt() throws Exception {
        login("13800000815");
        String fid = createNote("回复");
        // A comment already on the line (made as the first test makes one).
        JsonObject root = new JsonObject();
        root.addProperty("fid", fid);
        root.addProperty("annotationGid", "g-2");
        root.addProperty("content", "第一条");
        String rootId = call("POST", "/api/fs/annotation/create", root, UserManager.getInstance().getAccessToken())
                .getAsJsonObject("data").get("id").getAsString();
        ActivityController<NoteDocActivity_> screen = open(fid);
        WebView page = editorView(screen).getmWebView();
        pageCalls(screen, "iflydocs-editor-load-dom-done", "{}");

        // The user taps the marked text; the page names the comment and then all it holds.
        pageCalls(screen, "iflydocs-editor-annotation", "{\"annotation\":\"g-2\"}");
        waitFor("the page asked for its comments", () -> ScriptLog.of(page).contains("handler.getAnnotations()"));
        ScriptLog.answer(page, "handler.getAnnotations()", "[\"g-2\"]");
        waitFor("the comment sheet", () -> editor(screen).getChildFragmentManager().findFragmentByTag("AnnotationBottomDialog") != null);
        AnnotationBottomDialog sheet = (AnnotationBottomDialog) editor(screen).getChildFragmentManager().findFragmentByTag("AnnotationBottomDialog");
        View content = sheet.getDialog().getWindow().getDecorView();
        View[] row = new View[1];
        waitFor("the comment listed", () -> {
            content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 720, 1280);
            RecyclerView list = content.findViewById(R.id.recycle_view);
            row[0] = list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
            return row[0] != null;
        });
        assertEquals("第一条", ((TextView) row[0].findViewById(R.id.tv_content)).getText().toString());
        assertTrue(ScriptLog.of(page).contains("handler.toggleHighlightAnnotation('g-2',true);"));

        // A tap on it answers it: the sheet's comment box writes the reply.
        row[0].performClick();
        settle();
        AnnotationInputView input = content.findViewById(R.id.annotate);
        JsBridge box = (JsBridge) shadowOf(input.getmWebView()).getJavascriptInterface("JSHandler");
        box.JSCall("iflydocs-editor-load-dom-done", "{}");
        box.JSCall("iflydocs-delta-length", "{\"length\":4}");
        settle();
        content.findViewById(R.id.iv_create_annotation).performClick();
        ScriptLog.answer(input.getmWebView(), "handler.editor.getPreviewText()", "\"同意\\n\"");
        ScriptLog.answer(input.getmWebView(), "handler.getContents()", "{\"ops\":[{\"insert\":\"同意\\n\"}]}");
        JsonArray[] saved = new JsonArray[1];
        waitFor("the reply on the server", () -> {
            try {
                saved[0] = get("/api/fs/annotation/list?fid=" + fid).getAsJsonArray();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return saved[0].size() == 2;
        });
        JsonObject reply = saved[0].get(0).getAsJsonObject().get("id").getAsString().equals(rootId)
                ? saved[0].get(1).getAsJsonObject() : saved[0].get(0).getAsJsonObject();
        assertEquals(rootId, reply.get("rootId").getAsString());
        assertEquals("g-2", reply.get("annotationGid").getAsString());
        assertTrue(reply.get("content").getAsString().contains("同意"));
    }
}
