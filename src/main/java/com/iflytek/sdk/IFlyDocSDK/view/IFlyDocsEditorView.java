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

import app.doclink.LinkCallback;
import adapter.WebSourceAdapter;
import app.editor2.EditorJsBridge;
import app.callback2.CollaborationCallback;
import content.ContentProvider;
import app.doc2.FormatInfoListener;
import app.editor.style.EditorStyleFormatter;
import app.editor.base.EditorFormatHandler;
import app.js.bridge.EditorBridge;
import app.editor.callback.EditorListener;
import app.log.Logger2;
import net.meldeto.SourceAdapter;
import style.AlignStyle;
import style.FontSizeStyle;
import style.HeaderOption;
import style.IndentStyle;
import style.LineHeightOption;
import app.util2.JsonUtils;
import app.util2.StringUtils;

/**
 * 笔记编辑器
 */
public class IFlyDocsEditorView extends IFlyDocsBaseEditorView {
    public EditorJsBridge jsBridge;//调用js中编辑器相关方法
    public EditorFormatHandler formatHandler;//调用js中编辑器样式相关方法

    public SourceAdapter sourceAdapter;//调用js中编辑器内容相关方法

    public LinkCallback actionJSCallback;//停留交互
    public CollaborationCallback collaborationJSCallback;//协作多人
    public FormatInfoListener formatInfoListener;//格式监听回调
    public EditorListener noteEditorEventHandler;//笔记编辑器各方法回调

    public IFlyDocsEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IFlyDocsEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setDomReady(boolean domReady) {
        jsBridge.setDomReady(domReady);
        formatHandler.setDomReady(domReady);
        sourceAdapter.setDomReady(domReady);
        webAdapter.setDomReady(domReady);
    }

    private void setInitEditor(boolean initEditor) {
        jsBridge.setInitEditor(initEditor);
        formatHandler.setInitEditor(initEditor);
        sourceAdapter.setInitEditor(initEditor);
        webAdapter.setInitEditor(initEditor);
    }

    public void getDataAndCloseWebSocket(ValueCallback<String> callback) {
        runScriptWithCallback("handler.getDataAndCloseWebSocket()", callback);
    }

    public void startSse(boolean isManual) {
        runScriptWithArgs("handler.startSSE(%s,%s)", isManual, true);
    }

    public void disableContextMenu(boolean disable) {
        runScriptWithArgs("handler.disableContextmenu(%s)", disable);
    }

    public void startSseWithOptions(boolean isManual) {
        runScriptWithArgs("handler.startSSE(%s,%s,%s)", isManual, false, true);
    }

    public void initEditorWithoutToolbar(boolean noteExpanded, String watermark, boolean autoFocus) {
        initEditor(false, noteExpanded, watermark, autoFocus, false);
    }

    public void dispatchToBridge(String key, String data, int start, int end, int mode) {
        jsBridge.dispatch(key, data, start, end, mode);
    }

    public void initEditor(boolean showToolbar, boolean noteExpanded, String watermark, boolean autoFocus, boolean noteTts) {
        if (initialized) return;
        initialized = true;
        setInitEditor(true);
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

    public void onInitEditor() {
    }

    public void focusEditor() {
        webView.requestFocus();
        runScript("handler.editor.focus()");
    }

    public void getCatalogue(ValueCallback<String> callback) {
        runScriptWithCallback("handler.getCatalogue()", callback);
    }

    public void fetchDeltaAlt(ValueCallback<String> callback) {
        sourceAdapter.fetchDeltaAlt(callback);
    }

    public void fetchDelta(ValueCallback<String> callback) {
        sourceAdapter.fetchDelta(callback);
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

    public void getPreviewText(int length, ValueCallback<String> callback) {
        runScriptFull("handler.editor.getPreviewText(%s)", new Object[]{length}, callback);
    }

    public void fetchSnapshot(ValueCallback<String> callback) {
        sourceAdapter.fetchSnapshot(callback);
    }

    public void getRangeRectInfo(ValueCallback<String> callback) {
        runScriptWithCallback("handler.getRangeRectInfo()", callback);
    }

    public void getSelection(ValueCallback<String> callback) {
        runScriptWithCallback("handler.editor.getSelection()", callback);
    }

    public void getSelectionPrevNextAndTitle(int start, int length, ValueCallback<String> callback) {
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

    public void initTextViewWithDebug(String placeholder, boolean showToolbar) {
        this.debugEnabled = showToolbar;
        if (initialized) return;
        initialized = true;
        setInitEditor(true);
        runScriptWithArgs("handler.initTextView('%s')", placeholder);
    }

    public void initTextViewWithPair(String placeholder, String defaultText, boolean autoFocus) {
        this.debugEnabled = autoFocus;
        if (initialized) return;
        initialized = true;
        setInitEditor(true);
        runScriptWithArgs("handler.initTextView('%s','%s')", placeholder, defaultText);
    }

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
        runScriptWithArgs("handler.paste2Content('%s','%s')", data, type);
    }

    @Override
    public void onJsEvent(String event, String json) {
        if (debugEnabled)
            Logger2.log("IFlyDocsEditorView", "tag:" + event + "----param:" + json);
        String type = "";
        switch (event) {
            case "iflydocs-content-error":
                logDebug("IFlyDocsEditorView", json);
                break;
            case "iflydocs-editor-content-ready":
                setDomReady(true);
                if (collaborationJSCallback != null)
                    collaborationJSCallback.onContentReady();
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onReady();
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
                    collaborationJSCallback.onFileNotExist();
                break;
            case "iflydocs-editor-can-edit":
                setDomReady(true);
                if (collaborationJSCallback != null) {
                    boolean canEdit = JsonUtils.getBoolean(json, "isEdit");
                    collaborationJSCallback.onCanEdit(canEdit);
                }
                break;
            case "iflydocs-sharedb-connection-error":
                if (!json.equals("{}")) {
                    if (collaborationJSCallback != null)
                        collaborationJSCallback.onSharedbError();
                }
                break;
            case "iflydocs-cache-update":
                if (collaborationJSCallback != null)
                    collaborationJSCallback.onCacheUpdate(json);
                break;
            case "iflydocs-editor-userlist":
                if (collaborationJSCallback != null) {
                    if (StringUtils.isEmpty(json)) return;
                    String data = JsonUtils.getString(json, "activeConnections");
                    if (StringUtils.isEmpty(data)) return;
                    collaborationJSCallback.onUserList(data);
                }
                break;
            // 附件、音频、图片共用以下处理，仅类型不同
            case "iflydocs-editor-download-attachment":
                type = "attachment";
            case "iflydocs-editor-transfer-audio":
                if (StringUtils.isEmpty(type)) type = "audio";
            case "iflydocs-editor-transfer-image":
                if (StringUtils.isEmpty(type)) type = "image";
                String objectId = JsonUtils.getString(json, "objectId");
                String name = JsonUtils.getString(json, "name");
                Integer size = JsonUtils.getInt(json, "size");
                if (!StringUtils.isEmpty(objectId) && noteEditorEventHandler != null)
                    noteEditorEventHandler.onSpeechResult(objectId, name, size, type);
                break;
            case "iflydocs-editor-revert-success":
                showMessage("还原成功");
                break;
            case "iflydocs-editor-revert-error":
                showMessage(JsonUtils.getString(json, "msg"));
                break;
            case "iflydocs-editor-selection-change":
                if (StringUtils.isNotEmpty(json) && !json.equals("null") && this.noteEditorEventHandler != null) {
                    String rangeInfo = JsonUtils.getString(json, "range");
                    String source = JsonUtils.getString(json, "source");
                    if ("user".equals(source)) {

                        noteEditorEventHandler.onShare(rangeInfo);
                    }
                }
                break;
            case "iflydocs-editor-context-menu":
                if (StringUtils.isNotEmpty(json) && !json.equals("null") && this.noteEditorEventHandler != null) {
                    RectInfo rectInfo = JsonUtils.parseObject(json, RectInfo.class);
                    noteEditorEventHandler.onRectChanged(rectInfo);
                }
                break;
            case "iflydocs-editor-focus":
                boolean focus = JsonUtils.getBoolean(json, "focus");
                if (this.actionJSCallback != null)
                    this.actionJSCallback.setLoading(focus);
                break;
            case "iflydocs-index-open-url":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onMessage(json);
                break;
            case "iflydocs-delta-length":
                int length = JsonUtils.getInt(json, "length");
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onSizeChanged(length);
                break;
            case "iflydocs-editor-load-dom-done":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onCancel();
                break;
            case "iflydocs-editor-sse-terminated":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onRefresh();
                break;
            case "iflydoc-sync-state":
            case "iflydocs-sync-state":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onScroll(json);
                break;
            case "ws-refresh-token":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onClose();
                break;
            case "iflydocs-editor-sse-terminated-outline":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onSave();
                break;
            case "iflydocs-editor-mention-informat":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onSearch(json);
                break;
            case "iflydocs-editor-link":
                Link link = JsonUtils.parseObject(json, Link.class);
                if (this.actionJSCallback != null)
                    actionJSCallback.onLinkSelected(link);
                break;
            case "iflydocs-editor-blur":
                if (this.actionJSCallback != null)
                    actionJSCallback.onCancel();
                break;
            case "iflydocs-editor-cancel-upload":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onLink(json);
                break;
            case "iflydocs-search-data":
                SearchResult searchResult = JsonUtils.parseObject(json, SearchResult.class);
                if (this.actionJSCallback != null) {
                    if (searchResult.getIndex() > 0 && searchResult.getCount() > 0) {
                        this.actionJSCallback.onError(searchResult.getIndex() + "/" + searchResult.getCount());
                    } else {
                        this.actionJSCallback.onError("");
                    }
                }
                break;
            case "iflydocs-transfer-placeholder-objectId":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onDelete(json);
                break;
            case "iflydocs-editor-touchstart":
                if (this.actionJSCallback != null)
                    actionJSCallback.onConfirm();
                break;
            case "iflydocs-editor-retry-upload-audio":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onResult(json, "audio");
                break;
            case "iflydocs-editor-retry-upload-image":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onResult(json, "image");
                break;
            case "iflydocs-editor-retry-upload-attachment":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onResult(json, "attachment");
                break;
            case "iflydocs-input-height":
                int currentTime = JsonUtils.getInt(json, "height");
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onProgress(currentTime);
                break;
            case "iflydocs-editor-delete-mention":
                if (noteEditorEventHandler != null)
                    noteEditorEventHandler.onInsert(json);
                break;
            case "iflydocs-editor-text-length":
                try {
                    TextLength textLength = JsonUtils.parseObject(json, TextLength.class);
                    if (noteEditorEventHandler != null)
                        noteEditorEventHandler.onTextLengthChanged(textLength);
                } catch (Exception ignored) {
                }
                break;
            case "iflydocs-undo-redo-state":
                if (noteEditorEventHandler != null) {
                    UndoRedoState stateData = JsonUtils.parseObject(json, UndoRedoState.class);
                    noteEditorEventHandler.onUndoRedoStateChanged(stateData);
                }
                break;
            case "iflydocs-editor-remind-input-status":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.onFocus(json);
                }
                break;
            case "iflydocs-editor-clipboard-attachment":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.onReplace(json, "attachment");
                }
                break;
            case "iflydocs-editor-clipboard-image":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.onReplace(json, "image");
                }
                break;
            case "iflydocs-editor-createOneAnnotation":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.onPaste(json);
                }
                break;
            case "iflydocs-cursor-position":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.onNavigate(json);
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
                    noteEditorEventHandler.onImageList(imageBean);
                }
                break;
            case "iflydocs-editor-annotation":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.onStart(json);
                }
                break;
            case "iflydocs-editor-deleteOneAnnotation":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.onError(json);
                }
                break;
            case "iflydocs-editor-deleteGroupAnnotation":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.onCopy(json);
                }
                break;
            case "iflydocs-editor-permission-change":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.onOpen(json);
                }
                break;
            case "iflydocs-editor-click-status-icon":
                if (noteEditorEventHandler != null) {
                    noteEditorEventHandler.onRename(json, "attachment");
                }
                break;
            case "iflydocs-editor-audio-more":
                if (noteEditorEventHandler != null) {
                    AudioInfo audioInfo = JsonUtils.parseObject(json, AudioInfo.class);
                    noteEditorEventHandler.onAudioInfo(audioInfo);
                }
                break;
            case "iflydocs-editor-format":
                Format format = JsonUtils.parseObject(json, Format.class);
                if (formatInfoListener != null) {
                    IFlyDocsFormatInfo formatInfo = IFlyDocsFormatInfo.transferFormat(format);
                    formatInfoListener.onFormatInfo(formatInfo);
                }
                break;
        }
    }

    public void refreshToken(String token) {
        webAdapter.refreshToken(token);
    }

    @Override
    public String getUrlIndex() {
        return "file:///android_asset/editor/base/iflydocs-doc.html";
    }

    public void updateDocFidAndToken(String newFid, String newToken, String newWsUrl, String sid) {
        webAdapter.updateDocFidAndToken(newFid, newToken, newWsUrl, sid);
    }

    public void replaceSelectionContent(String content) {
        runScriptWithArgs("handler.replaceSelectionContent('%s')", content);
    }

    @Override
    public void initEditors() {
        jsBridge = new EditorBridge(getmJsAccessEntrace());
        formatHandler = new EditorStyleFormatter(getmJsAccessEntrace());
        sourceAdapter = new WebSourceAdapter(getmJsAccessEntrace());
    }

    public void replaceText(boolean keepSelection, String plain) {
        jsBridge.replaceText(keepSelection, plain);
    }

    public void resetParagraphs() {
        runScript("handler.resetParagraphs()");
    }

    public void docRevert(String id) {
        runScriptWithArgs("collaboration.docRevert(%s)", id);
    }

    public void scrollToBottom() {
        runScript("handler.scrollToBottom()");
    }

    public void scrollToCatalogue(String heading) {
        runScriptWithArgs("handler.scrollToCatalogue('%s')", heading);
    }

    public void scrollToViewArea() {
        runScript("handler.scrollToViewArea()");
    }

    public void scrollTopReset() {
        runScript("handler.scrollTopReset()");
    }

    public void addInfoIndex() {
        runScript("handler._addInfoIndex(true)");
    }

    public void search(String string) {
        jsBridge.search(string);
    }

    public String lastOutline = "";

    public void addOutline(String delta) {
        if (!lastOutline.isEmpty() && !delta.isEmpty()) {
            String rightHead = delta.substring(0, 1);
            String leftHead = lastOutline.substring(lastOutline.length() - 1);
            if (rightHead.equals("\n") && leftHead.equals("\n")) {
                delta = delta.substring(1);
            }
        }
        if (delta.isEmpty()) return;
        if (!lastOutline.equals(delta)) {
            lastOutline = delta;
        }
        runScriptFull("handler.addOutline('%s')", new Object[]{delta}, null);
    }

    public void searchClear() {
        jsBridge.searchClear();
    }

    public String lastParagraph = "";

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

    public void setActionJSCallback(LinkCallback actionJSCallback) {
        this.actionJSCallback = actionJSCallback;
    }

    public void setBold(boolean bold) {
        formatHandler.setBold(bold);
    }

    public void setCollaborationJSCallback(CollaborationCallback collaborationJSCallback) {
        this.collaborationJSCallback = collaborationJSCallback;
    }

    public void setContent(String delta) {
        setContentsWithSource(delta, "user");
    }

    public void setContentApi(String delta) {
        setContentsWithSource(delta, "api");
    }

    public void setContentsReadOnly(String delta) {
        runScriptWithArgs("handler.setContentsReadOnly('%s')", delta);
    }

    public void setCurrentId(IFlyDocsCollaborationConfig collaborationConfig) {
        if (!initialized) return;
        webAdapter.startCollaboration(collaborationConfig);
    }

    public void setDelta(String delta) {
        sourceAdapter.setDelta(delta);
    }

    public void setEditorAlignStyle(AlignStyle style) {
        formatHandler.setAlignment(style);
    }

    public void setEditorFirstIndent(boolean indent) {
        if (indent)
            runScriptWithArgs("handler.format('%s', '%s')", "text-indent", "2em");
        else runScriptWithArgs("handler.format('%s', %s)", "text-indent", false);
    }

    public void setEditorFontSizeStyle(FontSizeStyle fontSize) {
        formatHandler.setFontSize(fontSize);
    }

    public void setEditorFontStyle(String fontStyle) {
        runScriptWithArgs("handler.format('%s', '%s')", "style-font", fontStyle);
    }

    public void setEditorHeaderStyle(HeaderOption headerStyle) {
        formatHandler.setColor(headerStyle);
    }

    public void setEditorIndentStyle(IndentStyle indentStyle) {
        formatHandler.setHighlight(indentStyle);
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

    public void setFormatJSCallback(FormatInfoListener formatJSCallback) {
        this.formatInfoListener = formatJSCallback;
    }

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

    public void setLineHeight(LineHeightOption lineHeightStyle) {
        formatHandler.setHeading(lineHeightStyle);
    }

    public void setNoteEditorEventHandler(EditorListener noteEditorEventHandler) {
        this.noteEditorEventHandler = noteEditorEventHandler;
    }

    public void setOffline(boolean isOnline) {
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
        runScriptWithArgs("handler.editor.setContents(%s,'%s')", delta, source);
    }

    public void clearContent() {
        clearContentFlag(false);
    }

    public void setContentsOverride(String delta, ContentProvider provider) {
        runScriptWithArgs("handler.setContentsOverride('%s','%s')", delta, provider.getContent());
    }

    public void clearContentFlag(boolean isSetCatalogueReduce) {
        runScriptWithArgs("handler.clearContent(%s)", isSetCatalogueReduce);
    }

    public void startCollaborationWithParams(String fid, String accessToken, String snapshot, String pendingOps, String offlineOps, String wsUrl, String sid, boolean useDefaultStorage, String version, boolean isLocalDoc) {
        if (!initialized) return;
        IFlyDocsCollaborationConfig collaborationConfig = new IFlyDocsCollaborationConfig();
        collaborationConfig.fid = fid;
        collaborationConfig.accessToken = accessToken;
        collaborationConfig.wsUrl = wsUrl;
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
}
