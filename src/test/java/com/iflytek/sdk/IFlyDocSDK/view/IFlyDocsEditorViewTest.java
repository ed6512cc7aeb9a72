/*
 * Tests IFlyDocsEditorView through its WebView under Robolectric. setUp builds the view in a plain
 * activity and takes the JsBridge registered as JSHandler, through which the tests make the page's
 * calls. The first test sends named page calls through that bridge and checks which editor,
 * collaboration, action and format listeners run, in what order and with what arguments. The
 * second checks that no script is evaluated before initEditorWithoutToolbar, and that strings
 * later passed to the page are quoted and escaped.
 */
package com.iflytek.sdk.IFlyDocSDK.view;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.action.ActionJSCallback;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.collaboration.CollaborationJSCallback;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.impl.NoteEventHandlerImpl;
import com.iflytek.sdk.IFlyDocSDK.model.IFlyDocsFormatInfo;
import com.iflytek.sdk.IFlyDocSDK.model.Link;
import com.iflytek.sdk.IFlyDocSDK.model.TextLength;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import app.bridge.JsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The note editor view: the page it loads, the page's calls reaching the editor's listeners, and
 * the scripts it sends the page.
 */
@RunWith(RobolectricTestRunner.class)
public class IFlyDocsEditorViewTest {

    /**
     * setUp makes a fresh view for each test, so web and page always refer to that view's WebView
     * and its bridge.
     */
    private IFlyDocsEditorView view;
    private ShadowWebView web;
    private JsBridge page;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new IFlyDocsEditorView(activity, null);
        web = shadowOf(view.getmWebView());
        // The bridge is found by the name the view registered it under; the cast requires that
        // object to be a JsBridge.
        page = (JsBridge) web.getJavascriptInterface("JSHandler");
    }

    private void pageCalls(String name, String json) {
        // Idling the main looper after each call lets any work the call posted finish before the
        // next call or assert.
        page.JSCall(name, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTheEditorPageAndRoutesItsCallsToTheListeners() {
        // The page URL is loaded by the constructor, before any listener is set.
        assertEquals("file:///android_asset/editor/base/iflydocs-doc.html", web.getLastLoadedUrl());

        List<String> events = new ArrayList<>();
        view.setNoteEditorEventHandler(new NoteEventHandlerImpl() {
            @Override
            public void onDomLoaded() {
                events.add("dom");
            }

            @Override
            public void onTextCount(TextLength count) {
                events.add("count " + count.getCountCharsWithoutSpaces());
            }

            @Override
            public void onFileDownload(String objectId, String name, int size, String type) {
                events.add(type + " " + objectId + " " + size);
            }

            @Override
            public void mentionRemind(String json) {
                events.add("mention " + json);
            }
        });
        view.setCollaborationJSCallback(new CollaborationJSCallback() {
            @Override public void saveOfflineOps(String ops) { }
            @Override public void saveDocContent(String content) { }
            @Override public void onCacheUpdate(String data) { events.add("cache " + data); }
            @Override public void onCollaborationSuccess() { events.add("collaborating"); }
            @Override public void onCollaborationError() { events.add("socket error"); }
            @Override public void onDocNotExist() { events.add("gone"); }
            @Override public void onTokenInvalid() { events.add("token"); }
            @Override public void updateEditorList(String list) { events.add("users " + list); }
            @Override public void onContentReady() { events.add("ready"); }
        });
        List<Link> links = new ArrayList<>();
        view.setActionJSCallback(new ActionJSCallback() {
            @Override public void onTouchStart() { }
            @Override public void onEditorFocus(boolean fromToolbar) { events.add("focus " + fromToolbar); }
            @Override public void onEditorBlur() { events.add("blur"); }
            @Override public void onSearchResult(String result) { events.add("found " + result); }
            @Override public void onLinkClick(Link link) { links.add(link); }
        });
        List<IFlyDocsFormatInfo> formats = new ArrayList<>();
        view.setFormatJSCallback(formats::add);

        // The dom call is checked on its own first, so its event is known to come from this call
        // and not a later one.
        pageCalls("iflydocs-editor-load-dom-done", "{}");
        assertEquals(List.of("dom"), events);

        pageCalls("iflydocs-editor-content-ready", "{}");
        pageCalls("iflydocs-editor-collaboration-success", "{}");
        // The activeConnections array is passed on to updateEditorList as its JSON text.
        pageCalls("iflydocs-editor-userlist", "{\"activeConnections\":[{\"uid\":\"7\",\"name\":\"甲\"}]}");
        // Of the three counts, only countCharsWithoutSpaces, 4, is recorded.
        pageCalls("iflydocs-editor-text-length", "{\"countCharsWithSpace\":5,\"countCharsWithoutSpaces\":4,\"countWords\":2}");
        pageCalls("iflydocs-editor-transfer-image", "{\"objectId\":\"image/a.png\",\"size\":12}");
        pageCalls("iflydocs-editor-remind-input-status", "{\"inputing\":true}");
        // index 2 and count 3 reach onSearchResult as the text 2/3.
        pageCalls("iflydocs-search-data", "{\"index\":2,\"count\":3}");
        pageCalls("iflydocs-editor-focus", "{\"focus\":true}");
        pageCalls("iflydocs-editor-blur", "{}");
        pageCalls("iflydocs-cache-update", "{\"version\":3}");
        pageCalls("iflydocs-sharedb-connection-error", "{\"msg\":\"down\"}");
        pageCalls("iflydocs-file-not-exist", "{}");
        pageCalls("iflydocs-token-invalid", "{}");
        // The link goes to onLinkClick and the format to the format callback; neither adds to
        // events, so both are checked on their own.
        pageCalls("iflydocs-editor-link", "{\"href\":\"https://a.example\",\"name\":\"a\",\"openBrowser\":true}");
        pageCalls("iflydocs-editor-format", "{\"bold\":true,\"align\":\"center\",\"header\":2,\"list\":\"ordered\"}");
        // A call with no name is not passed on.
        pageCalls("", "{}");

        // The unnamed call adds nothing, so the list holds one entry per named call except link
        // and format: dom plus thirteen, fourteen in all, in calling order.
        assertEquals(List.of("dom", "ready", "collaborating", "users [{\"uid\":\"7\",\"name\":\"甲\"}]", "count 4",
                "image image/a.png 12", "mention {\"inputing\":true}", "found 2/3", "focus true", "blur",
                "cache {\"version\":3}", "socket error", "gone", "token"), events);
        assertEquals("https://a.example", links.get(0).getHref());
        assertTrue(links.get(0).isOpenBrowser());
        // bold true, align center, header 2 and list ordered map to the pbold flag and the enum
        // constants named below.
        IFlyDocsFormatInfo format = formats.get(0);
        assertTrue(format.pbold);
        assertEquals("EditorAlignCenter", format.align.name());
        assertEquals("EditorHeaderStyle2", format.header.name());
        assertEquals("EditorListStyleOrdered", format.list.name());
    }

    @Test
    public void sendsNoScriptUntilTheEditorIsSetUpThenEscapesWhatItSends() {
        WebView webView = view.getmWebView();
        // getSelection before setup must not evaluate a script, so the last one stays null.
        view.getSelection(value -> { });
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());

        view.initEditorWithoutToolbar(false, "", false);
        assertEquals("handler.initEditor({'toolbar':false, 'previewMode':false, 'mention':false, 'watermark':false, 'tts':false},{'fastBo': true})",
                shadowOf(webView).getLastEvaluatedJavascript());

        // The fid's quote is escaped as \' and the JSON's quotes and backslash are escaped again,
        // so each value stays one JS string. The first two nulls become the text 'null' and the
        // third an empty string, and "4" is passed unquoted as a number.
        view.startCollaborationWithParams("fid'1", "tok", "{\"ops\":[{\"insert\":\"a\\n\"}]}", null, null,
                "ws://127.0.0.1:1/api", null, true, "4", false);
        assertEquals("handler.collaboration('fid\\'1','tok','{\\\"ops\\\":[{\\\"insert\\\":\\\"a\\\\n\\\"}]}','null','null',"
                        + "'ws://127.0.0.1:1/api','',4,false);",
                shadowOf(webView).getLastEvaluatedJavascript());

        // The apostrophe in it's is escaped the same way.
        view.replaceText(true, "it's");
        assertEquals("handler.replace(true,'it\\'s')", shadowOf(webView).getLastEvaluatedJavascript());
        // The uid 9L is sent quoted as '9', and this script ends with a semicolon where the
        // replace script does not.
        view.insertMetion("乙", 9L, "", "user");
        assertEquals("handler.insertMention('乙','9','','user');", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
