/*
 * Runs an AI text operation on the current selection and streams the result into a scrollable text
 * view; the operation is polish, expand or continue, chosen by the key_tag argument. onCreate
 * reads the arguments and wires an SSEEventListener, whose callbacks paint partial chunks, final
 * text, errors and blocked results. onActivityCreated sends the inputs to
 * SparkViewModel.checkParams and starts generation only on "pass". It also restarts that flow when
 * a new selection arrives on event_selection_change_ai while the fragment is visible. The view
 * switches between a loading state and a done state, whose buttons copy, regenerate or replace the
 * text, and closing posts to LiveDataStore channels before removing the fragment.
 */
package com.iflytek.sparkdoc.note.fragments;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.JsonUtils;
import app.event.LiveDataStore;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.content_gen.SSEEventListener;
import com.iflytek.sparkdoc.content_gen.SSEHttpConnection;
import com.iflytek.sparkdoc.core.constants.UrlBSConstant;
import com.iflytek.sparkdoc.core.constants.pojo.SseCallMidOutlineResult;
import com.iflytek.sparkdoc.core.constants.pojo.SseResponseResult;
import com.iflytek.sparkdoc.home.views.AiGenLoadingView;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.utils.Utils;
import com.iflytek.sparkdoc.viewmodels.SparkViewModel;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import com.blankj.utilcode.util.GsonUtils;

public class AIToolbarFragment extends BaseFragment {

    public TextView tvTitle;
    public ImageView ivClose;
    private LinearLayout llAiGenContainer;

    private AiGenLoadingView llAiLoading;
    private ScrollView svContainer;
    private TextView tvContent;
    private TextView tvStop;

    public SparkViewModel mSparkViewModel;

    private StringBuilder cacheText = new StringBuilder();
    /**
     * Holds every streamed chunk already shown, so each new chunk can be drawn after plain earlier
     * text; reset() empties it before each run.
     */
    private StringBuilder oldCacheText = new StringBuilder();

    /**
     * Operation label from key_tag; it is shown as the title and compared with string resources to
     * pick the endpoint.
     */
    private String mTitle = "";

    /**
     * Title sent in the request body, separate from the mTitle label.
     */
    private String mStrTitle = "";

    private String mStrContent = "";

    /**
     * Selected text; while it is empty, neither a selection change nor the regenerate button
     * starts a request.
     */
    private String mStrPolishContent = "";

    private TextView tvCopy;
    private TextView tvChange;
    /**
     * Handle to the pending one-second delay in genContent; disposing it cancels the request
     * before it is sent.
     */
    private Disposable genDisposable;
    private TextView tvReplace;
    private RelativeLayout llDoneContainer;

    /**
     * Created in onCreate and nulled in onDestroy; stopHttp and genContent dereference it, so they
     * must not run after destroy.
     */
    private SSEEventListener eventListener = null;
    /**
     * Connection from getmInstance(); postHttp sends a request and stopHttp aborts it.
     */
    private SSEHttpConnection mSSEHttpConnection = SSEHttpConnection.getmInstance();

    public static AIToolbarFragment newInstance() {
        return new AIToolbarFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Handles a new selection only while visible: a null payload or the literal string "null"
        // is ignored, otherwise the JSON fields replace content, selection and title.
        LiveDataStore.get("event_selection_change_ai").observe(getViewLifecycleOwner(), o -> {
            if (o == null) {
                return;
            }
            if (isVisible()) {
                logDebug("change selection",o.toString());
                String data = (String) o;
                if("null".equals(data)){
                    return;
                }
                mStrContent = JsonUtils.getString(data, "content");
                mStrPolishContent = JsonUtils.getString(data, "selectionStr");
                mStrTitle = JsonUtils.getString(data, "title");
                // All in-flight work is torn down before any new request: the pending delay and
                // view-model call are disposed, the done state is shown and the stream is stopped.
                disposableRetrofit();
                afterGenContent();
                stopHttp();
                // Only a non-empty selection restarts generation; otherwise the view stays in the
                // done state.
                if (!StringUtils.isEmpty(mStrPolishContent)) {
                    tvContent.setText("");
                    startContent();
                    prevParams();
                }
            }
        });
        // First validation, using the values read from the arguments in onCreate.
        prevParams();
    }

    @SuppressLint("CheckResult")
    private void prevParams() {
        String param = getParams(new String[]{mStrContent, mTitle, mStrPolishContent}, new String[]{});
        mSparkViewModel.checkParams(param, 3 + "").observe(getViewLifecycleOwner(), code -> {
            if (code.equals("pass")) {
                genContent();
            } else if (code.equals("code") || code.equals("fail")) {
                afterGenContent();
                reset();
            } else {
                ToastUtils.show("信息填写存在异常，请重新填写");
                afterGenContent();
                reset();
            }
        });
    }

    /**
     * Builds two labeled lines, one of normal values and one of extension values, each joined with
     * commas by Utils.join.
     */
    private String getParams(String[] normalParams, String[] orderParams) {
        return "常规参数:" + Utils.join(normalParams, ",") + "\n拓展参数:" + Utils.join(orderParams, ",");
    }

    /**
     * Starts one run: it clears the buffers, aborts any running stream, then after one second
     * picks the endpoint from mTitle and posts a JSON body. Results come back through the
     * eventListener callbacks, not through the Observer.
     */
    private void genContent() {

        reset();
        eventListener.stopSSE();
        mSSEHttpConnection.stopHttp();

        Observable.just("")
                .delay(1, TimeUnit.SECONDS)
                .doOnNext(s -> {
                    String url;
                    // The delayed step returns early when isValid() is false; getString below
                    // needs an attached fragment.
                    if (!isValid()) {
                        return;
                    }
                    // A title matching neither string resource falls back to the continue-content
                    // endpoint.
                    if (mTitle.equals(getString(R.string.str_ai_runse))) {
                        url = UrlBSConstant.URL_SPARK_GENERATE_POLISHCONTENT_SSE;
                    } else if (mTitle.equals(getString(R.string.str_ai_kuoxie))) {
                        url = UrlBSConstant.URL_SPARK_GENERATE_EXPANDCONTENT_SSE;
                    } else {
                        url = UrlBSConstant.URL_SPARK_GENERATE_CONTINUECONTENT_SSE;
                    }
                    // Body shape: featureIndex 1 and title at the top level, with content and
                    // selection nested under extraParams; each text goes through
                    // Utils.replaceContent first.
                    HashMap<String, Object> params = new HashMap<>();
                    HashMap<String, Object> extraParams = new HashMap<>();
                    params.put("featureIndex", 1);
                    params.put("title", Utils.replaceContent(mStrTitle));
                    extraParams.put("content", Utils.replaceContent(mStrContent));
                    extraParams.put("polishContent", Utils.replaceContent(mStrPolishContent));
                    params.put("extraParams", extraParams);


                    mSSEHttpConnection.postHttp(url, GsonUtils.toJson(params), eventListener);

                })
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that disposableRetrofit can cancel the delayed request.
                        genDisposable = d;
                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onDestroy() {
        // Stops the animation and any live stream before eventListener is cleared.
        llAiLoading.stopAnimation();
        stopHttp();
        eventListener = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model must exist before onActivityCreated calls prevParams.
        mSparkViewModel = getViewModelProvider().get(SparkViewModel.class);
        // 初始化 SSE 事件监听
        eventListener = new SSEEventListener();
        eventListener.setOutlineBo(true);
        eventListener.stopSSE();
        // getArguments() must be non-null here; without key_tag the fields keep their empty
        // defaults.
        Bundle bundle = getArguments();
        if (bundle.containsKey("key_tag")) {
            mTitle = bundle.getString("key_tag");
            mStrContent = bundle.getString("content");
            mStrPolishContent = bundle.getString("selectionStr");
            mStrTitle = bundle.getString("title");
        }
        // Resolved once, so the streaming callback does not need the context later.
        final int color = requireContext().getColor(R.color.font_color_siyuan1);
        // Blocked result: clears the text and ends the run with a toast.
        eventListener.setmSSEResponseBlockInterface(() -> {
            post(() -> {
                ToastUtils.show("无法展示结果，请调整内容后重新尝试");
                afterGenContent();
                tvContent.setText("");
                reset();
            });
        });
        // The final result replaces the streamed text outright, dropping the chunk coloring, and
        // ends the run.
        eventListener.setSSEResponseResult(sseResponseResult -> {
            if (sseResponseResult != null && sseResponseResult.text != null) {
                post(() -> {
                    tvContent.setText(sseResponseResult.text);
                    afterGenContent();
                    reset();
                });
            }
        });
        // An error ends the run only when a throwable is present; a result carrying only text
        // replaces the shown text without leaving the loading state.
        eventListener.setSSEResponseErrorInterface((sseResponseResult, throwable) -> {
            if (throwable != null) {
                post(() -> {
                    ToastUtils.show(throwable.getMessage());
                    afterGenContent();
                    reset();
                });
            }
            if (sseResponseResult != null && sseResponseResult.text != null) {
                post(() -> {
                    tvContent.setText(sseResponseResult.text);
                });
            }
        });
        eventListener.setSSEResponseStartInterface(() -> {

        });
        // Streaming chunk: earlier chunks are redrawn plain from oldCacheText, and only the newest
        // is appended in the highlight color. Example: after "Hel" then "lo", the view shows plain
        // "Hel" followed by colored "lo", and oldCacheText holds "Hello".
        eventListener.setmSseResponseMidOutlineResultInterface(sseCallMidOutlineResult -> {
            if (sseCallMidOutlineResult != null && sseCallMidOutlineResult.text != null) {
                post(() -> {
                    SpannableString spannableString = new SpannableString(sseCallMidOutlineResult.text);
                    spannableString.setSpan(new ForegroundColorSpan(color), 0, sseCallMidOutlineResult.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvContent.setText(oldCacheText.toString());
                    tvContent.append(spannableString);
                    oldCacheText.append(sseCallMidOutlineResult.text);
                });
            }
            // Scrolls to the end after 100 ms; this runs even when the chunk was null.
            postDelayed(() -> {
                svContainer.fullScroll(ScrollView.FOCUS_DOWN);
            }, 100);
        });
    }

    /**
     * Done state: stops the loading animation and shows the copy, regenerate and replace bar in
     * place of the loading view and the stop button.
     */
    private void afterGenContent() {
        llAiLoading.stopAnimationAndDone();
        setVisibleViews(llDoneContainer);
        setGoneViews(llAiLoading, tvStop);
    }


    /**
     * Loading state, the reverse of afterGenContent.
     */
    private void startContent() {
        llAiLoading.startAnimation();
        setGoneViews(llDoneContainer);
        setVisibleViews(llAiLoading, tvStop);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_note_ai_content, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvTitle = view.findViewById(R.id.tv_ai_bar_title);
        ivClose = view.findViewById(R.id.iv_ai_bar_close);
        llAiGenContainer = view.findViewById(R.id.ll_ai_gen_content_container);
        llAiLoading = view.findViewById(R.id.ll_ai_gen_loading);
        svContainer = view.findViewById(R.id.sv_ai_container);
        tvContent = view.findViewById(R.id.tv_ai_gen_content);
        tvStop = view.findViewById(R.id.tv_stop_ai);

        llDoneContainer = view.findViewById(R.id.ll_done_ai_container);
        tvCopy = view.findViewById(R.id.tv_copy_ai);
        tvChange = view.findViewById(R.id.tv_change_ai);
        tvReplace = view.findViewById(R.id.tv_replace_ai);

        // An empty click handler makes the root consume taps, so they do not fall through to views
        // behind it.
        view.setOnClickListener(v -> {

        });

        setViewClick(tvStop, tvCopy, tvChange, tvReplace);

        tvTitle.setText(mTitle);

        setViewClick(ivClose);

        // Opens in the loading state, since prevParams is about to start a run.
        startContent();
    }

    /**
     * Stops both the listener's stream handling and the underlying HTTP request.
     */
    @SuppressLint("CheckResult")
    private void stopHttp() {
        eventListener.stopSSE();
        mSSEHttpConnection.stopHttp();
    }

    /**
     * One handler serves all buttons; the shown text is normalized first by collapsing runs of two
     * or more newlines into one, so "a\n\n\nb" becomes "a\nb".
     */
    private final View.OnClickListener viewClick = v -> {
        String content = tvContent.getText().toString();
        content = content.replaceAll("\\n{2,}", "\n");
        switch (v.getId()) {
            case R.id.iv_ai_bar_close:
                onBackNotify();
                break;
            case R.id.tv_stop_ai:
                stopHttp();
                disposableRetrofit();
                afterGenContent();
                reset();
                break;
            case R.id.tv_copy_ai:
                if (StringUtils.isEmpty(content)) {
                    ToastUtils.show(getString(R.string.no_content_copy));
                    return;
                }
                copyTextToClipboard(content);
                onBackNotify();
                break;
            // Regenerate clears the text and, when a selection exists, calls genContent directly
            // without another checkParams round.
            case R.id.tv_change_ai:
                tvContent.setText("");
                // Without a selection, the view stays in the done state with empty text.
                if (StringUtils.isEmpty(mStrPolishContent)) {
                    break;
                }

                startContent();
                genContent();

                break;
            case R.id.tv_replace_ai:
                if (StringUtils.isEmpty(content)) {
                    ToastUtils.show(getString(R.string.no_content_replace));
                    return;
                }
                // The text is handed over only if a host registered OnReplaceTextNote; the
                // fragment closes either way.
                if (this.onReplaceTextNote != null) {
                    this.onReplaceTextNote.onReplace(content);
                }
                onBackNotify();
                break;
        }
    };

    private void copyTextToClipboard(String text) {
        // 获取ClipboardManager对象
        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建一个新的ClipData对象
        ClipData clip = ClipData.newPlainText("text", text);
        // 将ClipData对象复制到剪贴板中
        clipboard.setPrimaryClip(clip);
        // 显示一个提示消息
        ToastUtils.show("复制完成");
    }

    private void setViewClick(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(viewClick);
            }
        }
    }

    private static final String CONTINUE = "continueContent";
    private static final String EXPAND = "expandContent";
    private static final String POLISH = "polishContent";

    /**
     * Replaces both buffers instead of clearing them, so the next run's chunks start from empty
     * text.
     */
    private void reset() {
        cacheText = new StringBuilder();
        oldCacheText = new StringBuilder();
    }

    /**
     * Posts -1 on event_toolbar before closing; onBack closes without sending it.
     */
    public void onBackNotify() {
        LiveDataStore.get("event_toolbar").postValue(-1);
        finishFragment();
    }

    public void onBack() {
        finishFragment();
    }

    /**
     * Posts true on event_ai_finish, then removes this fragment through its parent manager.
     */
    private void finishFragment() {
        LiveDataStore.get("event_ai_finish").postValue(true);
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    public interface OnReplaceTextNote {
        void onReplace(String content);
    }

    public void setOnReplaceTextNote(OnReplaceTextNote onReplaceTextNote) {
        this.onReplaceTextNote = onReplaceTextNote;
    }

    /**
     * Cancels the pending delayed request and the view model's own subscription, if either is
     * still live.
     */
    private void disposableRetrofit() {
        if (genDisposable != null) {
            if (!genDisposable.isDisposed()) {
                genDisposable.dispose();
                genDisposable = null;
            }
        }
        if (this.mSparkViewModel != null) {
            if (mSparkViewModel.mDisposable != null) {
                if (!mSparkViewModel.mDisposable.isDisposed()) {
                    mSparkViewModel.mDisposable.dispose();
                }
            }
        }
    }

    private OnReplaceTextNote onReplaceTextNote;
}
