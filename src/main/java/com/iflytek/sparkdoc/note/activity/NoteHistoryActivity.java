/*
 * Shows a note's version history in a bundled HTML page inside an AgentWeb WebView and relays
 * messages between that page and the app. onCreate builds the web view, reads the note id and
 * starts loading. Each time the page finishes loading, the newest history batch is fetched through
 * HistoryViewModel and pushed in with handler.insertHistoryData, after a watermark. The page
 * reports events through JsBridge to onJsEvent. These can load an older batch, start a revert that
 * returns the chosen version as the activity result, or request an image. An image is found
 * locally or downloaded, then compressed, and its path is sent back with handler.objectId2src.
 * Strings placed into scripts go through escapeJsString.
 */
package com.iflytek.sparkdoc.note.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.bridge.JsBridge;
import app.callback.StringPairCallback;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import app.session.FileManager;
import app.net.UploadCallback;
import com.iflytek.sparkdoc.utils.DateUtils;
import com.iflytek.sparkdoc.utils.EditorHelper;
import app.viewmodel.HistoryViewModel;
import app.repo.CsspFileRepo;
import com.afollestad.materialdialogs.MaterialDialog;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.views.dialog.CustomMenuBottomDialog;
import com.iflytek.sparkdoc.views.material.MaterialDialogBuilder;

import com.just.agentweb.AgentWeb;

import top.zibin.luban.Luban;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteHistoryActivity extends BaseImplActivity
    implements StringPairCallback {
  private static final String TAG = "NoteHistoryActivity";

  private static final String HISTORY_URL =
      "file:///android_asset/editor/history/iflydocs-history.html";

  public static final String HISTORY_VERSION = "targetVersion";

  private HistoryViewModel mFsOptViewModel;

  private WebView mWebView;
  private AgentWeb mAgentWeb;
  /**
   * Id of the note; it keys both the history requests and the local image directories.
   */
  private String fid;
  private AppToolBar appToolbar;

  /**
   * These templates wrap their arguments in single quotes, so each argument must be passed through
   * escapeJsString first.
   */
  private static final String INSERT_HISTORY = "handler.insertHistoryData('%s','%s')";
  private static final String INSERT_WATERMARK = "handler.insertWaterMark('%s')";
  private static final String FUNC_IMAGE_SRC = "handler.objectId2src('%s','%s')";
  /**
   * Installed over AgentWeb's default client in initContentView; every completed page load
   * triggers a fresh fetch.
   */
  private WebViewClient mWebViewClient = new WebViewClient() {

    @Override public void onPageFinished(WebView view, String url) {
      // The current time serves as the cursor for the newest entries; later pages use the
      // timestamp sent by the page.
      getHistoryData(fid, System.currentTimeMillis());
      super.onPageFinished(view, url);
    }

    @Override public void onReceivedError(WebView view, WebResourceRequest request,
        WebResourceError error) {
      super.onReceivedError(view, request, error);
    }
  };

  private AgentWeb.CommonBuilder getAgentWebBuilder(ViewGroup viewGroup) {
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);

    AgentWeb.CommonBuilder agentWebBuilder =
        AgentWeb.with(this).setAgentWebParent(viewGroup, params).closeIndicator();

    return agentWebBuilder;
  }

  private void getHistoryData(String fid, long time) {
    // Each call adds a new observer bound to this activity's lifecycle, so results arrive on the
    // main thread.
    mFsOptViewModel.fetchHistory(fid, time).observe(this, (historyDto) -> {
      // A non-zero code is dropped without telling the page.
      if (historyDto.getCode() == 0) {
        try {
          String data = historyDto.getData().getAsJsonObject().toString();

          // The watermark script runs before every batch, including load-more batches.
          execJs(formatScript(INSERT_WATERMARK, "历史记录水印"));

          // Empty data sends status "-1" with false; otherwise status "0" and the escaped JSON
          // text are sent.
          if (StringUtils.isEmpty(data)) {
            execJs(formatScript(INSERT_HISTORY, "-1", false));
          } else {
            execJs(formatScript(INSERT_HISTORY, "0", escapeJsString(data)));
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  private AgentWeb initAgentWeb(ViewGroup viewGroup) {
    AgentWeb agentWeb = getAgentWebBuilder(viewGroup).createAgentWeb()
        .ready()
        .go(HISTORY_URL);
    return agentWeb;
  }

  private void initContentView(ViewGroup viewGroup) {
    mAgentWeb = initAgentWeb(viewGroup);
    JsBridge handler = new JsBridge(this);

    mWebView = mAgentWeb.getWebCreator().getWebView();
    // This static call applies to every WebView in the process, not just this one.
    WebView.setWebContentsDebuggingEnabled(false);
    mWebView.setWebViewClient(mWebViewClient);
    WebSettings webSettings = mAgentWeb.getAgentWebSettings().getWebSettings();
    // Cached resources are used even when stale, and the network is used only when nothing is
    // cached.
    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    // The page calls "JSHandler"; the bridge is built with this activity as its
    // StringPairCallback, which receives the events in onJsEvent.
    mAgentWeb.getJsInterfaceHolder()
        .addJavaObject("JSHandler", handler);

    jsBridge = mAgentWeb.getJsAccessEntrace();
  }

  /**
   * Shows a bottom menu first, and only the revert item opens a confirmation; any choice dismisses
   * the menu. Confirming returns the version under "historyVersion" with RESULT_OK and finishes
   * the activity.
   */
  private void revertVersion(long time, String version) {
    runOnMainThread(() -> {
      new CustomMenuBottomDialog((dialog, view) -> {
        if (TextUtils.equals((String) view.getTag(), getString(R.string.history_revert))) {
          String dateStr = DateUtils.formatTimestamp4Space(time);
          // The history_revert_to format receives the formatted timestamp as its only argument.
          String title = String.format(getString(R.string.history_revert_to), dateStr);
          MaterialDialog.Builder builder =
              new MaterialDialogBuilder(this).positiveText(getString(R.string.sure))
                  .negativeText(getString(R.string.cancel))
                  .content(title)
                  .onPositive((dialog1, which) -> {
                    Intent intent = new Intent();
                    intent.putExtra("historyVersion", version);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                  });
          builder.build().show();
        }
        dialog.cancel();
      }).setTitleArray(getResources().getStringArray(R.array.options_history))
          .show(getSupportFragmentManager(), "history-reset");
    });
  }

  /**
   * Tries the full image first, then the thumbnail, then a download. Only the full image goes
   * through compression; a thumbnail path is sent to the page as it is.
   */
  private void showImage(String objectId) {
    String imgName = EditorHelper.getFileNameByObjectId(objectId);
    String thumbAbsolutePath =
        FileManager.getThumbPath(fid) + File.separator + imgName;
    String imgAbsolutePath =
        FileManager.getImageDirPath(fid) + File.separator + imgName;
    //若原图存在则直接读取原图，否则读缩略图
    File thumbFile = new File(thumbAbsolutePath);
    File file = new File(imgAbsolutePath);
    if (file.exists()) {
      zipSrc(objectId, imgAbsolutePath);
    } else if (thumbFile.exists()) {
      imageObjectId2src(objectId, thumbAbsolutePath);
    } else {
      // Downloads into the full-image path, and zipSrc runs once progress reports done.
      CsspFileRepo.downloadFile(fid, objectId, file,
          new UploadCallback() {

            @Override public void onProgressUpdate(long bytesRead, long contentLength, boolean done) {
              if (done) {
                zipSrc(objectId, imgAbsolutePath);
              }
            }

            @Override public void onSuccess(Object data) {

            }
          });
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    disableBaseLayout();
    super.onCreate(savedInstanceState);

    // Must exist before the page load starts, because onPageFinished calls getHistoryData.
    mFsOptViewModel = getViewModel(HistoryViewModel.class);

    setContentView(R.layout.activity_note_history);

    appToolbar = findViewById(R.id.tool_bar);
    appToolbar.setTitle("历史记录");

    initContentView(findViewById(R.id.history_web_view));

    // Assigned after the load has started; onPageFinished reads it later, when its callback
    // arrives on the main thread.
    fid = getIntent().getStringExtra("fid");

    showLoadingWithText("请稍后");
  }

  public void imageObjectId2src(String objectId, String absolutePath) {
    // Skipped once the activity is finishing, so no script runs against a web view that is being
    // torn down.
    if (isFinishing()) {
      return;
    }
    // WebView calls must be made on the main thread, and this method can be reached from download
    // callbacks.
    runOnMainThread(() -> execJs(formatScript(FUNC_IMAGE_SRC, escapeJsString(objectId), escapeJsString(absolutePath))));
  }

  private static String escapeJsString(String value) {
    if (value == null) {
      return null;
    }
    // The 16 extra characters give room for a few escapes before the buffer has to grow.
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\' || c == '\'' || c == '"') {
        sb.append('\\').append(c);
      } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Unknown actions are ignored. Malformed JSON is logged and dropped, and a missing key skips the
   * action.
   */
  @Override public void onJsEvent(String action, String data) {
    switch (action) {
      case "iflynote-history-load-more":
        try {
          JSONObject json = new JSONObject(data);
          if (json.has("timestamp")) {
            long time = json.getLong("timestamp");
            getHistoryData(fid, time);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      case "iflynote-history-revert":
        try {
          JSONObject json = new JSONObject(data);
          if (json.has("time")) {
            long time = json.getLong("time");
            // A missing targetVersion throws JSONException, which is caught below, so no revert is
            // offered.
            String version = json.getString(HISTORY_VERSION);
            revertVersion(time, version);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      // Both action names share one handler.
      case "iflynote-editor-transfer-image":
      case "iflydocs-editor-transfer-image":
        try {
          JSONObject json = new JSONObject(data);
          if (json.has("objectId")) {
            String objectId = json.getString("objectId");
            showImage(objectId);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
    }
  }

  /**
   * Luban writes a compressed copy into the thumbnail directory. Files under 200 KB are left as
   * they are, and get() compresses synchronously on the calling thread.
   */
  public void zipSrc(String objectId, String imgPath) {
    try {
      List<File> fileList = Luban.with(this)
          .ignoreBy(200)
          .setTargetDir(FileManager.getThumbPath(fid))
          .load(imgPath)
          .get();
      String absolutePath = fileList.get(0).getAbsolutePath();
      imageObjectId2src(objectId, imgPath);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
