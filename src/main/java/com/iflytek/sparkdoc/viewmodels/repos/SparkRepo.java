/*
 * Sends the editor's AI and material-library requests to the server and routes each result to a
 * BaseRepoCallback. Most methods build a call from SparkAiApiService with createHttpRequest, apply
 * the shared schedulers and subscribe the default observer. The three genExtraParam methods differ
 * only in the parameter object they serialize to JSON. All three post through genExtraParam, which
 * uses OkHttp directly and turns its callback into Observable events.
 */
package com.iflytek.sparkdoc.viewmodels.repos;

import android.annotation.SuppressLint;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.base.repository.BaseRepository;
import com.iflytek.sparkdoc.core.constants.model.MaterialArticleModel;
import com.iflytek.sparkdoc.core.constants.model.MaterialParagraphModel;
import com.iflytek.sparkdoc.core.constants.pojo.RequestParamElement;
import com.iflytek.sparkdoc.core.constants.pojo.RequestParamNotificationAndInvite;
import com.iflytek.sparkdoc.core.constants.pojo.RequestParamOutline;
import com.iflytek.sparkdoc.core.exception.ApiException;
import com.iflytek.sparkdoc.core.network.HttpEngine;
import com.iflytek.sparkdoc.core.network.HttpHelper;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.user.TokenManager;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.utils.HttpUtil;
import com.iflytek.sparkdoc.utils.NetUtils;
import com.iflytek.sparkdoc.viewmodels.http.SparkAiApiService;

import f3.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class SparkRepo extends BaseRepository {

    /**
     * Posts the body to /api/spark/generateExtraParams under HttpEngine.baseUrl with the common
     * headers. All of this runs inside create, so the request, its headers and the access token
     * are read only when the chain is subscribed. A new client with the logging interceptor is
     * built for each call. OkHttp's success, failure and completion reach the emitter as next,
     * error and complete, and then reach the callback through defaultHttpObserver after
     * applySchedulers. The Disposable from subscribe is not kept, which is what the CheckResult
     * lint flags.
     */
    @SuppressLint("CheckResult")
    private void genExtraParam(RequestBody bodyMap, BaseRepoCallback<BaseDto<JsonObject>> callback) {
        Observable.<BaseDto<JsonObject>>create(emitter -> {
            Request request = new Request.Builder().headers(NetUtils.getCommonHeaders(TokenManager.get().getAccessToken()))
                    .url(HttpEngine.baseUrl + "/api/spark/generateExtraParams")
                    .post(bodyMap)
                    .build();
            HttpHelper.enqueueCall(HttpEngine.newFileOkHttpClientBuilder()
                    .addInterceptor(HttpEngine.httpLoggingInterceptor)
                    .build().newCall(request), new BaseRepoCallback<BaseDto<JsonObject>>() {
                @Override
                public void onComplete() {
                    onEmitterComplete(emitter);
                }

                @Override
                public boolean onFail(ApiException e) {
                    onEmitterError(emitter, e);
                    return true;
                }

                @Override
                public void onSuccess(BaseDto<JsonObject> result) {
                    onEmitterNext(emitter, result);
                }
            });
        }).compose(applySchedulers()).subscribe(defaultHttpObserver(callback));
    }

    /**
     * Sends the content and its audit record source as a JSON body to checkSend, and the callback
     * receives the string data of the response.
     */
    public void checkParams(String content, String auditRecordSource, BaseRepoCallback<BaseDto<String>> callback) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("content", content);
        bodyMap.put("auditRecordSource", auditRecordSource);
        RequestBody body = HttpUtil.convertMap2Json(bodyMap);
        Observable<BaseDto<String>> ret = createHttpRequest(SparkAiApiService.class).checkSend(body);
        ret.compose(applySchedulers()).subscribe(defaultHttpObserver(callback));
    }

    /**
     * The body carries the current user's uid together with the paragraph id. unCollectParagraph
     * builds the same body for its own endpoint.
     */
    public void collectParagraph(String materialParagraphId, BaseRepoCallback<BaseDto<JsonElement>> callback) {
        final Long uid = UserManager.get().getCurUid();
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("uid", uid);
        bodyMap.put("materialParagraphId", materialParagraphId);
        RequestBody body = HttpUtil.convertMap2Json(bodyMap);
        Observable<BaseDto<JsonElement>> ret = createHttpRequest(SparkAiApiService.class).collectParagraph(body);
        ret.compose(applySchedulers()).subscribe(defaultHttpObserver(callback));
    }

    /**
     * 生成AI的额外参数，元素请求
     * @param requestParamElement 元素请求参数
     * @param callback 回调
     */
    public void genExtraParamElement(RequestParamElement requestParamElement,
                                     BaseRepoCallback<BaseDto<JsonObject>> callback) {
        RequestBody body = HttpUtil.convertVo2Json(requestParamElement);
        genExtraParam(body, callback);
    }


    /**
     * 生成AI的额外参数，消息和邀请
     * @param modelNotificationAndInvite 消息和邀请请求参数
     * @param callback 回调
     */
    public void genExtraParamNotificationAndInvite(RequestParamNotificationAndInvite modelNotificationAndInvite,
                                                   BaseRepoCallback<BaseDto<JsonObject>> callback) {
        RequestBody body = HttpUtil.convertVo2Json(modelNotificationAndInvite);
        genExtraParam(body, callback);
    }

    /**
     * 生成AI的额外参数，大纲
     * @param requestParamOutline 大纲请求参数
     * @param callback 回调
     */
    public void genExtraParamOutline(RequestParamOutline requestParamOutline, BaseRepoCallback<BaseDto<JsonObject>> callback) {
        RequestBody body = HttpUtil.convertVo2Json(requestParamOutline);
        genExtraParam(body, callback);
    }

    /**
     * Sends the keyword and docId to searchMaterialArticle and passes the returned list to the
     * callback unchanged.
     */
    public void getMaterialArticle(String keyword, String docId, BaseRepoCallback<BaseDto<List<MaterialArticleModel>>> callback) {
        createHttpRequest(SparkAiApiService.class).searchMaterialArticle(keyword, docId)
                .compose(applySchedulers()).subscribe(defaultHttpObserver(callback));
    }

    /**
     * Sends the keyword and docId to searchMaterialParagraph and passes the returned list to the
     * callback unchanged.
     */
    public void getMaterialParagraph(String keyword, String docId, BaseRepoCallback<BaseDto<List<MaterialParagraphModel>>> callback) {
        createHttpRequest(SparkAiApiService.class).searchMaterialParagraph(keyword, docId)
                .compose(applySchedulers()).subscribe(defaultHttpObserver(callback));
    }

    /**
     * Requests the article identified by blockSign, and the raw JSON data reaches the callback.
     */
    public void readMaterialActicle(String blockSign, BaseRepoCallback<BaseDto<JsonElement>> callback) {
        createHttpRequest(SparkAiApiService.class).readMaterialActicle(blockSign)
                .compose(applySchedulers()).subscribe(defaultHttpObserver(callback));
    }

    /**
     * Builds the same uid and paragraph id body as collectParagraph and posts it to
     * unCollectParagraph.
     */
    public void unCollectParagraph(String materialParagraphId,
                                  BaseRepoCallback<BaseDto<JsonElement>> callback) {
        final Long uid = UserManager.get().getCurUid();
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("uid", uid);
        bodyMap.put("materialParagraphId", materialParagraphId);
        RequestBody body = HttpUtil.convertMap2Json(bodyMap);
        Observable<BaseDto<JsonElement>> ret = createHttpRequest(SparkAiApiService.class).unCollectParagraph(body);
        ret.compose(applySchedulers()).subscribe(defaultHttpObserver(callback));
    }
}
