/*
 * Wraps the SparkApi endpoints for AI creation chats, generated work content, document generation
 * info and spark point tasks, plus a streaming GPT request. Most instance methods build an
 * optional request body, subscribe the API observable on ioScheduler() and hand results to
 * wrapCallback. The static point-count path works differently. It sends its own OkHttp request and
 * saves the returned sparkPoints into the stored UserInfo on the main thread. It uses the shared
 * requesting flag so that a call arriving while a load is in flight returns at once.
 */
package app.repo;

import app.repository.BaseRepository;

import app.api.SparkApi;

import android.annotation.SuppressLint;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkdoc.core.constants.UrlBSConstant;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.constants.dto.req.RequestElementAttributeDto;
import com.iflytek.sparkdoc.core.constants.dto.req.TraditionUrlRequestDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.AIWorkContentDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.DocElementInfoDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.DocInfoSourceDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.SparkDailySignDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.SparkDailyTaskDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.SparkValueRecordDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.UsageTimeDto;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.util.CommonUtils;
import app.util.HttpRequestUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.log.Logger2;

import app.util.StringUtils;

import app.session.UserManager;

import app.net.HttpClient;

import app.exception.ApiException;

import app.callback.ApiCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.network.BaseDefaultObserver;

import io.reactivex.disposables.Disposable;

public class SparkRepo extends BaseRepository {

    /**
     * Shared by all callers of loadSparkPointCount; set in the observer's onStart and cleared in
     * onFinally, and volatile so a write from one thread is seen by the check on another.
     */
    public static volatile boolean requesting;

    public static void setRequesting(boolean requesting) {
        SparkRepo.requesting = requesting;
    }

    public static void saveSparkPointCount(BaseDto<JsonElement> response) throws Exception {
        // Expects data to be a JSON object with an integer sparkPoints field. Gson throws if data
        // is not an object. A missing field gives null, so getAsInt fails, and inside doOnNext
        // that failure turns the stream into an error.
        JsonObject json = response.getData().getAsJsonObject();
        int sparkValue = json.get("sparkPoints").getAsInt();
        saveSparkValue(sparkValue);
    }

    /**
     * Blocking call: execute() waits for the full HTTP response, so this must run off the main
     * thread, which the ioScheduler() subscription in loadSparkPointCount provides.
     */
    public static void requestPointCount(String token, ObservableEmitter e) throws Exception {
        Request.Builder b = new Request.Builder();
        b.headers(HttpRequestUtils.buildHeaders(token));
        Request request = b.url(UrlBSHost.URL_HOST + "/api/user/points/count").get().build();
        Call call = HttpClient.getClient().newCall(request);
        Response reponse = call.execute();
        boolean ok = false;
        if (reponse.isSuccessful()) {
            String respStr = reponse.body().string();
            // Parsed as a generic BaseDto so the data can later be read as a raw JsonElement by
            // saveSparkPointCount.
            final BaseDto<JsonElement> dto = HttpRequestUtils.fromJson(respStr, new TypeToken<BaseDto<JsonElement>>() {
            }.getType());
            if (dto != null && dto.isSuccess()) {
                emitSuccess(e, dto);
                emitComplete(e);
                ok = true;
            }
        }
        // An error is emitted when either check fails, and it carries the HTTP status and message.
        // For example, a 200 response whose body parses but reports failure still ends in
        // ApiException(200, message), because the code comes from the HTTP response and not from
        // the body.
        if (!ok) {
            emitError(e, new ApiException(reponse.code(), reponse.message()));
        }
    }

    public static ObservableSource<BaseDto<JsonElement>> fetchPointCountUnlessIgnored(String token, Boolean isIgnored) throws Exception {
        // For an ignored token no request is made; a single DTO built from an ApiException is
        // emitted instead, so subscribers still get one item and completion.
        return isIgnored ? Observable.just(BaseDto.fromApiException(new ApiException(9993, "ignore"))) : Observable.create(e -> requestPointCount(token, e));
    }

    public static void handlePointCountResult(BaseDto<JsonElement> dto) throws Exception {
        // Only a successful DTO updates the stored value; any other DTO passes through unchanged
        // to the observer.
        if (dto.isSuccess()) {
            logInfo("sparkPointCount2: |dump sparkValue|", dto.toString());
            saveSparkPointCount(dto);
        }
    }

    public static void logInfo(Object... args) {
        Logger2.info("SparkRepo", Arrays.toString(args));
    }

    public static void saveSparkValue(int sparkValue) {
        UserInfo userInfo = UserManager.getInstance().loadUserInfo(null);
        // Skips the save when CommonUtils.isEqual finds the stored value already matches, so
        // repeated loads with an unchanged count cause no write.
        if (!CommonUtils.isEqual(sparkValue, userInfo.getSparkValue())) {
            userInfo.setSparkValue(sparkValue);
            UserManager.getInstance().saveUserInfo(null, userInfo);
        }
    }

    /**
     * Callers that arrive while a load is running are dropped: they get no callback at all, not
     * even onError or onComplete.
     */
    public static void loadSparkPointCount(String token, ApiCallback<BaseDto<JsonElement>> callback) {

        logInfo("sparkPointCount2: isSparkPointCountRequesting:" + requesting);
        if (requesting) {
            logInfo("sparkPointCount2: 正在请求中，请勿重复请求");
            return;
        }

        // A null callback is replaced with ApiCallback.get(), so the observer below can call it
        // without null checks.
        final ApiCallback<BaseDto<JsonElement>> apiCallback = callback == null ? ApiCallback.get() : callback;

        // The token check is evaluated right here on the calling thread, because just takes a
        // value; the network part runs on ioScheduler() and result handling on the main thread.
        Observable.just(StringUtils.isIgnoredToken(token))
                .flatMap(isIgnored -> fetchPointCountUnlessIgnored(token, isIgnored))
                .subscribeOn(ioScheduler())
                // The save uses the main-thread realm and the callbacks set LiveData values, so
                // both run on the main thread.
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(dto -> handlePointCountResult(dto))
                .subscribe(new BaseDefaultObserver<BaseDto<JsonElement>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Passes the Disposable on so the caller can cancel the load.
                        apiCallback.onSubscribe(d);
                    }

                    @Override
                    public void onStart() {
                        // Marks the load as running; onFinally lowers the flag again before
                        // reporting completion.
                        setRequesting(true);
                        apiCallback.onStart();
                    }

                    @Override
                    public void onSuccess(BaseDto<JsonElement> response) {
                        apiCallback.onSuccess(response);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        apiCallback.onError(e);
                    }

                    @Override
                    public void onFinally() {
                        // Clearing the flag before onComplete lets a caller start a new load from
                        // inside its completion callback without being dropped by the guard.
                        setRequesting(false);
                        apiCallback.onComplete();
                    }
                });

    }

    /**
     * 生成内容
     *
     * @param chatId
     * @param callback
     */
    public void createAgentFile(String chatId, ApiCallback<BaseDto<JsonElement>> callback) {
        Map<String, Object> params = new HashMap<>();
        // chatId is the only field sent in the request body.
        params.put("chatId", chatId);
        RequestBody requestBody = HttpRequestUtils.mapToRequestBody(params);
        getApi(SparkApi.class).creationAgentFile(requestBody).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 停止深度创作聊天
     *
     * @param chatId
     * @param callback
     */
    public void stopDeepCreateChat(String chatId, ApiCallback<BaseDto<JsonElement>> callback) {
        getApi(SparkApi.class).deepCreateStopChat(chatId).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 删除AI生成内容
     *
     * @param ids
     * @param callback
     */
    public void deleteWorkContents(List<String> ids, ApiCallback<BaseDto<JsonElement>> callback) {
        final Map<String, Object> params = new HashMap<>();
        // The whole id list goes out under one ids key in a single request, not one request per
        // id.
        params.put("ids", ids);
        RequestBody body = HttpRequestUtils.mapToRequestBody(params);
        getApi(SparkApi.class).deleteSparkDataWorkContent(body).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 反馈agent聊天
     *
     * @param params
     * @param callback
     */
    public void submitAgentFeedback(Map<String, Object> params, ApiCallback<BaseDto<JsonElement>> callback) {
        // The caller's map becomes the request body as it stands; no keys are added.
        getApi(SparkApi.class).feedbackAgentRecord(HttpRequestUtils.mapToRequestBody(params)).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 创建自由创作聊天
     *
     * @param callback
     */
    public void createFreeChat(ApiCallback<BaseDto<JsonElement>> callback) {
        getApi(SparkApi.class).freeCreateCreateChat().subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 创建深度创作聊天
     *
     * @param fid
     * @param title
     * @param callback
     */
    public void createDeepCreationChat(String fid, String title, ApiCallback<BaseDto<JsonElement>> callback) {
        // 创建请求参数
        Map<String, Object> params = new HashMap<>();
        // chatType is fixed, so this call always asks for a deep_creation chat for the given fid
        // and title.
        params.put("chatType", "deep_creation");
        params.put("fid", fid);
        params.put("title", title);

        // 转换为RequestBody并调用API
        getApi(SparkApi.class)
                .freeCreateCreateChat2(HttpRequestUtils.mapToRequestBody(params))
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    /**
     * 停止自由创作聊天
     *
     * @param chatId
     * @param callback
     */
    public void stopFreeCreateChat(String chatId, ApiCallback<BaseDto<JsonElement>> callback) {
        getApi(SparkApi.class).freeCreateStopChat(chatId).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 获取文档生成信息
     *
     * @param fid
     * @param callback
     */
    public void getFsDocumentGenerateInfo(String fid, ApiCallback<BaseDto<DocElementInfoDto>> callback) {
        getApi(SparkApi.class).fsDocumentGenerateInfo(fid).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 保存文档生成信息
     *
     * @param dto
     * @param callback
     */
    public void putFsDocumentGenerate(RequestElementAttributeDto dto, ApiCallback<BaseDto<DocElementInfoDto>> callback) {
        RequestBody requestBody = HttpRequestUtils.voToRequestBody(dto);
        getApi(SparkApi.class).fsDocumentGeneratePut(requestBody).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 构建请求并使用流式请求方式进行通信
     *
     * @param body     请求body
     * @param callback 回调接口
     */
    @SuppressLint("CheckResult")
    public final void streamSparkGpt(String body, ApiCallback<BaseDto<String>> callback) {
        TraditionUrlRequestDto reqDto = TraditionUrlRequestDto.create();
        reqDto.setUrl(UrlBSConstant.URL_SPARK_SPARK_GPT_SSE_V2);
        reqDto.setMethod("POST");

        // 通过header传递超时时间
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Connection-Timeout", "60000");
        headers.put("Read-Timeout", "60000");
        reqDto.setHeaders(headers);

        HashMap<String, String> params = new HashMap<>();
        // Encoded params, the client version and the access token go into params rather than
        // headers; the token is read once when the request is built.
        params.put("param", HttpRequestUtils.getEncodedParams());
        params.put("Clientversion", HttpRequestUtils.getApiVersion());
        params.put("Authorization", UserManager.getInstance().getAccessToken());

        reqDto.setParams(params);
        reqDto.setBody(body);
        // The body string is sent as the POST body, and results and errors reach callback through
        // sendStreamRequest instead of an Rx chain.
        HttpRequestUtils.sendStreamRequest(reqDto, callback);
    }

    /**
     * 流式请求
     *
     * @param body
     * @param callback
     */
    public void startSparkGptStream(String body, ApiCallback<BaseDto<String>> callback) {
        // Plain alias of streamSparkGpt with the same arguments.
        streamSparkGpt(body, callback);
    }

    /**
     * 转载溯源 source
     *
     * @param fid
     * @param callback
     */
    public void fetchDocInfoSource(String fid, ApiCallback<BaseDto<DocInfoSourceDto>> callback) {
        getApi(SparkApi.class).getDocInfoSource(fid).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 获取文件AI生成内容列表
     *
     * @param pageNumber
     * @param pageSize
     * @param sourceType
     * @param callback
     */
    public void listWorkContents(int pageNumber, int pageSize, Integer sourceType, ApiCallback<BaseDto<List<AIWorkContentDto>>> callback) {
        // sourceType is boxed and may be null; it is passed to the API as given.
        getApi(SparkApi.class).listSparkDataWorkContent(pageNumber, pageSize, sourceType).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 打点信息
     *
     * @param fid
     * @param callback
     */
    public void fetchUsageTime(String fid, ApiCallback<BaseDto<UsageTimeDto>> callback) {
        getApi(SparkApi.class).requestUsageTime(fid).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    public void saveWorkContent(String recId, String oldContent, String content, int createType, ApiCallback<BaseDto<AIWorkContentDto>> callback) {
        final Map<String, Object> params = new HashMap<>();
        params.put("originalContent", oldContent);
        params.put("content", content);
        params.put("createType", createType);
        params.put("id", recId);
        // Unlike the other bodies here, this one is serialized to a JSON string first and then
        // wrapped; recId is sent as id and oldContent as originalContent.
        String json = HttpRequestUtils.toJsonString(params);
        RequestBody body = HttpRequestUtils.stringToRequestBody(json);
        getApi(SparkApi.class).sparkDataWorkContent(body).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }


    /**
     * 查询柠檬
     *
     * @param callback
     */
    public void queryPointCount(ApiCallback<BaseDto<JsonElement>> callback) {
        // Does the same save as the static point-count load, but with no requesting guard and no
        // ignored-token check. The count is written on the main thread before wrapCallback's
        // observer sees the DTO.
        getApi(SparkApi.class).sparkPointCount()
                .subscribeOn(ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(sparkPointsCountBaseDto -> {
                    saveSparkPointCount(sparkPointsCountBaseDto);
                })
                .subscribe(wrapCallback(callback));
    }

    /**
     * 每日任务签到领取
     *
     * @param callback
     */
    public void signDaily(ApiCallback<BaseDto<SparkDailySignDto>> callback) {
        getApi(SparkApi.class).sparkPointDailySign().subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 获取每日任务列表
     *
     * @param callback
     */
    public void fetchDailyTasks(ApiCallback<BaseDto<SparkDailyTaskDto>> callback) {
        getApi(SparkApi.class).sparkPointDailyTask().subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 领取
     *
     * @param method
     * @param callback
     */
    public void receivePoints(String method, ApiCallback<BaseDto<JsonElement>> callback) {
        final Map<String, Object> params = new HashMap<>();
        // method is sent as the only body field.
        params.put("method", method);
        RequestBody body = HttpRequestUtils.mapToRequestBody(params);
        getApi(SparkApi.class).sparkPointReceive(body).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }

    /**
     * 分页查询记录
     *
     * @param pageNum  当前页数
     * @param pageSize 每页条数
     * @param month    月份
     * @param callback
     */
    public void listPointRecords(int pageNum, int pageSize, String month, ApiCallback<BaseDto<BaseListDto<SparkValueRecordDto>>> callback) {
        // month is passed through in whatever form the caller gives it.
        getApi(SparkApi.class).sparkPointRecords(pageNum, pageSize, month).subscribeOn(ioScheduler()).subscribe(wrapCallback(callback));
    }


    @Override
    public String getRepositoryName() {
        return "SparkRepo";
    }
}
