/*
 * Drives the note editor activity under Robolectric against a stub server. The tests simulate
 * events from the editor page and check what the app produces in response: the JavaScript it sends
 * back to the page, the rows in the local ops cache, and the dialogs and activities that toolbar
 * and more-menu actions open. Most tests log in with their own number, create a fresh note and
 * open the editor. They then report the page's DOM as loaded and poll with waitFor for a script or
 * view before acting. Scripts evaluated in the page are read through ScriptLog, which the
 * class-level Config installs as a shadow, and many assertions check only the newest entry of that
 * log. The private helpers at the end walk view trees, find list rows by their text, open the more
 * menu and read a note's cached ops.
 */
package com.iflytek.sparkdoc.function.note.fragments;

import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.BaseEditToolbar;

import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.google.gson.JsonArray;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.views.dialog.CatalogueDialog;
import com.iflytek.sparkdoc.adapter.BaseAdapter;
import com.iflytek.sparkdoc.note.annotation.AnnotationInputView;
import com.iflytek.sparkdoc.note.fragments.TextFormatFragmentCust;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.database.tables.OpsInfoTb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.iflytek.sparkdoc.note.activity.NoteHistoryActivity;
import com.iflytek.sparkdoc.function.note.mention.MultipleMentionActivity;

import android.app.AlertDialog;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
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
 * The note editor screen: opening a note, saving edits, uploading an offline note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptLog.class)
public class DocEditorFragmentTest {

    /**
     * JUnit requires a rule field to be public, and it applies the rule around every test method
     * in the class.
     */
    @Rule
    public final NoCrash noCrash = new NoCrash();

    @Test
    public void opensANoteAndJoinsItsCollaborationSessionOnceThePageIsLoaded() throws Exception {
        login("13800000801");
        String fid = createNote("周报");

        // The editor starts by loading the bundled base editor page from the app's assets, before
        // any page event is simulated.
        ActivityController<NoteDocActivity_> screen = open(fid);
        assertEquals("file:///android_asset/editor/base/iflydocs-doc.html", web(screen).getLastLoadedUrl());

        // The collaboration call only appears after the page reports its DOM loaded, and it
        // arrives later, so the test polls for the script instead of reading it at once.
        pageCalls(screen, "iflydocs-editor-load-dom-done", "{}");
        waitFor("the collaboration script", () -> String.valueOf(web(screen).getLastEvaluatedJavascript()).startsWith("handler.collaboration("));
        String script = web(screen).getLastEvaluatedJavascript();
        // The first two single-quoted arguments are the note's fid and the current access token;
        // the websocket host appears among the remaining arguments.
        assertTrue(script, script.startsWith("handler.collaboration('" + fid + "','" + UserManager.getInstance().getAccessToken() + "',"));
        assertTrue(script, script.contains("'" + UrlBSHost.URL_WSS + "'"));
    }

    @Test
    public void aDocumentGeneratedFromElementsOpensOnItsOutlinePage() throws Exception {
        login("13800000817");
        String fid = createNote("大纲");
        // What the AI creation stored with it: made from elements into an outline.
        com.google.gson.JsonObject attribute = new com.google.gson.JsonObject();
        attribute.addProperty("fid", fid);
        // These are the stored attribute values; topicType 3 comes back later as the string
        // argument "topic" of the outline fragment.
        attribute.addProperty("createType", 2);
        attribute.addProperty("topicType", 3);
        call("PUT", "/api/fs/document/generate/attribute", attribute, UserManager.getInstance().getAccessToken());

        // Built from a plain intent that carries only the fid, so the stored generate attribute
        // alone decides which page the editor shows.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NoteDocActivity_.class).putExtra("fid", fid);
        ActivityController<NoteDocActivity_> screen = Robolectric.buildActivity(NoteDocActivity_.class, intent).setup();
        // The outline fragment is added under the tag gen_outline_fragment some time after setup,
        // so the test polls until the fragment manager holds it.
        waitFor("the outline page", () -> screen.get().getSupportFragmentManager().findFragmentByTag("gen_outline_fragment") != null);
        androidx.fragment.app.Fragment outline = screen.get().getSupportFragmentManager().findFragmentByTag("gen_outline_fragment");
        assertTrue(outline instanceof app.outline.ShowOutlineFragment);
        assertEquals("3", outline.getArguments().getString("topic"));
        // The activity's toolbar stays visible while the outline page is shown.
        assertTrue(screen.get().toolBar.isShown());
    }

    @Test
    public void keepsWhatThePageCachesAndReopensTheNoteFromIt() throws Exception {
        login("13800000802");
        String fid = createNote("草稿");
        ActivityController<NoteDocActivity_> screen = open(fid);
        pageCalls(screen, "iflydocs-editor-load-dom-done", "{}");
        waitFor("the collaboration script", () -> String.valueOf(web(screen).getLastEvaluatedJavascript()).startsWith("handler.collaboration("));

        // The page's cache of the document while the socket is down: the last acknowledged
        // snapshot, the changes not yet sent, and the version.
        pageCalls(screen, "iflydocs-cache-update", "{\"snapshot\":\"{\\\"ops\\\":[{\\\"insert\\\":\\\"离线\\\\n\\\"}]}\","
                + "\"inflightOp\":null,\"pendingOps\":\"[{\\\"ops\\\":[{\\\"insert\\\":\\\"再写\\\"}]}]\",\"version\":3,\"needCacheStatus\":true}");
        // The cache row is reached through the note's local item, so opsOf returns null until both
        // exist and the poll waits for that.
        waitFor("the cached ops", () -> opsOf(fid) != null);
        OpsInfoTb ops = opsOf(fid);
        // Stored strings have one level of escaping removed: the payload's snapshot value decodes
        // to {"ops":[{"insert":"离线\n"}]}, with a literal backslash-n still inside it.
        assertEquals("{\"ops\":[{\"insert\":\"离线\\n\"}]}", ops.getSnapshot());
        assertEquals("[{\"ops\":[{\"insert\":\"再写\"}]}]", ops.getPendingOps());
        assertEquals(3, ops.getVersion());
        TextView status = screen.get().findViewById(R.id.tv_bar_title);
        // The title bar reports the offline save as a success once the cache is written.
        assertEquals(screen.get().getString(R.string.save_file_offline_success), status.getText().toString());
        // The screen is fully destroyed so the reopen below builds a new activity, which has to
        // read the cache back from the database.
        screen.pause().stop().destroy();

        ActivityController<NoteDocActivity_> again = open(fid);
        pageCalls(again, "iflydocs-editor-load-dom-done", "{}");
        waitFor("the collaboration script", () -> String.valueOf(web(again).getLastEvaluatedJavascript()).startsWith("handler.collaboration("));
        String script = web(again).getLastEvaluatedJavascript();
        // The reopened note's collaboration call carries the cached snapshot and pending ops
        // re-escaped as string literals, then version 3 and false as its last two arguments.
        assertTrue(script, script.contains("\\\"离线\\\\n\\\""));
        assertTrue(script, script.contains("\\\"再写\\\""));
        assertTrue(script, script.contains(",3,false);"));
    }

    @Test
    public void uploadsANoteMadeOfflineAndMovesThePageToTheServersFid() throws Exception {
        login("13800000803");
        String localFid = createOfflineNote();
        // An offline note gets a fid beginning with local- until the server assigns one.
        assertTrue(localFid.startsWith("local-"));

        // The app's own page runs; the user types in the note before it is uploaded.
        ActivityController<NoteDocActivity_> screen = openWithPage(localFid);
        WebView page = editorView(screen).getmWebView();
        // After this edit the test waits for the page to be switched to a server fid.
        editorView(screen).insertText("离线写的");
        waitFor("the page moved to the uploaded note", () -> sent(page, "collaboration.updateDocFidAndToken(") != null);
        String script = sent(page, "collaboration.updateDocFidAndToken(");
        // The server fid is the first quoted argument: the text between the call's opening prefix
        // and the first ',' separator. For example,
        // collaboration.updateDocFidAndToken('abc','tok') yields abc.
        String serverFid = script.substring("collaboration.updateDocFidAndToken('".length(), script.indexOf("','"));
        assertTrue(script, !serverFid.startsWith("local-"));
        // The uploaded file exists on the server with docType note, so the upload created a note
        // rather than another type.
        assertEquals("note", get("/api/fs/fs/fsFile?fid=" + serverFid).getAsJsonObject().get("docType").getAsString());
        assertTrue(script, script.contains("'" + UserManager.getInstance().getAccessToken() + "'"));
        // Typed into the note's empty first heading.
        String typed = "[{\"insert\":\"离线写的\"},{\"insert\":\"\\n\",\"attributes\":{\"header\":1}},{\"insert\":\"\\n\"}]";
        // The server copy holds the typed text, then the note's empty first-heading line with
        // header 1, then a trailing newline, and it matches what the page itself reports.
        assertEquals(typed, stubserver.DocRoutes.doc(stubserver.StubServer.running(), serverFid).ops.toString());
        assertEquals("{\"ops\":" + typed + "}", ScriptLog.run(page, "handler.editor.getContents()"));
        // ...and the page joins the server note's collaboration with it.
        String socket = ScriptLog.run(page, "WebSocket.asked");
        // The socket the page opened names the server fid, not the local one.
        assertTrue(socket, socket.contains("fid=" + serverFid));
    }

    @Test
    public void aNoteNotYetOnTheServerReopensWithWhatWasTypedInIt() throws Exception {
        login("13800000830");
        String localFid = createOfflineNote();
        // The server can't be reached: the note stays on the device.
        UrlBSHost.URL_HOST = "http://127.0.0.1:9";
        // Typing with the server unreachable must keep the edit on the device through the
        // activity's destruction.
        ActivityController<NoteDocActivity_> screen = openWithPage(localFid);
        editorView(screen).insertText("离线写的");
        screen.pause().stop().destroy();

        WebView reopened = editorView(openWithPage(localFid)).getmWebView();
        // getText returns a JSON-quoted string: the typed text followed by the empty heading's
        // newline and the trailing newline.
        assertEquals("\"离线写的\\n\\n\"", ScriptLog.run(reopened, "handler.editor.getText()"));
    }

    @Test
    public void aServerNoteEditedOfflineTwiceReopensWithBothEdits() throws Exception {
        login("13800000831");
        String fid = createNote("离线两次");
        // The note is opened once while the server is reachable; only after that is the host
        // changed so it can't be reached.
        open(fid).pause().stop().destroy();
        UrlBSHost.URL_HOST = "http://127.0.0.1:9";
        // Each pass reopens the note, types one character at the cursor's start position and
        // destroys the screen, so the second character lands before the first.
        for (String typed : new String[]{"一", "二"}) {
            ActivityController<NoteDocActivity_> screen = openWithPage(fid);
            editorView(screen).insertText(typed);
            screen.pause().stop().destroy();
        }
        WebView reopened = editorView(openWithPage(fid)).getmWebView();
        String text = ScriptLog.run(reopened, "handler.editor.getText()");
        // The text begins with 二 then 一 after the JSON quote, which shows both offline edits were
        // kept and applied in order.
        assertTrue(text, text.startsWith("\"二一"));
    }

    /**
     * The page loads, takes the focus, answers that its editor holds it, and reports the format at
     * the cursor (as it does on every selection change); the bottom bar then shows after a short
     * timer (setBottomContainerVisible).
     */
    private static BaseEditToolbar focusedToolbar(ActivityController<NoteDocActivity_> screen, String format) throws Exception {
        // Load is reported before focus; ScriptLog.answer gives the page's hasFocus() query the
        // result true, which the editor checks before the bar is shown.
        pageCalls(screen, "iflydocs-editor-load-dom-done", "{}");
        pageCalls(screen, "iflydocs-editor-focus", "{\"focus\":true}");
        ScriptLog.answer(editorView(screen).getmWebView(), "handler.editor.hasFocus()", "true");
        pageCalls(screen, "iflydocs-editor-format", format);
        BaseEditToolbar toolbar = screen.get().findViewById(R.id.note_toolbar);
        // waitFor covers the short timer before the bottom bar becomes visible.
        waitFor("the toolbar", toolbar::isShown);
        return toolbar;
    }

    /**
     * Builds a creation request for a note with spaceType 1 and creates it through FsRepo's
     * offline path, returning the fid the repository assigned; callers expect that fid to begin
     * with local-.
     */
    private static String createOfflineNote() {
        VoDocCreateDto create = new VoDocCreateDto();
        create.docType = "note";
        create.spaceType = 1;
        return new FsRepo().createOfflineDoc(create).getFid();
    }

    @Test
    public void theFormattingToolbarSendsTheStyleToThePageAndShowsThePagesFormat() throws Exception {
        login("13800000804");
        ActivityController<NoteDocActivity_> screen = open(createNote("格式"));
        BaseEditToolbar toolbar = focusedToolbar(screen, "{\"bold\":false}");

        // Tab index 3 is the text-format panel that holds the bold, italic and underline check
        // boxes.
        toolbar.getToolbarMenu().getTabAt(3).select();
        settle();
        CheckBox bold = screen.get().findViewById(R.id.rbnt_note_text_bold);
        assertTrue(bold.isShown());
        List<String> scripts = ScriptLog.of(editorView(screen).getmWebView());
        // Clearing the log keeps only the scripts sent by the click, so index 0 is the bold
        // command.
        scripts.clear();
        bold.performClick();
        // The page reported bold as false, so the click asks for true.
        assertEquals("handler.format('bold', true)", scripts.get(0));

        // The page applies it and reports the new format; the toolbar shows it.
        pageCalls(screen, "iflydocs-editor-format", "{\"bold\":true,\"italic\":true}");
        settle();
        // The boxes follow the page's latest format report: bold and italic are true, and
        // underline is absent from the report, so it stays unchecked.
        assertTrue(bold.isChecked());
        assertTrue(((CheckBox) screen.get().findViewById(R.id.rbnt_note_text_italic)).isChecked());
        assertFalse(((CheckBox) screen.get().findViewById(R.id.rbnt_note_text_underline)).isChecked());
    }

    @Test
    public void theChecklistButtonTakesTheListOffACheckedItem() throws Exception {
        login("13800000832");
        ActivityController<NoteDocActivity_> screen = open(createNote("清单"));
        // The cursor sits on a ticked checklist item.
        BaseEditToolbar toolbar = focusedToolbar(screen, "{\"list\":\"checked\"}");

        // Tab index 4 holds the list buttons, including the checklist one.
        toolbar.getToolbarMenu().getTabAt(4).select();
        settle();
        List<String> scripts = ScriptLog.of(editorView(screen).getmWebView());
        scripts.clear();
        screen.get().findViewById(R.id.rbnt_note_content_schedule).performClick();
        // The cursor's item is already a checked list, so the checklist button sends false to
        // remove the list format instead of setting one.
        assertEquals("handler.format('list', false)", scripts.get(0));
    }

    @Test
    public void tappingTheOpenPanelsTabAgainClosesItAndBringsTheKeyboardBack() throws Exception {
        login("13800000833");
        ActivityController<NoteDocActivity_> screen = open(createNote("键盘"));
        BaseEditToolbar toolbar = focusedToolbar(screen, "{\"bold\":false}");
        toolbar.getToolbarMenu().getTabAt(3).select();
        settle();
        // The keyboard is hidden first, and the handler then records every later show (true) or
        // hide (false) request.
        InputMethodManager keyboard = screen.get().getSystemService(InputMethodManager.class);
        keyboard.hideSoftInputFromWindow(editorView(screen).getmWebView().getWindowToken(), 0);
        List<Boolean> shown = new ArrayList<>();
        shadowOf(keyboard).setSoftInputVisibilityHandler(shown::add);

        // Selecting the tab that is already open a second time closes its panel.
        toolbar.getToolbarMenu().getTabAt(3).select();
        settle();
        assertFalse(toolbar.viewPager.isShown());
        // Robolectric shows the keyboard and then takes the helper's toggle as a hide.
        assertTrue(shown.contains(true));
    }

    @Test
    public void findAndReplaceFromTheMoreMenu() throws Exception {
        login("13800000806");
        ActivityController<NoteDocActivity_> screen = open(createNote("查找"));
        WebView page = editorView(screen).getmWebView();
        pageCalls(screen, "iflydocs-editor-load-dom-done", "{}");
        settle();

        moreMenu(screen, R.string.more_title_find_replace).performClick();
        settle();

        EditText find = screen.get().findViewById(R.id.et_find);
        assertTrue(find.isShown());
        // Setting the find text sends the search at once, without any button press.
        find.setText("周");
        assertTrue(ScriptLog.of(page).contains("handler.search('周')"));
        ((EditText) screen.get().findViewById(R.id.et_replace)).setText("月");
        screen.get().findViewById(R.id.tv_replace).performClick();
        // The first argument of replace is false for replacing one match and true for replacing
        // all of them.
        assertEquals("handler.replace(false,'月')", last(page));
        screen.get().findViewById(R.id.tv_replace_all).performClick();
        assertEquals("handler.replace(true,'月')", last(page));
    }

    @Test
    public void theMoreFunctionsTabInsertsALinkADividerAQuoteAndACodeBlock() throws Exception {
        login("13800000807");
        ActivityController<NoteDocActivity_> screen = open(createNote("插入"));
        WebView page = editorView(screen).getmWebView();
        BaseEditToolbar toolbar = focusedToolbar(screen, "{\"textLength\":3}");
        toolbar.getToolbarMenu().getTabAt(5).select();
        settle();

        // The items' ids are their positions: 3 link, 4 divider, 5 quote, 7 code block.
        item(screen, 3).performClick();
        settle();
        AlertDialog linkDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) linkDialog.findViewById(R.id.link_url)).setText("example.com/a");
        ((EditText) linkDialog.findViewById(R.id.link_name)).setText("它's");
        linkDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("handler.editor.insertLink('它\\'s','http://example.com/a')", last(page));

        // Each tap waits past the debounce first, so the three taps in a row are not dropped.
        for (int item : new int[]{4, 5, 7}) {
            clickAfterDebounce(item(screen, item));
        }
        List<String> scripts = ScriptLog.of(page);
        assertTrue(scripts.toString(), scripts.contains("handler.editor.insertDivide()"));
        assertTrue(scripts.toString(), scripts.contains("handler.setBlockQuote()"));
        // The code block was the last item tapped, so its command is the newest script.
        assertEquals("handler.setCodeBlock()", last(page));
    }

    @Test
    public void theCatalogueListsThePagesHeadingsAndScrollsToOne() throws Exception {
        login("13800000808");
        ActivityController<NoteDocActivity_> screen = open(createNote("目录"));
        WebView page = editorView(screen).getmWebView();
        pageCalls(screen, "iflydocs-editor-load-dom-done", "{}");

        moreMenu(screen, R.string.more_title_catalogue).performClick();
        settle();
        // The catalogue is filled from the page's answer to getCatalogue: two headings, at levels
        // 1 and 2.
        ScriptLog.answer(page, "handler.getCatalogue()", "[{\"id\":\"h1\",\"content\":\"第一章\",\"level\":1},"
                + "{\"id\":\"h2\",\"content\":\"第一节\",\"level\":2}]");
        settle();
        CatalogueDialog catalogue = (CatalogueDialog) editor(screen).getChildFragmentManager().findFragmentByTag("CatalogueDialog");
        RecyclerView headings = catalogue.getDialog().findViewById(R.id.rv_catalogue);
        // Measuring and laying out the list binds its rows, so findViewByPosition returns a view
        // instead of null.
        headings.measure(0, 0);
        headings.layout(0, 0, 720, 800);
        assertEquals(2, headings.getAdapter().getItemCount());
        View second = headings.getLayoutManager().findViewByPosition(1);
        assertEquals("第一节", ((TextView) second.findViewById(R.id.tv_catalogue_content)).getText().toString());
        second.performClick();
        // Tapping a heading scrolls the page to that heading's id.
        assertEquals("handler.scrollToCatalogue('h2')", last(page));
    }

    @Test
    public void rowsAddedAtEitherEndOfAListAreReportedAsInsertedThere() {
        // A minimal subclass, since only the data-change notices are tested and no view holder is
        // ever created.
        BaseAdapter<String, RecyclerView.ViewHolder> adapter = new BaseAdapter<String, RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
        };
        // List.of returns an immutable list, so the data is wrapped in an ArrayList first.
        adapter.setDatas(new ArrayList<>(List.of("第一章")));
        List<String> notices = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) { notices.add("inserted " + start + "+" + count); }
            public void onItemRangeChanged(int start, int count) { notices.add("changed " + start + "+" + count); }
        });
        adapter.addDatas2End(List.of("第二章", "第三章"));
        adapter.addDatas2Start(List.of("序"));
        // Two rows added after the one existing row are reported as inserted at 1 with count 2.
        // One row added at the front is reported as inserted at 0 with count 1, and no changed
        // notice is sent.
        assertEquals(List.of("inserted 1+2", "inserted 0+1"), notices);
    }

    @Test
    public void theCustomTextFormatPanelsFactoryMakesTheCustomPanel() {
        Object panel = TextFormatFragmentCust.newInstance();
        // The factory must return exactly the custom class, not a parent or subclass of it.
        assertEquals(TextFormatFragmentCust.class, panel.getClass());
    }

    @Test
    public void theMoreMenuShowsTheDocumentInfoExportsWordAndDeletes() throws Exception {
        login("13800000809");
        String fid = createNote("总结");
        ActivityController<NoteDocActivity_> screen = open(fid);
        pageCalls(screen, "iflydocs-editor-load-dom-done", "{}");
        // The page's text-length report; the info dialog later shows its countWords value, 4.
        pageCalls(screen, "iflydocs-editor-text-length", "{\"countCharsWithSpace\":7,\"countCharsWithoutSpaces\":6,\"countWords\":4}");

        moreMenu(screen, R.string.more_title_doc_info).performClick();
        waitFor("the document info", () -> editor(screen).getChildFragmentManager().findFragmentByTag("doc_message") != null);
        settle();
        View info = ((DialogFragment) editor(screen).getChildFragmentManager().findFragmentByTag("doc_message")).getDialog().getWindow().getDecorView();
        assertEquals("4", ((TextView) info.findViewById(R.id.edit_num_total)).getText().toString());
        // The owner name shown comes from the logged-in account.
        assertEquals("用户0809", ((TextView) info.findViewById(R.id.ownName)).getText().toString());

        moreMenu(screen, R.string.more_title_export_word).performClick();
        // Export starts a preview activity whose extra holds the written file's path.
        waitFor("the exported file opened", () -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        Intent preview = shadowOf(screen.get()).getNextStartedActivity();
        assertTrue(preview.getStringExtra("key_file_path"), preview.getStringExtra("key_file_path").endsWith("总结.docx"));
        // The .docx file is named after the note's title and is not empty.
        assertTrue(new File(preview.getStringExtra("key_file_path")).length() > 0);

        moreMenu(screen, R.string.more_title_delete).performClick();
        settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming closes the editor; the server then holds the note in its recycle bin, which
        // is polled below.
        confirm.findViewById(R.id.tv_cust_tip_sure).performClick();
        assertTrue(screen.get().isFinishing());
        waitFor("the note in the recycle bin", () -> {
            try {
                return get("/api/fs/fs/recycleBin").toString().contains(fid);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void theVersionHistoryListsTheServersVersionsAndRevertsTheEditorToOne() throws Exception {
        login("13800000810");
        String fid = createNote("版本");
        ActivityController<NoteDocActivity_> screen = open(fid);
        WebView page = editorView(screen).getmWebView();
        pageCalls(screen, "iflydocs-editor-load-dom-done", "{}");

        moreMenu(screen, R.string.more_title_history).performClick();
        settle();
        // History is started for a result, and that result carries the chosen version back to the
        // editor.
        ShadowActivity.IntentForResult asked = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(NoteHistoryActivity.class.getName(), asked.intent.getComponent().getClassName());

        // The history screen is built from the intent the editor asked to start, as the system
        // would do.
        ActivityController<NoteHistoryActivity> history = Robolectric.buildActivity(NoteHistoryActivity.class, asked.intent).setup();
        WebView historyPage = findWebView(history.get().findViewById(R.id.history_web_view));
        ShadowWebView historyWeb = shadowOf(historyPage);
        assertEquals("file:///android_asset/editor/history/iflydocs-history.html", historyWeb.getLastLoadedUrl());
        // Robolectric never finishes loading the page on its own, so onPageFinished is called by
        // hand; after that the version data is handed to the page.
        historyWeb.getWebViewClient().onPageFinished(historyPage, historyWeb.getLastLoadedUrl());
        waitFor("the versions handed to the page", () -> String.valueOf(historyWeb.getLastEvaluatedJavascript()).startsWith("handler.insertHistoryData('0',"));
        assertTrue(historyWeb.getLastEvaluatedJavascript(), historyWeb.getLastEvaluatedJavascript().contains(fid));

        // The user picks a version on the page and confirms the revert.
        ((JsBridge) historyWeb.getJavascriptInterface("JSHandler")).JSCall("iflynote-history-revert", "{\"time\":1700000000000,\"targetVersion\":\"1\"}");
        settle();
        DialogFragment options = (DialogFragment) history.get().getSupportFragmentManager().findFragmentByTag("history-reset");
        // The rows of the options dialog are found by their text tag.
        options.getDialog().getWindow().getDecorView().findViewWithTag(history.get().getString(R.string.history_revert)).performClick();
        settle();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertTrue(history.get().isFinishing());
        ShadowActivity historyShadow = shadowOf(history.get());
        assertEquals(Activity.RESULT_OK, historyShadow.getResultCode());

        // Robolectric doesn't pass results between activities, so the history screen's result code
        // and intent are fed to the editor by hand.
        shadowOf(screen.get()).receiveResult(asked.intent, historyShadow.getResultCode(), historyShadow.getResultIntent());
        settle();
        // On receiving the result, the editor tells the page to revert to version 1.
        assertEquals("collaboration.docRevert(1)", last(page));
    }

    @Test
    public void anAtSignOpensTheMentionPickerAndThePickedDocumentIsInserted() throws Exception {
        login("13800000811");
        String plan = createNote("计划");
        ActivityController<NoteDocActivity_> screen = open(createNote("提醒"));
        WebView page = editorView(screen).getmWebView();
        pageCalls(screen, "iflydocs-editor-load-dom-done", "{}");

        // The user types "@" on the page.
        pageCalls(screen, "iflydocs-editor-remind-input-status", "{\"inputing\":true}");
        // An input status of true opens the mention picker for a result.
        ShadowActivity.IntentForResult asked = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(MultipleMentionActivity.class.getName(), asked.intent.getComponent().getClassName());

        ActivityController<MultipleMentionActivity> picker = Robolectric.buildActivity(MultipleMentionActivity.class, asked.intent).setup().visible();
        // Tab index 2 lists documents.
        picker.get().tabLayout.getTabAt(2).select();
        settle();
        // The lists fill later and the view pager holds several of them, so the test polls until a
        // mention list shows a row containing the target note's title.
        waitFor("the documents listed", () -> {
            List<RecyclerView> lists = new java.util.ArrayList<>();
            collect(picker.get().findViewById(R.id.mention_view_pager), RecyclerView.class, lists);
            return lists.stream().anyMatch(l -> l.getId() == R.id.mention_recycle_view && textOf(l).contains("计划"));
        });
        List<RecyclerView> lists = new java.util.ArrayList<>();
        collect(picker.get().findViewById(R.id.mention_view_pager), RecyclerView.class, lists);
        RecyclerView list = lists.stream().filter(l -> l.getId() == R.id.mention_recycle_view && textOf(l).contains("计划")).findFirst().get();
        View row = rowWithText(list, "计划");
        row.performClick();
        settle();
        // Picking a row finishes the picker with its result.
        assertTrue(picker.get().isFinishing());

        ShadowActivity pickerShadow = shadowOf(picker.get());
        shadowOf(screen.get()).receiveResult(asked.intent, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
        settle();
        // The insert call carries the picked note's title, a fixed '0', its fid and its type,
        // note.
        assertTrue(ScriptLog.of(page).toString(), ScriptLog.of(page).contains("handler.insertMention('计划','0','" + plan + "','note');"));
    }

    /**
     * Depth-first, pre-order walk: it adds the view itself if it matches type, then recurses into
     * each child in order, so the output lists views in tree order.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /**
     * Measures and lays the view out at a fixed 720 by 1280 so list rows are bound and sized, then
     * joins every TextView's text, each followed by '|'. For example, texts 计划 and 文档 give
     * "计划|文档|".
     */
    private static String textOf(View view) {
        List<TextView> texts = new java.util.ArrayList<>();
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        collect(view, TextView.class, texts);
        StringBuilder b = new StringBuilder();
        texts.forEach(t -> b.append(t.getText()).append('|'));
        return b.toString();
    }

    /**
     * Returns the first attached child row whose joined text contains text; rows not currently
     * attached as children are never searched, and when nothing matches it throws an
     * AssertionError.
     */
    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search that returns the first WebView at or below view, or null when there is
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the editor's more menu (it first asks the page for its comments) and finds a row. */
    private static View moreMenu(ActivityController<NoteDocActivity_> screen, int title) throws Exception {
        // The menu waits for the page's annotations, so the query is answered with an empty list
        // before the dialog is looked up.
        WebView page = editorView(screen).getmWebView();
        screen.get().findViewById(R.id.iv_more).performClick();
        ScriptLog.answer(page, "handler.getAnnotations()", "[]");
        settle();
        EditMoreDialog menu = (EditMoreDialog) editor(screen).getChildFragmentManager().findFragmentByTag("edit_more");
        // Menu rows are tagged with their title text, so the title string is the lookup key.
        return menu.getDialog().getWindow().getDecorView().findViewWithTag(screen.get().getString(title));
    }

    /** The more-functions items ignore taps that come quicker than their debounce interval. */
    private static void clickAfterDebounce(View item) throws Exception {
        // The pause must be longer than the items' debounce interval, or the tap is ignored.
        Thread.sleep(1100);
        item.performClick();
        settle();
    }

    /**
     * Returns the newest script; on an empty log, get(-1) throws IndexOutOfBoundsException.
     */
    private static String last(WebView page) {
        List<String> scripts = ScriptLog.of(page);
        return scripts.get(scripts.size() - 1);
    }

    /**
     * Looks up the note's local item by fid, then its ops record by the item's id. It returns null
     * while the item doesn't exist yet, which the waitFor polls treat as not ready.
     */
    private static OpsInfoTb opsOf(String fid) {
        FsItemTb item = ValdeVexManager.getInstance().findDetachedByFid(RealmManager.getInstance().getLocalRealm(), fid);
        return item == null ? null : ValdeVexManager.getInstance().findOpsInfoById(RealmManager.getInstance().getLocalRealm(), item.getId());
    }
}
