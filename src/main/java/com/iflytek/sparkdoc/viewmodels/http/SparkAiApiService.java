package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.core.constants.model.MaterialArticleModel;
import com.iflytek.sparkdoc.core.constants.model.MaterialParagraphModel;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import f3.Call;

import java.util.List;

import u5.Body;
import u5.GET;
import u5.POST;
import u5.Path;
import u5.Query;

import w4.RequestParams;

/**
 * AI and material-library endpoints.
 */
public interface SparkAiApiService {
    @POST("/api/spark/generateExtraParams")
    Call<BaseDto<JsonObject>> genExtraParam(@Body RequestParams vm);

    @POST("/api/spark/audit/checkSend")
    Call<BaseDto<String>> checkSend(@Body RequestParams vm);

    /**
     * source is fixed in the path string, so callers cannot change it; other query values are
     * appended after it.
     */
    @GET("/api/spark/materialParagraph/search?source=3")
    Call<BaseDto<List<MaterialParagraphModel>>> searchMaterialParagraph(@Query("keywords") String keywords, @Query("syntacticClassification") String syntacticClassification);

    /**
     * Same pattern as the paragraph search, fixed to source=2.
     */
    @GET("/api/spark/materialArticle/search?source=2")
    Call<BaseDto<List<MaterialArticleModel>>> searchMaterialArticle(@Query("keywords") String keywords, @Query("topicType") String topicType);

    @POST("/api/spark/materialParagraphFavorites")
    Call<BaseDto<JsonElement>> collectParagraph(@Body RequestParams params);

    /**
     * Removal uses POST with a body rather than DELETE.
     */
    @POST("/api/spark/materialParagraphFavorites/delete")
    Call<BaseDto<JsonElement>> unCollectParagraph(@Body RequestParams params);

    /**
     * id is inserted into the URL path.
     */
    @GET("/api/spark/materialArticle/read/{id}")
    Call<BaseDto<JsonElement>> readMaterialActicle(@Path("id") String id);
}
