/*
 * Wraps the material-library endpoints (articles, paragraphs, collections, personal articles,
 * summaries, type lists and upload status) as callback-style calls. Each public method builds
 * query arguments or a JSON body, gets the MaterialApi service, subscribes on the IO scheduler and
 * hands the result to the ApiCallback through wrapCallback. Upload-status polling is the one
 * multi-step flow. uploadFileStatus resets the shared progress field, turns each status response
 * into a one-shot observable that emits one progress value, and repeats the request until a
 * per-call AtomicBoolean is set. Because progress is an instance field that each call resets, two
 * overlapping polls on the same repo share and disturb one counter.
 */
package app.repo;

import app.repository.BaseRepository;

import app.api.MaterialApi;

import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto2;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialArticleModelDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialArticleSummaryDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialParagraphModelDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.util.HttpRequestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.RequestBody;

import app.session.UserManager;

import app.callback.ApiCallback;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class MaterialRepo extends BaseRepository {

    /**
     * Percentage reported while polling an upload. uploadFileStatus resets it to 0, and each
     * pending reply raises it by 10, capped at 90, so only a finished upload reports 100.
     */
    public int progress = 0;

    /**
     * The article id is the only field in the JSON body. The reply data is passed to the callback
     * untyped, as a JsonElement.
     */
    public void collectArticle(String materialArticleId, ApiCallback<BaseDto<JsonElement>> callback) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("materialArticleId", materialArticleId);
        RequestBody body = HttpRequestUtils.mapToRequestBody(paramsMap);
        getApi(MaterialApi.class).collectArticle(body)
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    public void loadCollectedArticles(ApiCallback<BaseDto<List<MaterialArticleModelDto>>> callback) {
        getApi(MaterialApi.class).collectMaterialArticleList()
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    /**
     * The current uid is sent with the paragraph id; unCollectParagraph builds the same body.
     */
    public void collectParagraph(String materialParagraphId, ApiCallback<BaseDto<JsonElement>> callback) {
        Long uid = UserManager.getInstance().getUid();
        Map<String, Object> body = new HashMap<>();
        body.put("uid", uid);
        body.put("materialParagraphId", materialParagraphId);
        getApi(MaterialApi.class).collectParagraph(HttpRequestUtils.mapToRequestBody(body))
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    public void deleteArticlePerson(String id, ApiCallback<BaseDto<JsonElement>> callback) {
        getApi(MaterialApi.class).deleteMaterialArticlePerson(id)
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    public void getArticleDetail(String materialArticleId, ApiCallback<BaseDto<MaterialArticleModelDto>> callback) {
        // The same article id fills both arguments of detailMaterialArticle.
        getApi(MaterialApi.class).detailMaterialArticle(materialArticleId, materialArticleId)
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    public void searchArticles(String keyword, String materialArticleTag, String userCategory, int pageNumber, int pageSize, ApiCallback<BaseDto<List<MaterialArticleModelDto>>> callback) {
        // The API takes pageSize before pageNumber, the reverse of this method's parameter order.
        // Keep the swap if either signature changes.
        getApi(MaterialApi.class).searchMaterialArticle(keyword, materialArticleTag, userCategory, pageSize, pageNumber)
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    public void listArticlePerson(int pageNumber, int pageSize, ApiCallback<BaseDto<List<MaterialArticleModelDto>>> callback) {
        // Unlike the search and paragraph calls, this endpoint takes pageNumber first.
        getApi(MaterialApi.class).getMaterialArticlePerson(pageNumber, pageSize)
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    public void getArticlePersonDetail(String id, ApiCallback<BaseDto<MaterialArticleModelDto>> callback) {
        getApi(MaterialApi.class).getMaterialArticlePersonDetail(id)
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    public void listMaterialTypes(int materialTypeCategory, ApiCallback<BaseDto<List<String>>> callback) {
        getApi(MaterialApi.class).getMaterialTypeList(materialTypeCategory)
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    public void listParagraphs(int pageNumber, int pageSize, String materialArticleId, ApiCallback<BaseDto<BaseListDto2<MaterialParagraphModelDto>>> callback) {
        // pageSize again comes before pageNumber here, with the article id last.
        getApi(MaterialApi.class).listMaterialParagraph(pageSize, pageNumber, materialArticleId)
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    public void listCollectedParagraphs(ApiCallback<BaseDto<List<MaterialParagraphModelDto>>> callback) {
        getApi(MaterialApi.class).listMaterialParagraphCollect()
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    public void readArticle(String materialArticleId, ApiCallback<BaseDto<JsonElement>> callback) {
        getApi(MaterialApi.class).readMaterialArticle(materialArticleId)
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    /**
     * The id and the new title are sent together as a JSON body.
     */
    public void renameArticlePerson(String id, String title, ApiCallback<BaseDto<JsonElement>> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("id", id);
        body.put("title", title);
        getApi(MaterialApi.class).renameMaterialArticlePerson(HttpRequestUtils.mapToRequestBody(body))
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    public void searchParagraphs(String keyword, String materialParagraphTag, ApiCallback<BaseDto<List<MaterialParagraphModelDto>>> callback) {
        getApi(MaterialApi.class).searchMaterialParagraph(keyword, materialParagraphTag)
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    public void summarizeArticle(String materialArticleId, ApiCallback<BaseDto<MaterialArticleSummaryDto>> callback) {
        getApi(MaterialApi.class).summaryMaterialArticle(materialArticleId)
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    public void unCollectParagraph(String materialParagraphId, ApiCallback<BaseDto<JsonElement>> callback) {
        Long uid = UserManager.getInstance().getUid();
        Map<String, Object> body = new HashMap<>();
        body.put("uid", uid);
        body.put("materialParagraphId", materialParagraphId);
        getApi(MaterialApi.class).unCollectParagraph(HttpRequestUtils.mapToRequestBody(body))
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    /**
     * Turns one status reply into exactly one emitted value followed by completion, and records in
     * finishedBox whether polling should stop. Status "0" counts as pending. Status "1" emits 100.
     * Any other status, an unsuccessful reply or a parse error emits -1 and stops polling. If the
     * data has no "status" key, nothing is emitted and finishedBox stays false, so the request
     * simply repeats.
     */
    private void handleUploadStatus(BaseDto<JsonElement> fileStatus, AtomicBoolean finishedBox, ObservableEmitter<BaseDto<Integer>> emitter) throws Exception {
        if (fileStatus.isSuccess()) {
            // This call sits outside the try. If the data is not a JSON object, the exception
            // leaves this method, and Observable.create turns it into an error for the whole chain
            // instead of a -1.
            JsonObject dataJson = fileStatus.getData().getAsJsonObject();
            try {
                if (dataJson.has("status")) {
                    String status = dataJson.get("status").getAsString();
                    boolean isPending = "0".equals(status);
                    // compareAndSet only ever moves the flag from false to true. A pending reply
                    // writes false over false, and once true the flag stays true.
                    finishedBox.compareAndSet(false, !isPending);
                    if (isPending) {
                        // Worked example: after nine pending replies progress is 90. A tenth would
                        // make 100, but the clamp below holds it at 90.
                        progress += 10;
                        if (progress > 90) {
                            progress = 90;
                        }
                        emitNext(emitter, BaseDto.success(progress));
                    } else if ("1".equals(status)) {
                        emitNext(emitter, BaseDto.success(100));
                    } else {
                        emitNext(emitter, BaseDto.success(-1));
                    }
                }
            } catch (Exception error) {
                finishedBox.compareAndSet(false, true);
                emitNext(emitter, BaseDto.success(-1));
            }
        } else {
            finishedBox.compareAndSet(false, true);
            emitNext(emitter, BaseDto.success(-1));
        }
        // The pause runs on the IO thread before completion. Since repeatUntil resubscribes as
        // soon as this completes, the pause is the only spacing between repeated status requests.
        SystemClock.sleep(100);
        emitComplete(emitter);
    }

    /**
     * Observable.create defers the work, so handleUploadStatus runs only when flatMap subscribes
     * to the result.
     */
    private ObservableSource createUploadPoll(AtomicBoolean finishedBox, BaseDto<JsonElement> fileStatus) throws Exception {
        return Observable.<BaseDto<Integer>>create(emitter -> handleUploadStatus(fileStatus, finishedBox, emitter));
    }

    public void uploadFileStatus(String materialFileId, ApiCallback<BaseDto<Integer>> callback) {
        // The stop flag is local to this call, so each poll has its own. The progress field, by
        // contrast, is shared.
        final AtomicBoolean finishedBox = new AtomicBoolean(false);

        // Reset so that the first pending reply of a new upload reports 10, not a value left over
        // from an earlier upload.
        progress = 0;

        // repeatUntil resubscribes to the whole upstream, including a fresh status request, after
        // each completion, and stops once finishedBox reads true.
        getApi(MaterialApi.class).uploadFileMaterialStatus(materialFileId)
                .flatMap(fileStatus -> this.createUploadPoll(finishedBox, fileStatus))
                .repeatUntil(finishedBox::get)
                .subscribeOn(BaseRepository.ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    @Override
    public String getRepoName() {
        return "MaterialRepo";
    }
}
