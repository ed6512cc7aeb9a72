/*
 * Declares AI-related calls for extra-parameter generation, a send check, material paragraph and
 * article search, paragraph favourites and article reads, each wrapped in BaseDto.
 */
package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.core.constants.model.MaterialArticleModel;
import com.iflytek.sparkdoc.core.constants.model.MaterialParagraphModel;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import okhttp3.RequestBody;

public interface SparkAiApiService {
    @POST("/api/spark/generateExtraParams")
    Observable<BaseDto<JsonObject>> genExtraParam(@Body RequestBody vm);

    /**
     * The check result comes back as a plain string payload.
     */
    @POST("/api/spark/audit/checkSend")
    Observable<BaseDto<String>> checkSend(@Body RequestBody vm);

    @GET("/api/spark/materialParagraph/search?source=3")
    Observable<BaseDto<List<MaterialParagraphModel>>> searchMaterialParagraph(@Query("keywords") String keywords, @Query("syntacticClassification") String syntacticClassification);

    @GET("/api/spark/materialArticle/search?source=2")
    Observable<BaseDto<List<MaterialArticleModel>>> searchMaterialArticle(@Query("keywords") String keywords, @Query("topicType") String topicType);

    @POST("/api/spark/materialParagraphFavorites")
    Observable<BaseDto<JsonElement>> collectParagraph(@Body RequestBody params);

    /**
     * Removing a favourite is a POST to a separate delete path rather than an HTTP DELETE.
     */
    @POST("/api/spark/materialParagraphFavorites/delete")
    Observable<BaseDto<JsonElement>> unCollectParagraph(@Body RequestBody params);

    @GET("/api/spark/materialArticle/read/{id}")
    Observable<BaseDto<JsonElement>> readMaterialActicle(@Path("id") String id);
}
