/*
 * Input bar that edits an annotation in an embedded editor web view, with a create button and a
 * mention button. The three-argument constructor inflates the layout and registers two callback
 * objects on the editor. Editor events resize the container, enable the create button and pass
 * mention typing state to the listener, while a forced focus enables the mention button.
 * setReplyAnnotation sets the reply target, which getCreateAnnotationContent reads when it
 * publishes the content.
 */
package com.iflytek.sparkdoc.note.annotation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.action.ActionJSCallback;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.impl.NoteEventHandlerImpl;
import com.iflytek.sdk.IFlyDocSDK.model.Link;
import com.iflytek.sdk.IFlyDocSDK.model.annotation.Annotation;
import app.util.JsonUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sdk.IFlyDocSDK.view.IFlyDocsEditorView;
import com.iflytek.sparkdoc.R;
import com.iflytek.sdk.IFlyDocSDK.utils.Utils;

import com.just.agentweb.JsAccessEntrace;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationInputView extends FrameLayout {
    public static final String TAG = AnnotationInputView.class.getSimpleName();
    /**
     * Pixel cap for the container height: 120 dp converted by Utils.dp2px.
     */
    private static final int MAX_INPUT_HEIGHT;

    static {
        MAX_INPUT_HEIGHT = Utils.dp2px(120);
    }

    private IFlyDocsEditorView mAnnotationView;
    private ImageView createAnnotationTV, mentionTV;
    private onAnnotateListener mListener;
    private boolean allowMention;
    private LinearLayout linearLayout;
    private WebView mWebView;
    private Annotation mReplyAnnotation;

    private JsAccessEntrace mJsAccessEntrace;

    private final OnClickListener viewClick = view -> {
        if (view.getId() == R.id.iv_mention) {
            mAnnotationView.insertText("@");
        }
    };

    private final NoteEventHandlerImpl mNoteEventHandlerImpl = new NoteEventHandlerImpl() {
        @Override
        public void editorContainerHeight(int height) {
            // The reported height is scaled by screen density, halved and capped at
            // MAX_INPUT_HEIGHT; for example, height 100 at density 3 gives 150 px. A height of 0
            // or less leaves the layout unchanged.
            if (height > 0) {
                ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                //设置高度
                int maxHeight = (int) (ScreenUtils.getScreenDensity() * height) / 2;
                params.height = maxHeight > MAX_INPUT_HEIGHT ? MAX_INPUT_HEIGHT : maxHeight;
                linearLayout.setLayoutParams(params);
            }
        }

        @Override
        public void editorContentLength(int contentLength) {
            // A length of 0 or 1 keeps the create button disabled.
            createAnnotationTV.setEnabled(contentLength > 1);
        }

        @Override
        public void mentionRemind(String params) {
            // The page's "inputing" flag is kept in allowMention and forwarded to the listener, if
            // one is set.
            allowMention = JsonUtils.getBoolean(params, "inputing");
            if (mListener != null) {
                mListener.onMentionInput(allowMention);
            }
        }

        @Override
        public void onDomLoaded() {
            mAnnotationView.initTextView("请输入批注");
        }

        @Override
        public void scrollToCursorPosition(String params) {
            _scrollToCursorPosition(params);
        }
    };

    /**
     * bottom is scaled by screen density to pixels, and the web view scrolls by the amount it
     * passes the view's height. For example, bottom 150 at density 2 is 300 px, which scrolls a
     * 250 px tall view by 50. A cursor above the edge causes no scroll, and bad JSON is only
     * printed.
     */
    private void _scrollToCursorPosition(String params) {
        try {
            JSONObject json = new JSONObject(params);
            if (json.has("bottom")) {
                double bottom = json.getDouble("bottom");
                int webViewHeight = mWebView.getHeight();
                int currentCursorTop = (int) (bottom * ScreenUtils.getScreenDensity());
                int deltaScrollHeight = currentCursorTop - webViewHeight;
                if (deltaScrollHeight > 0) {
                    mWebView.scrollBy(0, deltaScrollHeight);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private final ActionJSCallback mActionJSCallback = new ActionJSCallback() {
        @Override
        public void onLinkClick(Link linkInfo) {

        }

        @Override
        public void onTouchStart() {
            //ignore
        }

        @Override
        public void onEditorFocus(boolean force) {
            // Only a forced focus enables the mention button; after construction nothing in this
            // class disables it again.
            if (force) {
                mentionTV.setEnabled(true);
            }
        }

        @Override
        public void onEditorBlur() {
        }

        @Override
        public void onSearchResult(String params) {
        }
    };

    public AnnotationInputView(@NonNull Context context) {
        this(context, null);
    }

    public void clearContent() {
        // The placeholder returns 200 ms later, after clearContent below has run. Dropping the
        // reply target makes the next annotation a root one.
        postDelayed(() -> mAnnotationView.setTextViewPlaceholder("请输入批注"), 200);
        mReplyAnnotation = null;
        mAnnotationView.clearContent();
    }

    public void focus() {
        mAnnotationView.focusEditor();
        KeyboardUtils.showSoftInput(mAnnotationView.getmWebView());
    }

    /**
     * The LiveData gets a value only when the preview is neither empty nor "\n" and the contents
     * are non-empty. contents is wrapped as {"content": ...} so JsonUtils reads it back as a
     * string. setValue must run on the main thread.
     */
    public LiveData<Pair<String, String>> getCreateAnnotationContent() {
        final MutableLiveData<Pair<String, String>> liveData = new MutableLiveData<>();
        mAnnotationView.getPreviewText(previewText -> {
            if (StringUtils.isEmpty(previewText) || previewText.equals("\n")) {
                return;
            }
            mAnnotationView.getContents((String contents) -> {
                String contentJson = JsonUtils.getString("{\"content\":" + contents + "}", "content");
                if (StringUtils.isEmpty(contentJson)) {
                    return;
                }

                // mReplyAnnotation is read when the contents arrive, so a clearContent in between
                // sends null, which marks a root annotation.
                Pair<String, String> pair = Pair.create(contentJson, mReplyAnnotation == null ? null : mReplyAnnotation.id);
                if (!StringUtils.isEmpty(pair.first)) {
                    liveData.setValue(pair);
                }
            });
        });
        return liveData;
    }

    public WebView getmWebView() {
        return mWebView;
    }

    public void insertMetion(String id, long total, String name, String avatarUrl) {
        mAnnotationView.insertMetion(id, total, name, avatarUrl);
    }

    public void setOnAnnotateListener(onAnnotateListener listener) {
        mListener = listener;
    }

    /**
     * Null clears the input. Otherwise, after 200 ms on the main thread, the placeholder shows
     * "回复：" with the creator's name, and the editor gets focus and the keyboard.
     */
    public void setReplyAnnotation(Annotation replyAnnotation) {
        mReplyAnnotation = replyAnnotation;

        if (replyAnnotation == null) {
            clearContent();
        } else {
            Observable.timer(200L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            unused -> {
                                mAnnotationView.setTextViewPlaceholder(String.format("回复：%s", replyAnnotation.creatorName));
                                focus();
                            }
                    );
        }
    }

    /**
     * Of these two methods, this class only calls onMentionInput.
     */
    public interface onAnnotateListener {
        boolean getAnnotatePermission();

        void onMentionInput(boolean success);
    }

    public AnnotationInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both buttons start disabled until editor events enable them. mWebView and mJsAccessEntrace
     * come from the annotation_content editor in the inflated layout.
     */
    public AnnotationInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_add_annotation_view, this, true);
        createAnnotationTV = view.findViewById(R.id.iv_create_annotation);
        createAnnotationTV.setEnabled(false);
        mentionTV = view.findViewById(R.id.iv_mention);
        mentionTV.setEnabled(false);
        mentionTV.setOnClickListener(viewClick);

        linearLayout = view.findViewById(R.id.container);

        mAnnotationView = findViewById(R.id.annotation_content);
        mAnnotationView.setActionJSCallback(mActionJSCallback);
        mAnnotationView.setNoteEditorEventHandler(mNoteEventHandlerImpl);

        mWebView = mAnnotationView.getmWebView();
        mJsAccessEntrace = mAnnotationView.getmJsAccessEntrace();
    }
}
