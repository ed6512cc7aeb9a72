/*
 * Shows an AI-generated outline as it streams in over a server-sent-events connection, and lets
 * the user pause, retry, copy, or go on to full content generation. onCreate reads the arguments,
 * maps the topic to a create type and wires the SSEEventListener callbacks. onViewCreated binds
 * the views in their "generating" state. onActivityCreated validates the parameters through
 * SparkViewModel and, on "pass", calls genOutline to post the request with that listener. Streamed
 * chunks accumulate in oldCacheText, which reset replaces before each run and after every terminal
 * callback.
 */
package com.iflytek.sparkdoc.content_gen.fragments;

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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.content_gen.SSEEventListener;
import com.iflytek.sparkdoc.content_gen.SSEHttpConnection;
import com.iflytek.sparkdoc.core.constants.UrlBSConstant;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.constants.pojo.RequestParamOutline;
import com.iflytek.sparkdoc.core.constants.pojo.SseCallMidElementResult;
import com.iflytek.sparkdoc.home.views.AiGenLoadingView;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.utils.Utils;
import com.iflytek.sparkdoc.viewmodels.FsOptViewModel;
import com.iflytek.sparkdoc.viewmodels.SparkViewModel;

import f3.Observable;
import f3.Observer;

import i3.Disposable;

import java.util.concurrent.TimeUnit;

import o1.j_2;

/**
 * 大纲展示
 */
public class ShowOutlineFragment extends BaseFragment {
    private AiGenLoadingView aiGenLoadingView;
    private TextView tvOutline, tvPause, tvGenfull;
    private LinearLayout llRetry;
    private ImageView ivCopy;
    private ScrollView svOutline;
    public SparkViewModel mSparkViewModel;
    private FsOptViewModel mFsOptViewModel;
    private Disposable genDisposable;

    private StringBuilder cacheText = new StringBuilder();
    /**
     * Holds all mid-result text received so far in the current run; each new chunk is drawn after
     * it and then appended to it.
     */
    private StringBuilder oldCacheText = new StringBuilder();

    private SSEEventListener eventListener = null;
    /**
     * A shared instance from getmInstance, so pause, retry and onDestroy all stop the same
     * connection object that genOutline posts through.
     */
    private final SSEHttpConnection mSSEHttpConnection = SSEHttpConnection.getmInstance();
    private SseCallMidElementResult.MidTextAndParam midTextAndParam;

    private String[] mParams;
    private String[] mParams1;
    private String mTopic;
    private String mSubTopic;
    private ExtraParams mExtraParams;
    private String mCreateType;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_outline, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFsOptViewModel = createViewModel(FsOptViewModel.class);
        mSparkViewModel = createViewModel(SparkViewModel.class);
        eventListener = new SSEEventListener();
        eventListener.setOutlineBo(true);
        eventListener.stopSSE();
        // Requires non-null arguments with a "topic" string, since mTopic.equals below throws
        // NullPointerException on null.
        mParams = getArguments().getStringArray("params");
        mParams1 = getArguments().getStringArray("params1");
        mTopic = getArguments().getString("topic");
        mSubTopic = getArguments().getString("sub_topic");
        mExtraParams = (ExtraParams) getArguments().getSerializable("extra_params");
        mCreateType = "";
        // Maps topic to create type: "1" or "2" gives "2", and "3", "6" or "7" gives "4". Any
        // other topic leaves the empty string, which getRequestParamOutline later passes to
        // Integer.parseInt.
        if (mTopic.equals("1") || mTopic.equals("2")) {
            mCreateType = "2";
        } else if (mTopic.equals("3") || mTopic.equals("6") || mTopic.equals("7")){
            mCreateType = "4";
        }
        // On a blocked response, shows a toast, restores the finished-state buttons, blanks the
        // outline and clears the caches.
        eventListener.setmSSEResponseBlockInterface(() -> {
            post(() -> {
                ToastUtils.show("无法展示结果，请调整内容后重新尝试");
                afterGenContent();
                tvOutline.setText("");
                reset();
            });
        });
        // The final result replaces the whole text, including the colored streamed chunks, with
        // result.text; null results are ignored.
        eventListener.setSSEResponseResult(result -> {
            if (result == null || result.text == null) {
                return;
            }
            post(() -> {
                afterGenContent();
                tvOutline.setText(result.text);
                reset();
            });
        });

        // Both branches can run for one error. A non-null result restores the text to the
        // accumulated cache as a plain string, and non-null errorOptions toast its message and end
        // the run.
        eventListener.setSSEResponseErrorInterface((result, errorOptions) -> {
            if (result != null) {
                post(() -> {
                    tvOutline.setText(oldCacheText.toString());
                });
            }
            if (errorOptions != null) {
                post(()->{
                    ToastUtils.show(errorOptions.getMessage());
                    afterGenContent();
                    reset();
                });
            }
        });

        eventListener.setSSEResponseStartInterface(() -> {
        });
        //中间结果
        eventListener.setmSseResponseMidOutlineResultInterface((result) -> {
            if (result == null || result.text == null) {
                return;
            }
            // For example, if the cache is "A" and chunk "B" arrives, the view is set to "A" and
            // then gets a colored "B", and the cache becomes "AB". When "C" follows, "AB" is shown
            // plain with only "C" colored.
            post(() -> {
                SpannableString siyuanText = new SpannableString(result.text);  // 内容

                // Leaves early when detached, because requireContext would throw
                // IllegalStateException.
                if (getContext() == null) {
                    return;
                }
                siyuanText.setSpan(new ForegroundColorSpan(requireContext().getColor(R.color.font_color_siyuan1)), 0, result.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvOutline.setText(oldCacheText.toString());
                tvOutline.append(siyuanText);
                oldCacheText.append(result.text);
            });
            // 自动滚动到底部
            postDelayed(() -> {
                // Scheduled 100 ms after the text update posted just before it, so the scroll runs
                // after the new chunk is set.
                svOutline.fullScroll(View.FOCUS_DOWN);
            }, 100);
        });
    }

    /**
     * One listener is shared by the four action views, and content is the outline text at click
     * time.
     */
    private View.OnClickListener viewClick = v -> {
        String content = tvOutline.getText().toString();
        switch (v.getId()) {
            case R.id.ll_ai_change_retry_container://重试
                // Retry returns to the generating state and calls genOutline directly, without
                // repeating the checkParams validation done in onActivityCreated.
                setGoneViews(tvGenfull, llRetry, ivCopy);
                setVisibleViews(tvPause);
                tvOutline.setText("");
                aiGenLoadingView.startAnimation();
                genOutline();
                break;
            case R.id.iv_gen_copy: // 复制
                if (StringUtils.isEmpty(content)) {
                    ToastUtils.show(getString(R.string.no_content_copy));
                    return;
                }
                copyTextToClipboard(content);
                break;
            case R.id.tv_pause:
                pause();
                break;
            case R.id.tv_gen_full:
                if (StringUtils.isEmpty(content)) {
                    ToastUtils.show(getString(R.string.no_content));
                    return;
                }

                // Passes the original arguments plus the currently shown outline to
                // ShowContentFragment, placed in fl_show_content under the tag
                // "gen_content_fragment".
                Bundle bundle = new Bundle();
                bundle.putStringArray("params", mParams);
                bundle.putStringArray("params1", mParams1);
                bundle.putString("topic", mTopic);
                bundle.putString("sub_topic", mSubTopic);
                bundle.putString("outline", content);
                bundle.putSerializable("extra_params", mExtraParams);
                Fragment fragment = new ShowContentFragment();
                fragment.setArguments(bundle);
                wrapFragmentManager(getParentFragmentManager())
                        .s(R.id.fl_show_content, fragment,"gen_content_fragment")
                        .h();
                break;
        }
    };

    /**
     * Stops the listener and the connection, then handles the pending delayed request and the view
     * model's subscription. The partial outline stays on screen with the copy, retry and
     * full-generation buttons shown.
     */
    private void pause() {
        eventListener.stopSSE();
        mSSEHttpConnection.stopHttp();
        disposableRetrofit();
        afterGenContent();
    }

    /**
     * Switches the UI from generating to finished: the animation ends, the result buttons appear
     * and pause is hidden.
     */
    private void afterGenContent() {
        aiGenLoadingView.stopAnimationAndDone();
        setVisibleViews(tvGenfull, llRetry, ivCopy);
        setGoneViews(tvPause);
    }

    private void copyTextToClipboard(String stringToCopy) {
        ClipboardManager clipboard = (ClipboardManager)
                requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", stringToCopy);
        clipboard.setPrimaryClip(clip);
        ToastUtils.show("复制完成");
    }

    private void setViewClick(View... views) {
        for (View view : views) {
            view.setOnClickListener(viewClick);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aiGenLoadingView = view.findViewById(R.id.ll_ai_gen_loading);
        tvPause = view.findViewById(R.id.tv_pause);
        llRetry = view.findViewById(R.id.ll_ai_change_retry_container);
        tvGenfull = view.findViewById(R.id.tv_gen_full);
        ivCopy = view.findViewById(R.id.iv_gen_copy);
        // The initial state matches a run in progress, because onActivityCreated may start
        // generation right away.
        setGoneViews(tvGenfull, llRetry, ivCopy);
        setVisibleViews(tvPause);
        setViewClick(tvGenfull, tvPause, llRetry, ivCopy);
        tvOutline = view.findViewById(R.id.tv_ai_gen_outline);
        svOutline = view.findViewById(R.id.sv_outline_container);
        aiGenLoadingView.startAnimation();
    }

    /**
     * Clears the caches and stops any earlier stream first, so chunks from two runs are not mixed
     * into oldCacheText.
     */
    private void genOutline() {
        reset();
        //关闭SSE
        eventListener.stopSSE();
        mSSEHttpConnection.stopHttp();
        // 延迟一秒后发起大纲生成请求
        Observable.v("").e(1L, TimeUnit.SECONDS).k(name -> {
            // The request body is built inside the chain, so mCreateType, mTopic and mSubTopic are
            // read when the request is made, not when genOutline is called.
            RequestParamOutline requestParamOutline = getRequestParamOutline(mExtraParams, mTopic, mSubTopic);
            mSSEHttpConnection.postHttp(UrlBSConstant.URL_SPARK_GENERATE_OUTLINE_SSE,
                    j_2.f(requestParamOutline), eventListener);
        }).a(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so disposableRetrofit can act on the pending request when the user pauses.
                genDisposable = d;
            }

            @Override
            public void onNext(String s) {
            }

            // Ends the run and asks the user to re-enter the information; no request result
            // reaches the listener in this case.
            @Override
            public void onError(Throwable e) {
                post(() -> {
                    afterGenContent();
                    reset();
                    ToastUtils.show("信息填写存在异常，请重新填写");
                });
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Produces two lines: "常规参数:" followed by params joined with commas, then "拓展参数:" followed by
     * params1 joined the same way.
     */
    private String getParams(String[] params, String[] params1) {
        String str1 = "常规参数:" + Utils.join(params, ",");
        String str2 = "拓展参数:" + Utils.join(params1, ",");
        return str1 + "\n" + str2;
    }

    /**
     * Reads extraParams.title, so extraParams must be non-null. For example, topic "6" with an
     * empty subTopic gives createType 4, topicType 6, and subTopicType left at its default.
     */
    private RequestParamOutline getRequestParamOutline(ExtraParams extraParams, String topic,
                                                       String subTopic) {
        RequestParamOutline requestParamOutline = new RequestParamOutline();
        requestParamOutline.title = extraParams.title;

        // Integer.parseInt throws NumberFormatException unless mCreateType and topic are numeric
        // strings.
        requestParamOutline.createType = Integer.parseInt(mCreateType);
        requestParamOutline.topicType = Integer.parseInt(topic);
        if (StringUtils.isNotEmpty(subTopic)) {
            requestParamOutline.subTopicType = Integer.parseInt(subTopic);
        }
        requestParamOutline.extraParams = extraParams;
        return requestParamOutline;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mParams != null) {
            String params = getParams(mParams, mParams1);
            // Validates with type "2". "pass" starts generation, "code" or "fail" end the run with
            // no toast, and any other reply ends it with a toast. When mParams is null, no request
            // starts and the loading state stays.
            mSparkViewModel.checkParams(params, 2 + "").observe(getViewLifecycleOwner(), ress -> {
                if (ress.equals("pass")) {
                    genOutline();
                } else if (ress.equals("code") || ress.equals("fail")) {
                    afterGenContent();
                    reset();
                } else {
                    afterGenContent();
                    reset();
                    ToastUtils.show("信息填写存在异常，请重新填写");
                }
            });
        }
    }

    /**
     * Replaces both builders with new ones instead of clearing them in place.
     */
    private void reset() {
        cacheText = new StringBuilder();
        oldCacheText = new StringBuilder();
    }

    /**
     * Stops the stream before nulling the listener, so no further callbacks are posted to this
     * fragment.
     */
    @Override
    public void onDestroy() {
        aiGenLoadingView.stopAnimation();
        //关闭SSE
        eventListener.stopSSE();
        mSSEHttpConnection.stopHttp();
        eventListener = null;
        super.onDestroy();
    }

    /**
     * Acts on the delayed request subscription from genOutline and on the view model's mDisposable
     * from checkParams. Only genDisposable is set to null afterwards, so the next genOutline
     * stores a fresh one.
     */
    private void disposableRetrofit() {
        if (genDisposable != null && !genDisposable.a()) {
            genDisposable.b();
            genDisposable = null;
        }
        if (mSparkViewModel != null) {
            if (mSparkViewModel.mDisposable != null && !mSparkViewModel.mDisposable.a()) {
                mSparkViewModel.mDisposable.b();
            }
        }
    }
}
