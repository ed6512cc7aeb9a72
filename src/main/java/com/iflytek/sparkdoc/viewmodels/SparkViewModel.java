/*
 * Android ViewModel that sends requests through the two repositories registered in
 * initRepositoryAndRegister and hands each result to the UI as LiveData. Article and paragraph
 * lists come from guarded loaders that share a refresh indicator, a network-error flag and a
 * next-page flag, and each loader has its own in-flight boolean. One-shot actions (reading an
 * article, collecting or uncollecting a paragraph, checking parameters) each return a new LiveData
 * that the callback fills later. The generation methods request JSON objects, read a fixed list of
 * keys from them into string arrays and post those arrays to long-lived LiveData fields exposed
 * through getters; most of them also store the request's subscription handle in the shared
 * mDisposable.
 */
package com.iflytek.sparkdoc.viewmodels;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.viewmodel.BaseViewModel;
import com.iflytek.sparkdoc.core.constants.model.MaterialArticleModel;
import com.iflytek.sparkdoc.core.constants.model.MaterialParagraphModel;
import com.iflytek.sparkdoc.core.constants.pojo.RequestParamElement;
import com.iflytek.sparkdoc.core.constants.pojo.RequestParamNotificationAndInvite;
import com.iflytek.sparkdoc.core.exception.ApiException;
import com.iflytek.sparkdoc.core.network.ProgressRepoListener;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.viewmodels.repos.CsspFileRepo;
import com.iflytek.sparkdoc.viewmodels.repos.SparkRepo;

import reactive.SubscriptionHandle;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class SparkViewModel extends BaseViewModel {

    /**
     * Holds only the most recent subscription handle: checkParams and most generation methods
     * overwrite it, so any earlier handle is no longer reachable from here.
     */
    public SubscriptionHandle mDisposable;


    /**
     * Nothing is prepared here; the repositories come from initRepositoryAndRegister instead.
     */
    @Override
    public void init() {

    }



    @Override
    public void onCleared() {
        super.onCleared();

    }


    // 刷新指示器状态
    public  MutableLiveData<Boolean> mRefreshIndicatorLiveData = new MutableLiveData<>(false);
    // 网络异常状态
    public  MutableLiveData<Boolean> mNetErrorLiveData = new MutableLiveData<>(false);
    //能否加载下一页
    public MutableLiveData<Boolean> mMaterialNextPageLiveData = new MutableLiveData<>(true);

    /**
     * Each successful article response replaces the whole list rather than appending to it.
     */
    public MutableLiveData<List<MaterialArticleModel>> materialArticalLiveData = new MutableLiveData<>();
    /**
     * In-flight guard for the article loader. It is set before the request and cleared only in
     * onComplete, so it stays set until the repository reports completion.
     */
    private boolean mIsArticleRefresing = false;
    /**
     * Each successful paragraph response replaces the whole list rather than appending to it.
     */
    public MutableLiveData<List<MaterialParagraphModel>> materialParagraphLiveData = new MutableLiveData<>();
    /**
     * Separate from the article guard, so one article load and one paragraph load can be pending
     * at the same time.
     */
    private boolean mIsParagraphRefresing = false;

    @Override
    public void initRepositoryAndRegister() {
        // Every later getRepository(SparkRepo.class) and getRepository(CsspFileRepo.class) lookup
        // depends on these two registrations.
        registRepository(new SparkRepo());
        registRepository(new CsspFileRepo());
    }



    /**
     *获取材料素材列表数据
     */
    private void loadArticleDatas(String materialId,String inputText) {
        // The error flag is cleared before the early-return checks, so even a call that is dropped
        // still hides an earlier error.
        mNetErrorLiveData.setValue(false);

        if (!mMaterialNextPageLiveData.getValue()) {
            logDebug("loadDatas", "loadDatas no more page");
            return;
        }
        // A null or empty id or text, as judged by StringUtils.isEmpty, is replaced with "", so
        // the repository always receives non-null strings.
        if (StringUtils.isEmpty(materialId)){
            materialId = "";
        }
        if (StringUtils.isEmpty(inputText)){
            inputText = "";
        }

        // The check comes after normalization. A second call made while one is pending is dropped,
        // not queued, and its arguments are lost.
        if (mIsArticleRefresing)
            return;
        mIsArticleRefresing = true;
        getRepository(SparkRepo.class).getMaterialArticle(materialId,inputText, new BaseRepoCallback<BaseDto<List<MaterialArticleModel>>>() {
            @Override
            public void onComplete() {
                super.onComplete();
                // Clearing the guard lets the next getArticles call go through. The refresh
                // indicator is turned off at the same point.
                mIsArticleRefresing = false;
                mRefreshIndicatorLiveData.setValue(false);
            }

            @Override
            public boolean onFail(ApiException e) {
                // The error flag is raised before the base class handles the failure, and the base
                // class's return value is passed back unchanged.
                mNetErrorLiveData.setValue(true);
                return super.onFail(e);
            }

            @Override
            public void onSuccess(BaseDto<List<MaterialArticleModel>> baseDto) {
                // A response that is not a success shows the server message, but the list LiveData
                // keeps its old value and the error flag stays false.
                if (baseDto.isSuccess()) {
                    materialArticalLiveData.setValue(baseDto.data);
                } else {
                    ToastUtils.show(baseDto.getMessage());
                }
            }
        });
    }
    /**
     * Public entry point that forwards to the guarded loader, so the same guard and next-page
     * rules apply.
     */
    public void getArticles(String materialId,String inputText) {
        loadArticleDatas(materialId,inputText);
    }



    /**
     *获取材料素材列表数据
     */
    private void loadParagraphDatas(String materialId,String paragraphType) {
        // Like the article loader, this clears the error flag first, even if the call is then
        // dropped.
        mNetErrorLiveData.setValue(false);

        if (!mMaterialNextPageLiveData.getValue()) {
            logDebug("loadDatas", "loadDatas no more page");
            return;
        }
        if (StringUtils.isEmpty(materialId)){
            materialId = "";
        }
        // The literal 全部 is treated the same as null or empty. For example, getParagraphs(null,
        // "全部") sends ("", "") to the repository.
        if (StringUtils.isEmpty(paragraphType) || paragraphType.equals("全部")){
            paragraphType = "";
        }

        // A paragraph request already pending makes this call a no-op.
        if (mIsParagraphRefresing)
            return;
        mIsParagraphRefresing = true;
        getRepository(SparkRepo.class).getMaterialParagraph(materialId,paragraphType, new BaseRepoCallback<BaseDto<List<MaterialParagraphModel>>>() {
            @Override
            public void onComplete() {
                super.onComplete();
                // Clearing the guard in onComplete is what allows the next paragraph request.
                mIsParagraphRefresing = false;
                mRefreshIndicatorLiveData.setValue(false);
            }

            @Override
            public boolean onFail(ApiException e) {
                mNetErrorLiveData.setValue(true);
                return super.onFail(e);
            }

            @Override
            public void onSuccess(BaseDto<List<MaterialParagraphModel>> baseDto) {
                if (baseDto.isSuccess()) {
                    materialParagraphLiveData.setValue(baseDto.data);
                } else {
                    // Unlike the article loader, a response that is not a success here also raises
                    // the network-error flag.
                    ToastUtils.show(baseDto.getMessage());
                    mNetErrorLiveData.setValue(true);
                }
            }
        });
    }
    public void getParagraphs(String materialId,String paragraphType) {
        loadParagraphDatas(materialId,paragraphType);
    }

    /**
     * Returns at once with an empty LiveData. The document URL is posted to it only after the
     * response has been parsed along the path data.model.document.url.
     */
    public MutableLiveData<String> readMaterialActicle(String acticleId, String savePath, ProgressRepoListener listener){
        MutableLiveData<String> resultLd = new MutableLiveData<>();
        SparkRepo sparkRepo = getRepository(SparkRepo.class);
        CsspFileRepo csspFileRepo = getRepository(CsspFileRepo.class);
        sparkRepo.readMaterialActicle(acticleId,new BaseRepoCallback<BaseDto<JsonElement>>(){

            @Override
            public void onComplete() {
                super.onComplete();
                // Hides any loading indicator once the request completes.
                cancelLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> stringBaseDto) {
                if (stringBaseDto.isSuccess()){
                    JsonElement jsonElement = stringBaseDto.data;
                    if (jsonElement != null){
                        // Each level is looked up in turn, and a missing level ends the chain
                        // silently, leaving resultLd unset. With Gson, getAsJsonObject throws if
                        // an element is not a JSON object.
                        JsonElement modelJson = jsonElement.getAsJsonObject().get("model");
                        if (modelJson != null){
                            JsonElement documentJson = modelJson.getAsJsonObject().get("document");
                            if (documentJson != null){
                                JsonElement urlJson = documentJson.getAsJsonObject().get("url");
                                if (urlJson != null){
                                    // The URL is posted and the download started only when nothing
                                    // exists at savePath yet. If the file already exists, resultLd
                                    // stays unset and the listener is not called.
                                    File file = new File(savePath);
                                    if (!file.exists()){
                                        try {
                                            String url = urlJson.getAsString();
                                            // The URL is published before the download starts. Any
                                            // exception thrown by getAsString or by starting the
                                            // download is swallowed, so the listener hears nothing
                                            // about it.
                                            resultLd.setValue(url);
                                            csspFileRepo.downLoadResource(file, url, listener);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }else {
                    ToastUtils.show(stringBaseDto.toMessage());
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                // A request failure is passed to the progress listener as well, so the download UI
                // learns of it even though no download began.
                listener.onFail(e);
                return super.onFail(e);
            }
        });

        return resultLd;
    }

    public MutableLiveData<Boolean> collectParagraph(String paragraphId){
        // Starts as false, so observers see false until the response arrives. Both failure and a
        // response that is not a success keep it false.
        MutableLiveData<Boolean> resultLd = new MutableLiveData<>(false);
        getRepository(SparkRepo.class).collectParagraph(paragraphId, new BaseRepoCallback<BaseDto<JsonElement>>(){
            @Override
            public void onComplete() {
                super.onComplete();
                cancelLoading();
            }

            @Override
            public boolean onFail(ApiException e) {
                resultLd.setValue(false);
                return super.onFail(e);
            }

            @Override
            public void onStart() {
                super.onStart();
                // showLoading on start pairs with cancelLoading in onComplete, which brackets the
                // request.
                showLoading();
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                if (baseDto.isSuccess()){
                    // A success shows a toast and flips the result to true. A response that is not
                    // a success shows the server message instead.
                    ToastUtils.show(R.string.str_collect_success);
                    resultLd.setValue(true);
                }else {
                    ToastUtils.show(baseDto.toMessage());
                    resultLd.setValue(false);
                }
            }
        });

        return resultLd;
    }

    public MutableLiveData<Boolean> unCollectParagraph(String paragraphId){
        // Mirrors collectParagraph. There is no onFail override, so on failure the LiveData simply
        // keeps its initial false and the base class handles the error.
        MutableLiveData<Boolean> resultLd = new MutableLiveData<>(false);
        getRepository(SparkRepo.class).unCollectParagraph(paragraphId, new BaseRepoCallback<BaseDto<JsonElement>>(){
            @Override
            public void onComplete() {
                super.onComplete();
                cancelLoading();
            }


            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                if (baseDto.isSuccess()){
                    ToastUtils.show(R.string.str_un_collect_success);
                    resultLd.setValue(true);
                }else {
                    ToastUtils.show(baseDto.toMessage());
                    resultLd.setValue(false);
                }
            }
        });

        return resultLd;
    }

    public MutableLiveData<String> checkParams(String materialId,String paragraphType){
        // Has no initial value, so observers see null until the callback runs. The result is then
        // the server data on success, "code" for a response that is not a success, or "fail" on
        // failure, and callers tell the cases apart by these values.
        MutableLiveData<String> resultLd = new MutableLiveData<>();
        getRepository(SparkRepo.class).checkParams(materialId, paragraphType, new BaseRepoCallback<BaseDto<String>>(){

            @Override
            public void onComplete() {
                super.onComplete();

            }

            @Override
            public boolean onFail(ApiException e) {
                resultLd.setValue("fail");
                // Returns false directly without calling super, so the base class's failure
                // handling does not run for this request.
                return false;
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(BaseDto<String> stringBaseDto) {
                if (stringBaseDto.isSuccess()){
                    resultLd.setValue(stringBaseDto.data);
                }else {
                    resultLd.setValue("code");
                    ToastUtils.show(stringBaseDto.toMessage());
                }
            }

            @Override
            public void onSubscribe(SubscriptionHandle disposable) {
                super.onSubscribe(disposable);
                // Keeps the subscription handle so it can be reached later through the public
                // mDisposable.
                mDisposable = disposable;
            }
        });

        return resultLd;
    }

    /**
     * Three independent result slots filled by genExtraParamsNotificationAndInviteThree. Each
     * starts as an empty array, so observers never see null.
     */
    private final MutableLiveData<String[]> genResult1 = new MutableLiveData<>(new String[]{});
    private final MutableLiveData<String[]> genResult2 = new MutableLiveData<>(new String[]{});
    private final MutableLiveData<String[]> genResult3 = new MutableLiveData<>(new String[]{});
    public MutableLiveData<String[]> getGenResult1(){
        return genResult1;
    }
    public MutableLiveData<String[]> getGenResult2(){
        return genResult2;
    }
    public MutableLiveData<String[]> getGenResult3(){
        return genResult3;
    }

    /**
     * Result of the single-request notification generation. It is an empty array after any
     * failure.
     */
    private final MutableLiveData<String[]> genNotificationResult = new MutableLiveData<>(new String[]{});
    public MutableLiveData<String[]> getGenNotificationResult(){
        return genNotificationResult;
    }
    /**
     * Refers to the same three LiveData objects as the fields above, so writing genResults[i]
     * updates the LiveData returned by getGenResult(i+1).
     */
    private final MutableLiveData<String[]>[] genResults = new MutableLiveData[] {genResult1,genResult2,genResult3};

    /**
     * The order of these keys sets the indexes used in the switch statements: position 0 is the
     * first key and position 7 is the last. Reordering the array changes which text lands in each
     * result slot.
     */
    private final String[] keyNotifications = new String[]{"结语","通知缘由","执行要求","批复意见","批示依据","转发内容","转发缘由","工作安排"};
    public void genExtraParamsNotification(RequestParamNotificationAndInvite requestParams){
        getRepository(SparkRepo.class).genExtraParamNotificationAndInvite(requestParams, new BaseRepoCallback<BaseDto<JsonObject>>(){

            @Override
            public void onSuccess(BaseDto<JsonObject> baseDto) {
                if (baseDto.isSuccess()){
                    JsonObject jsonObject = baseDto.data;
                    // Each key is mapped to its string value, and a missing key becomes "". The
                    // details array therefore always has eight entries, in key order.
                    String[] details = Arrays.stream(keyNotifications).map(jsonObject::get).map(jsonElement -> {
                        if (jsonElement != null){
                            return jsonElement.getAsString();
                        }else {
                            return "";
                        }
                    }).toArray(String[]::new);

                    // 按子主题类型选取对应字段
                    String[] results = new String[]{};
                    // Adding "" turns subTopicType into its string form before the match. For
                    // example, a value of 1 gives details 1, 2 and 0, in that order, and a value
                    // of 4 gives details 6 and 5. Any value that matches no case leaves results
                    // empty.
                    switch (requestParams.subTopicType+""){
                        case "1":
                            results = new String[]{details[1],details[2],details[0]};
                            break;
                        case "2":
                            results = new String[]{details[3]};
                            break;
                        case "3":
                            results = new String[]{details[1],details[4],details[0]};
                            break;
                        case "4":
                            results = new String[]{details[6],details[5]};
                            break;
                        case "5":
                            results = new String[]{details[1],details[7],details[0]};
                            break;
                    }
                    // The array is posted even when the subtopic type matched no case, so
                    // observers receive an empty array rather than nothing.
                    genNotificationResult.setValue(results);
                }else {
                    ToastUtils.show(baseDto.toMessage());
                    genNotificationResult.setValue(new String[]{});
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                genNotificationResult.setValue(new String[]{});
                return super.onFail(e);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Copies the callback's own disposable into the shared ViewModel field when the
                // request starts.
                SparkViewModel.this.mDisposable = disposable;
            }
        });
    }

    /**
     * Sends three identical requests with the same parameters, one for each result slot in
     * genResults. This method does not override onStart, so mDisposable is not updated.
     */
    public void genExtraParamsNotificationAndInviteThree(RequestParamNotificationAndInvite requestParams){
        for (int i = 0; i < 3; i++) {
            // The loop index is copied into an effectively final local so that each anonymous
            // callback writes to its own slot, whatever order the responses arrive in.
            final int finalI = i;
            getRepository(SparkRepo.class).genExtraParamNotificationAndInvite(requestParams, new BaseRepoCallback<BaseDto<JsonObject>>(){

                @Override
                public void onSuccess(BaseDto<JsonObject> baseDto) {
                    if (baseDto.isSuccess()){
                        JsonObject jsonObject = baseDto.data;
                        String[] details = Arrays.stream(keyNotifications).map(jsonObject::get).map(jsonElement -> {
                            if (jsonElement != null){
                                return jsonElement.getAsString();
                            }else {
                                return "";
                            }
                        }).toArray(String[]::new);

                        // 按子主题类型选取对应字段
                        String[] results = new String[]{};
                        // Uses the same subtopic-to-index mapping as genExtraParamsNotification,
                        // so any change to that mapping must be made in both places.
                        switch (requestParams.subTopicType+""){
                            case "1":
                                results = new String[]{details[1],details[2],details[0]};
                                break;
                            case "2":
                                results = new String[]{details[3]};
                                break;
                            case "3":
                                results = new String[]{details[1],details[4],details[0]};
                                break;
                            case "4":
                                results = new String[]{details[6],details[5]};
                                break;
                            case "5":
                                results = new String[]{details[1],details[7],details[0]};
                                break;
                        }
                        // Only slot finalI is written, so one failed request empties only its own
                        // slot and leaves the other two as they are.
                        genResults[finalI].setValue(results);
                    }else {
                        ToastUtils.show(baseDto.toMessage());
                        genResults[finalI].setValue(new String[]{});
                    }
                }

                @Override
                public boolean onFail(ApiException e) {
                    // On failure the slot is reset to an empty array, so the UI does not keep
                    // showing text from an earlier run.
                    genResults[finalI].setValue(new String[]{});
                    return super.onFail(e);
                }
            });
        }
    }

    private final MutableLiveData<String[]> genSpeakerResult = new MutableLiveData<>(new String[]{});
    public MutableLiveData<String[]> getGenSpeakerResult(){
        return genSpeakerResult;
    }

    /**
     * A single key, so a successful result is an array of length one, holding "" if the key is
     * absent.
     */
    private final String[] keySpeakers = new String[]{"发言背景"};
    public void genExtraParamsSpeaker(RequestParamElement requestParams){
        getRepository(SparkRepo.class).genExtraParamElement(requestParams, new BaseRepoCallback<BaseDto<JsonObject>>(){

            @Override
            public void onSuccess(BaseDto<JsonObject> baseDto) {
                if (baseDto.isSuccess()){
                    JsonObject jsonObject = baseDto.data;
                    String[] details = Arrays.stream(keySpeakers).map(jsonObject::get).map(jsonElement -> {
                        if (jsonElement != null){
                            return jsonElement.getAsString();
                        }else {
                            return "";
                        }
                    }).toArray(String[]::new);
                    // The extracted values are posted directly in key order, with no subtopic
                    // remapping.
                    genSpeakerResult.setValue(details);
                }else {
                    ToastUtils.show(baseDto.toMessage());
                    genSpeakerResult.setValue(new String[]{});
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                genSpeakerResult.setValue(new String[]{});
                return super.onFail(e);
            }

            @Override
            public void onStart() {
                super.onStart();
                SparkViewModel.this.mDisposable = disposable;
            }
        });
    }

    private final MutableLiveData<String[]> genInviteResult = new MutableLiveData<>(new String[]{});
    public MutableLiveData<String[]> getGenInviteResult(){
        return genInviteResult;
    }

    /**
     * Two keys, so a successful result has length two: the first key's value at index 0 and the
     * second at index 1.
     */
    private final String[] keyInvite = new String[]{"具体安排","邀请缘由"};
    public void genExtraParamsInvite(RequestParamNotificationAndInvite requestParams){
        // Uses the same repository call as the notification methods, but reads different keys from
        // the response.
        getRepository(SparkRepo.class).genExtraParamNotificationAndInvite(requestParams, new BaseRepoCallback<BaseDto<JsonObject>>(){

            @Override
            public void onSuccess(BaseDto<JsonObject> baseDto) {
                if (baseDto.isSuccess()){
                    JsonObject jsonObject = baseDto.data;
                    String[] details = Arrays.stream(keyInvite).map(jsonObject::get).map(jsonElement -> {
                        if (jsonElement != null){
                            return jsonElement.getAsString();
                        }else {
                            return "";
                        }
                    }).toArray(String[]::new);
                    genInviteResult.setValue(details);
                }else {
                    ToastUtils.show(baseDto.toMessage());
                    genInviteResult.setValue(new String[]{});
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                genInviteResult.setValue(new String[]{});
                return super.onFail(e);
            }

            @Override
            public void onStart() {
                super.onStart();
                SparkViewModel.this.mDisposable = disposable;
            }
        });
    }

    private final MutableLiveData<String[]> genExperenceResult = new MutableLiveData<>(new String[]{});
    public MutableLiveData<String[]> getGenExperenceResult(){
        return genExperenceResult;
    }

    /**
     * Four keys, so a successful result has four entries in this order, with "" for any that are
     * missing.
     */
    private final String[] keyExperience = new String[]{"内容摘要","内容引述","个人思考","结束语"};
    public void genExtraParamsExperience(RequestParamElement requestParams){
        getRepository(SparkRepo.class).genExtraParamElement(requestParams, new BaseRepoCallback<BaseDto<JsonObject>>(){

            @Override
            public void onSuccess(BaseDto<JsonObject> baseDto) {
                if (baseDto.isSuccess()){
                    JsonObject jsonObject = baseDto.data;
                    String[] details = Arrays.stream(keyExperience).map(jsonObject::get).map(jsonElement -> {
                        if (jsonElement != null){
                            return jsonElement.getAsString();
                        }else {
                            return "";
                        }
                    }).toArray(String[]::new);
                    // Success posts the four-entry array. Failure or a response that is not a
                    // success posts an empty array, so observers can use its length to tell the
                    // two cases apart.
                    genExperenceResult.setValue(details);
                }else {
                    ToastUtils.show(baseDto.toMessage());
                    genExperenceResult.setValue(new String[]{});
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                genExperenceResult.setValue(new String[]{});
                return super.onFail(e);
            }

            @Override
            public void onStart() {
                super.onStart();
                SparkViewModel.this.mDisposable = disposable;
            }
        });
    }

    private final MutableLiveData<String[]> genReportResult = new MutableLiveData<>(new String[]{});
    public MutableLiveData<String[]> getGenReportResult(){
        return genReportResult;
    }

    /**
     * Two keys, so a successful result holds the value for the first key at index 0 and the second
     * at index 1.
     */
    private final String[] keyReport = new String[]{"问题反思","报告背景"};
    public void genExtraParamsReport(RequestParamElement requestParams){
        getRepository(SparkRepo.class).genExtraParamElement(requestParams, new BaseRepoCallback<BaseDto<JsonObject>>(){

            @Override
            public void onSuccess(BaseDto<JsonObject> baseDto) {
                if (baseDto.isSuccess()){
                    JsonObject jsonObject = baseDto.data;
                    String[] details = Arrays.stream(keyReport).map(jsonObject::get).map(jsonElement -> {
                        if (jsonElement != null){
                            return jsonElement.getAsString();
                        }else {
                            return "";
                        }
                    }).toArray(String[]::new);
                    genReportResult.setValue(details);
                }else {
                    ToastUtils.show(baseDto.toMessage());
                    genReportResult.setValue(new String[]{});
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                genReportResult.setValue(new String[]{});
                return super.onFail(e);
            }

            @Override
            public void onStart() {
                super.onStart();
                SparkViewModel.this.mDisposable = disposable;
            }
        });
    }

    private final MutableLiveData<String[]> genInstructResult = new MutableLiveData<>(new String[]{});
    public MutableLiveData<String[]> getGenInstructResult(){
        return genInstructResult;
    }

    /**
     * Same key as position 0 of keyNotifications, so a successful result is a one-entry array
     * holding that key's value.
     */
    private final String[] keyInstruct = new String[]{"结语"};
    public void genExtraParamsInstruct(RequestParamElement requestParams){
        getRepository(SparkRepo.class).genExtraParamElement(requestParams, new BaseRepoCallback<BaseDto<JsonObject>>(){

            @Override
            public void onSuccess(BaseDto<JsonObject> baseDto) {
                if (baseDto.isSuccess()){
                    JsonObject jsonObject = baseDto.data;
                    String[] details = Arrays.stream(keyInstruct).map(jsonObject::get).map(jsonElement -> {
                        if (jsonElement != null){
                            return jsonElement.getAsString();
                        }else {
                            return "";
                        }
                    }).toArray(String[]::new);
                    // Posted with no remapping. An empty array here means the request failed or
                    // the response was not a success.
                    genInstructResult.setValue(details);
                }else {
                    ToastUtils.show(baseDto.toMessage());
                    genInstructResult.setValue(new String[]{});
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                genInstructResult.setValue(new String[]{});
                return super.onFail(e);
            }

            @Override
            public void onStart() {
                super.onStart();
                SparkViewModel.this.mDisposable = disposable;
            }
        });
    }
}
