/*
 * Streams AI-generated content into a read-only editor and lets the user copy it, pause it, retry
 * it, or adopt it as a new note document. After the editor reports its DOM loaded, onDomLoaded
 * sends the joined parameters to SparkViewModel for a check, and on "pass" genContent posts a
 * streaming request after a one-second delay. The SSEEventListener callbacks set up in onCreate
 * push mid and final results into the editor through post. The UI toggles between a generating
 * state (pause shown) and a done state (adopt, retry, copy shown) through afterRetry and
 * afterGenContent. onCreate must run before any generation, because it builds the listener that
 * genContent, stopGenerate and onDestroy dereference.
 */
package com.iflytek.sparkdoc.content_gen.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.impl.NoteEventHandlerImpl;
import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreate;
import app.util.JsonUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sdk.IFlyDocSDK.view.IFlyDocsEditorView;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.content_gen.SSEEventListener;
import com.iflytek.sparkdoc.content_gen.SSEHttpConnection;
import com.iflytek.sparkdoc.core.constants.UrlBSConstant;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.constants.pojo.RequestParamElement;
import com.iflytek.sparkdoc.core.constants.pojo.RequestParamNotificationAndInvite;
import com.iflytek.sparkdoc.core.constants.pojo.RequestParamOutline;
import com.iflytek.sparkdoc.core.constants.pojo.SseCallMidElementResult;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.home.views.AiGenLoadingView;
import com.iflytek.sparkdoc.note.activity.NoteDocActivity_;
import com.iflytek.sparkdoc.utils.IntentUtil;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.utils.Utils;
import com.iflytek.sparkdoc.viewmodels.FsOptViewModel;
import com.iflytek.sparkdoc.viewmodels.SparkViewModel;

import f3.l_2;

import i3.b_2;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import o1.j_2;

public class ShowContentFragment extends BaseFragment {
    /**
     * Cap on document names: a title longer than 20 characters is cut to its first 20, so a
     * 25-character title keeps characters 0 to 19.
     */
    private static final int MAX_LENGTH = 20;
    private String mShowText = "";
    private String[] mParams;
    private String mTopic;
    private String mSubTopic;
    private String mOutline;
    private String mCreateType;
    private String[] mParams1;
    private ExtraParams mExtraParams;
    private boolean mStop = false;
    private StringBuilder cacheText = new StringBuilder();
    private final HashMap<String, Integer> CacheParamsForRetry = new HashMap<>();

    private TextView tvAdopt;
    private IFlyDocsEditorView tvContent;
    // 暂停生成按钮
    private TextView tvPause;
    private ImageView ivCopy;
    private AiGenLoadingView aiGenLoadingView;
    /**
     * Created in onCreate and set to null in onDestroy, so every method that calls stopSSE on it
     * relies on running between those two callbacks.
     */
    private SSEEventListener eventListener = null;
    /**
     * Handle of the delayed request started in genContent, stored in onSubscribe and released and
     * cleared by disposableRetrofit.
     */
    private b_2 genDisposable;
    private SSEHttpConnection mSSEHttpConnection = SSEHttpConnection.getmInstance();
    private LinearLayout llRetry;

    public FsOptViewModel mFsOptViewModel;
    public SparkViewModel mSparkViewModel;

    /**
     * Last mid-stream element inserted into the editor; it is compared by reference, so the same
     * object delivered twice is inserted only once.
     */
    private SseCallMidElementResult.MidTextAndParam midTextAndParam;

    /**
     * One listener serves the four buttons, dispatching on view id; any other id falls through and
     * is ignored.
     */
    private View.OnClickListener viewClick = view -> {
        switch (view.getId()) {
            case R.id.iv_gen_copy:
                copy();
                break;
            case R.id.ll_ai_change_retry_container:
                afterRetry();
                break;
            case R.id.tv_adopt:
                adopt();
                break;
            case R.id.tv_pause:
                stopGenerate();
                break;
            default:
                break;
        }
    };

    private void setViewClick(View... views) {
        for (View view : views) {
            view.setOnClickListener(viewClick);
        }
    }

    /**
     * 复制
     */
    private void copy() {
        // The editor answers asynchronously, so the check hops back to the UI thread with post; a
        // reported length of 1 counts as empty, and only otherwise is the full text fetched with
        // getPrevTextStr(-1, ...).
        tvContent.getContentOPS(s -> post(()->{
            int length = JsonUtils.getInt(s, "length");
            if (length == 1) {
                ToastUtils.show(getString(R.string.no_content_copy));
                return;
            }
            tvContent.getPrevTextStr(-1, s1 -> copyTextToClipboard(s1));
        }));
    }

    private void copyTextToClipboard(String s) {
        // The callback delivers JSON, and only its "body" field goes onto the clipboard, as plain
        // text.
        String body = JsonUtils.getString(s, "body");
        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", body);
        clipboard.setPrimaryClip(clip);
        ToastUtils.show("复制完成");
    }

    private void adopt() {
        // Same emptiness rule as copy; the whole content JSON, not just its ops, is handed to
        // addFile as a note with no suffix.
        tvContent.getContentOPS(s -> post(()->{
            int length = JsonUtils.getInt(s, "length");
            String ops = JsonUtils.getString(s, "content");
            if (length == 1) {
                ToastUtils.show(getString(R.string.no_content));
                return;
            }
            addFile("note", null, ops);
        }));
    }

    /**
     * Builds the creation request in folder "0" with spaceType 1; the "ops" field of contentOps is
     * parsed into a JSON array only when present, and the name comes from the extra-params title,
     * truncated to MAX_LENGTH.
     */
    private void addFile(String docType, String suffix, String contentOps) {
        String ops = JsonUtils.getString(contentOps, "ops");
        VoDocCreate create = new VoDocCreate();
        create.parentFid = "0";
        if (ops != null) {
            JsonElement jsonElement = new JsonParser().parse(ops);
            create.ops = jsonElement.getAsJsonArray();
        }
        create.docType = docType;
        create.suffix = suffix;
        if (StringUtils.isNotEmpty(mExtraParams.title)) {
            String name = mExtraParams.title;
            if (name.length() > MAX_LENGTH) {
                name = name.substring(0, MAX_LENGTH);
            }
            create.name = name;
        }
        create.spaceType = 1;
        // Only non-note types need the network here; a note creation proceeds offline.
        if (!"note".equals(docType) && !isOnline()) {
            ToastUtils.show(R.string.no_net);
            return;
        }

        showLoading();
        String finalContentOps = contentOps;

        // On success, opens the created document with the original content JSON, "finish_flag" and
        // topic as extras, then finishes the host activity; the loading indicator is cancelled
        // whether or not the call succeeded.
        Observer<BaseDto> observer = dto -> {
            if (dto.isSuccess()) {
                // 跳转至文档进行编辑
                FsItemTb data = (FsItemTb) dto.getData();
                String mFid = data.getFid();
                String mType = data.getDocType();
                Integer mFileType = data.getFileType();
                Intent intent = getJumpIntent(mType, mFid, mFileType);
                // 方式传递参数给新页面
                intent.putExtra("content_ops", finalContentOps);
                intent.putExtra("finish_flag", true);
                intent.putExtra("topic", mTopic);
                IntentUtil.startActivity(requireContext(), intent);

                // 跳转完成后销毁当前新建内容页
                requireActivity().finish();
            }

            cancelLoading();
        };
        // With no usable title (empty, or the literal "无"), the editor's own title is fetched
        // first and truncated to 20 characters, and creation starts inside that callback;
        // otherwise creation starts at once.
        if (StringUtils.isEmpty(create.name) || create.name.equals("无")) {
            tvContent.getSelectionPrevNextAndTitle(0, 0, s -> {
                String title = JsonUtils.getString(s, "title");
                if (StringUtils.isNotEmpty(title)) {
                    if (title.length() > MAX_LENGTH) {
                        title = title.substring(0, MAX_LENGTH);
                    }
                    create.name = title;
                }

                // A non-empty docType takes precedence over suffix; since adopt always passes
                // "note", it goes through docCreate.
                if (!StringUtils.isEmpty(docType)) {
                    mFsOptViewModel.docCreate(create).observe(this, observer);
                } else if (!StringUtils.isEmpty(suffix)) {
                    mFsOptViewModel.docCreateOffice(create).observe(this, observer);
                } else {
                    ToastUtils.show("不支持操作");
                }
            });
        } else {
            if (!StringUtils.isEmpty(docType)) {
                mFsOptViewModel.docCreate(create).observe(this, observer);
            } else if (!StringUtils.isEmpty(suffix)) {
                mFsOptViewModel.docCreateOffice(create).observe(this, observer);
            } else {
                ToastUtils.show("不支持操作");
            }
        }

    }

    /**
     * Returns null when fid is empty; note documents target NoteDocActivity_, while other types
     * get a bare Intent carrying only the fid.
     */
    private Intent getJumpIntent(String docType, String fid, Integer fileType) {
        if (StringUtils.isEmpty(fid)) {
            return null;
        }
        Intent intent = new Intent();
        if ("note".equals(docType)) {
            intent = new Intent(requireActivity(), NoteDocActivity_.class);
        }
        intent.putExtra("fid", fid);
        return intent;
    }

    /**
     * Switches back to the generating state and empties the editor before requesting again, so a
     * retry does not append to the previous result.
     */
    private void afterRetry() {
        setGoneViews(tvAdopt, llRetry, ivCopy);
        setVisibleViews(tvPause);
        tvContent.clearContent();
        aiGenLoadingView.startAnimation();
        genContent();
    }

    /**
     * Stops the listener and the connection, releases both pending subscriptions, then shows the
     * done state so the partial text can be adopted or copied.
     */
    private void stopGenerate() {
        eventListener.stopSSE();
        mSSEHttpConnection.stopHttp();
        disposableRetrofit();
        afterGenContent();
    }





    private void afterGenContent() {
        aiGenLoadingView.stopAnimationAndDone();
        setVisibleViews(tvAdopt, llRetry, ivCopy);
        setGoneViews(tvPause);
    }

    /**
     * Releases the delayed-request handle held in genDisposable and clears the field, then does
     * the same for the view model's mDisposable; each step is skipped when its reference is null.
     */
    private void disposableRetrofit() {
        if (genDisposable != null && !genDisposable.a()) {
            genDisposable.b();
            genDisposable = null;
        }

        if (mSparkViewModel != null && mSparkViewModel.mDisposable != null && !mSparkViewModel.mDisposable.a()) {
            mSparkViewModel.mDisposable.b();
        }
    }

    /**
     * The view starts in the generating state with the animation running; generation itself waits
     * for the editor handler's onDomLoaded.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aiGenLoadingView = view.findViewById(R.id.ll_ai_gen_loading);
        tvPause = view.findViewById(R.id.tv_pause);
        llRetry = view.findViewById(R.id.ll_ai_change_retry_container);
        tvAdopt = view.findViewById(R.id.tv_adopt);
        ivCopy = view.findViewById(R.id.iv_gen_copy);
        setGoneViews(tvAdopt, llRetry, ivCopy);
        setVisibleViews(tvPause);
        setViewClick(tvAdopt, tvPause, llRetry, ivCopy);
        tvContent = view.findViewById(R.id.tv_ai_gen_content);
        tvContent.setNoteEditorEventHandler(mNoteEventHandlerImpl);
        aiGenLoadingView.startAnimation();
    }

    /**
     * Of these callbacks, only onDomLoaded does any work; it drives the first generation once the
     * editor is ready.
     */
    private final NoteEventHandlerImpl mNoteEventHandlerImpl = new NoteEventHandlerImpl() {
        @Override
        public void editorContainerHeight(int i) {

        }

        @Override
        public void onDomLoaded() {
                // Generation starts only when params were passed. The check is sent with type "3":
                // "pass" starts generation, "code" or "fail" just show the done state, and any
                // other answer also shows a toast asking the user to refill the form.
                if (mParams != null) {
                    String params = getParams(mParams, mParams1);
                    mSparkViewModel.checkParams(params, "3" + "").observe(getViewLifecycleOwner(), s -> {
                        if (s.equals("pass")) {
                            genContent();
                        } else if (s.equals("code") || s.equals("fail")) {
                            afterGenContent();
                            reset();
                        } else {
                            afterGenContent();
                            reset();
                            ToastUtils.show("信息填写存在异常，请重新填写");
                        }
                    });
                }
                // These run right after the check is registered, so the editor is emptied and made
                // read-only independently of the check result, and before the one-second-delayed
                // request can insert anything.
                tvContent.initEmptyEditor("");
                tvContent.clearContent();
                tvContent.enableEdit(false);
        }

        @Override
        public void editorContentLength(int i) {

        }

        @Override
        public void scrollToCursorPosition(String s) {

        }

        @Override
        public void mentionRemind(String s) {

        }
    };

    /**
     * Clears the cache and stops any running stream before starting a new one. After one second it
     * chooses the request: with no outline and no subtopic, an element request to the elements
     * URL; with no outline but a subtopic, a notification-and-invite request to the same URL; with
     * an outline, an outline request to the outline URL.
     */
    private void genContent() {
        reset();
        eventListener.stopSSE();
        mSSEHttpConnection.stopHttp();

        // 延迟一秒后发起流式生成请求
        f3.g_2.v("").e(1, TimeUnit.SECONDS).k(v -> {
            if (StringUtils.isEmpty(mOutline)) {
                BaseVo requestParam;
                if (StringUtils.isEmpty(mSubTopic)) {
                    requestParam = getRequestParamElement(mExtraParams, mTopic);
                } else {
                    requestParam = getRequestParamNotificationAndInvite(mExtraParams, mTopic, mSubTopic);
                }
                mSSEHttpConnection.postHttp(UrlBSConstant.URL_SPARK_GENERATE_ELEMENTS_SSE, j_2.f(requestParam), eventListener);
            } else {

                RequestParamOutline requestParamOutline = getRequestParamOutline(mExtraParams, mTopic, mSubTopic);
                mSSEHttpConnection.postHttp(UrlBSConstant.URL_SPARK_GENERATE_BY_OUTLINE_SSE, j_2.f(requestParamOutline), eventListener);

            }
        }).a(new l_2<String>() {
            @Override
            public void onSubscribe(@NonNull b_2 d) {
                genDisposable = d;
            }

            @Override
            public void onNext(@NonNull String s) {

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Replaces the buffer rather than clearing it, and is called at each start, end or failure of
     * a stream.
     */
    private void reset() {
        cacheText = new StringBuilder();
    }

    /**
     * Packs the arguments under the keys that onCreate reads back; topic and sub_topic must be
     * numeric strings, such as "8", because the request builders pass them to Integer.parseInt.
     */
    public static ShowContentFragment newInstance(String[] param, String[] param1, String topic, String sub_topic, ExtraParams extraParams) {
        Bundle args = new Bundle();
        args.putStringArray("params", param);
        args.putStringArray("params1", param1);
        args.putString("sub_topic", sub_topic);
        args.putString("topic", topic);
        args.putSerializable("extra_params", extraParams);
        ShowContentFragment fragment = new ShowContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFsOptViewModel = createViewModel(FsOptViewModel.class);
        eventListener = new SSEEventListener();

        eventListener.stopSSE();
        // Requires arguments set by newInstance; topic must also be non-null, because it is
        // compared with equals just below.
        mParams = getArguments().getStringArray("params");
        mParams1 = getArguments().getStringArray("params1");
        mSubTopic = getArguments().getString("sub_topic");
        mTopic = getArguments().getString("topic");
        mOutline = getArguments().getString("outline");
        mExtraParams = (ExtraParams) getArguments().getSerializable("extra_params");

        if (mTopic.equals("8")) {
            eventListener.setReplaceTimeBo(false);
        }

        // Listener callbacks are marshalled to the UI through post. A blocked response shows a
        // toast, switches to the done state and empties the editor.
        eventListener.setmSSEResponseBlockInterface(() -> post(() -> {
            ToastUtils.show("无法展示结果，请调整内容后重新尝试");
            afterGenContent();
            tvContent.clearContent();
            reset();
        }));

        // A final result without text is ignored; otherwise it is appended, the view scrolls to
        // it, and the done state is shown.
        eventListener.setSSEResponseResult(result -> {
            if (result == null || result.resultTextAndParams == null)
                return;
            post(() -> {
                afterGenContent();
                tvContent.insertSSEContent(result.resultTextAndParams);
                tvContent.scrollToViewArea();
                reset();
            });
        });

        // An error shows its message and the done state; a partial result arriving in the same
        // callback is still inserted afterward, so both can happen for one error.
        eventListener.setSSEResponseErrorInterface((result, e) -> {
            if (e != null) {
                post(() -> {
                    ToastUtils.show(e.getMessage());
                    afterGenContent();
                    reset();
                });
            }
            if (result == null || result.resultTextAndParams == null)
                return;
            post(() -> {
                tvContent.insertSSEContent(result.resultTextAndParams);
                tvContent.scrollToViewArea();
            });
        });

        eventListener.setSSEResponseStartInterface(() -> {});

        // Each new mid-stream element is wrapped in a one-element array before insertion, matching
        // the array form used for final results.
        eventListener.setSseResponseMidResultInterface(sseCallMidElementResult -> {
            if (sseCallMidElementResult == null)
                return;
            SseCallMidElementResult.MidTextAndParam midTextAndParam1 = sseCallMidElementResult.textAndParam;
            if (midTextAndParam1 == null)
                return;
            if (midTextAndParam == midTextAndParam1)
                return;
            midTextAndParam = midTextAndParam1;
            post(() -> {
                tvContent.insertSSEContent(j_2.f(new SseCallMidElementResult.MidTextAndParam[]{midTextAndParam1}));
                tvContent.scrollToViewArea();
            });
        });

        mSparkViewModel = createViewModel(SparkViewModel.class);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_content, container, false);
    }
    /**
     * The loading view is assigned in onViewCreated, so destruction assumes the view was created;
     * the stream and both subscriptions are stopped before the listener is dropped.
     */
    @Override
    public void onDestroy() {
        // 停止流式ai加载动画
        aiGenLoadingView.stopAnimation();
        eventListener.stopSSE();
        mSSEHttpConnection.stopHttp();
        disposableRetrofit();
        eventListener = null;
        super.onDestroy();
    }

    /**
     * Produces two labelled lines, "常规参数:" followed by the joined params and "拓展参数:" followed by
     * the joined params1, separated by a newline.
     */
    private String getParams(String[] params, String[] params1) {
        String s = Utils.join(params, ",");
        String s1 = Utils.join(params1, ",");
        s = "常规参数:" + s;
        s1 = "拓展参数:" + s1;
        return s + "\n" + s1;
    }

    /**
     * Outline requests use createType 1 and send the stored outline; subTopicType is set only when
     * a subtopic is given.
     */
    private RequestParamOutline getRequestParamOutline(ExtraParams extraParams, String topic, String subTopic) {
        RequestParamOutline requestParamOutline = new RequestParamOutline();
        requestParamOutline.title = extraParams.title;
        requestParamOutline.createType = 1;
        requestParamOutline.outline = mOutline;
        requestParamOutline.topicType = Integer.parseInt(topic);
        if (StringUtils.isNotEmpty(subTopic))
            requestParamOutline.subTopicType = Integer.parseInt(subTopic);
        requestParamOutline.extraParams = extraParams;
        return requestParamOutline;
    }

    @NonNull
    private RequestParamNotificationAndInvite getRequestParamNotificationAndInvite(ExtraParams extraParams, String topic, String s_topic) {
        RequestParamNotificationAndInvite requestParamNotification = new RequestParamNotificationAndInvite();
        requestParamNotification.title = extraParams.title;
        requestParamNotification.createType = 4;
        requestParamNotification.topicType = Integer.parseInt(topic);
        requestParamNotification.subTopicType = Integer.parseInt(s_topic);
        requestParamNotification.extraParams = extraParams;
        return requestParamNotification;
    }

    @NonNull
    private RequestParamElement getRequestParamElement(ExtraParams mExtraParams, String resultText) {
        RequestParamElement requestParam = new RequestParamElement();
        requestParam.title = mExtraParams.title;
        requestParam.createType = 4;
        requestParam.topicType = Integer.parseInt(resultText);
        requestParam.extraParams = mExtraParams;
        return requestParam;
    }
}
