/*
 * Wraps a web-based doc editor used to write a new annotation or a reply, with create and mention
 * buttons. Editor events drive the UI: caret moves scroll the web view, content length enables
 * create, content height resizes the container up to a cap, and readiness enables mention.
 * getCreateAnnotationContent reads the plain text and then the HTML, and posts (content, reply
 * target id) to the LiveData it returns. setReplyAnnotation sets or clears the reply target; a
 * target switches the placeholder to a reply prompt after 200 ms and shows the keyboard.
 */
package com.iflytek.sparkdoc.function.note.annotation;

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

import androidx.lifecycle.LiveData;
import androidx.lifecycle.s_2;

import com.iflytek.sdk.IFlyDocSDK.model.Link;
import com.iflytek.sdk.IFlyDocSDK.model.annotation.Annotation;
import com.iflytek.sdk.IFlyDocSDK.view.IFlyDocsEditorView;
import com.iflytek.sparkdoc.R;

import app.util.CommonUtils;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.doclink.LinkCallback;

import app.rx.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import editor.NoteEventHandler;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import ui.KeyboardUtils;
import ui.ScreenUtils;

import com.just.agentweb.JsAccessEntrace;

/**
 * 用于添加批注的Editor.
 */
public class AnnotationInputView extends FrameLayout {

    /**
     * Stays disabled until the editor reports a length value above 1.
     */
    public ImageView createButton;
    /**
     * Stays disabled until the editor reports it is ready.
     */
    public ImageView mentionButton;
    public LinearLayout containerView;
    public IFlyDocsEditorView editorView;
    public WebView webView;
    public JsAccessEntrace jsAccessor;
    /**
     * Reply target; its id becomes the second value of the posted pair, and null means a new
     * annotation.
     */
    public Annotation annotation;
    /**
     * Mirrors the "inputing" flag of the editor's input-state JSON.
     */
    public boolean hasContent;
    /**
     * Computed once when the class loads, using the same dpToPx conversion that is applied to the
     * reported height.
     */
    public static final int MAX_INPUT_HEIGHT = CommonUtils.dpToPx(120.0F);

    public interface OnAnnotateListener {

    }

    public final NoteEventHandler inputListener = new NoteEventHandler() {
        @Override
        public void onCaretPositionChanged(String content) {
            handleScrollEvent(content);
        }

        @Override
        public void onContentLengthChanged(int contentHeight) {
            // The value must exceed 1: a report of 1 keeps the button disabled and 2 enables it.
            createButton.setEnabled(contentHeight > 1);
        }

        @Override
        public void onInputStateChanged(String content) {
            AnnotationInputView.this.hasContent = JsonUtils.getBoolean(content, "inputing");
        }

        @Override
        public void onContentEmpty() {
            editorView.showMessage("请输入批注");
        }

        @Override
        public void onContentHeightChanged(int contentHeight) {
            // Zero or negative heights are ignored, so the container is never collapsed to
            // nothing.
            if (contentHeight > 0) {
                ViewGroup.LayoutParams lp = containerView.getLayoutParams();
                // The reported height is in CSS pixels, which are converted to screen pixels,
                // then the result is capped at MAX_INPUT_HEIGHT.
                int height = CommonUtils.dpToPx(contentHeight);
                // Both sides come from dpToPx, so the cap compares like units: with a factor of 2,
                // a height of 150 gives 300 px and is cut to 240.
                if (height > MAX_INPUT_HEIGHT) height = MAX_INPUT_HEIGHT;
                lp.height = height;
                containerView.setLayoutParams(lp);
            }
        }
    };

    /**
     * Only readiness matters here; the other editor callbacks are left empty.
     */
    public final LinkCallback linkListener = new LinkCallback() {
        @Override
        public void onLinkClicked(Link link) {
        }

        @Override
        public void onAction(String value) {
        }

        @Override
        public void onEditorFocused() {
        }

        @Override
        public void onEditorReady(boolean ready) {
            if (ready) {
                mentionButton.setEnabled(true);
            }
        }

        @Override
        public void onEditorBlurred() {
        }
    };

    public final View.OnClickListener toolClickListener;

    public AnnotationInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both buttons start disabled and are enabled only by editor callbacks. The editor is found on
     * this view after the layout is inflated into it, and its web view and JS accessor are cached
     * for scrolling and for callers.
     */
    public AnnotationInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        toolClickListener = this::onToolClick;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_add_annotation_view, this, true);
        createButton = view.findViewById(R.id.iv_create_annotation);
        createButton.setEnabled(false);
        mentionButton = view.findViewById(R.id.iv_mention);
        mentionButton.setEnabled(false);
        mentionButton.setOnClickListener(toolClickListener);

        containerView = view.findViewById(R.id.container);

        editorView = findViewById(R.id.annotation_content);
        editorView.setActionJSCallback(linkListener);
        editorView.setNoteEditorEventHandler(inputListener);

        webView = editorView.getmWebView();
        jsAccessor = editorView.getmJsAccessEntrace();
    }

    private void onToolClick(View v) {
        // Inserts an @ at the caret to begin a mention.
        if (v.getId() == R.id.iv_mention) {
            editorView.insertText("@");
        }
    }

    private void resetPlaceholder() {
        editorView.setTextViewPlaceholder("请输入批注");
    }

    private void onReplyDelayed(Annotation anno, Long value) throws Exception {
            // Uses the name of the annotation captured when the timer started, not the current
            // field.
            editorView.setTextViewPlaceholder(String.format("回复：%s", anno.creatorName));
        refreshEditor();
    }

    private void postContent(s_2 result, String data) {
        // Wrapping the raw callback data as the value of a JSON "content" key lets JsonUtils parse
        // it as a JSON literal. An empty result posts nothing, so the LiveData never gets a value.
        String content = JsonUtils.getString("{\"content\":" + data + "}", "content");
        if (StringUtils.isEmpty(content)) return;
        Annotation annotation = this.annotation;
        android.util.Pair<String, String> valuePair = android.util.Pair.create(content, annotation == null ? null : annotation.id);
        if (!StringUtils.isEmpty(valuePair.first)) {
            result.setValue(valuePair);
        }
    }

    private void fetchContent(s_2 result, String text) {
        // Empty text, or text that is only a single newline, counts as nothing typed, so the HTML
        // is never requested.
        if (StringUtils.isEmpty(text)) return;
        if (text.equals("\n")) return;
        editorView.getHtml(html -> postContent(result, html));
    }

    /**
     * Each call returns a fresh LiveData that is filled asynchronously after both editor
     * callbacks, or never if the input is empty, so callers must observe it.
     */
    public LiveData<android.util.Pair<String, String>> getCreateAnnotationContent() {
        s_2 result = new s_2();
        editorView.getText(content -> fetchContent(result, content));
        return result;
    }

    public WebView getmWebView() {
        return webView;
    }

    /**
     * "bottom" is read as a fraction of the screen height. With bottom 0.9, a 2000 px screen and a
     * 1500 px web view, scrollY is 1800 − 1500 = 300, and the view scrolls down by that amount.
     * Zero or negative results leave the view where it is, and malformed JSON is only printed.
     */
    public final void handleScrollEvent(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            if (jsonObject.has("bottom")) {
                double rate = jsonObject.getDouble("bottom");
                int height = webView.getHeight();
                int scrollY = (int) (rate * ScreenUtils.getScreenHeight() - height);
                if (scrollY > 0) {
                    webView.scrollBy(0, scrollY);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void resetInput() {
        // The placeholder comes back after the same 200 ms delay used for the reply prompt, while
        // the target and the text are cleared at once.
        postDelayed(this::resetPlaceholder, 200);
        annotation = null;
        editorView.clear();
    }

    public void setOnAnnotateListener(OnAnnotateListener l) {

    }

    /**
     * Null clears the input. Otherwise, after 200 ms on the main thread, the placeholder becomes
     * "回复：" followed by the creator's name, and the editor is refreshed with the keyboard shown.
     */
    public void setReplyAnnotation(Annotation annotation) {
        this.annotation = annotation;
        if (annotation == null) {
            resetInput();
        } else {
            Observable.timer(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> {
                        onReplyDelayed(annotation, value);
                    });
        }
    }

    public void refreshEditor() {
        editorView.refresh();
        // The keyboard is requested on the editor's web view after the refresh.
        KeyboardUtils.showKeyboard(editorView.getmWebView());
    }
}
