/*
 * Hosts three AgentWeb pages loaded from bundled assets and stacked in separate containers: the
 * agent chat page, an outline editor and a note article editor. The page type (1 chat, 2 outline,
 * 3 article) is kept in the pageType field and mirrored into a LiveData in PrivacyTracker, whose
 * observer decides which container is brought to front and which controls show. When the chat page
 * finishes loading, a chat session is requested and a deep-create SSE stream is started through
 * SparkViewModel on the single SseEventListener built in onCreate. Its callbacks hop to the main
 * thread, push every raw message into the chat page and, on page 3, feed article paragraphs into
 * the note editor. Each page calls back through a JsBridge whose tag strings drive status icons,
 * previews, like/dislike feedback and outline item edits. The flags stopped, sseEnded,
 * outlineReady, outlineGenerated and generating coordinate stop, back-press, preview and save
 * requests across these asynchronous paths.
 */
package app.intelligent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar2;
import com.iflytek.sparkdoc.common.views.ScrollEditText;
import com.iflytek.sparkdoc.core.constants.binder.OpsBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsIntelligentContentBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsIntelligentOutlineBinder;
import com.iflytek.sparkdoc.core.constants.dto.req.ChatSseDto;
import com.iflytek.sparkdoc.core.constants.dto.req.DeepCreateSseDto;
import com.iflytek.sparkdoc.function.note.activity.NotePreviewActivity;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestElementAttributeDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.IntelligentDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.IntelligentEventData;
import com.iflytek.sparkdoc.core.constants.dto.resp.IntelligentEventDataType;
import com.iflytek.sparkdoc.core.constants.dto.resp.IntelligentEventType;
import com.iflytek.sparkdoc.core.constants.dto.resp.SseResponseResultDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.constants.pojo.InfoIndexItem;
import com.iflytek.sparkdoc.function.intelligent.activity.IntelligentActivity;

import app.bridge.JsBridge;
import app.dialog.CustomTipDialog;
import app.editor.selection.BaseFragment;
import app.event.EventEmitter;
import app.exception.ApiException;
import app.callback.StringPairCallback;
import com.blankj.utilcode.util.KeyboardUtils;
import app.ui.dialog.SubItemDialog;
import app.sse.SseEventListener;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import app.util.PermissionUtils;
import app.util.DelayedClickListener;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.viewmodel.FsOptViewModel;
import app.viewmodel.PrivacyTracker;
import app.viewmodel.SparkViewModel;
import app.voice.MicTextPopup;
import com.just.agentweb.JsAccessEntrace;
import com.just.agentweb.AgentWeb;
import ui.dialog.IntelligentFeedbackDialog;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Helpers such as showToast, postDelayed, hideViews, showViews, logDebug, the evaluateJs methods
 * and the handler, resourceHolder and webView fields are inherited from BaseFragment.
 */
public final class IntelligentDeepFragment extends BaseFragment {
  public static final Companion companion = new Companion();
  
  /**
   * Holds the page-type LiveData. onActivityCreated observes it, setPageType writes it and
   * onBackPressedHandled reads it.
   */
  public PrivacyTracker paramsViewModel;
  
  /**
   * Taken from the ParamsIntelligentOutlineBinder singleton in onCreate and sent as the element of
   * element requests, deep-create requests and chat messages.
   */
  public ExtraParams extraParams;
  
  /**
   * True only when the fid argument is non-empty. It is set once in onCreate.
   */
  public boolean hasFid;
  
  /**
   * Document id from the arguments. It is the target of element requests, snapshot saves and the
   * NoteDocActivity jump.
   */
  public String fid;
  
  /**
   * Kept as a string but parsed with Integer.parseInt when a request is built, so a non-numeric
   * value throws NumberFormatException. The value "6" forces ELEMENT_2_CONTENT in getCreateType.
   */
  public String topicType;
  
  /**
   * Optional sub topic. It is sent in requests and intents only when non-empty.
   */
  public String subTopicType;
  
  /**
   * Toolbar title for pages 1 and 3. It falls back to a fixed label when the argument is missing
   * but the bundle exists.
   */
  public String title;
  
  @Override // app.editor.selection.BaseFragment
  public String getPageName() {
    return "IntelligentDeepFragment";
  }
  
  public boolean advanceMode;
  
  /**
   * Source of the chat session id, the SSE streams, feedback saving, element attributes and record
   * status requests.
   */
  public SparkViewModel intelligentViewModel;
  
  /**
   * Used only for saveSnapshot when the generated article is saved.
   */
  public FsOptViewModel outlineModel;
  
  /**
   * Each WebView and its container pair is filled in onViewCreated. The containers overlap, and
   * bringToFront in the page-type observer picks the visible one.
   */
  public WebView intelligentWebView;
  
  public ViewGroup intelligentWebContainer;
  
  public WebView outlineWebView;
  
  public ViewGroup outlineWebContainer;
  
  public WebView articleWebView;
  
  public ViewGroup articleWebContainer;
  
  /**
   * Status animation slot. showIconRes loads into it only while bottomView is visible.
   */
  public ImageView gifImageView;
  
  /**
   * Chat input area. It is shown on page 1 and hidden on pages 2 and 3 and when generation ends.
   */
  public View bottomView;
  
  public View toolContainer;
  
  /**
   * Generate-full-text button on the outline page. It is visible only on page 2 and only while the
   * keyboard is hidden.
   */
  public View outlineGenView;
  
  /**
   * Article-in-progress bar with the stop button. switchArticleAdaptView swaps it for
   * articleAdaptView once the editor reports the stream has ended.
   */
  public View articleGenIngView;
  
  public ImageView articleGenGifView;
  
  public View articleStopView;
  
  /**
   * Save button for the article. It calls saveArticle through the shared click listener.
   */
  public View articleAdaptView;
  
  /**
   * Spacer made visible while the mic popup is shown and hidden 50 ms after the popup is
   * dismissed.
   */
  public View bottomSpacerView;
  
  public TextView tipText;
  
  public View sendView;
  
  public ScrollEditText chatEditText;
  
  public View stopView;
  
  /**
   * Session id from createChatSession. It is placed into every SSE DTO and into the preview
   * intent.
   */
  public String chatId;
  
  /**
   * Set by every stop path and cleared when a new stream opens. It blocks a second stop and stops
   * onSseResultDisplay from ending the stream a second time.
   */
  public boolean stopped;
  
  /**
   * Cleared when a stream opens and set by endSse. It starts false, so pressing back on page 1
   * before the first stream has ended shows the stop dialog.
   */
  public boolean sseEnded;
  
  /**
   * Last status reported by the chat page. A repeated value is ignored, so each icon is loaded
   * only on a status change.
   */
  public String currentStatus;
  
  /**
   * Page type: 1 chat, 2 outline, 3 article. Handlers read the field directly instead of the
   * LiveData, so setPageType updates it first.
   */
  public int pageType;
  
  /**
   * Set true by finishGeneration and false by resetToThink. While false, outline and article
   * preview taps only show a wait toast.
   */
  public boolean outlineReady;
  
  /**
   * Previous status sent together with the current one. finishGeneration uses it to tell whether a
   * "common" phase followed an outline.
   */
  public String lastStatusText;
  
  /**
   * Latest record id seen in any SSE event. saveRecordId sends it to requestStatus when the stream
   * is stopped.
   */
  public String recordId;
  
  /**
   * Last non-error status icon, or -1 for none. The network listener reloads it when connectivity
   * returns.
   */
  public int lastIconRes;
  
  /**
   * Guards against concurrent article saves. It is set before the editor contents are read and
   * cleared when the saveSnapshot result arrives.
   */
  public boolean generating;
  
  public boolean initialized;
  
  /**
   * Stops a second generate-full-text tap from starting another stream. endSse clears it so the
   * next outline can be expanded.
   */
  public boolean outlineGenerated;
  
  /**
   * Single listener reused by every deep-create and chat stream. onDestroy cancels it and sets it
   * to null.
   */
  public SseEventListener sseClient;
  
  public final String deepUrlValue;
  
  /**
   * Outline page and its JS access. callJs targets outlineHandler for loading data, reading the
   * outline and editing sub items.
   */
  public AgentWeb outlineEditor;
  
  public JsAccessEntrace outlineHandler;
  
  public final String outlineUrlValue;
  
  public final String noteUrlValue;
  
  /**
   * Note editor page and its JS access. callJs targets articleHandler for editor setup, paragraph
   * streaming and content or length reads.
   */
  public AgentWeb articleEditor;
  
  public JsAccessEntrace articleHandler;
  
  /**
   * Created on the first mic tap and reused afterwards. onDestroy dismisses and resets it.
   */
  public MicTextPopup popupWindow;
  
  /**
   * Last non-blank paragraph added in the current stream. While it is null, a leading "\n" chunk
   * is dropped; endSse resets it to null.
   */
  public String lastParagraph;
  
  public View micView;
  
  /**
   * Outline reported by the chat page with the last-content tag. It is sent with each chat message
   * and handed to the article preview.
   */
  public String lastOutline;
  
  /**
   * Article reported by the chat page with the last-content tag. It is sent with each chat
   * message.
   */
  public String lastArticle;
  
  /**
   * The most recent dislike dialog. Each open replaces it, and onDestroy dismisses it.
   */
  public IntelligentFeedbackDialog dislikeDialog;
  
  // Set when the mic is tapped while the keyboard is open, so the following keyboard-hidden event is ignored
  public boolean micClickedPending;
  
  /**
   * Input watcher added in onViewCreated and removed in onDestroy.
   */
  public final TextWatcher textWatcherValue;
  
  public IntelligentDeepFragment() {
    this.deepUrlValue = "file:///android_asset/intelligent/index.html";
    this.outlineUrlValue = "file:///android_asset/outline-mobile/index.html";
    this.noteUrlValue = "file:///android_asset/note-offline/index.html";
    // Page 1 is the starting page. -1 marks that no status icon has been remembered yet.
    this.pageType = 1;
    this.lastIconRes = -1;
    this.textWatcherValue = new TextWatcher() {
      @Override // android.text.TextWatcher
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      
      @Override // android.text.TextWatcher
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null sequence counts as length 0. onViewCreated caps input at 500 characters, so the
        // warning toast shows whenever a change leaves the text at the cap.
        int textLength = s != null ? s.length() : 0;
        if (textLength >= 500) {
          IntelligentDeepFragment.this.showToast("输入内容不能超过500字");
        }
      }
      
      @Override // android.text.TextWatcher
      public void afterTextChanged(Editable s) {
        // Send is enabled whenever any character is present.
        boolean isEmpty = (s == null || s.length() == 0);
        IntelligentDeepFragment.this.setSendEnabled(!isEmpty);
      }
    };
  }
  
  /**
   * Assumed online until the listener reports a disconnect. showIconRes checks it to choose the
   * error animation.
   */
  public boolean networkAvailable = true;
  
  /**
   * Registered in onStart and unregistered in onStop. Both callbacks act only on a change of
   * state, so repeated reports of the same state do nothing.
   */
  public final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
      IntelligentDeepFragment.this.logDebug("有网络，网络链接");
      if (!IntelligentDeepFragment.this.networkAvailable) {
        IntelligentDeepFragment.this.networkAvailable = true;
        // The error icon is not stored in lastIconRes, so this reloads the icon that was showing
        // before the disconnect.
        if (IntelligentDeepFragment.this.lastIconRes != -1) {
          IntelligentDeepFragment.this.showIconRes(IntelligentDeepFragment.this.lastIconRes);
        }
      }
    }
    
    @Override
    public void onDisconnected() {
      IntelligentDeepFragment.this.logDebug("无网络，网络断开");
      if (IntelligentDeepFragment.this.networkAvailable) {
        // The flag is cleared before the icon call, so showIconRes loads the error animation
        // whatever it is asked for until reconnection.
        IntelligentDeepFragment.this.networkAvailable = false;
        IntelligentDeepFragment.this.showNetErrorIcon();
      }
    }
  };
  
  public final WebChromeClient deepChromeClient = new WebChromeClient() {
    @Override // android.webkit.WebChromeClient
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
    }
  };
  
  public final WebViewClient deepWebClient = new WebViewClient() {
    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Every finished load of the chat page requests a new chat session, which in turn starts the
      // deep-create stream.
      IntelligentDeepFragment.this.startCreatingSession();
    }
    
    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError error) {
      super.onReceivedError(view, webResourceRequest, error);
    }
    
    @Override // android.webkit.WebViewClient
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
      return super.shouldInterceptRequest(view, webResourceRequest);
    }
  };
  
  public final WebChromeClient outlineChromeClient = new WebChromeClient() {
    @Override // android.webkit.WebChromeClient
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
    }
  };
  
  public final WebViewClient outlineWebClient = new WebViewClient() {
    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      IntelligentDeepFragment.this.onOutlineLoaded();
    }
    
    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError error) {
      super.onReceivedError(view, webResourceRequest, error);
    }
    
    @Override // android.webkit.WebViewClient
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
      return super.shouldInterceptRequest(view, webResourceRequest);
    }
  };
  
  public final WebChromeClient articleChromeClient = new WebChromeClient() {
    @Override // android.webkit.WebChromeClient
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);
    }
  };
  
  public final WebViewClient articleWebClient = new WebViewClient() {
    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // The editor JS is called only after its page has loaded: it is initialized, given an empty
      // placeholder and made read-only.
      IntelligentDeepFragment.this.initArticleEditor();
    }
    
    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError error) {
      super.onReceivedError(view, webResourceRequest, error);
    }
    
    @Override // android.webkit.WebViewClient
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
      return super.shouldInterceptRequest(view, webResourceRequest);
    }
  };
  
  /**
   * Each of the three listeners is wrapped in a JsBridge and registered as "JSHandler" on its own
   * page. Tags and params are routed to the matching static dispatcher.
   */
  public final StringPairCallback articleJsListener = (tag, param) -> {
    onArticleJsCall(this, tag, param);
  };
  
  public final StringPairCallback outlineJsListener = (tag, param) -> {
    onOutlineNotify(this, tag, param);
  };
  
  public final StringPairCallback deepJsListener = (tag, param) -> {
    onJsCallDeep(this, tag, param);
  };
  
  /**
   * Shared by the stop, send, generate-outline, article-stop and save buttons. setClickListeners
   * wraps it in DelayedClickListener.
   */
  public final View.OnClickListener clickListener = view -> {
    handleClick(this, view);
  };
  
  /**
   * Hides the loading overlay. It is posted 5 s after the session id arrives and is also removed
   * and run at once when a stream opens, so loading ends at whichever comes first.
   */
  public final Runnable resetRunnable = () -> {
    runPendingHide(this);
  };
  
  public static final void runPendingHide(IntelligentDeepFragment fragment) {
    fragment.hideLoading();
  }
  
  /**
   * A height of 0 or less is treated as the keyboard closing. That clears edit focus unless a mic
   * tap is pending, in which case only the pending flag is consumed.
   */
  public static final void onKeyboardVisibilityChanged(IntelligentDeepFragment fragment, int height) {
    boolean hidden = height <= 0;
    if (hidden) {
      fragment.logDebug("isWsFocus:" + fragment.micClickedPending);
      if (!fragment.micClickedPending) {
        fragment.clearEditFocus();
      } else {
        fragment.micClickedPending = false;
      }
    }
    // On the outline page the generate button shows only while the keyboard is hidden.
    if (fragment.pageType == 2) {
      View view = fragment.outlineGenView;
      if (view != null) {
        view.setVisibility(hidden ? View.VISIBLE : View.GONE);
      }
    }
  }
  
  public static final void onVoiceClick(IntelligentDeepFragment fragment, View view) {
    FragmentActivity context = fragment.getActivity();
    if (context == null) {
      return;
    }
    // With the keyboard open, the flag is set and the permission flow waits 50 ms. The
    // keyboard-hidden event that follows is then ignored instead of clearing focus.
    if (KeyboardUtils.isSoftInputVisible(context)) {
      fragment.micClickedPending = true;
      fragment.postDelayed(() -> {
        onVoiceDelayed(fragment);
      }, 50L);
    } else {
      fragment.requestVoicePermission();
    }
  }
  
  public static final void onVoiceDelayed(IntelligentDeepFragment fragment) {
    fragment.requestVoicePermission();
  }
  
  public static final void handleClick(IntelligentDeepFragment fragment, View view) {
    switch (view.getId()) {
      case R.id.csvg_article_adapt:
        fragment.saveArticle();
        return;
      case R.id.csvg_outline_gen_view:
        // Reads the outline JSON from the outline page and passes it to handleOutlineResult.
        fragment.requestOutline(outline -> handleOutlineResult(fragment, outline));
        return;
      case R.id.iv_intelligent_chat_send:
        // The keyboard is hidden even when the field is empty. Only non-empty text adds a user
        // bubble, starts a chat stream with the last outline and article, and clears the field.
        fragment.hideSoftInput(true);
        String chatMessage = null;
        ScrollEditText scrollEditText = fragment.chatEditText;
        if (scrollEditText != null) {
          Editable editable = scrollEditText.getText();
          if (editable != null) {
            chatMessage = editable.toString();
          }
        }
        if (StringUtils.isNotEmpty(chatMessage)) {
          fragment.addUserInfo(chatMessage);
          fragment.sendChatMessage(chatMessage, fragment.lastOutline, fragment.lastArticle);
          TextView textView = fragment.chatEditText;
          if (textView != null) {
            textView.setText("");
          }
        }
        return;
      case R.id.iv_intelligent_stop:
        if (fragment.stopped) {
          return;
        }
        // The chat-page stop asks for confirmation first. The article-page stop below acts at
        // once.
        fragment.showStopDialog(() -> stopIntelligentGeneration(fragment));
        return;
      case R.id.tv_article_ing_stop:
        if (fragment.stopped) {
          return;
        }
        // stopped is set before the stream is cancelled. Any complete callback that arrives
        // afterwards then skips its own endSse in onSseResultDisplay.
        fragment.stopped = true;
        fragment.finishGeneration();
        fragment.saveRecordId();
        SseEventListener sseEventHandler = fragment.sseClient;
        if (sseEventHandler != null) {
          sseEventHandler.cancelSilently();
        }
        fragment.endSse(true);
        return;
      default:
        return;
    }
  }
  
  /**
   * Receives the editor length from getLength as a string. A parse failure is swallowed and the
   * save goes ahead, so only an exact "1" is treated as empty.
   */
  public static final void onArticleLengthResult(IntelligentDeepFragment fragment, String length) {
    if (!fragment.isFragmentAlive()) {
      return;
    }
    boolean empty = false;
    try {
      // A length of 1 means the editor only holds the trailing newline
      if (length != null && Integer.parseInt(length) == 1) {
        fragment.showToastResource(R.string.str_gen_empty_content);
        empty = true;
      }
    } catch (Throwable ex) {
    }
    if (empty) {
      return;
    }
    // Blocks a second save while one is in progress. The flag is cleared in the saveSnapshot
    // observer.
    if (fragment.generating) {
      fragment.showToastResource(R.string.str_processing_tip);
      return;
    }
    fragment.generating = true;
    fragment.getEditorContents(content -> saveArticleContent(fragment, content));
  }
  
  /**
   * Nothing is saved without a fid. Otherwise an element request with needContent true
   * (OUTLINE_2_CONTENT on page 3) is sent alongside the snapshot save, and the result goes to
   * onArticleSaved.
   */
  public static final void saveArticleContent(IntelligentDeepFragment fragment, String content) {
    if (StringUtils.isNotEmpty(fragment.fid)) {
      fragment.showLoading();
      fragment.submitElementRequest(fragment.fid, true, null, null);
      fragment.saveArticleToServer(fragment.fid, content, saveFid -> onArticleSaved(fragment, saveFid));
    }
  }
  
  /**
   * A null or empty fid from the save callback means the snapshot failed. Otherwise
   * NoteDocActivity opens for the fid.
   */
  public static final void onArticleSaved(IntelligentDeepFragment fragment, String saveFid) {
    if ((saveFid == null) || (saveFid.length() == 0)) {
      fragment.showToast("文档保存失败");
    } else {
      fragment.openNoteDoc(fragment.fid);
    }
  }
  
  public static final void runIfNotNull(Runnable confirmCallback) {
    if (confirmCallback != null) {
      confirmCallback.run();
    }
  }
  
  /**
   * Runs after the stop dialog is confirmed. It follows the same order as the article stop: finish
   * UI, record status, silent cancel, then endSse(true).
   */
  public static final void stopIntelligentGeneration(IntelligentDeepFragment fragment) {
    if (!fragment.stopped) {
      fragment.stopped = true;
    }
    fragment.finishGeneration();
    fragment.saveRecordId();
    SseEventListener sseEventHandler = fragment.sseClient;
    if (sseEventHandler != null) {
      sseEventHandler.cancelSilently();
    }
    fragment.endSse(true);
  }
  
  /**
   * result is the JSON returned by getOutline. An empty "outline" shows a toast, and
   * outlineGenerated makes a second tap a no-op until endSse clears it.
   */
  public static final void handleOutlineResult(IntelligentDeepFragment fragment, String result) {
    if (StringUtils.isNotEmpty(result)) {
      String outline = JsonUtils.getString(result, "outline");
      boolean isEmpty = (outline == null) || (outline.length() == 0);
      if (isEmpty) {
        fragment.showToastResource(R.string.str_gen_empty_outline);
        return;
      }
      if (fragment.outlineGenerated) {
        return;
      }
      fragment.outlineGenerated = true;
      String structOutline = JsonUtils.getString(result, "structOutline");
      // If structOutline is missing or not a JSON array, the parse exception is swallowed and no
      // element request is sent for this outline.
      try {
        fragment.submitElementRequest(fragment.fid, false, outline, new JsonParser().parse(structOutline).getAsJsonArray());
      } catch (Exception ex) {
      }
      // The page switches to 3 before the chat message is sent. The observer then starts the
      // editor's SSE mode, and onSseMessage sees pageType 3 and streams article paragraphs into
      // the editor.
      fragment.setPageType(3);
      View outlineWebView = fragment.outlineWebView;
      if (outlineWebView != null) {
        outlineWebView.clearFocus();
      }
      fragment.addUserInfo("基于大纲生成全文");
      fragment.sendChatMessage("基于大纲生成全文", outline, fragment.lastArticle);
    }
  }
  
  /**
   * Back-press variant of the stop sequence. After ending the stream it also finishes the hosting
   * activity.
   */
  public static final void finishAfterStop(IntelligentDeepFragment fragment) {
    fragment.finishGeneration();
    fragment.saveRecordId();
    SseEventListener sseEventHandler = fragment.sseClient;
    if (sseEventHandler != null) {
      sseEventHandler.cancelSilently();
    }
    fragment.endSse(true);
    Activity activity = fragment.getActivity();
    if (activity != null) {
      activity.finish();
    }
  }
  
  /**
   * Called after the login check in requestVoicePermission. It requests audio permission and opens
   * the voice popup once permission is granted.
   */
  public static final void onPermissionGranted(Activity activity, IntelligentDeepFragment intelligentDeepFragment) {
    PermissionUtils.requestAudioPermission(activity, () -> {
      onVoicePermissionGranted(intelligentDeepFragment);
    });
  }
  
  public static final void onVoicePermissionGranted(IntelligentDeepFragment fragment) {
    fragment.showVoicePopup();
  }
  
  public static final void invokeConsumer(Consumer<String> consumer, String value) {
    consumer.accept(value);
  }
  
  public static final void onAddSubItemText(IntelligentDeepFragment fragment, String parentId, String newTitle) {
    fragment.applyAddSubItem(parentId, newTitle);
  }
  
  /**
   * Inserts pair.second at the cursor. A negative selection start, meaning no cursor, inserts at
   * position 0.
   */
  public static final void insertKeywordText(IntelligentDeepFragment fragment, Pair pair) {
    Integer startPair = (Integer) pair.first;
    String inputText = (String) pair.second;
    TextView textView = fragment.chatEditText;
    if (textView != null) {
      textView.getEditableText().insert(textView.getSelectionStart() <= 0 ? 0 : textView.getSelectionStart(), inputText);
    }
  }
  
  /**
   * The spacer is hidden 50 ms after the popup is dismissed rather than at once.
   */
  public static final void onPopupDismissed(IntelligentDeepFragment intelligentDeepFragment) {
    intelligentDeepFragment.postDelayed(() -> {
      hideBottomView(intelligentDeepFragment);
    }, 50L);
  }
  
  public static final void hideBottomView(IntelligentDeepFragment intelligentDeepFragment) {
    View view = intelligentDeepFragment.bottomSpacerView;
    if (view != null) {
      view.setVisibility(View.GONE);
    }
  }
  
  public static final void onDeleteConfirmed(IntelligentDeepFragment intelligentDeepFragment, String id) {
    intelligentDeepFragment.applyDeleteSubItem(id);
  }
  
  /**
   * The dialog result carries the selected reason ids first and the free-text feedback second. It
   * is sent as a non-cancel dislike.
   */
  public static final void onDislikeFeedbackSubmitted(IntelligentDeepFragment intelligentDeepFragment, String recordId, kotlin.Pair result) {
    intelligentDeepFragment.sendDislike(recordId, false, (List<Integer>) result.getFirst(), (String) result.getSecond());
  }
  
  /**
   * Complete callback of the SSE listener. Work runs on the main thread only when a result is
   * present; the last two flags are not used.
   */
  public static final void onSseResponse(IntelligentDeepFragment fragment, SseResponseResultDto resultDto, boolean flag, boolean isLast, boolean flag2) {
    if (resultDto != null) {
      fragment.runOnMainThread(() -> {
        onSseResultDisplay(fragment, resultDto, flag);
      });
    }
  }
  
  /**
   * Shows a no-content toast when the result has no otherText and the flag is set. endSse is
   * skipped if a stop path already ran it.
   */
  public static final void onSseResultDisplay(IntelligentDeepFragment fragment, SseResponseResultDto resultDto, boolean flag) {
    if (!fragment.isFragmentAlive()) {
      return;
    }
    boolean noContent = StringUtils.isEmpty(resultDto.otherText) && flag;
    if (noContent) {
      fragment.showToast(fragment.getStringSafe(R.string.str_content_no_see));
    }
    if (fragment.stopped) {
      return;
    }
    fragment.endSse(noContent);
  }
  
  /**
   * Failure callback of the SSE listener. An exception is shown as an error, and a result object
   * is routed to onSseFinish; both may run for one call.
   */
  public static final void onSseEvent(IntelligentDeepFragment fragment, SseResponseResultDto resultDto, ApiException apiException) {
    if (apiException != null) {
      fragment.runOnMainThread(() -> {
        onSseErrorMessage(fragment, apiException);
      });
    }
    if (resultDto != null) {
      fragment.runOnMainThread(() -> {
        onSseFinish(fragment);
      });
    }
  }
  
  public static final void onSseErrorMessage(IntelligentDeepFragment fragment, ApiException apiException) {
    if (!fragment.isFragmentAlive()) {
      return;
    }
    // The stream is ended before the message is shown. Code 400070 additionally logs an analytics
    // event and opens the commodity page.
    fragment.endSse(true);
    fragment.showToast(apiException.getMessage());
    if (apiException.getCode() == 400070) {
      Analytics.trackEventSimple("str_event_spark_enter_deep_restricted", R.string.str_event_spark_enter_deep_restricted, "1.0.0");
      fragment.openSparkCommodityTag();
    }
  }
  
  public static final void onSseFinish(IntelligentDeepFragment fragment) {
    fragment.isFragmentAlive();
  }
  
  public static final void onSseOpened(IntelligentDeepFragment fragment) {
    fragment.runOnMainThread(() -> {
      onSseEndCallback(fragment);
    });
  }
  
  /**
   * Runs when a stream opens. It resets the stop flags, cancels and runs the pending loading hide,
   * switches to the running UI, notifies the chat page and clears the article editor.
   */
  public static final void onSseEndCallback(IntelligentDeepFragment fragment) {
    if (!fragment.isFragmentAlive()) {
      return;
    }
    fragment.sseEnded = false;
    fragment.stopped = false;
    fragment.handler.removeCallbacks(fragment.resetRunnable);
    fragment.resetRunnable.run();
    fragment.setGeneratingState(true, false);
    fragment.notifySseStart();
    fragment.clearContent(true);
  }
  
  /**
   * Each raw SSE message is parsed into IntelligentDto, re-serialized and pushed to the chat page.
   * recordId changes only when the event carries one, and parse errors drop the message silently.
   */
  public static final void onSseMessage(IntelligentDeepFragment fragment, String msg) {
    fragment.markInitialized();
    try {
      IntelligentDto dto = GsonUtils.fromJson(msg, IntelligentDto.class);
      if (dto != null) {
        IntelligentEventData eventData = dto.getEventData();
        String content = null;
        if ((eventData != null ? eventData.getRecordId() : null) != null) {
          IntelligentEventData recordData = dto.getEventData();
          fragment.recordId = recordData != null ? recordData.getRecordId() : null;
        }
        String json = GsonUtils.toJson(new Gson(), dto);
        fragment.sendSseContent(json);
        // Only article-type content of article-generation events on page 3 reaches the editor.
        if (fragment.pageType == 3 && Intrinsics.areEqual(dto.getEventType(), IntelligentEventType.ARTICLE_GENERATION.getValue())) {
          IntelligentEventData typeData = dto.getEventData();
          if (Intrinsics.areEqual(typeData != null ? typeData.getType() : null, IntelligentEventDataType.ARTICLE.getValue())) {
            IntelligentEventData contentData = dto.getEventData();
            if (contentData != null) {
              content = contentData.getContent();
            }
            if (content != null) {
              // Splitting keeps trailing empty pieces. For example "A\n B\n" gives "A", " B", "",
              // which is sent as "A\n", "B\n" and "". appendContent then ignores the empty last
              // piece.
              List<String> lines = StringsKt.split(content, new String[] { "\n" }, false, 0);
              if (lines.size() > 1) {
                int size = lines.size();
                for (int i = 0; i < size; i++) {
                  String line = StringsKt.trim((CharSequence) lines.get(i)).toString();
                  if (i == lines.size() - 1) {
                    fragment.appendContent(line);
                  } else {
                    fragment.appendContent(line + "\n");
                  }
                }
              } else {
                fragment.appendContent(StringsKt.trim((CharSequence) content).toString());
              }
            }
          }
        }
      }
    } catch (Exception ex) {
    }
  }
  
  public static final void onJsCallDeep(IntelligentDeepFragment intelligentDeepFragment, String tag, String param) {
    if (tag != null) {
      switch (tag) {
        case "iflydocs-intelligent-deep-info": {
          // A deep-info item opens the H5 preview with its url if it has one, otherwise its
          // content. Nothing opens when both are empty.
          InfoIndexItem item = (InfoIndexItem) GsonUtils.fromJson(param, new TypeToken<InfoIndexItem>() {
          }.getType());
          intelligentDeepFragment.logDebug("js ret deep info", "info:" + item);
          String url = item != null ? item.url : null;
          String target = "";
          if (url == null) {
            url = "";
          }
          if (url.length() == 0) {
            String content = item != null ? item.content : null;
            if (content != null) {
              target = content;
            }
          } else {
            target = url;
          }
          if (target.length() > 0) {
            intelligentDeepFragment.openH5Preview(target);
          }
          break;
        }
        case "iflydocs-intelligent-like": {
          String likeRecordId = JsonUtils.getString(param, "recordId");
          String cancel = JsonUtils.getString(param, "cancel");
          intelligentDeepFragment.logDebug("js ret like", "recordId:" + likeRecordId);
          // cancel is true only when the param holds the exact string "true".
          intelligentDeepFragment.sendLike(likeRecordId, Intrinsics.areEqual(cancel, "true"));
          break;
        }
        case "iflydocs-intelligent-dislike": {
          String dislikeRecordId = JsonUtils.getString(param, "recordId");
          String cancel = JsonUtils.getString(param, "cancel");
          intelligentDeepFragment.logDebug("js ret dislike", "recordId:" + dislikeRecordId);
          intelligentDeepFragment.showDislikeDialog(dislikeRecordId, Intrinsics.areEqual(cancel, "true"));
          break;
        }
        // The chat page's end-of-message signal moves the UI into its finished state.
        case "iflydocs-intelligent-end-message":
          intelligentDeepFragment.finishGeneration();
          break;
        // Outline and article taps are refused until finishGeneration has set outlineReady.
        case "iflydocs-intelligent-outline":
          if (!intelligentDeepFragment.outlineReady) {
            intelligentDeepFragment.showToast("请稍后");
            return;
          }
          if (StringUtils.isNotEmpty(param)) {
            intelligentDeepFragment.openOutlinePreview(param);
          }
          break;
        case "iflydocs-intelligent-keyword":
          intelligentDeepFragment.processKeyword(param);
          break;
        case "iflydocs-intelligent-article":
          if (!intelligentDeepFragment.outlineReady) {
            intelligentDeepFragment.showToast("请稍后");
            return;
          }
          if (StringUtils.isNotEmpty(param)) {
            intelligentDeepFragment.previewArticle(param);
          }
          break;
        case "iflydocs-intelligent-status-message": {
          String status = JsonUtils.getString(param, "status");
          intelligentDeepFragment.lastStatusText = JsonUtils.getString(param, "lastStatus");
          intelligentDeepFragment.logDebug("status", "status:" + status, "lastStatus:" + intelligentDeepFragment.lastStatusText);
          // The duplicate check runs before the null default. The first null status is ignored
          // while currentStatus is still null, and a second "search" in a row is also ignored.
          if (Intrinsics.areEqual(intelligentDeepFragment.currentStatus, status)) {
            return;
          }
          if (status == null) {
            status = "think";
          }
          intelligentDeepFragment.currentStatus = status;
          // "outline" and "article" share one icon. Other values such as "common" only update
          // currentStatus.
          switch (status) {
            case "search":
              intelligentDeepFragment.showSearchIcon();
              break;
            case "think":
              intelligentDeepFragment.showThinkIcon();
              break;
            case "outline":
            case "article":
              intelligentDeepFragment.showArticleIcon();
              break;
            default:
              break;
          }
          break;
        }
        case "iflydocs-intelligent-last-content":
          intelligentDeepFragment.lastOutline = JsonUtils.getString(param, "outline");
          intelligentDeepFragment.lastArticle = JsonUtils.getString(param, "article");
          break;
        default:
          break;
      }
    }
  }
  
  public static final void onArticleJsCall(IntelligentDeepFragment fragment, String tag, String param) {
    fragment.logDebug("onJSCallListenerArticle", "tag:" + tag + ",param:" + param);
    // When the editor reports that its stream has terminated, the progress bar is replaced with
    // the save button on page 3.
    if (Intrinsics.areEqual(tag, "iflydocs-editor-sse-terminated")) {
      fragment.switchArticleAdaptView();
    }
  }
  
  /**
   * Outline page notifications carry a type and a nested item JSON. Add and delete buttons open
   * their dialogs only when the item has an id.
   */
  public static final void onOutlineNotify(IntelligentDeepFragment fragment, String message, String paramJson) {
    if (Intrinsics.areEqual(message, "iflydocs-notify-info")) {
      String type = JsonUtils.getString(paramJson, "type");
      String item = JsonUtils.getString(paramJson, "item");
      if (Intrinsics.areEqual(type, "add-btn")) {
        String id = JsonUtils.getString(item, "id");
        fragment.logDebug("add-btn", "id:" + id);
        if (id != null) {
          fragment.showAddSubItemDialog(id);
        }
      } else if (Intrinsics.areEqual(type, "delete-btn")) {
        String id = JsonUtils.getString(item, "id");
        fragment.logDebug("delete-btn", "id:" + id);
        if (id != null) {
          fragment.confirmDeleteSubItem(id);
        }
      }
    }
  }
  
  @Override
  public boolean onBackPressedHandled() {
    // The page type is read from the LiveData and defaults to 1 when the model or its value is
    // missing.
    PrivacyTracker paramsViewModel = this.paramsViewModel;
    LiveData<Integer> data;
    Integer value;
    if (paramsViewModel == null || (data = paramsViewModel.pageTypeLiveData()) == null || (value = data.getValue()) == null) {
      value = 1;
    }
    int currentPage = value.intValue();
    // On pages 2 and 3, back returns to page 1 and is consumed. On page 1 a running stream first
    // asks to stop, and confirming closes the activity.
    if (currentPage != 2 && currentPage != 3) {
      if (!this.sseEnded) {
        showStopDialog(() -> finishAfterStop(this));
        return true;
      }
      return super.onBackPressedHandled();
    }
    setPageType(1);
    return true;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Sends the initial element request with needContent false, so the create type is
    // ELEMENT_2_OUTLINE unless the topic is "6".
    submitElementRequest(this.fid, false, null, null);
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    KeyboardUtils.registerSoftInputChangedListener(activity, height -> onKeyboardVisibilityChanged(this, height));
    PrivacyTracker paramsViewModel = this.paramsViewModel;
    if (paramsViewModel != null) {
      LiveData<Integer> pageTypeLiveData = paramsViewModel.pageTypeLiveData();
      if (pageTypeLiveData != null) {
        // Maps each page type to its views and toolbar title. A null value or a value other than
        // 1, 2 or 3 leaves the views unchanged and sets an empty title.
        pageTypeLiveData.observe(getViewLifecycleOwner(), type -> {
          IntelligentActivity intelligentActivity = (IntelligentActivity) getActivity();
          String pageTitle = "";
          if (type == null || type.intValue() != 1) {
            if (type != null && type.intValue() == 2) {
              hideViews(bottomView);
              showViews(toolContainer, outlineGenView);
              View view = outlineWebContainer;
              if (view != null) {
                view.bringToFront();
              }
              pageTitle = "大纲";
            } else if (type != null && type.intValue() == 3) {
              hideViews(bottomView, outlineGenView);
              showViews(toolContainer, articleGenIngView);
              View view = articleWebContainer;
              if (view != null) {
                view.bringToFront();
              }
              showArticleGenGif();
              // Entering page 3 switches the note editor into append SSE mode before paragraphs
              // arrive and starts the progress gif.
              startSse(true);
              String titleText = title;
              if (titleText != null) {
                pageTitle = titleText;
              }
            }
          } else {
            hideViews(toolContainer, articleAdaptView, outlineGenView, articleGenIngView);
            showViews(bottomView);
            View view = intelligentWebContainer;
            if (view != null) {
              view.bringToFront();
            }
            View outlineView = outlineWebView;
            if (outlineView != null) {
              outlineView.clearFocus();
            }
            String titleText = title;
            if (titleText != null) {
              pageTitle = titleText;
            }
          }
          if (intelligentActivity != null) {
            AppToolBar2 toolBar = intelligentActivity.getToolBar();
            if (toolBar != null) {
              toolBar.setTitle(pageTitle);
            }
          }
        });
      }
    }
    // Publishing 1 here triggers the observer once, so the chat layout is applied at start.
    setPageType(1);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loading shows before anything is ready. It is hidden by resetRunnable once a session id
    // arrives or a stream opens.
    showLoading();
    Bundle bundle = getArguments();
    if (bundle != null) {
      this.fid = bundle.getString("fid");
      this.topicType = bundle.getString("topic");
      this.advanceMode = bundle.getBoolean("advance_mode", false);
      this.subTopicType = bundle.getString("sub_topic");
      String title = bundle.getString("title");
      this.title = title == null ? "智能体" : title;
    }
    this.hasFid = StringUtils.isNotEmpty(this.fid);
    this.extraParams = ParamsIntelligentOutlineBinder.getInstance().getExtraParams();
    this.intelligentViewModel = createViewModelProvider().get(SparkViewModel.class);
    this.outlineModel = createViewModelProvider().get(FsOptViewModel.class);
    this.paramsViewModel = createViewModelProvider().get(PrivacyTracker.class);
    // One listener is created, flagged and silently cancelled before any callbacks are attached.
    // The four callbacks forward to the static handlers, which do their UI work on the main
    // thread.
    SseEventListener sseEventHandler = new SseEventListener();
    this.sseClient = sseEventHandler;
    sseEventHandler.setFlagged(true);
    sseEventHandler.cancelSilently();
    sseEventHandler.setCompleteCallback((resultDto, flag, isLast, flag2) -> {
      onSseResponse(this, resultDto, flag, isLast, flag2);
    });
    sseEventHandler.setFailureCallback((resultDto, apiException) -> {
      onSseEvent(this, resultDto, apiException);
    });
    sseEventHandler.setOpenCallback(() -> {
      onSseOpened(this);
    });
    sseEventHandler.setOtherTextCallback(msg -> {
      onSseMessage(this, msg);
    });
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_intelligent_deep_view, container, false);
    return view;
  }
  
  @Override
  public void onDestroy() {
    // Destroys the outline and article AgentWeb instances, dismisses the popups and dialogs and
    // clears the gifs. It also clears the shared outline params and cancels the stream.
    super.onDestroy();
    if (this.outlineEditor != null) this.outlineEditor.destroy();
    if (this.articleEditor != null) this.articleEditor.destroy();
    MicTextPopup micTextPopup = this.popupWindow;
    if (micTextPopup != null) {
      micTextPopup.dismissAndReset();
    }
    TextView textView = this.chatEditText;
    if (textView != null) {
      textView.removeTextChangedListener(this.textWatcherValue);
    }
    dismissDislikeDialog();
    clearIntelligentGif();
    clearArticleGenGif();
    ParamsIntelligentOutlineBinder.getInstance().clearParams();
    SseEventListener sseEventHandler = this.sseClient;
    if (sseEventHandler != null) {
      sseEventHandler.cancelSilently();
    }
    this.sseClient = null;
  }
  
  @Override
  public void onStart() {
    // The network listener is active only between onStart and onStop.
    super.onStart();
    NetworkUtils.registerNetworkStatusChangedListener(this.networkListener);
  }
  
  @Override
  public void onStop() {
    super.onStop();
    NetworkUtils.unregisterNetworkStatusChangedListener(this.networkListener);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.intelligentWebContainer = view.findViewById(R.id.fl_intelligent_web);
    this.outlineWebContainer = view.findViewById(R.id.fl_intelligent_outline_web);
    this.articleWebContainer = view.findViewById(R.id.fl_intelligent_article_web);
    // The three web pages are created first, so their JS access fields exist before any click
    // handler can call into them.
    initDeepWebView(this.intelligentWebContainer);
    initOutlineWebView(this.outlineWebContainer);
    initArticleWebView(this.articleWebContainer);
    this.gifImageView = view.findViewById(R.id.iv_intelligent_gif);
    this.bottomView = view.findViewById(R.id.csvg_intelligent_bottom);
    this.toolContainer = view.findViewById(R.id.cl_other_tool_container);
    this.outlineGenView = view.findViewById(R.id.csvg_outline_gen_view);
    this.articleGenIngView = view.findViewById(R.id.csvg_article_gen_ing);
    this.articleGenGifView = view.findViewById(R.id.iv_article_gen_ing);
    this.articleStopView = view.findViewById(R.id.tv_article_ing_stop);
    this.articleAdaptView = view.findViewById(R.id.csvg_article_adapt);
    this.bottomSpacerView = view.findViewById(R.id.v_bottom);
    this.stopView = view.findViewById(R.id.iv_intelligent_stop);
    this.tipText = view.findViewById(R.id.tv_intelligent_tip);
    this.micView = view.findViewById(R.id.iv_intelligent_chat_mic);
    this.sendView = view.findViewById(R.id.iv_intelligent_chat_send);
    View micButton = this.micView;
    if (micButton != null) {
      micButton.setOnClickListener(v -> onVoiceClick(this, v));
    }
    // With running false and skipFinish true, this hides the inputs, the stop button and the
    // bottom area without running finishGeneration.
    setGeneratingState(false, true);
    setClickListeners(this.stopView, this.sendView, this.outlineGenView, this.articleStopView, this.articleAdaptView);
    ScrollEditText editText = view.findViewById(R.id.et_intelligent_chat);
    this.chatEditText = editText;
    if (editText != null) {
      editText.addTextChangedListener(this.textWatcherValue);
      // Input is capped at 500 characters, matching the TextWatcher warning. Send starts disabled
      // until text is entered.
      editText.setMaxLength(500);
    }
    setSendEnabled(false);
  }
  
  /**
   * Tells the note editor to enter SSE mode. The boolean is formatted into the %s placeholder.
   */
  public final void startSse(boolean append) {
    callJs(this.articleHandler, "handler.startSSE(%s)", new Object[] { append }, null);
  }
  
  public final JsBridge buildDeepCallback() {
    return new JsBridge(this.deepJsListener);
  }
  
  public final JsBridge buildOutlineCallback() {
    return new JsBridge(this.outlineJsListener);
  }
  
  public final JsBridge buildArticleCallback() {
    return new JsBridge(this.articleJsListener);
  }
  
  /**
   * Stores the chat AgentWeb and its JS access in the inherited resourceHolder and webView fields.
   * Caching is disabled, "JSHandler" is registered, and the client that starts the session is
   * attached.
   */
  public final void initDeepWebView(ViewGroup deepViewGroup) {
    this.resourceHolder = createDeepEditor(deepViewGroup);
    WebView.setWebContentsDebuggingEnabled(false);
    AgentWeb deepEditor = this.resourceHolder;
    if (deepEditor != null) {
      this.intelligentWebView = deepEditor.getWebCreator().getWebView();
      deepEditor.getAgentWebSettings().getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      deepEditor.getJsInterfaceHolder().addJavaObject("JSHandler", buildDeepCallback());
      this.webView = deepEditor.getJsAccessEntrace();
    }
    WebView intelligentWebView = this.intelligentWebView;
    if (intelligentWebView != null) {
      intelligentWebView.setWebViewClient(this.deepWebClient);
      intelligentWebView.setWebChromeClient(this.deepChromeClient);
      intelligentWebView.setBackgroundColor(requireContext().getColor(R.color.white));
    }
  }
  
  public final AgentWeb createDeepEditor(ViewGroup deepViewGroup) {
    return buildDeepIndicator(deepViewGroup).createAgentWeb().ready().go(this.deepUrlValue);
  }
  
  /**
   * Fills the container with match_parent size and turns off the AgentWeb progress indicator. The
   * outline and article builders below do the same for their pages.
   */
  public final AgentWeb.CommonBuilder buildDeepIndicator(ViewGroup deepViewGroup) {
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    AgentWeb.AgentBuilder mBuilder = AgentWeb.with(this);
    AgentWeb.CommonBuilder configBuilder = mBuilder.setAgentWebParent(deepViewGroup, layoutParams).closeIndicator();
    return configBuilder;
  }
  
  /**
   * Same setup as the chat page for the outline page. Its JS access is kept in outlineHandler.
   */
  public final void initOutlineWebView(ViewGroup outlineViewGroup) {
    this.outlineEditor = createOutlineEditor(outlineViewGroup);
    WebView.setWebContentsDebuggingEnabled(false);
    AgentWeb outlineEditor = this.outlineEditor;
    if (outlineEditor != null) {
      this.outlineWebView = outlineEditor.getWebCreator().getWebView();
      outlineEditor.getAgentWebSettings().getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      outlineEditor.getJsInterfaceHolder().addJavaObject("JSHandler", buildOutlineCallback());
      this.outlineHandler = outlineEditor.getJsAccessEntrace();
    }
    WebView outlineWebView = this.outlineWebView;
    if (outlineWebView != null) {
      outlineWebView.setWebViewClient(this.outlineWebClient);
      outlineWebView.setWebChromeClient(this.outlineChromeClient);
      outlineWebView.setBackgroundColor(requireContext().getColor(R.color.white));
    }
  }
  
  public final AgentWeb createOutlineEditor(ViewGroup outlineViewGroup) {
    return buildOutlineIndicator(outlineViewGroup).createAgentWeb().ready().go(this.outlineUrlValue);
  }

  public final AgentWeb.CommonBuilder buildOutlineIndicator(ViewGroup outlineViewGroup) {
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    AgentWeb.AgentBuilder mBuilder = AgentWeb.with(this);
    AgentWeb.CommonBuilder configBuilder = mBuilder.setAgentWebParent(outlineViewGroup, layoutParams).closeIndicator();
    return configBuilder;
  }
  
  /**
   * Same setup for the note editor page. Its JS access is kept in articleHandler, and
   * page-finished starts editor initialization.
   */
  public final void initArticleWebView(ViewGroup articleViewGroup) {
    this.articleEditor = createNoteEditor(articleViewGroup);
    WebView.setWebContentsDebuggingEnabled(false);
    AgentWeb articleEditor = this.articleEditor;
    if (articleEditor != null) {
      this.articleWebView = articleEditor.getWebCreator().getWebView();
      articleEditor.getAgentWebSettings().getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      articleEditor.getJsInterfaceHolder().addJavaObject("JSHandler", buildArticleCallback());
      this.articleHandler = articleEditor.getJsAccessEntrace();
    }
    WebView articleWebView = this.articleWebView;
    if (articleWebView != null) {
      articleWebView.setWebViewClient(this.articleWebClient);
      articleWebView.setWebChromeClient(this.articleChromeClient);
      articleWebView.setBackgroundColor(requireContext().getColor(R.color.white));
    }
  }
  
  public final AgentWeb createNoteEditor(ViewGroup articleViewGroup) {
    return buildArticleIndicator(articleViewGroup).createAgentWeb().ready().go(this.noteUrlValue);
  }
  
  public final AgentWeb.CommonBuilder buildArticleIndicator(ViewGroup articleViewGroup) {
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    AgentWeb.AgentBuilder mBuilder = AgentWeb.with(this);
    AgentWeb.CommonBuilder configBuilder = mBuilder.setAgentWebParent(articleViewGroup, layoutParams).closeIndicator();
    return configBuilder;
  }
  
  public final void setTextViewPlaceholder(String hint) {
    // The hint is placed inside a single-quoted JS string literal.
    callJs(this.articleHandler, "handler.setTextViewPlaceholder('%s')", new Object[] { hint }, null);
  }
  
  public final void initEditor() {
    callJs(this.articleHandler, "handler.initEditor({},{})", new Object[0], null);
  }
  
  /**
   * The callback receives the JS evaluation result of getContents. saveArticleContent sends that
   * result as the snapshot body.
   */
  public final void getEditorContents(ValueCallback<String> callback) {
    callJs(this.articleHandler, "handler.editor.getContents()", new Object[0], callback);
  }
  
  public final void getEditorLength(ValueCallback<String> callback) {
    callJs(this.articleHandler, "handler.editor.getLength()", new Object[0], callback);
  }
  
  public final void clearContent(boolean flag) {
    callJs(this.articleHandler, "handler.clearContent(%s)", new Object[] { flag }, null);
  }
  
  public final void addParagraph(String content) {
    callJs(this.articleHandler, "handler.addParagraph('%s')", new Object[] { content }, null);
  }
  
  public final void enableEditor(boolean flag) {
    callJs(this.articleHandler, "handler.editor.enable(%s)", new Object[] { flag }, null);
  }
  
  /**
   * Adapts the Consumer to the ValueCallback expected by callJs. It receives the raw JS result
   * string.
   */
  public final void requestOutline(Consumer<String> consumer) {
    callJs(this.outlineHandler, "handler.getOutline()", new Object[0], (ValueCallback<String>) value -> {
      invokeConsumer(consumer, value);
    });
  }
  
  /**
   * The outline text is placed inside a single-quoted JS literal in the outline page.
   */
  public final void loadOutlineData(String outlineContent) {
    callJs(this.outlineHandler, "handler.loadData('%s')", new Object[] { outlineContent }, null);
  }
  
  public final void applyAddSubItem(String parentId, String newTitle) {
    callJs(this.outlineHandler, "handler.applyAddSubItem('%s','%s')", new Object[] { parentId, newTitle }, null);
  }
  
  public final void applyDeleteSubItem(String selectedId) {
    callJs(this.outlineHandler, "handler.applyDeleteSubItem('%s')", new Object[] { selectedId }, null);
  }
  
  /**
   * Every editor and outline call goes through evaluateJsOn with the target page's JS access and
   * optional result callback.
   */
  public final void callJs(JsAccessEntrace editorContext, String js, Object[] args, ValueCallback<String> callback) {
    evaluateJsOn(editorContext, js, args, callback);
  }
  
  /**
   * Sends a like with the record id and the cancel flag. On success the chat page is asked to
   * refresh its like state.
   */
  public final void sendLike(String recordIdValue, boolean cancel) {
    submitFeedback(true, MapsKt.mapOf(new kotlin.Pair[] { TuplesKt.to("recordId", recordIdValue), TuplesKt.to("like", Boolean.TRUE), TuplesKt.to("cancel", cancel) }));
  }
  
  /**
   * A cancel sends only id, like false and cancel true. A real dislike adds the selected reason
   * ids and the feedback text.
   */
  public final void sendDislike(String recordIdValue, boolean cancel, List<Integer> selectedReasons, String feedback) {
    Map map;
    if (cancel) {
      map = MapsKt.mapOf(new kotlin.Pair[] { TuplesKt.to("recordId", recordIdValue), TuplesKt.to("like", Boolean.FALSE), TuplesKt.to("cancel", Boolean.TRUE) });
    } else {
      map = MapsKt.mapOf(new kotlin.Pair[] { TuplesKt.to("recordId", recordIdValue), TuplesKt.to("like", Boolean.FALSE), TuplesKt.to("cancel", Boolean.FALSE), TuplesKt.to("dislikeReasons", selectedReasons), TuplesKt.to("feedback", feedback) });
    }
    submitFeedback(false, map);
  }
  
  /**
   * Each call adds a new observer to the returned LiveData. Only success shows the thank-you toast
   * and refreshes the like or dislike state; failure is silent.
   */
  public final void submitFeedback(boolean isLike, Map<String, ? extends Object> map) {
    if (getActivity() == null) {
      return;
    }
    SparkViewModel intelligentViewModel = this.intelligentViewModel;
    if (intelligentViewModel != null) {
      LiveData<Boolean> saveSettings = intelligentViewModel.saveSettings((Map<String, Object>) map);
      if (saveSettings != null) {
        saveSettings.observe(getViewLifecycleOwner(), success -> {
          if (success) {
            showToast("感谢您的反馈");
            if (isLike) {
              requestLikeStatus();
            } else {
              requestDislikeStatus();
            }
          }
        });
      }
    }
  }
  
  public final void requestLikeStatus() {
    evaluateJsSimple("handler.likeStatus()");
  }
  
  public final void requestDislikeStatus() {
    evaluateJsSimple("handler.dislikeStatus()");
  }
  
  /**
   * Builds the element-attribute request. The sub topic, outline text and structured outline are
   * attached only when present.
   */
  public final void submitElementRequest(String fid, boolean needContent, String presetContent, JsonArray structOutline) {
    RequestElementAttributeDto requestModel = new RequestElementAttributeDto();
    requestModel.fid = fid;
    requestModel.topicType = this.topicType;
    if (StringUtils.isNotEmpty(this.subTopicType)) {
      requestModel.subTopicType = this.subTopicType;
    }
    requestModel.element = this.extraParams;
    requestModel.createType = getCreateType(needContent);
    if (presetContent != null) {
      RequestElementAttributeDto.OutlineContentDto outlineWrapper = new RequestElementAttributeDto.OutlineContentDto();
      outlineWrapper.content = presetContent;
      requestModel.outline = outlineWrapper;
    }
    if (structOutline != null) {
      RequestElementAttributeDto.StructOutlineContentDto structWrapper = new RequestElementAttributeDto.StructOutlineContentDto();
      structWrapper.content = structOutline;
      requestModel.structOutline = structWrapper;
    }
    requestModel.advancedMode = this.advanceMode;
    SparkViewModel intelligentViewModel = this.intelligentViewModel;
    if (intelligentViewModel != null) {
      intelligentViewModel.fetchElementAttribute(requestModel);
    }
  }
  
  public final void createChatSession() {
    SparkViewModel intelligentViewModel = this.intelligentViewModel;
    if (intelligentViewModel != null) {
      ExtraParams extraParams = this.extraParams;
      String sessionTitle = extraParams != null ? extraParams.title : null;
      // The session title comes from extraParams and defaults to "" when extraParams or its title
      // is null.
      LiveData<String> sessionIdLiveData = intelligentViewModel.requestChatIdWith(this.fid, sessionTitle == null ? "" : sessionTitle);
      if (sessionIdLiveData != null) {
        sessionIdLiveData.observe(getViewLifecycleOwner(), cid -> {
          // An empty session id shows a toast and closes the activity. Otherwise the id is stored
          // and the deep-create stream starts on the shared SSE listener.
          scheduleHideLoading(5000L);
          if (StringUtils.isEmpty(cid)) {
            showToast("创建会话失败，请重试");
            Activity activity = getActivity();
            if (activity != null) {
              activity.finish();
            }
            return;
          }
          chatId = cid;
          sendDeepCreate(false);
        });
      }
    }
  }
  
  public final void sendDeepCreate(boolean isContentRequest) {
    DeepCreateSseDto createSseDto = new DeepCreateSseDto();
    createSseDto.setElement(this.extraParams);
    createSseDto.setChatId(this.chatId);
    String topicType = this.topicType;
    // A null topicType defaults to 5. The create type is computed with forContent false.
    createSseDto.setTopicType(topicType != null ? Integer.parseInt(topicType) : 5);
    if (StringUtils.isNotEmpty(this.subTopicType)) {
      createSseDto.setSubTopicType(Integer.parseInt(this.subTopicType));
    }
    createSseDto.setCreateType(getCreateType(false));
    createSseDto.setAdvancedMode(this.advanceMode);
    createSseDto.setFid(this.fid);
    SparkViewModel intelligentViewModel = this.intelligentViewModel;
    if (intelligentViewModel != null) {
      intelligentViewModel.startDeepCreate(createSseDto, this.sseClient);
    }
  }

  public final void sendChatMessage(String question, String currentOutline, String currentArticle) {
    ChatSseDto chatSseDto = new ChatSseDto();
    ExtraParams extraParams = this.extraParams;
    // The outline and article are set on the object returned by extraParams.copy(), not on
    // extraParams itself. They are null when extraParams is null.
    ExtraParams copiedParams = extraParams != null ? extraParams.copy() : null;
    if (copiedParams != null) {
      copiedParams.outline = currentOutline;
    }
    if (copiedParams != null) {
      copiedParams.article = currentArticle;
    }
    chatSseDto.setExtraParams(copiedParams);
    chatSseDto.setChatId(this.chatId);
    String topicType = this.topicType;
    chatSseDto.setTopicType(topicType != null ? Integer.parseInt(topicType) : 5);
    if (StringUtils.isNotEmpty(this.subTopicType)) {
      chatSseDto.setSubTopicType(Integer.parseInt(this.subTopicType));
    }
    // The question travels as the keywords of the chat request.
    chatSseDto.setKeywords(question);
    SparkViewModel intelligentViewModel = this.intelligentViewModel;
    if (intelligentViewModel != null) {
      intelligentViewModel.startRegularChat(chatSseDto, this.sseClient);
    }
  }

  public final void saveArticleToServer(String docFid, String articleContent, Consumer<String> consumer) {
    FsOptViewModel outlineModel = this.outlineModel;
    if (outlineModel != null) {
      LiveData<Boolean> saveLiveData = outlineModel.saveSnapshot(docFid, articleContent);
      if (saveLiveData != null) {
        // generating is cleared and loading hidden before the consumer runs. The consumer receives
        // docFid on success and null on failure.
        saveLiveData.observe(getViewLifecycleOwner(), success -> {
          generating = false;
          hideLoading();
          if (success) {
            consumer.accept(docFid);
          } else {
            consumer.accept(null);
          }
        });
      }
    }
  }
  
  /**
   * Topic "6" gives ELEMENT_2_CONTENT whatever else holds. forContent on page 3 gives
   * OUTLINE_2_CONTENT, and every other case gives ELEMENT_2_OUTLINE.
   */
  public final int getCreateType(boolean forContent) {
    if (Intrinsics.areEqual(this.topicType, "6")) {
      return ContentCreateType.ELEMENT_2_CONTENT.getType();
    }
    if (forContent && this.pageType == 3) {
      return ContentCreateType.OUTLINE_2_CONTENT.getType();
    }
    return ContentCreateType.ELEMENT_2_OUTLINE.getType();
  }
  
  public final void switchArticleAdaptView() {
    // The swap happens only on the article page.
    if (this.pageType == 3) {
      hideViews(articleGenIngView);
      showViews(articleAdaptView);
    }
  }
  
  public final void saveArticle() {
    // Saving starts with a length check; onArticleLengthResult decides whether to read and upload
    // the contents.
    getEditorLength(length -> onArticleLengthResult(this, length));
  }
  
  public final void processKeyword(String param) {
    if (getActivity() == null) {
      return;
    }
    if (param == null || param.length() == 0) {
      return;
    }
    logDebug("processKeyword", "param:" + param);
    String keyword = JsonUtils.getString(param, "keyword");
    JsonUtils.getInt(param, "code");
    // The keyword is sent as a chat message with the last outline and article, without adding a
    // user bubble.
    sendChatMessage(keyword, this.lastOutline, this.lastArticle);
  }
  
  public final void openOutlinePreview(String payload) {
    if (getActivity() == null) {
      return;
    }
    logDebug("jumOutlinePreview", "outline:" + payload);
    // The outline is loaded into the outline page before switching, so page 2 opens with the
    // content already requested.
    loadOutlineData(payload);
    setPageType(2);
  }
  
  public final void setPageType(int type) {
    // The field is updated before the LiveData so code reading pageType right after sees the new
    // page. LiveData.setValue must be called on the main thread.
    this.pageType = type;
    PrivacyTracker paramsViewModel = this.paramsViewModel;
    MutableLiveData<Integer> pageTypeLiveData = paramsViewModel != null ? paramsViewModel.pageTypeLiveData() : null;
    if (pageTypeLiveData != null) {
      pageTypeLiveData.setValue(type);
    }
  }
  
  public final void previewArticle(String payload) {
    if (getActivity() == null) {
      return;
    }
    // The snapshot and outline params are handed over through the OpsBinder and
    // ParamsIntelligentContentBinder singletons, not through intent extras.
    OpsBinder.getInstance().setSnapshot(payload);
    ParamsIntelligentContentBinder paramsBinder = ParamsIntelligentContentBinder.getInstance();
    paramsBinder.setOutline(this.lastOutline);
    Intent contentIntent = new Intent(getActivity(), NotePreviewActivity.class);
    paramsBinder.bindParams(new String[0], new String[0], this.extraParams);
    contentIntent.putExtra("topic", this.topicType);
    if (StringUtils.isNotEmpty(this.subTopicType)) {
      contentIntent.putExtra("sub_topic", this.subTopicType);
    }
    contentIntent.putExtra("advance_mode", this.advanceMode);
    contentIntent.putExtra("fid", this.fid);
    contentIntent.putExtra("preview-from", "deep");
    contentIntent.putExtra("chatId", this.chatId);
    ActivityTransitionUtils.startActivityWithAnimation(getActivity(), contentIntent);
  }
  
  public final void finishGeneration() {
    boolean isOutlineReady = true;
    this.outlineReady = true;
    showFinishIcon();
    // The && check binds before the ||. With currentStatus "common" and lastStatus "outline", the
    // outline tip shows and the input stays hidden; with lastStatus "article", the done tip shows
    // and the input returns.
    if (Intrinsics.areEqual(this.currentStatus, "common") && Intrinsics.areEqual(this.lastStatusText, "outline") || Intrinsics.areEqual(this.currentStatus, "outline")) {
      setTipText("大纲已完成，你可以选择“生成全文”");
      isOutlineReady = false;
    } else {
      updateTaskStatus(false);
    }
    // The stop button is hidden in both branches. The chat page scrolls to the bottom 100 ms
    // later.
    setActionButtonsVisible(isOutlineReady, false);
    postDelayed(() -> {
      scrollToBottom();
    }, 100L);
  }
  
  /**
   * outlineReady is cleared so preview taps wait for the new run.
   */
  public final void resetToThink() {
    this.outlineReady = false;
    showThinkIcon();
  }
  
  public final void updateTaskStatus(boolean running) {
    if (running) {
      setTipText("正在执行任务中…");
    } else {
      setTipText("任务完成，请您检查指正");
    }
  }
  
  public final void setTipText(String value) {
    TextView textView = this.tipText;
    if (textView != null) {
      textView.setText(value);
    }
  }
  
  public final void startCreatingSession() {
    createChatSession();
  }
  
  /**
   * The editor stays read-only; only generated paragraphs are added through JS.
   */
  public final void initArticleEditor() {
    initEditor();
    setTextViewPlaceholder("");
    enableEditor(false);
  }
  
  public final void setSendEnabled(boolean value) {
    View view = this.sendView;
    if (view != null) {
      view.setEnabled(value);
    }
  }
  
  public final void setClickListeners(View... views) {
    for (View view : views) {
      if (view != null) {
        // Null views are skipped, and each remaining view gets its own DelayedClickListener
        // wrapper around the shared listener.
        view.setOnClickListener(DelayedClickListener.wrap(this.clickListener));
      }
    }
  }
  
  /**
   * The first flag controls the mic, send and input; the second controls the stop button
   * independently.
   */
  public final void setActionButtonsVisible(boolean visible, boolean showStop) {
    if (visible) {
      showViews(micView, sendView, chatEditText);
    } else {
      hideViews(micView, sendView, chatEditText);
    }
    if (showStop) {
      showViews(stopView);
    } else {
      hideViews(stopView);
    }
  }
  
  /**
   * Running hides the inputs and shows stop, shows the bottom area only on page 1 and resets to
   * the think state. Not running hides the bottom area and finishes unless skipFinish is set.
   */
  public final void setGeneratingState(boolean running, boolean skipFinish) {
    setActionButtonsVisible(false, running);
    if (running) {
      if (this.pageType == 1) {
        showViews(bottomView);
      }
      updateTaskStatus(true);
      resetToThink();
    } else {
      hideViews(bottomView);
      if (!skipFinish) {
        finishGeneration();
      }
    }
  }
  
  public final void saveRecordId() {
    // Nothing is sent when no record id has arrived yet.
    CharSequence text = this.recordId;
    boolean isEmpty = (text == null || text.length() == 0);
    if (isEmpty) {
      return;
    }
    SparkViewModel intelligentViewModel = this.intelligentViewModel;
    if (intelligentViewModel != null) {
      intelligentViewModel.requestStatus(this.recordId);
    }
  }
  
  public final void scheduleHideLoading(long delayMillis) {
    // Uses the inherited handler. onSseEndCallback removes this posting when a stream opens first.
    this.handler.postDelayed(this.resetRunnable, delayMillis);
  }
  
  public final void appendContent(String text) {
    // A first chunk of exactly "\n" is dropped. Blank and newline-only chunks do not replace
    // lastParagraph, and an empty chunk is not sent to the editor.
    if (this.lastParagraph == null && Intrinsics.areEqual(text, "\n")) {
      return;
    }
    if (!Intrinsics.areEqual(this.lastParagraph, text) && !Intrinsics.areEqual(text, "\n") && !Intrinsics.areEqual(text, "")) {
      this.lastParagraph = text;
    }
    if (text.length() == 0) {
      return;
    }
    addParagraph(text);
  }
  
  public final void addUserInfo(String message) {
    evaluateJsFormatted("handler.addUserInfo('%s')", message);
  }
  
  public final void sendSseContent(String content) {
    evaluateJsFormatted("handler.sseContent('%s')", content);
  }
  
  public final void endSse(boolean justFinish) {
    this.lastParagraph = null;
    // On the article page a closing newline is added and the editor's SSE mode is closed before
    // the end flags are set.
    if (this.pageType == 3) {
      addParagraph("\n");
      closeSse(justFinish);
    }
    this.sseEnded = true;
    // Clearing outlineGenerated allows the next outline to start another full-text run. The global
    // done event is emitted on every end.
    this.outlineGenerated = false;
    evaluateJsFormatted("handler.sseEnd(%s)", justFinish);
    EventEmitter.instance.emit("key_event_ai_gen_done", Boolean.TRUE);
  }
  
  public final void notifySseStart() {
    Object[] args = new Object[2];
    args[0] = Boolean.TRUE;
    String topicType = this.topicType;
    // The topic is parsed to int and becomes -1 when missing.
    args[1] = topicType != null ? Integer.parseInt(topicType) : -1;
    evaluateJsFormatted("handler.sseStart(%s,%s)", args);
  }
  
  public final void closeSse(boolean aiGenDoneMap) {
    callJs(this.articleHandler, "handler.closeSSE(%s)", new Object[] { aiGenDoneMap }, null);
  }
  
  public final void clearArticleGenGif() {
    ImageView imageView = this.articleGenGifView;
    if (imageView != null) {
      Glide.with(this).clear(imageView);
      imageView.setImageDrawable(null);
    }
  }
  
  public final void scrollToBottom() {
    evaluateJsSimple("handler.scrollToBottom()");
  }
  
  public final void showVoicePopup() {
    // The popup is created lazily and anchored to the mic view. A tap while it is showing only
    // dismisses it.
    if (this.popupWindow == null) {
      FragmentActivity activity = getActivity();
      if (activity == null) {
        return;
      }
      View view = this.micView;
      this.popupWindow = new MicTextPopup(activity, view);
    }
    PopupWindow popupWindow = this.popupWindow;
    boolean isShowing = (popupWindow != null) && popupWindow.isShowing();
    if (isShowing) {
      MicTextPopup micTextPopup = this.popupWindow;
      if (micTextPopup != null) {
        micTextPopup.dismissWithAnchorState(false);
      }
      return;
    }
    View bottomView = this.bottomSpacerView;
    if (bottomView != null) {
      bottomView.setVisibility(View.VISIBLE);
    }
    MicTextPopup micTextPopup = this.popupWindow;
    if (micTextPopup != null) {
      micTextPopup.showAtAnchor();
    }
    MicTextPopup resultPopup = this.popupWindow;
    if (resultPopup != null) {
      // The result and dismiss listeners are attached again on every show. Results insert text at
      // the cursor, and dismissal hides the spacer.
      resultPopup.setResultListener(pair -> {
        insertKeywordText(this, pair);
      });
    }
    PopupWindow dismissPopup = this.popupWindow;
    if (dismissPopup != null) {
      dismissPopup.setOnDismissListener(() -> {
        onPopupDismissed(this);
      });
    }
  }
  
  public final void markInitialized() {
    if (this.initialized) {
      return;
    }
    this.initialized = true;
  }
  
  public final void dismissDislikeDialog() {
    IntelligentFeedbackDialog intelligentFeedbackDialog = this.dislikeDialog;
    if (intelligentFeedbackDialog != null) {
      intelligentFeedbackDialog.dismiss();
    }
  }
  
  public final void requestVoicePermission() {
    // Offline taps do nothing. Otherwise a login check runs first, then the audio permission
    // request.
    if (!isNetworkOnline()) {
      return;
    }
    Activity context = getActivity();
    if (context == null) {
      return;
    }
    UserManager.getInstance().checkLoginThen(context, () -> {
      onPermissionGranted(context, this);
    });
  }
  
  public final void confirmDeleteSubItem(String selectedId) {
    FragmentActivity activity = getActivity();
    CustomTipDialog deletionDialog = new CustomTipDialog(activity);
    deletionDialog.show();
    // Only confirming applies the delete in the outline page. Cancel closes the dialog without
    // changes.
    deletionDialog.setContentAligned("删除后内容将无法恢复，确认删除吗？", true).setTitle("删除提示").setSureTextRes(R.string.delete).setCancelTextRes(R.string.cancel).setSureListener(() -> {
      onDeleteConfirmed(this, selectedId);
    });
  }
  
  public final void showStopDialog(Runnable runnable) {
    FragmentActivity activity = getActivity();
    CustomTipDialog stopDialog = new CustomTipDialog(activity);
    stopDialog.show();
    // The runnable runs only when the confirm button is pressed.
    stopDialog.setContentAligned("\u70b9\u51fb\u7ec8\u6b62\u6309\u94ae\u540e\uff0c\u6b64\u4efb\u52a1\u5c06\u4e0d\u53ef\u7ee7\u7eed\uff0c\u786e\u8ba4\u7ec8\u6b62\u6b64\u4efb\u52a1\u5417\uff1f", true).setTitle("\u63d0\u793a").setSureText("\u7ec8\u6b62").setCancelTextRes(R.string.cancel).setSureListener(() -> {
      runIfNotNull(runnable);
    });
  }
  
  public final void showAddSubItemDialog(String selectedId) {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    // The entered text becomes a new child of the selected outline item through applyAddSubItem.
    new SubItemDialog(activity, R.style.dialog2_custom_tip).setCallback(text -> {
      onAddSubItemText(this, selectedId, text);
    }).show();
  }
  
  public final void openNoteDoc(String fid) {
    Intent contentIntent = new Intent(getActivity(), NoteDocActivity.class);
    contentIntent.putExtra("fid", fid);
    contentIntent.putExtra("topic", this.topicType);
    // The topic goes in twice: as the raw string and, when non-empty, as a parsed int under
    // "topicType".
    if (StringUtils.isNotEmpty(this.topicType)) {
      contentIntent.putExtra("topicType", Integer.parseInt(this.topicType));
    }
    contentIntent.putExtra("finish_flag", true);
    ActivityTransitionUtils.startActivityWithAnimation(getActivity(), contentIntent);
  }
  
  public final void showDislikeDialog(String recordId, boolean isCancel) {
    if (getActivity() == null) {
      return;
    }
    // Cancelling a dislike is sent at once without showing the dialog.
    if (isCancel) {
      sendDislike(recordId, true, null, null);
      return;
    }
    FragmentActivity dislikeContext = getActivity();
    // A new dialog is built on each dislike and replaces the previous reference.
    this.dislikeDialog = new IntelligentFeedbackDialog(dislikeContext, 0, 2, null);
    this.dislikeDialog.setSubmitListener(result -> {
      onDislikeFeedbackSubmitted(this, recordId, result);
    });
    IntelligentFeedbackDialog intelligentFeedbackDialog = this.dislikeDialog;
    if (intelligentFeedbackDialog != null) {
      intelligentFeedbackDialog.show();
    }
  }
  
  public final void clearIntelligentGif() {
    ImageView imageView = this.gifImageView;
    if (imageView != null) {
      Glide.with(this).clear(imageView);
      imageView.setImageDrawable(null);
    }
  }
  
  public final void onOutlineLoaded() {
  }
  
  public final void showArticleGenGif() {
    View genView = this.articleGenIngView;
    // Skips loading while the progress bar is GONE (8), or when the fragment is detached.
    if (genView != null && genView.getVisibility() == 8) {
      return;
    }
    if (getActivity() == null) {
      return;
    }
    FragmentActivity activity = getActivity();
    // Both listener methods return false, so Glide still handles failures and sets the resource as
    // usual.
    RequestBuilder requestBuilder = ((RequestBuilder) Glide.with(activity).asGif().disallowHardwareConfig()).listener(new RequestListener<GifDrawable>() {
      @Override
      public boolean onLoadFailed(GlideException glideException, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        return false;
      }

      @Override
      public boolean onResourceReady(GifDrawable gifDrawable, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
      }
    }).load(R.drawable.animate_article_gen);
    ImageView imageView = this.articleGenGifView;
    requestBuilder.into(imageView);
  }
  
  public final void showIconRes(int iconRes) {
    View mBottomView = this.bottomView;
    // Icons load only while the bottom area is VISIBLE (0) and both the activity and the image
    // view exist.
    if (!(mBottomView != null && mBottomView.getVisibility() == 0)) {
      return;
    }
    if (getActivity() == null) {
      return;
    }
    if (this.gifImageView == null) {
      return;
    }
    // The network error icon is never remembered so it can be replaced once the network returns
    if (iconRes != R.drawable.animate_intelligent_net_error) {
      this.lastIconRes = iconRes;
    }
    FragmentActivity activity = getActivity();
    RequestBuilder requestBuilder = ((RequestBuilder) Glide.with(activity).asGif().disallowHardwareConfig()).listener(new RequestListener<GifDrawable>() {
      @Override
      public boolean onLoadFailed(GlideException glideException, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        return false;
      }

      @Override
      public boolean onResourceReady(GifDrawable gifDrawable, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
      }
    }).load(!this.networkAvailable ? R.drawable.animate_intelligent_net_error : iconRes);
    ImageView imageView = this.gifImageView;
    requestBuilder.into(imageView);
  }
  
  public final void showArticleIcon() {
    showIconRes(R.drawable.animate_intelligent_article);
  }
  
  public final void showFinishIcon() {
    showIconRes(R.drawable.animate_intelligent_finish);
  }
  
  public final void showNetErrorIcon() {
    showIconRes(R.drawable.animate_intelligent_net_error);
  }
  
  public final void showSearchIcon() {
    showIconRes(R.drawable.animate_intelligent_search);
  }
  
  public final void showThinkIcon() {
    showIconRes(R.drawable.animate_intelligent_think);
  }

  public static final class Companion {
    public Companion() {
    }
  }
}
