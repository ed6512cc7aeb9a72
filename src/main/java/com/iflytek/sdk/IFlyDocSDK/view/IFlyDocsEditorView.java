/*
 * Hosts a web-based rich-text note editor and turns each Java call into a JavaScript snippet run
 * against the page's handler object. Snippets go out either through the inherited run-script
 * helpers or through three helper objects built in initEditors, and results come back
 * asynchronously through ValueCallback. Traffic from the page arrives in onJsEvent, which switches
 * on the event name, parses the JSON payload and forwards it to whichever of four listener fields
 * is set; every listener call is guarded by a null check. The required order is initEditors first,
 * then one init method, which sets the inherited initialized flag once. After that a content-ready
 * or can-edit event marks the DOM ready. Collaboration start is ignored until initialized is set.
 */
package com.iflytek.sdk.IFlyDocSDK.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;

import com.iflytek.sdk.IFlyDocSDK.model.AudioInfo;
import com.iflytek.sdk.IFlyDocSDK.model.Format;
import com.iflytek.sdk.IFlyDocSDK.model.IFlyDocsCollaborationConfig;
import com.iflytek.sdk.IFlyDocSDK.model.IFlyDocsFormatInfo;
import com.iflytek.sdk.IFlyDocSDK.model.ImageListBean;
import com.iflytek.sdk.IFlyDocSDK.model.Link;
import com.iflytek.sdk.IFlyDocSDK.model.RectInfo;
import com.iflytek.sdk.IFlyDocSDK.model.SearchResult;
import com.iflytek.sdk.IFlyDocSDK.model.TextLength;
import com.iflytek.sdk.IFlyDocSDK.model.UndoRedoState;
import com.iflytek.sdk.IFlyDocSDK.view.base.IFlyDocsBaseEditorView;

import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.constant.JSFuncCommand;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.NoteEditorEventHandler;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.action.ActionJSCallback;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.collaboration.CollaborationJSCallback;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.format.FormatJSCallback;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorAlignStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorColorStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorFontSizeStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorHeaderStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorIndentStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorLineHeight;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorListStyle;
import com.iflytek.sdk.IFlyDocSDK.js.jsEnum.EditorScriptStyle;
import app.editor.EditorJsBridge;
import app.editor.style.EditorStyleFormatter;
import app.editor.base.EditorFormatHandler;
import app.js.bridge.EditorBridge;
import app.log.Logger2;
import net.meldeto.SourceAdapter;
import app.util.JsonUtils;
import app.util.StringUtils;

/**
 * 笔记编辑器
 */
public class IFlyDocsEditorView extends IFlyDocsBaseEditorView {
    public EditorJsBridge jsBridge;//调用js中编辑器相关方法
    public EditorFormatHandler formatHandler;//调用js中编辑器样式相关方法

    public SourceAdapter sourceAdapter;//调用js中编辑器内容相关方法

    public ActionJSCallback actionJSCallback;//停留交互
    public CollaborationJSCallback collaborationJSCallback;//协作多人
    public FormatJSCallback formatInfoListener;//格式监听回调
    public NoteEditorEventHandler noteEditorEventHandler;//笔记编辑器各方法回调

    /**
     * Both constructors only delegate to the base view; the editor helpers are not built here but
     * in initEditors.
     */
    public IFlyDocsEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IFlyDocsEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fans the DOM-ready flag out to the three helpers built in initEditors and to the inherited
     * webAdapter. The helper fields are assigned in initEditors, so this must not run before it.
     * Within this class it is reached only from onJsEvent, on the content-ready and can-edit
     * events.
     */
    private void setDomReady(boolean domReady) {
        jsBridge.setDomReady(domReady);
        formatHandler.setDomReady(domReady);
        sourceAdapter.setDomReady(domReady);
        webAdapter.setDomReady(domReady);
    }

    /**
     * Sets the initialized flag on all four helpers. initEditor and both initTextView methods call
     * it right after setting initialized and before their init script is queued, so the helpers
     * are marked before the page receives the script.
     */
    private void setInitEditor(boolean initEditor) {
        jsBridge.setInitialized(initEditor);
        formatHandler.setInitialized(initEditor);
        sourceAdapter.setAlreadyInit(initEditor);
        webAdapter.setInitialized(initEditor);
    }

    /**
     * The page's answer reaches callback asynchronously as a string; this call does not block.
     */
    public void getDataAndCloseWebSocket(ValueCallback<String> callback) {
        runScriptWithCallback("handler.getDataAndCloseWebSocket()", callback);
    }

    /**
     * Three methods call the page's startSSE with different argument lists. This one sends
     * isManual then true, startSseWithOptions sends isManual, false, true, and startSseSimple
     * sends isManual alone.
     */
    public void startSse(boolean isManual) {
        runScriptWithArgs("handler.startSSE(%s,%s)", isManual, true);
    }

    public void disableContextMenu(boolean disable) {
        runScriptWithArgs("handler.disableContextmenu(%s)", disable);
    }

    public void startSseWithOptions(boolean isManual) {
        runScriptWithArgs("handler.startSSE(%s,%s,%s)", isManual, false, true);
    }

    /**
     * Same as initEditor with showToolbar and noteTts both false, so it shares the run-once guard.
     */
    public void initEditorWithoutToolbar(boolean noteExpanded, String watermark, boolean autoFocus) {
        initEditor(false, noteExpanded, watermark, autoFocus, false);
    }

    public void dispatchToBridge(String key, String data, int start, int end, int mode) {
        jsBridge.dispatch(key, data, start, end, mode);
    }

    /**
     * Runs at most once per view: initialized is checked and set before anything else, so later
     * calls do nothing, and that includes calls to the initTextView methods. The helpers are
     * marked initialized, then the script is queued, then onInitEditor runs.
     */
    public void initEditor(boolean showToolbar, boolean noteExpanded, String watermark, boolean autoFocus, boolean noteTts) {
        if (initialized) return;
        initialized = true;
        setInitEditor(true);
        // An empty watermark is sent as the unquoted word false, which the page reads as a
        // boolean. Any other text is wrapped in {'content':'...'}. Example: "" yields
        // 'watermark':false and "Draft" yields 'watermark':{'content':'Draft'}.
        if (StringUtils.isEmpty(watermark)) {
            runScriptWithArgs("handler.initEditor({'toolbar':%s, 'previewMode':%s, 'mention':%s, 'watermark':%s, 'tts':%s},{'fastBo': true})", showToolbar, noteExpanded, autoFocus, "false", noteTts);
        } else {
            runScriptWithArgs("handler.initEditor({'toolbar':%s, 'previewMode':%s, 'mention':%s, 'watermark':{'content':'%s'}, 'tts':%s},{'fastBo': true})", showToolbar, noteExpanded, autoFocus, watermark, noteTts);
        }
        onInitEditor();
    }

    public void enableEditor(boolean enable) {
        runScriptWithArgs("handler.editor.enable(%s)", enable);
    }

    /**
     * Empty hook reached only from the end of initEditor, after the init script is queued; a
     * subclass can override it. The initTextView methods do not call it.
     */
    public void onInitEditor() {
    }

    /**
     * The native WebView is given focus before the page's editor is asked to focus. blurEditor
     * does the reverse pair: it clears native focus, then blurs the page editor.
     */
    public void focusEditor() {
        webView.requestFocus();
        runScript("handler.editor.focus()");
    }

    public void getCatalogue(ValueCallback<String> callback) {
        runScriptWithCallback("handler.getCatalogue()", callback);
    }

    /**
     * Content reads either go through sourceAdapter or run a handler script directly.
     * fetchSnapshot and getContents both call sourceAdapter.getContent, so they deliver the same
     * result.
     */
    public void fetchContentOps(ValueCallback<String> callback) {
        sourceAdapter.getContentOPS(callback);
    }

    public void fetchDelta(ValueCallback<String> callback) {
        sourceAdapter.getNoteDelta(callback);
    }

    public void getBounds(ValueCallback<String> callback) {
        runScriptWithCallback("handler.getBounds()", callback);
    }

    public void getHoverSelection(ValueCallback<String> callback) {
        runScriptWithCallback("handler.getHoverSelection()", callback);
    }

    public void getEditorLength(ValueCallback<String> callback) {
        runScriptWithCallback("handler.editor.getLength()", callback);
    }

    public void getParagraphs(ValueCallback<String> callback) {
        runScriptWithCallback("handler.getParagraphs()", callback);
    }

    /**
     * The length is passed in an argument array to runScriptFull with the callback. The no-length
     * overload further down reads through sourceAdapter instead.
     */
    public void getPreviewText(int length, ValueCallback<String> callback) {
        runScriptFull("handler.editor.getPreviewText(%s)", new Object[]{length}, callback);
    }

    public void fetchSnapshot(ValueCallback<String> callback) {
        sourceAdapter.getContent(callback);
    }

    public void getRangeRectInfo(ValueCallback<String> callback) {
        runScriptWithCallback("handler.getRangeRectInfo()", callback);
    }

    public void getSelection(ValueCallback<String> callback) {
        runScriptWithCallback("handler.editor.getSelection()", callback);
    }

    public void getSelectionPrevNextAndTitle(int start, int length, ValueCallback<String> callback) {
        // start and length fill the index and length fields of an object literal built in the
        // script, so both reach the page as numbers.
        runScriptFull("handler.getSelectionPrevNextAndTitle({index:%s,length:%s})", new Object[]{start, length}, callback);
    }

    public void getData(ValueCallback<String> callback) {
        runScriptWithCallback("handler.getData()", callback);
    }

    public void getText(ValueCallback<String> callback) {
        runScriptWithCallback("handler.editor.getText()", callback);
    }

    public void handleAiIntelligentFloat() {
        runScript("handler.handleAiIntelligentFloat()");
    }

    public void redo() {
        runScript("handler.editor.historyRedo()");
    }

    public void undo() {
        runScript("handler.editor.historyUndo()");
    }

    public void setImageSource(String imageId, String imageUrl, boolean selected) {
        jsBridge.setImageSource(imageId, imageUrl, selected);
    }

    public void initTextView(String placeholder) {
        initTextViewWithDebug(placeholder, true);
    }

    /**
     * The second argument is stored as debugEnabled, which switches on the per-event log in
     * onJsEvent. It is written before the initialized check, so a repeated call still changes
     * logging even though no script is sent again. initTextView passes true.
     */
    public void initTextViewWithDebug(String placeholder, boolean showToolbar) {
        this.debugEnabled = showToolbar;
        if (initialized) return;
        initialized = true;
        setInitEditor(true);
        // The placeholder is wrapped in single quotes, so the page receives it as a JavaScript
        // string.
        runScriptWithArgs("handler.initTextView('%s')", placeholder);
    }

    /**
     * Here autoFocus is what gets stored in debugEnabled, again before the run-once guard. Both
     * strings are sent single-quoted.
     */
    public void initTextViewWithPair(String placeholder, String defaultText, boolean autoFocus) {
        this.debugEnabled = autoFocus;
        if (initialized) return;
        initialized = true;
        setInitEditor(true);
        runScriptWithArgs("handler.initTextView('%s','%s')", placeholder, defaultText);
    }

    /**
     * Only delegates to the base implementation and adds no behavior.
     */
    @Override
    public void runScript(String script) {
        super.runScript(script);
    }

    public void handleEditorNotice(String msg) {
        jsBridge.handleEditorNotice(msg);
    }

    public void handleEditorProgress(String data, int currentTime) {
        jsBridge.handleEditorProgress(data, currentTime);
    }

    public void hasEditorFocus(ValueCallback<String> callback) {
        runScriptWithCallback("handler.editor.hasFocus()", callback);
    }

    public void pasteContent(String data, String type) {
        // Both values are placed inside single quotes in the script.
        runScriptWithArgs("handler.paste2Content('%s','%s')", data, type);
    }

    /**
     * Entry point for events raised by the page. Each case reads the fields it needs from the JSON
     * string and calls one listener. Events with no matching case are dropped silently.
     */
    @Override
    public void onJsEvent(String event, String json) {
        // When debugEnabled is set, every event and its raw payload are logged before dispatch.
        if (debugEnabled)
            Logger2.log("IFlyDocsEditorView", "tag:" + event + "----param:" + json);
        // type starts empty so that the fall-through file cases below can tell which label was
        // entered first.
        String type = "";
        // Switching on a String throws NullPointerException if event is null, so the page side
        // must always name the event.
        switch (event) {
            case "iflydocs-content-error":
                logDebug("IFlyDocsEditorView", json);
                break;
            case "iflydocs-editor-content-ready":
                // The DOM-ready flag is set before either listener is told, so the helpers are
                // already marked when listener code runs.
                setDomReady(true);
                if (collaborationJSCallback != null)
                    collaborationJSCallback.onContentReady();
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onContentReady();
                break;
            case "iflydocs-token-invalid":
                if (collaborationJSCallback != null)
                    collaborationJSCallback.onTokenInvalid();
                break;
            case "iflydocs-editor-collaboration-success":
                if (collaborationJSCallback != null)
                    collaborationJSCallback.onCollaborationSuccess();
                break;
            case "iflydocs-file-not-exist":
                if (collaborationJSCallback != null)
                    collaborationJSCallback.onDocNotExist();
                break;
            case "iflydocs-editor-can-edit":
                // This event also marks the DOM ready. isEdit is read from the payload only when a
                // collaboration listener exists.
                setDomReady(true);
                if (collaborationJSCallback != null) {
                    boolean canEdit = JsonUtils.getBoolean(json, "isEdit");
                    collaborationJSCallback.onCanEdit(canEdit);
                }
                break;
            case "iflydocs-sharedb-connection-error":
                // A payload of exactly "{}" is ignored; any other text, including "{ }", reports a
                // collaboration error. equals is called on json, so json must not be null here.
                if (!json.equals("{}")) {
                    if (collaborationJSCallback != null)
                        collaborationJSCallback.onCollaborationError();
                }
                break;
            case "iflydocs-cache-update":
                if (collaborationJSCallback != null)
                    collaborationJSCallback.onCacheUpdate(json);
                break;
            case "iflydocs-editor-userlist":
                if (collaborationJSCallback != null) {
                    // These returns leave onJsEvent entirely rather than the switch. Nothing
                    // follows the switch, so the effect is the same as break.
                    if (StringUtils.isEmpty(json)) return;
                    String data = JsonUtils.getString(json, "activeConnections");
                    if (StringUtils.isEmpty(data)) return;
                    collaborationJSCallback.updateEditorList(data);
                }
                break;
            // 附件、音频、图片共用以下处理，仅类型不同
            case "iflydocs-editor-download-attachment":
                // The next cases fall through. Each later label sets type only while it is still
                // empty, so the first label entered decides it. Example: transfer-audio enters
                // with an empty type and sets audio, then falls into the image case, where type is
                // no longer empty, and reaches the shared code as audio.
                type = "attachment";
            case "iflydocs-editor-transfer-audio":
                if (StringUtils.isEmpty(type)) type = "audio";
            case "iflydocs-editor-transfer-image":
                if (StringUtils.isEmpty(type)) type = "image";
                String objectId = JsonUtils.getString(json, "objectId");
                String name = JsonUtils.getString(json, "name");
                Integer size = JsonUtils.getInt(json, "size");
                // The download is reported only for a non-empty objectId; name and size are
                // forwarded as read, without checks.
                if (!StringUtils.isEmpty(objectId) && noteEditorEventHandler != null)
                    noteEditorEventHandler.onFileDownload(objectId, name, size, type);
                break;
            case "iflydocs-editor-revert-success":
                // A successful revert shows a fixed message, while a failed one shows the page's
                // own msg field.
                showMessage("还原成功");
                break;
            case "iflydocs-editor-revert-error":
                showMessage(JsonUtils.getString(json, "msg"));
                break;
            case "iflydocs-editor-selection-change":
                // Payloads that are empty or the literal text null are skipped. After that, only
                // changes whose source is user are forwarded, so api-driven selection changes
                // never reach the handler.
                if (StringUtils.isNotEmpty(json) && !json.equals("null") && this.noteEditorEventHandler != null) {
                    String rangeInfo = JsonUtils.getString(json, "range");
                    String source = JsonUtils.getString(json, "source");
                    if ("user".equals(source)) {

                        noteEditorEventHandler.onSelectionChange(rangeInfo);
                    }
                }
                break;
            case "iflydocs-editor-context-menu":
                if (StringUtils.isNotEmpty(json) && !json.equals("null") && this.noteEditorEventHandler != null) {
                    RectInfo rectInfo = JsonUtils.parseObject(json, RectInfo.class);
                    noteEditorEventHandler.onContextMenu(rectInfo);
                }
                break;
            case "iflydocs-editor-focus":
                // The flag is parsed before the listener check, so parsing happens even when no
                // action listener is set.
                boolean focus = JsonUtils.getBoolean(json, "focus");
                if (this.actionJSCallback != null)
                    this.actionJSCallback.onEditorFocus(focus);
                break;
            case "iflydocs-index-open-url":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onIndexOpenUrl(json);
                break;
            case "iflydocs-delta-length":
                // The length is parsed even when no handler is set and is forwarded as an int.
                int length = JsonUtils.getInt(json, "length");
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.editorContentLength(length);
                break;
            case "iflydocs-editor-load-dom-done":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onDomLoaded();
                break;
            case "iflydocs-editor-sse-terminated":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onSseTerminated();
                break;
            // Two event spellings share one handler, so either one triggers syncState.
            case "iflydoc-sync-state":
            case "iflydocs-sync-state":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.syncState(json);
                break;
            case "ws-refresh-token":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.refreshToken();
                break;
            case "iflydocs-editor-sse-terminated-outline":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onOutlineSseTerminated();
                break;
            case "iflydocs-editor-mention-informat":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.mentionInformat(json);
                break;
            case "iflydocs-editor-link":
                // The payload is parsed into a Link before the listener check.
                Link link = JsonUtils.parseObject(json, Link.class);
                if (this.actionJSCallback != null)
                    actionJSCallback.onLinkClick(link);
                break;
            case "iflydocs-editor-blur":
                if (this.actionJSCallback != null)
                    actionJSCallback.onEditorBlur();
                break;
            case "iflydocs-editor-cancel-upload":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.cancelUpload(json);
                break;
            case "iflydocs-search-data":
                SearchResult searchResult = JsonUtils.parseObject(json, SearchResult.class);
                if (this.actionJSCallback != null) {
                    // The counter text is built only when both index and count are positive.
                    // Example: index 3 and count 7 give "3/7"; an index of 0 sends an empty
                    // string, which lets the listener clear the counter.
                    if (searchResult.getIndex() > 0 && searchResult.getCount() > 0) {
                        this.actionJSCallback.onSearchResult(searchResult.getIndex() + "/" + searchResult.getCount());
                    } else {
                        this.actionJSCallback.onSearchResult("");
                    }
                }
                break;
            case "iflydocs-transfer-placeholder-objectId":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.transferPlaceholder(json);
                break;
            case "iflydocs-editor-touchstart":
                if (this.actionJSCallback != null)
                    actionJSCallback.onTouchStart();
                break;
            case "iflydocs-editor-retry-upload-audio":
                // The three retry events differ only in the type string passed along: audio, image
                // or attachment.
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.retryUpload(json, "audio");
                break;
            case "iflydocs-editor-retry-upload-image":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.retryUpload(json, "image");
                break;
            case "iflydocs-editor-retry-upload-attachment":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.retryUpload(json, "attachment");
                break;
            case "iflydocs-input-height":
                // The height is read as an int and forwarded to the handler unchanged.
                int height = JsonUtils.getInt(json, "height");
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.editorContainerHeight(height);
                break;
            case "iflydocs-editor-delete-mention":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.mentionDelete(json);
                break;
            case "iflydocs-editor-text-length":
                // Any exception from parsing or from the handler call is swallowed, so a bad
                // payload just drops this event.
                try {
                    TextLength textLength = JsonUtils.parseObject(json, TextLength.class);
                    if (noteEditorEventHandler != null)
                        noteEditorEventHandler.onTextCount(textLength);
                } catch (Exception ignored) {
                }
                break;
            case "iflydocs-undo-redo-state":
                if (noteEditorEventHandler != null) {
                    // The state is parsed only when a handler is set.
                    UndoRedoState stateData = JsonUtils.parseObject(json, UndoRedoState.class);
                    noteEditorEventHandler.queryUndoRedoState(stateData);
                }
                break;
            case "iflydocs-editor-remind-input-status":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.mentionRemind(json);
                }
                break;
            case "iflydocs-editor-clipboard-attachment":
                if (noteEditorEventHandler != null) {
                    // Clipboard files are tagged attachment or image according to the event name.
                    noteEditorEventHandler.onClipboardFile(json, "attachment");
                }
                break;
            case "iflydocs-editor-clipboard-image":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.onClipboardFile(json, "image");
                }
                break;
            case "iflydocs-editor-createOneAnnotation":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.createOneAnnotation(json);
                }
                break;
            case "iflydocs-cursor-position":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.scrollToCursorPosition(json);
                }
                break;
            case "iflydocs-mobile-enter-position":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.onEnterPosition(json);
                }
                break;
            case "iflydocs-editor-image":
                if (noteEditorEventHandler != null) {
                    ImageListBean imageBean = JsonUtils.parseObject(json, ImageListBean.class);
                    noteEditorEventHandler.onImagePreview(imageBean);
                }
                break;
            case "iflydocs-editor-annotation":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.editorAnnotation(json);
                }
                break;
            case "iflydocs-editor-deleteOneAnnotation":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.deleteOneAnnotation(json);
                }
                break;
            case "iflydocs-editor-deleteGroupAnnotation":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.deleteGroupAnnotation(json);
                }
                break;
            case "iflydocs-editor-permission-change":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.notifyPermissionChange(json);
                }
                break;
            case "iflydocs-editor-click-status-icon":
                if (noteEditorEventHandler != null) {
                    // The status icon event always reports the type attachment, whatever the
                    // payload holds.
                    noteEditorEventHandler.onClickStatusIcon(json, "attachment");
                }
                break;
            case "iflydocs-editor-audio-more":
                if (noteEditorEventHandler != null) {
                    // The audio payload is parsed into AudioInfo before it goes to the handler.
                    AudioInfo audioInfo = JsonUtils.parseObject(json, AudioInfo.class);
                    noteEditorEventHandler.onAudioMore(audioInfo);
                }
                break;
            case "iflydocs-editor-format":
                // The format payload is parsed before the listener check. It is then converted
                // through IFlyDocsFormatInfo.transferFormat before onFormatChange sees it.
                Format format = JsonUtils.parseObject(json, Format.class);
                if (formatInfoListener != null) {
                    IFlyDocsFormatInfo formatInfo = IFlyDocsFormatInfo.transferFormat(format);
                    formatInfoListener.onFormatChange(formatInfo);
                }
                break;
        }
    }

    /**
     * Token and document updates go through the inherited webAdapter rather than through a script.
     */
    public void refreshToken(String token) {
        webAdapter.refreshToken(token);
    }

    @Override
    public String getUrlIndex() {
        // Points the base view at the bundled asset page that holds the editor.
        return "file:///android_asset/editor/base/iflydocs-doc.html";
    }

    public void updateDocFidAndToken(String newFid, String newToken, String newWsUrl, String sid) {
        webAdapter.updateDocFidAndToken(newFid, newToken, newWsUrl, sid);
    }

    public void replaceSelectionContent(String content) {
        runScriptWithArgs("handler.replaceSelectionContent('%s')", content);
    }

    /**
     * Builds the three helpers, all on the same JS access entry from the base view. They must
     * exist before any method that uses jsBridge, formatHandler or sourceAdapter runs, including
     * setDomReady and setInitEditor.
     */
    @Override
    public void initEditors() {
        jsBridge = new EditorBridge(getmJsAccessEntrace());
        formatHandler = new EditorStyleFormatter(getmJsAccessEntrace());
        sourceAdapter = new SourceAdapter(getmJsAccessEntrace());
    }

    public void replaceText(boolean keepSelection, String plain) {
        jsBridge.replaceText(keepSelection, plain);
    }

    public void resetParagraphs() {
        runScript("handler.resetParagraphs()");
    }

    public void docRevert(String id) {
        // The id is inserted without quotes, so the page receives it as a raw expression.
        runScriptWithArgs("collaboration.docRevert(%s)", id);
    }

    public void scrollToBottom() {
        runScript("handler.scrollToBottom()");
    }

    public void scrollToCatalogue(String heading) {
        // The heading is wrapped in single quotes and sent as a JavaScript string.
        runScriptWithArgs("handler.scrollToCatalogue('%s')", heading);
    }

    public void scrollToViewArea() {
        runScript("handler.scrollToViewArea()");
    }

    public void scrollTopReset() {
        runScript("handler.scrollTopReset()");
    }

    public void addInfoIndex() {
        // The argument true is fixed in the script.
        runScript("handler._addInfoIndex(true)");
    }

    public void search(String keyword) {
        jsBridge.search(keyword);
    }

    /**
     * Holds the last outline chunk that was sent. It is used only to see whether that chunk ended
     * with a line break.
     */
    public String lastOutline = "";

    /**
     * Joins streamed outline chunks without doubling line breaks. When the previous chunk ended
     * with a line break and this one starts with one, the leading one is dropped. Example: after
     * "A\n", an incoming "\nB" is sent as "B".
     */
    public void addOutline(String delta) {
        if (!lastOutline.isEmpty() && !delta.isEmpty()) {
            String rightHead = delta.substring(0, 1);
            String leftHead = lastOutline.substring(lastOutline.length() - 1);
            if (rightHead.equals("\n") && leftHead.equals("\n")) {
                delta = delta.substring(1);
            }
        }
        // A chunk that is empty, or that is emptied by the trim, is neither sent nor stored.
        // Example: "\n" after "A\n" is skipped and lastOutline stays "A\n".
        if (delta.isEmpty()) return;
        if (!lastOutline.equals(delta)) {
            // lastOutline ends up equal to the chunk being sent, trim applied; it keeps only the
            // last chunk, not a running total.
            lastOutline = delta;
        }
        // A null callback is passed, so the page's result is discarded.
        runScriptFull("handler.addOutline('%s')", new Object[]{delta}, null);
    }

    public void searchClear() {
        jsBridge.searchClear();
    }

    /**
     * Same role as lastOutline, but for paragraph chunks; the two histories are kept apart.
     */
    public String lastParagraph = "";

    /**
     * Same merge and skip rules as addOutline. The difference is that the callback is passed
     * through, so the caller gets the page's result. An empty chunk returns before the script
     * runs, and then the callback is never invoked.
     */
    public void addParagraph(String delta, ValueCallback<String> callback) {
        if (!lastParagraph.isEmpty() && !delta.isEmpty()) {
            String rightHead = delta.substring(0, 1);
            String leftHead = lastParagraph.substring(lastParagraph.length() - 1);
            if (rightHead.equals("\n") && leftHead.equals("\n")) {
                delta = delta.substring(1);
            }
        }
        if (delta.isEmpty()) return;
        if (!lastParagraph.equals(delta)) {
            lastParagraph = delta;
        }
        runScriptFull("handler.addParagraph('%s')", new Object[]{delta}, callback);
    }

    public void searchNext() {
        jsBridge.searchNext();
    }

    public void setActionJSCallback(ActionJSCallback actionJSCallback) {
        this.actionJSCallback = actionJSCallback;
    }

    public void setBold(boolean bold) {
        formatHandler.setBold(bold);
    }

    public void setCollaborationJSCallback(CollaborationJSCallback collaborationJSCallback) {
        this.collaborationJSCallback = collaborationJSCallback;
    }

    public void setContent(String delta) {
        // setContent and setContentApi differ only in the source tag they pass: user or api.
        setContentsWithSource(delta, "user");
    }

    public void setContentApi(String delta) {
        setContentsWithSource(delta, "api");
    }

    public void setContentsReadOnly(String delta) {
        // Here the delta is single-quoted, so the page gets it as a string. setContentsWithSource
        // instead inserts it unquoted.
        runScriptWithArgs("handler.setContentsReadOnly('%s')", delta);
    }

    public void setCurrentId(IFlyDocsCollaborationConfig collaborationConfig) {
        // Silently ignored before initialization; no config is queued for later.
        if (!initialized) return;
        webAdapter.startCollaboration(collaborationConfig);
    }

    public void setDelta(String delta) {
        sourceAdapter.setDelta(delta);
    }

    public void setEditorAlignStyle(EditorAlignStyle style) {
        formatHandler.setAlignment(style);
    }

    public void setEditorFirstIndent(boolean indent) {
        // On, the page gets 'text-indent' with the quoted value '2em'. Off, it gets the unquoted
        // value false, a boolean, which turns the format off.
        if (indent)
            runScriptWithArgs("handler.format('%s', '%s')", "text-indent", "2em");
        else runScriptWithArgs("handler.format('%s', %s)", "text-indent", false);
    }

    public void setEditorFontSizeStyle(EditorFontSizeStyle fontSize) {
        formatHandler.setFontSize(fontSize);
    }

    public void setEditorFontStyle(String fontStyle) {
        runScriptWithArgs("handler.format('%s', '%s')", "style-font", fontStyle);
    }

    public void setEditorHeaderStyle(EditorHeaderStyle headerStyle) {
        formatHandler.setHeaderStyle(headerStyle);
    }

    public void setEditorIndentStyle(EditorIndentStyle indentStyle) {
        formatHandler.setIndentStyle(indentStyle);
    }

    public void setEditorSizeStyle(String editorSizeStyle) {
        runScriptWithArgs("handler.format('%s', '%s')", "style-size", editorSizeStyle);
    }

    public void setFontColor(String fontColor) {
        runScriptWithArgs("handler.format('%s', '%s')", "color", fontColor);
    }

    public void setFontStyleColor(String fontStyleColor) {
        runScriptWithArgs("handler.format('%s', '%s')", "style-color", fontStyleColor);
    }

    public void setFormatJSCallback(FormatJSCallback formatJSCallback) {
        this.formatInfoListener = formatJSCallback;
    }

    /**
     * This is the only method here that checks webAdapter for null before using it.
     */
    public void setHinddenCollaborateCursor(boolean hinddenCollaborateCursor) {
        if (webAdapter != null)
            webAdapter.setHiddenCollaborateCursor(hinddenCollaborateCursor);
    }

    public void setInfoIndex(String indexNo) {
        runScriptWithArgs("handler.setInfoIndex('%s')", indexNo);
    }

    public void setItalic(boolean italic) {
        formatHandler.setItalic(italic);
    }

    public void setLineHeight(EditorLineHeight lineHeightStyle) {
        formatHandler.setLineHeight(lineHeightStyle);
    }

    public void setNoteEditorEventHandler(NoteEditorEventHandler noteEditorEventHandler) {
        this.noteEditorEventHandler = noteEditorEventHandler;
    }

    public void setOffline(boolean isOnline) {
        // The argument is passed unchanged to setOnlineStatus.
        webAdapter.setOnlineStatus(isOnline);
    }

    public void setOfflineOps(String ops) {
        webAdapter.setOfflineOps(ops);
    }

    public void setStrike(boolean strike) {
        formatHandler.setStrikethrough(strike);
    }

    public void setTextViewPlaceholder(String placeholder) {
        runScriptWithArgs("handler.setTextViewPlaceholder('%s')", placeholder);
    }

    public void setToDo(boolean toDo) {
        // The to-do toggle goes to formatHandler.setList.
        formatHandler.setList(toDo);
    }

    public void setUnderline(boolean underLine) {
        formatHandler.setUnderline(underLine);
    }

    public void blurEditor() {
        webView.clearFocus();
        runScript("handler.editor.blur()");
    }

    public void searchPrev() {
        jsBridge.searchPrev();
    }

    public void setDynamicPadding(int padding) {
        // Sets a CSS custom property on the document root. Example: padding 24 sets
        // --dynamic-padding to '24px'.
        String script = "document.documentElement.style.setProperty('--dynamic-padding', '" + padding + "px');";
        runScript(script);
    }

    public void selectAllContent() {
        runScript("handler.selectAllContent()");
    }

    // 清除AI智能浮层
    public void clearAiIntelligentFloat() {
        runScript("handler.clearAiIntelligentFloat()");
    }

    public void setContentsWithSource(String delta, String source) {
        // The delta is inserted unquoted, so it must be a valid JavaScript literal such as a JSON
        // delta. The source is sent as a quoted string.
        runScriptWithArgs("handler.editor.setContents(%s,'%s')", delta, source);
    }

    public void clearContent() {
        // Calls clearContentFlag with false.
        clearContentFlag(false);
    }

    public void setContentsOverride(String delta, String source) {
        // Unlike setContentsWithSource, both delta and source are quoted here and reach the page
        // as strings.
        runScriptWithArgs("handler.setContentsOverride('%s','%s')", delta, source);
    }

    public void clearContentFlag(boolean isSetCatalogueReduce) {
        runScriptWithArgs("handler.clearContent(%s)", isSetCatalogueReduce);
    }

    /**
     * Ignored before initialization. Otherwise it copies the arguments into a new config and hands
     * it to webAdapter.startCollaboration. The names shift on the way: the pendingOps argument
     * fills inflightOp, and the offlineOps argument fills pendingOps.
     */
    public void startCollaborationWithParams(String fid, String accessToken, String snapshot, String pendingOps, String offlineOps, String wsUrl, String sid, boolean useDefaultStorage, String version, boolean isLocalDoc) {
        if (!initialized) return;
        IFlyDocsCollaborationConfig collaborationConfig = new IFlyDocsCollaborationConfig();
        collaborationConfig.fid = fid;
        collaborationConfig.accessToken = accessToken;
        collaborationConfig.wsUrl = wsUrl;
        // Non-empty values are trimmed; empty values pass through untouched.
        String trimmedSnapshot = StringUtils.isEmpty(snapshot) ? snapshot : StringUtils.trim(snapshot);
        String trimmedInflightOp = StringUtils.isEmpty(pendingOps) ? pendingOps : StringUtils.trim(pendingOps);
        String trimmedPendingOps = StringUtils.isEmpty(offlineOps) ? offlineOps : StringUtils.trim(offlineOps);
        collaborationConfig.snapshot = trimmedSnapshot;
        //pendingOps 提交中
        collaborationConfig.inflightOp = trimmedInflightOp;
        collaborationConfig.pendingOps = trimmedPendingOps;
        collaborationConfig.sid = sid;
        collaborationConfig.useDefaultStorage = useDefaultStorage;
        collaborationConfig.version = version;
        collaborationConfig.isLocalDoc = isLocalDoc;
        webAdapter.startCollaboration(collaborationConfig);
    }

    public void closeOutlineSse(boolean isManual) {
        // The close and start calls for the main SSE and the outline SSE run their own handler
        // scripts and share no state in this class.
        runScriptWithArgs("handler.closeOutlineSSE(%s)", isManual);
    }

    public void startOutlineSse() {
        runScript("handler.startOutlineSSE()");
    }

    public void closeSse(boolean isManual) {
        runScriptWithArgs("handler.closeSSE(%s)", isManual);
    }

    public void startSseSimple(boolean isManual) {
        runScriptWithArgs("handler.startSSE(%s)", isManual);
    }
    public void getAllAnnotations(ValueCallback<String> callback) {
        // The annotation and media calls below run script templates from JSFuncCommand, and the
        // arguments are handed over in the order listed.
        runScriptWithCallback(JSFuncCommand.FUNC_GET_ANNOTATIONS, callback);
    }

    /**
     * Marks the selection as an annotation; the page answers {annotationGid, isNew}.
     */
    public void getCurrentAnnotation(ValueCallback<String> callback) {
        runScriptWithCallback(JSFuncCommand.FUNC_FORMAT_ANNOTATION, callback);
    }

    public void highlightAnnotation(String annotationGid, boolean highlight) {
        // The group id and the highlight flag are passed in that order.
        runScriptWithArgs(JSFuncCommand.FUNC_TOGGLE_HIGHLIGHT_ANNOTATION, annotationGid, highlight);
    }

    public void removeAnnotation(String annotationGid) {
        runScriptWithArgs(JSFuncCommand.FUNC_UN_FORMAT_ANNOTATION, annotationGid);
    }

    public void insertMetion(String name, Object uid, String fid, String type) {
        // All four values, including the untyped uid, go to the insert-mention template in order.
        runScriptWithArgs(JSFuncCommand.FUNC_INSERT_MENTION, name, uid, fid, type);
    }

    public void getImageList(ValueCallback<String> callback) {
        runScriptWithCallback(JSFuncCommand.FUNC_GET_IMAGE_OBJECT_IDS, callback);
    }

    public void getPlaceholderBlot(ValueCallback<String> callback) {
        runScriptWithCallback(JSFuncCommand.FUNC_GET_PLACEHOLDER_BLOTS, callback);
    }

    public void showPlaceholderBlot(String objectId, String path) {
        runScriptWithArgs(JSFuncCommand.FUNC_SHOW_PLACEHOLDER_BLOT, objectId, path);
    }

    public void insertImage(String objectId, String src, int width, int height) {
        // Width and height are each passed twice, in that order, to the insert-image template.
        runScriptWithArgs(JSFuncCommand.FUNC_INSERT_IMAGE, objectId, src, width, height, width, height);
    }

    public void updateImageStatus(String objectId, String status, int progress, int width, int height) {
        // Image status goes through jsBridge, not a script template. Audio and attachment status
        // below use templates.
        jsBridge.updateStatus(objectId, status, progress, width, height);
    }

    public void imageObjectId2src(String objectId, String src) {
        runScriptWithArgs(JSFuncCommand.FUNC_IMAGE_SET_SRC, objectId, src);
    }

    public void insertAudio(String objectId, String name, int size) {
        // Inserts an audio item by objectId, name and size through the insert-audio template.
        runScriptWithArgs(JSFuncCommand.FUNC_INSERT_AUDIO, objectId, name, size);
    }

    public void updateAudioStatus(String objectId, String name, int size, String status, int progress) {
        // Sends the item's objectId, name, size, status and progress to the template in that
        // order.
        runScriptWithArgs(JSFuncCommand.FUNC_UPDATE_AUDIO_STATUS, objectId, name, size, status, progress);
    }

    public void audioObjectId2src(String objectId, String src) {
        runScriptWithArgs(JSFuncCommand.FUNC_AUDIO_SET_SRC, objectId, src);
    }

    public void renameAudio(String objectId, String name) {
        runScriptWithArgs(JSFuncCommand.FUNC_RENAME_AUDIO, objectId, name);
    }

    public void insertAttachment(String objectId, String name, int size) {
        // Inserts an attachment by objectId, name and size through the insert-attachment template.
        runScriptWithArgs(JSFuncCommand.FUNC_INSERT_ATTACHMENT, objectId, name, size);
    }

    /**
     * size goes in raw: a number, or '' when it is unknown.
     */
    public void updateAttachmentStatus(String objectId, String name, String size, String status, int progress) {
        // The arguments are forwarded to the status template in the order objectId, name, size,
        // status, progress.
        runScriptWithArgs(JSFuncCommand.FUNC_UPDATE_ATTACHMENT_STATUS, objectId, name, size, status, progress);
    }

    public void deleteByObjectId(String objectId) {
        // Removes the embedded item that matches objectId.
        runScriptWithArgs(JSFuncCommand.FUNC_DELETE_BY_OBJECT_ID, objectId);
    }

    public void insertDivide() {
        runScript(JSFuncCommand.FUNC_INSERT_DIVIDE);
    }

    public void setBlockQuote() {
        runScript(JSFuncCommand.FUNC_INSERT_BLOCKQUATE);
    }

    public void setCodeBlock() {
        runScript(JSFuncCommand.FUNC_SET_CODE_BLOCK);
    }

    public void insertLink(String text, String href) {
        // The text and the target address are passed in that order.
        runScriptWithArgs(JSFuncCommand.FUNC_SET_LINK, text, href);
    }

    public void replaceSelectionContentAndSelection(String content) {
        runScriptWithArgs(JSFuncCommand.FUNC_REPLACE_SELECTION_CONTENT_SELECTION, content);
    }

    /**
     * Inserts the text where the cursor is (a typed "@" starts a mention).
     */
    public void insertText(String text) {
        runScriptWithArgs("handler.insertText('%s')", text);
    }

    /**
     * The page answers {length}: its length in characters (an empty page is 1, its line end).
     */
    public void getContentInfo(ValueCallback<String> callback) {
        runScriptWithCallback("handler.getContentInfo()", callback);
    }

    /**
     * The page answers {body}: its text, the first length characters or all of it for -1.
     */
    public void getContentJson(int length, ValueCallback<String> callback) {
        runScriptFull("handler.getContentJson(%s)", new Object[]{length}, callback);
    }

    public void getContents(ValueCallback<String> callback) {
        sourceAdapter.getContent(callback);
    }

    public void getPreviewText(ValueCallback<String> callback) {
        // Reads through sourceAdapter and takes no length, unlike the overload that runs
        // handler.editor.getPreviewText.
        sourceAdapter.getPreviewText(callback);
    }

    public void setEditorListStyle(EditorListStyle listStyle, boolean selected) {
        // When selected, the enum's style string is sent through the FORMAT_SET_S template.
        // Otherwise the FORMAT_SET_V template sends false, which clears the list format. setScript
        // and switchHighlight follow the same pattern for script and background.
        if (selected) {
            runScriptWithArgs(JSFuncCommand.FUNC_FORMAT_SET_S, "list", listStyle.getStyle());
        } else {
            runScriptWithArgs(JSFuncCommand.FUNC_FORMAT_SET_V, "list", false);
        }
    }

    public void setScript(EditorScriptStyle scriptStyle, boolean selected) {
        if (selected) {
            // The selected script style comes from the enum's getScriptStyle and is sent as the
            // script format; deselecting sends false.
            runScriptWithArgs(JSFuncCommand.FUNC_FORMAT_SET_S, "script", scriptStyle.getScriptStyle());
        } else {
            runScriptWithArgs(JSFuncCommand.FUNC_FORMAT_SET_V, "script", false);
        }
    }

    public void switchHighlight(EditorColorStyle colorStyle, boolean selected) {
        if (selected) {
            // The highlight color comes from the enum's getColorStyle and is set as the background
            // format; deselecting sends false.
            runScriptWithArgs(JSFuncCommand.FUNC_FORMAT_SET_S, "background", colorStyle.getColorStyle());
        } else {
            runScriptWithArgs(JSFuncCommand.FUNC_FORMAT_SET_V, "background", false);
        }
    }
}
