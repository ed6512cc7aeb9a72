/*
 * Backs the spark document screens. Each one-shot request method calls the registered SparkRepo
 * and returns a fresh MutableLiveData, which the request's callback fills once the call ends,
 * either with the result or with null/false. Streaming generation goes through startSseRequest: it
 * picks a default endpoint when the url is blank, installs a close hook on the listener that can
 * refresh the spark point balance, and sends after a short delay. Two paged lists keep their
 * cursor state in public fields: the work-content list uses pageNo, reachedEnd and requesting, and
 * the point-record list uses recordPage, recordInFlight and recordHasMore. In-flight disposables
 * are kept so that onCleared and the cancel methods can stop running requests.
 */
package app.viewmodel;

import app.repository.BaseRepository;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;


import app.repo.SparkRepo;
import app.repo.CsspFileRepo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.SingleLiveEvent;
import com.iflytek.sparkdoc.core.constants.UrlBSConstant;
import com.iflytek.sparkdoc.core.constants.dto.req.ChatSseDto;
import com.iflytek.sparkdoc.core.constants.dto.req.DeepCreateSseDto;
import com.iflytek.sparkdoc.core.constants.dto.req.FreeCreateSseDto;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestElementAttributeDto;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamElementDto;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestParamElementWithSubTopicDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.AIWorkContentDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.DocElementInfoDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.DocInfoSourceDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.SparkDailySignDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.SparkDailyTaskDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.SparkValueRecordDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.UsageTimeDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.core.constants.enums.ContentTopViewStatus;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.util.CommonUtils;
import app.util.HttpRequestUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.util.ChannelInfo;
import app.util.JsonUtils;
import app.util.PrefsStore;
import app.util.StringUtils;

import app.session.UserManager;

import app.callback.ApiCallback;

import app.exception.ApiException;

import app.sse.SseEventListener;
import app.sse.SseHttpConnection;

import io.reactivex.Observable;

import app.network.BaseDefaultObserver;

import io.reactivex.disposables.Disposable;

public class SparkViewModel extends BaseViewModel {

    public Disposable streamDisposable;
    /**
     * Overwritten by every startSseRequest call, so it only ever holds the latest delayed SSE
     * dispatch. Disposing it before the 200 ms delay ends stops that send.
     */
    public Disposable sseDisposable;
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<ContentTopViewStatus> topViewStatus = new MutableLiveData<>();  //顶部状态
    /**
     * loadWorkContents sets this to false both when it refuses to load and in its request's
     * onFinally, so a pull-to-refresh indicator is released on either path.
     */
    public  MutableLiveData<Boolean> refreshing = new MutableLiveData<>(false);
    /**
     * Reset to false at the start of each accepted loadWorkContents call and set to true only from
     * its onFailure. A non-success response does not set it.
     */
    public MutableLiveData<Boolean> loadError = new MutableLiveData<Boolean>(false);

    /**
     * Disposables of streaming topic requests, added in each callback's onStart. The cancel
     * methods and onCleared dispose them as a group.
     */
    public List<Disposable> pendingTopicRequests = new ArrayList<>();
    public List<Disposable> pendingSubTopicRequests = new ArrayList<>();

    /**
     * Cursor for loadWorkContents. pageNo advances only on a non-empty page, reachedEnd latches on
     * an empty page, and requesting blocks overlapping loads; resetPaging restores all four.
     */
    public  int pageNo = 1;
    public int pageSize = 50;
    public  boolean reachedEnd = false;
    public  boolean requesting = false;

    /**
     * workContents receives each loaded page by itself, not a merged list, so observers append or
     * replace on their own. workContent receives the item saved by createWorkContent.
     */
    public  MutableLiveData<List<AIWorkContentDto>> workContents = new MutableLiveData<>();
    public  final MutableLiveData<AIWorkContentDto> workContent = new MutableLiveData<>();

    /**
     * Cursor for the point-record list. recordHasMore starts true so the first loadSparkRecords
     * call passes its guard, and sparkRecords is a SingleLiveEvent, so each page arrives as a
     * separate event.
     */
    public int recordPage = 1;
    public final int recordPageSize = 50;
    public MutableLiveData<Boolean> recordLoading = new MutableLiveData<Boolean>(false);
    public MutableLiveData<Boolean> recordFailed = new MutableLiveData<Boolean>(false);
    public MutableLiveData<Boolean> recordHasMore = new MutableLiveData<Boolean>(true);
    public MutableLiveData<List<SparkValueRecordDto>> sparkRecords = new SingleLiveEvent<>();
    public boolean recordInFlight = false;
    public Disposable recordDisposable;

    /**
     * One LiveData per usage type. loadUsage fills each with the server's UsageTimeDto, or with
     * null when the query does not succeed.
     */
    public MutableLiveData<UsageTimeDto> pptUsage = new MutableLiveData<>();
    public MutableLiveData<UsageTimeDto> advancedModeUsage = new MutableLiveData<>();
    public MutableLiveData<UsageTimeDto> deepSearchUsage = new MutableLiveData<>();
    public MutableLiveData<UsageTimeDto> reasoningUsage = new MutableLiveData<>();
    public MutableLiveData<UsageTimeDto> materialUsage = new MutableLiveData<>();

    public MutableLiveData<String> verifyPassword(String text, String password) {
        MutableLiveData<String> result = new MutableLiveData<>();
        SparkRepo repository = getRepository(SparkRepo.class);
        result.setValue("pass");
        return result;
    }

    /**
     * Creates an agent file from the JSON body and exposes the fid read from the response data.
     * succeeded turns true only after the fid has been read and set, so a non-success response, a
     * missing field or a parse exception all end with onFinally setting null.
     */
    public MutableLiveData<String> requestFid(String json) {
        MutableLiveData<String> fid = new MutableLiveData<>();
        SparkRepo repository = getRepository(SparkRepo.class);
        MutableLiveData<String> fileId = fid;
        repository.createAgentFile(json, new ApiCallback<BaseDto<JsonElement>>()
        {
            public boolean succeeded = false;
            public void onSuccess(BaseDto<JsonElement> dto)
            {
                if (dto.isSuccess())
                {
                    try
                    {
                        // Any break in this chain, such as data that is not an object or has no
                        // fid key, throws into the empty catch, so succeeded stays false and the
                        // null path in onFinally applies.
                        String value = dto.getData().getAsJsonObject().get("fid").getAsString();
                        succeeded = true;
                        fileId.setValue(value);
                    } catch (Exception ex)
                    {
                    }
                }
            }

            public boolean onFailure(ApiException exception)
            {
                return true;
            }

            public void onFinally()
            {
                super.onFinally();
                if (!succeeded)
                {
                    fileId.setValue(null);
                }
            }
        });
        return fileId;
    }

    /**
     * Posts the feedback body and reports the outcome as a Boolean set in onFinally. The value is
     * true only when the response reported success, and false for a failed call or a non-success
     * response.
     */
    public MutableLiveData<Boolean> saveSettings(Map<String, Object> body) {
        MutableLiveData<Boolean> stopped = new MutableLiveData<>();
        SparkRepo repository = getRepository(SparkRepo.class);
        MutableLiveData<Boolean> stopFlag = stopped;
        repository.submitAgentFeedback(body, new ApiCallback<BaseDto<JsonElement>>()
        {
            public boolean succeeded = false;
            public void onSuccess(BaseDto<JsonElement> dto)
            {
                if (dto.isSuccess())
                {
                    succeeded = true;
                }
            }

            public boolean onFailure(ApiException exception)
            {
                return true;
            }

            public void onFinally()
            {
                super.onFinally();
                stopFlag.setValue(succeeded);
            }
        });
        return stopped;
    }

    /**
     * Same pattern as requestFid, for a new free chat: the LiveData ends with the chatId string
     * from the response data or with null.
     */
    public MutableLiveData<String> requestChatId() {
        MutableLiveData<String> chatIdData = new MutableLiveData<>();
        SparkRepo repository = getRepository(SparkRepo.class);
        MutableLiveData<String> outLive = chatIdData;
        repository.createFreeChat(new ApiCallback<BaseDto<JsonElement>>()
        {
            public boolean succeeded = false;
            public void onSuccess(BaseDto<JsonElement> dto)
            {
                if (dto.isSuccess())
                {
                    try
                    {
                        String value = dto.getData().getAsJsonObject().get("chatId").getAsString();
                        succeeded = true;
                        outLive.setValue(value);
                    } catch (Exception ex)
                    {
                    }
                }
            }

            public boolean onFailure(ApiException exception)
            {
                return true;
            }

            public void onFinally()
            {
                super.onFinally();
                if (!succeeded)
                {
                    outLive.setValue(null);
                }
            }
        });
        return chatIdData;
    }

    /**
     * Opens a deep-creation chat for the given chatId and subTopicType. The LiveData receives the
     * chatId read from the response, not the argument, or null when the call or the parse fails.
     */
    public MutableLiveData<String> requestChatIdWith(String chatId, String subTopicType) {
        MutableLiveData<String> chatIdData = new MutableLiveData<>();
        SparkRepo repository = getRepository(SparkRepo.class);
        MutableLiveData<String> outLive = chatIdData;
        repository.createDeepCreationChat(chatId, subTopicType, new ApiCallback<BaseDto<JsonElement>>() {
            public boolean succeeded = false;
            public void onSuccess(BaseDto<JsonElement> dto)
            {
                if (dto.isSuccess())
                {
                    try
                    {
                        String value = dto.getData().getAsJsonObject().get("chatId").getAsString();
                        succeeded = true;
                        outLive.setValue(value);
                    } catch (Exception ex)
                    {
                    }
                }
            }

            public boolean onFailure(ApiException exception)
            {
                return true;
            }

            public void onFinally()
            {
                super.onFinally();
                if (!succeeded)
                {
                    outLive.setValue(null);
                }
            }
        });
        return chatIdData;
    }

    /**
     * Stops a deep-create chat. The returned LiveData is set in onFinally to whether the server
     * reported success.
     */
    public MutableLiveData<Boolean> requestStatus(String json) {
        MutableLiveData<Boolean> stopped = new MutableLiveData<>();
        SparkRepo repository = getRepository(SparkRepo.class);
        MutableLiveData<Boolean> stopFlag = stopped;
        repository.stopDeepCreateChat(json, new ApiCallback<BaseDto<JsonElement>>()
        {
            public boolean succeeded = false;
            public void onSuccess(BaseDto<JsonElement> dto)
            {
                if (dto.isSuccess())
                {
                    succeeded = true;
                }
            }

            public boolean onFailure(ApiException exception)
            {
                return true;
            }

            public void onFinally()
            {
                super.onFinally();
                stopFlag.setValue(succeeded);
            }
        });
        return stopped;
    }

    /**
     * Stops a free-create chat, with the same Boolean result contract as requestStatus.
     */
    public MutableLiveData<Boolean> requestDocStatus(String json) {
        MutableLiveData<Boolean> stopped = new MutableLiveData<>();
        SparkRepo repository = getRepository(SparkRepo.class);
        MutableLiveData<Boolean> stopFlag = stopped;
        repository.stopFreeCreateChat(json, new ApiCallback<BaseDto<JsonElement>>()
        {
            public boolean succeeded = false;
            public void onSuccess(BaseDto<JsonElement> dto)
            {
                if (dto.isSuccess())
                {
                    succeeded = true;
                }
            }

            public boolean onFailure(ApiException exception)
            {
                return true;
            }

            public void onFinally()
            {
                super.onFinally();
                stopFlag.setValue(succeeded);
            }
        });
        return stopped;
    }

    /**
     * Loads generation info for a document element. The LiveData holds the response data on
     * success and is set to null from onFinally otherwise.
     */
    public MutableLiveData<DocElementInfoDto> fetchElementInfo(String json) {
        MutableLiveData<DocElementInfoDto> result = new MutableLiveData<>();
        SparkRepo repository = getRepository(SparkRepo.class);
        repository.getFsDocumentGenerateInfo(json, new ApiCallback<BaseDto<DocElementInfoDto>>()
        {
            public boolean succeeded = false;
            public void onSuccess(BaseDto<DocElementInfoDto> dto)
            {
                if (dto.isSuccess())
                {
                    succeeded = true;
                    result.setValue(dto.getData());
                }
            }

            public boolean onFailure(ApiException exception)
            {
                return true;
            }

            public void onStart()
            {
                super.onStart();
            }

            public void onFinally()
            {
                if (!succeeded)
                {
                    result.setValue(null);
                }
            }
        });
        return result;
    }

    /**
     * Sends the element attributes through the put call and returns the resulting element info, or
     * null when the response does not report success.
     */
    public MutableLiveData<DocElementInfoDto> fetchElementAttribute(RequestElementAttributeDto request) {
        SparkRepo repository = getRepository(SparkRepo.class);
        MutableLiveData<DocElementInfoDto> detail = new MutableLiveData<>();
        repository.putFsDocumentGenerate(request, new ApiCallback<BaseDto<DocElementInfoDto>>()
        {
            public boolean succeeded = false;
            public void onSuccess(BaseDto<DocElementInfoDto> dto)
            {
                if (dto.isSuccess())
                {
                    succeeded = true;
                    detail.setValue(dto.getData());
                }
            }

            public boolean onFailure(ApiException exception)
            {
                return true;
            }

            public void onStart()
            {
                super.onStart();
            }

            public void onFinally()
            {
                super.onFinally();
                if (!succeeded)
                {
                    detail.setValue(null);
                }
            }
        });
        return detail;
    }

    /**
     * Fetches source info for a document id. A null in the LiveData means the call failed or was
     * not successful, although a successful response may also carry null data.
     */
    public MutableLiveData<DocInfoSourceDto> fetchDocSource(String id) {
        MutableLiveData<DocInfoSourceDto> sourceData = new MutableLiveData<>();
        SparkRepo repository = getRepository(SparkRepo.class);
        MutableLiveData<DocInfoSourceDto> output = sourceData;
        repository.fetchDocInfoSource(id, new ApiCallback<BaseDto<DocInfoSourceDto>>()
        {
            public boolean succeeded = false;
            public void onSuccess(BaseDto<DocInfoSourceDto> dto)
            {
                if (dto.isSuccess())
                {
                    succeeded = true;
                    output.setValue(dto.getData());
                }
            }

            public boolean onFailure(ApiException exception)
            {
                return true;
            }

            public void onFinally()
            {
                super.onFinally();
                if (!succeeded)
                {
                    output.setValue(null);
                }
            }
        });
        return sourceData;
    }

    /**
     * Call this before reloading the work-content list from page one. It neither clears
     * workContents nor cancels a running request, and because it clears requesting, a new load can
     * start while an older one is still in flight.
     */
    public void resetPaging() {
        pageNo = 1;
        pageSize = 50;
        reachedEnd = false;
        requesting = false;
    }

    public void cancelPendingTopicRequests() {
        BaseRepository.disposeAll(pendingTopicRequests);
    }

    public void cancelPendingSubTopicRequests() {
        BaseRepository.disposeAll(pendingSubTopicRequests);
    }

    /**
     * When the ViewModel is discarded, and after the base class has run its own cleanup, cancels
     * the point-record request and both groups of streaming topic requests.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        cancelRecordRequest();
        cancelPendingSubTopicRequests();
        cancelPendingTopicRequests();
    }

    /**
     * Loads the next page of work contents. A call is refused while a request is running or after
     * an empty page has marked the end, and even a refusal clears refreshing so the UI stops
     * spinning. Example: with pages of 50 starting at pageNo 1, a non-empty first page moves
     * pageNo to 2, and an empty later page sets reachedEnd, after which calls return early until
     * resetPaging.
     */
    public void loadWorkContents(int clearType) {
        if (reachedEnd || requesting) {
            // When both flags are set, the in-progress text overrides the end-of-list text in the
            // log.
            String tips = reachedEnd ? "已经到底了" : "";
            tips = requesting ? "正在网络请求" : tips;
            log(tips);
            refreshing.setValue(false);
            return;
        }
        loadError.setValue(false);
        getRepository(SparkRepo.class).listWorkContents(pageNo, pageSize, clearType, new ApiCallback<BaseDto<List<AIWorkContentDto>>>() {
            @Override
            public void onStart() {
                // requesting is set here rather than before the repository call, so the flag
                // covers the span from onStart to onFinally.
                requesting = true;
                super.onStart();
            }

            @Override
            public void onFinally() {
                refreshing.setValue(false);
                requesting = false;
                super.onFinally();
            }

            @Override
            public void onSuccess(BaseDto<List<AIWorkContentDto>> dto) {
                if (dto.isSuccess()) {
                    // An empty page means no more data, but it is still published to workContents.
                    // pageNo advances only for a non-empty page, so the next call asks for the
                    // page after the last one received.
                    if (dto.getData().isEmpty()) {
                        reachedEnd = true;
                    } else {
                        pageNo++;
                    }
                    workContents.setValue(dto.getData());
                } else {
                    // A non-success response shows its message and leaves pageNo and reachedEnd
                    // unchanged, so the next call requests the same page again.
                    postMessage(dto.getMessage());
                }
            }

            @Override
            public boolean onFailure(ApiException exception) {
                // Only call failures set loadError; a non-success response shows its message
                // instead.
                loadError.setValue(true);
                return super.onFailure(exception);
            }
        });
    }

    /**
     * Each usage loader passes its document type key to loadUsage and routes the result into its
     * own LiveData.
     */
    public void loadPptUsage() {
        loadUsage("ppt_gen", new Consumer<UsageTimeDto>() {
            @Override
            public void accept(UsageTimeDto usageTimeDto) {
                pptUsage.setValue(usageTimeDto);
            }
        });
    }

    public void loadAdvancedModeUsage() {
        loadUsage("advanced_mode", new Consumer<UsageTimeDto>() {
            @Override
            public void accept(UsageTimeDto usageTimeDto) {
                advancedModeUsage.setValue(usageTimeDto);
            }
        });
    }

    public void loadDeepSearchUsage() {
        loadUsage("deep_search", new Consumer<UsageTimeDto>() {
            @Override
            public void accept(UsageTimeDto usageTimeDto) {
                deepSearchUsage.setValue(usageTimeDto);
            }
        });
    }

    public void loadReasoningUsage() {
        loadUsage("reasoning", new Consumer<UsageTimeDto>() {
            @Override
            public void accept(UsageTimeDto usageTimeDto) {
                reasoningUsage.setValue(usageTimeDto);
            }
        });
    }

    public void loadMaterialUsage() {
        loadUsage("material_article", new Consumer<UsageTimeDto>() {
            @Override
            public void accept(UsageTimeDto usageTimeDto) {
                materialUsage.setValue(usageTimeDto);
            }
        });
    }


    /**
     * Queries usage time for one documentType and hands the result to resultConsume from
     * onFinally. The consumer therefore runs on both success and failure: with the DTO when the
     * response reported success, otherwise with null. With a null consumer the request still runs
     * but its result goes nowhere.
     */
    public final void loadUsage(String documentType, Consumer<UsageTimeDto> resultConsume) {
        SparkRepo repository = getRepository(SparkRepo.class);
        repository.fetchUsageTime(documentType, new ApiCallback<BaseDto<UsageTimeDto>>() {
            // Per-call holder, filled in onSuccess and read in onFinally.
            UsageTimeDto usageTime = null;
            @Override
            public void onSuccess(BaseDto<UsageTimeDto> dto) {
                if (dto.isSuccess()) {
                    usageTime = dto.getData();
                }
            }

            @Override
            public void onFinally() {
                super.onFinally();
                if (resultConsume != null) {
                    resultConsume.accept(usageTime);
                }
            }

            @Override
            public boolean onFailure(ApiException exception) {
                return true;
            }
        });
    }


    /**
     * 保存工作内容，记录不存在时以空 chatId 重新保存
     */
    public void createWorkContent(String chatId, String title, String content, int type) {
        // showLoading in onStart pairs with showContent in onFinally. onSuccess also calls
        // showContent first, so the screen leaves the loading state before a retry starts its own
        // loading cycle.
        getRepository(SparkRepo.class).saveWorkContent(chatId, title, content, type, new ApiCallback<BaseDto<AIWorkContentDto>>() {
            @Override
            public void onStart() {
                showLoading();
                super.onStart();
            }

            @Override
            public void onFinally() {
                showContent();
                super.onFinally();
            }

            @Override
            public void onSuccess(BaseDto<AIWorkContentDto> dto) {
                showContent();
                if (dto.isSuccess()) {
                    workContent.setValue(dto.getData());
                } else {
                    // Code 50000 together with the not-found message is the only case that
                    // retries. The retry passes a null chatId with the same title, content and
                    // type, and its result reaches workContent like a normal save.
                    if (dto.getCode() == 50000 && dto.getMessage().contains("记录不存在")) {
                        createWorkContent(null, title, content, type);
                    } else {
                        postMessage(dto.getMessage());
                    }
                }
            }

            @Override
            public boolean onFailure(ApiException exception) {
                return super.onFailure(exception);
            }
        });
    }

    @Override
    public String getModuleName() {
        return "SparkViewModel";
    }

    /**
     * Deletes work contents by id. The LiveData starts at FALSE, so an observer sees false
     * immediately, and changes to TRUE only when the server reports success; a failure leaves it
     * FALSE.
     */
    public MutableLiveData<Boolean> deleteItems(List<String> ids) {
        MutableLiveData<Boolean> deleted = new MutableLiveData<>(Boolean.FALSE);
        getRepository(SparkRepo.class).deleteWorkContents(ids, new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public void onFinally() {
                showContent();
                super.onFinally();
            }

            @Override
            public boolean onFailure(ApiException exception) {
                return super.onFailure(exception);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> dto) {
                showContent();
                if (dto.isSuccess()) {
                    deleted.setValue(Boolean.TRUE);
                } else {
                    postMessage(dto.getMessage());
                }
            }
        });
        return deleted;
    }

    @Override
    public void registerRepositories() {
        // Registers the repositories that getRepository looks up by class; every request in this
        // class goes through SparkRepo.
        registerRepository(new SparkRepo());
        registerRepository(new CsspFileRepo());
    }

    /**
     * The three typed starters serialize their DTO to JSON and send it to a fixed endpoint through
     * startSseRequest, so they share its delay and close hook.
     */
    public void startDeepCreate(DeepCreateSseDto detail, SseEventListener listener) {
        String url = UrlBSConstant.URL_SPARK_SPARK_GPT_DEEP_CREATE_SSE;
        String json = HttpRequestUtils.toJsonString(detail);
        startSseRequest(url, json, listener);
    }

    public void startFreeCreate(FreeCreateSseDto detail, SseEventListener listener) {
        String url = UrlBSConstant.URL_SPARK_SPARK_GPT_FREE_CREATE_SSE;
        String json = HttpRequestUtils.toJsonString(detail);
        startSseRequest(url, json, listener);
    }

    public void startRegularChat(ChatSseDto detail, SseEventListener listener) {
        String url = UrlBSConstant.URL_SPARK_SPARK_GPT_CHAT_REGULAR;
        String json = HttpRequestUtils.toJsonString(detail);
        startSseRequest(url, json, listener);
    }


    /**
     * 发送sse请求的数据，使用默认地址
     */
    public void startChat(String content, SseEventListener listener) {
        // The content string goes out as the request body as is, with no JSON wrapping. The blank
        // url lets startSseRequest choose the endpoint by channel.
        startSseRequest("", content, listener);
    }

    /**
     * 发送sse请求的数据，使用默认地址
     */
    public void startStream(String content, SseEventListener listener) {
        startSseRequest("", content, listener);
    }

    /**
     * 生成目录
     */
    public void startTopicChat(int topicType, Integer subTopicType, String fid, SseEventListener listener) {
        // Builds the directory-generation body with the topic types, the CONTENT_2_ELEMENT create
        // type, fid nested under extraParams and regenerate set to false. subTopicType may be null
        // and is put into the map as is.
        HashMap<String, Object> body = new HashMap<>();
        body.put("topicType", topicType);
        body.put("subTopicType", subTopicType);
        body.put("createType", ContentCreateType.CONTENT_2_ELEMENT.getType());
        HashMap<String, Object> params = new HashMap<>();
        params.put("fid", fid);
        body.put("extraParams", params);
        body.put("regenerate", false);
        String currentParam = HttpRequestUtils.toJsonString(body);
        startSseRequest("", currentParam, listener);
    }

    /**
     * sse监听关闭时，若监听器被标记，则 2s后刷新用户星火值
     */
    private void onListenerClose(SseEventListener listener) {
        log("listener close run");
        // isFlagged is read when the close happens, so a listener flagged at any point during the
        // stream still triggers the delayed balance refresh, scheduled through runDelayed with
        // 2000 ms.
        if (listener.isFlagged()) {
            runDelayed(this::fetchSparkPoints, 2000L);
        }
    }

    /**
     * Resolves a blank url to the non-SSE endpoint on special channels and to the SSE v2 endpoint
     * otherwise. It then hooks the listener's close action and sends the body after a 200 ms
     * delay.
     */
    public final void startSseRequest(String url, String json, SseEventListener listener) {
        if (StringUtils.isBlank(url)) {
            boolean specialChannel = ChannelInfo.isSpecialChannel();
            url = specialChannel ? UrlBSConstant.URL_SPARK_SPARK_GPT_NO_SSE : UrlBSConstant.URL_SPARK_SPARK_GPT_SSE_V2;
        }
        if (listener != null) {
            // The close action is installed before the request is sent, so any close the listener
            // reports runs onListenerClose. A null listener skips the hook and is still passed on
            // to the send.
            listener.setCloseAction(() -> {
                onListenerClose(listener);
            });
        }
        String requestUrl = url;
        // Observable.delay runs on RxJava's computation scheduler by default, so sendSseRequest
        // executes off the calling thread. The emitted empty string is what reaches the token
        // parameter, and an exception thrown by the send goes to the observer's error path.
        Observable.just("").delay(200L, TimeUnit.MILLISECONDS).doOnNext(text -> sendSseRequest(requestUrl, json, listener, text))
                .subscribe(new BaseDefaultObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Keeps the subscription so the delayed send can be cancelled through
                        // sseDisposable; each call replaces the previous handle.
                        sseDisposable = d;
                    }

                    @Override
                    public void onSuccess(String text) {

                    }
                });
    }


    /**
     * Sends through the shared SseHttpConnection instance. It is declared to throw so that
     * exceptions from send can pass through RxJava's doOnNext into the error path.
     */
    public static void sendSseRequest(String url, String json, SseEventListener listener, String token) throws Exception {
        SseHttpConnection.getInstance().send(url, json, listener);
    }

    /**
     * Serializes the map to JSON and forwards it to startSseRequest, where a blank url selects the
     * default endpoint.
     */
    public final void startSseWithParams(String url, HashMap<String, Object> params, SseEventListener listener) {
        String currentParam = HttpRequestUtils.toJsonString(params);
        startSseRequest(url, currentParam, listener);
    }

    /**
     * 润色改写继续编辑
     */
    public void polishContent(int featureIndex, String content, boolean regenerate, SseEventListener listener) {
        // The blank url selects the default endpoint. The content is formatted by
        // CommonUtils.formatItem and sent under extraParams.polishContent, and regenerate is
        // passed through unchanged.
        String url = "";
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> extraParams = new HashMap<>();
        params.put("featureIndex", 1);
        params.put("createType", featureIndex);
        extraParams.put("polishContent", CommonUtils.formatItem(content));
        params.put("extraParams", extraParams);
        params.put("regenerate", regenerate);
        startSseWithParams(url, params, listener);
    }

    //region 生成子标题

    /**
     * 继续编辑修改
     */
    public MutableLiveData<String> fetchTopicParamContent(RequestParamElementDto detail) {
        // Serializes the DTO and shares fetchTopicContent, so this request is tracked in
        // pendingTopicRequests.
        String json = HttpRequestUtils.toJsonString(detail);
        return fetchTopicContent(json);
    }

    /**
     * 继续编辑修改
     */
    public MutableLiveData<String> fetchSubTopicContent(RequestParamElementWithSubTopicDto detail) {
        // This request also goes through fetchTopicContent, so it is tracked in
        // pendingTopicRequests, not pendingSubTopicRequests, and cancelPendingTopicRequests stops
        // it.
        String json = HttpRequestUtils.toJsonString(detail);
        return fetchTopicContent(json);
    }

    /**
     * Runs a streamed request and joins the content field of every successful chunk that is not
     * blank into one string, posted once from onFinally. Example: chunks with content "Intro", ""
     * and " body" yield "Intro body". If nothing that is not blank arrives, the no-content string
     * resource is shown and null is posted.
     */
    public final MutableLiveData<String> fetchTopicContent(String json) {
        SparkRepo repository = getRepository(SparkRepo.class);
        MutableLiveData<String> data = new MutableLiveData<>();
        repository.startSparkGptStream(json, new ApiCallback<BaseDto<String>>() {
            private String content = "";

            @Override
            public void onStart() {
                super.onStart();
                // disposable is the callback's own subscription handle; adding it here lets
                // cancelPendingTopicRequests stop the stream.
                pendingTopicRequests.add(disposable);
            }

            @Override
            public void onSuccess(BaseDto<String> dto) {
                if (dto.isSuccess()) {
                    String currentData = JsonUtils.getString(dto.getData(), "content");
                    if (StringUtils.isNotBlank(currentData)) {
                        content += currentData;
                    }
                } else {
                    // A non-success chunk shows its message but keeps the text already gathered,
                    // so a later successful chunk can still be appended.
                    postMessage(dto.getMessage());
                }
            }

            @Override
            public void onFinally() {
                if (StringUtils.isNotBlank(content)) {
                    // postValue is used, so this delivery is allowed off the main thread, unlike
                    // the setValue calls elsewhere in this class.
                    data.postValue(content);
                } else {
                    postMessageRes(R.string.str_content_no_see);
                    data.postValue(null);
                }
            }

            @Override
            public boolean onFailure(ApiException e) {
                return super.onFailure(e);
            }
        });
        return data;
    }

    /**
     * 继续编辑修改
     */
    public MutableLiveData<String> fetchSubTopicParamContent(RequestParamElementDto detail) {
        String json = HttpRequestUtils.toJsonString(detail);
        return fetchSubTopicContentByText(json);
    }

    /**
     * Uses the same accumulation as fetchTopicContent but is tracked in pendingSubTopicRequests,
     * so the two groups can be cancelled separately.
     */
    public MutableLiveData<String> fetchSubTopicContentByText(String json) {
        SparkRepo repository = getRepository(SparkRepo.class);
        MutableLiveData<String> data = new MutableLiveData<>();
        repository.startSparkGptStream(json, new ApiCallback<BaseDto<String>>() {
            private String content = "";

            @Override
            public void onStart() {
                super.onStart();
                pendingSubTopicRequests.add(disposable);
            }

            @Override
            public void onSuccess(BaseDto<String> dto) {
                if (dto.isSuccess()) {
                    String currentData = JsonUtils.getString(dto.getData(), "content");
                    if (StringUtils.isNotBlank(currentData)) {
                        content += currentData;
                    }
                } else {
                    postMessage(dto.getMessage());
                }
            }

            @Override
            public void onFinally() {
                if (StringUtils.isNotBlank(content)) {
                    data.postValue(content);
                } else {
                    postMessageRes(R.string.str_content_no_see);
                    data.postValue(null);
                }
            }

            @Override
            public boolean onFailure(ApiException e) {
                return super.onFailure(e);
            }
        });
        return data;
    }

    //endregion

    //region 星火值相关

    /**
     * 请求用户当前星火值信息
     */
    public MutableLiveData<Pair<Integer, String>> fetchSparkPoints() {
        // Reads the balance through the static loader with the current access token, not through
        // the registered repository. The pair is (points, "") on success and (-1, message) on
        // failure or a non-success response, so observers check the first value for -1. Example:
        // data {"sparkPoints": 120} gives (120, "").
        MutableLiveData<Pair<Integer, String>> data = new MutableLiveData<Pair<Integer, String>>();
        SparkRepo.loadSparkPointCount(UserManager.getInstance().getAccessToken(), new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public boolean onFailure(ApiException e) {
                data.setValue(new Pair<>(-1, e.getMessage()));
                return true;
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> dto) {
                if (dto.isSuccess()) {
                    log("sparkPointCount", dto.toString());
                    JsonObject object = dto.getData().getAsJsonObject();
                    data.setValue(new Pair<>(object.get("sparkPoints").getAsInt(), ""));
                } else {
                    data.setValue(new Pair<>(-1, dto.getMessage()));
                }
            }
        });
        return data;
    }

    /**
     * 请求用户当前星火值信息
     */
    public MutableLiveData<Pair<Integer, String>> fetchSparkPointsAlt() {
        // Same result contract as fetchSparkPoints, but queries through the registered SparkRepo
        // without passing the token explicitly.
        MutableLiveData<Pair<Integer, String>> data = new MutableLiveData<Pair<Integer, String>>();
        SparkRepo repository = getRepository(SparkRepo.class);
        repository.queryPointCount(new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public boolean onFailure(ApiException e) {
                data.setValue(new Pair<>(-1, e.getMessage()));
                return true;
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> dto) {
                if (dto.isSuccess()) {
                    log("sparkPointCount2", dto.toString());
                    JsonObject object = dto.getData().getAsJsonObject();
                    data.setValue(new Pair<>(object.get("sparkPoints").getAsInt(), ""));
                } else {
                    data.setValue(new Pair<>(-1, dto.getMessage()));
                }
            }
        });
        return data;
    }

    /**
     * 星火值每日签到
     */
    public MutableLiveData<SparkDailySignDto> fetchDailySign() {
        // Signs in for the day and caches the response JSON and a timestamp in preferences. When
        // the serialized result equals the cached value, the LiveData never receives a value, so
        // observers only hear about a changed sign-in result.
        MutableLiveData<SparkDailySignDto> data = new MutableLiveData<SparkDailySignDto>();
        SparkRepo repository = getRepository(SparkRepo.class);
        repository.signDaily(new ApiCallback<BaseDto<SparkDailySignDto>>() {
            @Override
            public boolean onFailure(ApiException e) {
                return true;
            }

            @Override
            public void onSuccess(BaseDto<SparkDailySignDto> dto) {
                log("sparkPointDailySign", dto.toString());
                if (dto.isSuccess()) {
                    SparkDailySignDto sign = dto.getData();
                    String json = HttpRequestUtils.toJson(dto.getData());
                    String result = PrefsStore.getDefault().getString("key_sp_daily_sign_value");
                    if (TextUtils.equals(json, result)) { //相等不修改，也不刷新数据
                        return;
                    }
                    data.setValue(sign);
                    log("sparkPointDailySign", "rewrite");
                    // Both the cached JSON and the time of this write are stored, so the flag key
                    // records when the cached sign-in value last changed.
                    PrefsStore.getDefault().putString("key_sp_daily_sign_value", json, true);
                    PrefsStore.getDefault().putLong("key_sp_daily_sign_flag", new Date().getTime(), true);
                }
            }
        });
        return data;
    }

    /**
     * 请求用户当前星火值任务进度
     */
    public MutableLiveData<SparkDailyTaskDto> fetchDailyTask() {
        // Unlike fetchDailySign, this publishes the task data on every success, before the
        // comparison. The preference cache and its timestamp are rewritten only when the
        // serialized data has changed.
        MutableLiveData<SparkDailyTaskDto> data = new MutableLiveData<SparkDailyTaskDto>();
        SparkRepo repository = getRepository(SparkRepo.class);
        repository.fetchDailyTasks(new ApiCallback<BaseDto<SparkDailyTaskDto>>() {
            @Override
            public boolean onFailure(ApiException e) {
                return true;
            }

            @Override
            public void onSuccess(BaseDto<SparkDailyTaskDto> dto) {
                log("sparkPointDailyTask", dto.toString());
                if (dto.isSuccess()) {
                    data.setValue(dto.getData());
                    String json = HttpRequestUtils.toJson(dto.getData());
                    String result = PrefsStore.getDefault().getString("key_sp_daily_task_value");
                    if (TextUtils.equals(json, result)) { //相等不修改
                        return;
                    }
                    log("sparkPointDailyTask", "rewrite");
                    PrefsStore.getDefault().putString("key_sp_daily_task_value", json, true);
                    PrefsStore.getDefault().putLong("key_sp_daily_task_flag", new Date().getTime(), true);
                }
            }

            @Override
            public void onFinally() {
                super.onFinally();
            }
        });
        return data;
    }

    /**
     * Claims the reward for taskCode and shows loading while the request runs. On success it
     * publishes the response data and schedules a balance refresh through runDelayed with 1000 ms;
     * a non-success response shows its message and leaves the LiveData without a value.
     */
    public MutableLiveData<JsonElement> receiveSparkPoints(String taskCode) {
        MutableLiveData<JsonElement> pointCount = new MutableLiveData<JsonElement>();
        SparkRepo repository = getRepository(SparkRepo.class);
        repository.receivePoints(taskCode, new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public boolean onFailure(ApiException e) {
                return false;
            }

            @Override
            @SuppressLint("CheckResult")
            public void onSuccess(BaseDto<JsonElement> dto) {
                if (dto.isSuccess()) {
                    log("sparkPointReceive", dto.toString());
                    runDelayed(() -> refreshPoints(), 1000L);
                    pointCount.setValue(dto.getData());
                } else {
                    postMessage(dto.getMessage());
                }
            }

            private void refreshPoints() {
                fetchSparkPoints();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinally() {
                super.onFinally();
                showContent();
            }
        });
        return pointCount;
    }

    /**
     * 分页加载星火值记录
     *
     * @param type 记录类型
     */
    public final void loadSparkRecords(String type) {
        // recordInFlight is set in onStart and cleared in onFinally, so overlapping calls are
        // dropped, not queued.
        if (recordInFlight) {
            log("sparkPointRecords", "正在加载");
            return;
        }
        // Boolean.FALSE.equals treats a null value as possibly having more, so only an explicit
        // false stops loading.
        if (Boolean.FALSE.equals(recordHasMore.getValue())) {
            log("sparkPointRecords", "没有下一页");
            return;
        }
        SparkRepo repository = getRepository(SparkRepo.class);
        repository.listPointRecords(recordPage, recordPageSize, type, new ApiCallback<BaseDto<BaseListDto<SparkValueRecordDto>>>() {
            @Override
            public void onStart() {
                super.onStart();
                recordInFlight = true;
            }

            @Override
            public boolean onFailure(ApiException e) {
                // Only call failures set recordFailed; a non-success response leaves all record
                // state, including recordPage, unchanged.
                recordFailed.setValue(true);
                return false;
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Stored so that cancelRecordRequest can dispose this page request.
                recordDisposable = d;
            }

            @Override
            public void onFinally() {
                super.onFinally();
                recordLoading.setValue(false);
                recordInFlight = false;
            }

            @Override
            public void onSuccess(BaseDto<BaseListDto<SparkValueRecordDto>> dto) {
                if (dto.isSuccess()) {
                    log("sparkPointRecords", dto.toString());
                    BaseListDto<SparkValueRecordDto> pageList = dto.getData();
                    // Each page's results are sent by themselves, and the observer appends them to
                    // what it already shows.
                    sparkRecords.setValue(pageList.results);
                    // Pages are numbered from 1, so recordPage * recordPageSize counts the records
                    // fetched up to and including this page. Example with total 120: page 1 gives
                    // 120 - 50 = 70 > 0 and moves to page 2. Page 3 gives 120 - 150 < 0, so
                    // hasMore is false and later calls stop at the guard.
                    boolean hasMore = pageList.total - (recordPage * recordPageSize) > 0;
                    if (hasMore) {
                        recordPage++;
                    }
                    recordHasMore.setValue(hasMore);
                }
            }
        });
    }

    /**
     * With refresh true the list starts over at page one. The running request is disposed before
     * the state resets, recordLoading is raised until the new request's onFinally, and
     * recordInFlight is cleared so the guard in loadSparkRecords lets the new first page through.
     * With refresh false it only loads the next page.
     */
    public void refreshSparkRecords(String type, boolean refresh) {
        if (refresh) {
            cancelRecordRequest();
            recordFailed.setValue(false);
            recordHasMore.setValue(true);
            recordLoading.setValue(true);
            recordInFlight = false;
            recordPage = 1;
        }
        loadSparkRecords(type);
    }

    /**
     * Disposes only when a subscription exists and is still live. It does not reset
     * recordInFlight; refreshSparkRecords does that itself.
     */
    public void cancelRecordRequest() {
        if (recordDisposable != null && !recordDisposable.isDisposed()) {
            recordDisposable.dispose();
        }
    }

    //endregion
}
