package app.api;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto2;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialArticleModelDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialArticleSummaryDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialParagraphModelDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.Query;
import io.reactivex.Observable;

/**
 * 素材库API
 */
public interface MaterialApi {
    /**
     * 检索优质素材列表
     *
     * @param keywords                检索词（为空标识不检索）
     * @param syntacticClassification 词类，见【词类】 可以不传
     */
    @GET("/api/spark/materialParagraph/search?source=3")
    Observable<BaseDto<List<MaterialParagraphModelDto>>> searchMaterialParagraph(@Query("keywords") String keywords, @Query("syntacticClassification") String syntacticClassification);

    /**
     * 文章类型列表
     *
     * @param userType 1-学生、2-家长、3-老师
     */
    @GET("/api/spark/materialArticleLabel/list")
    Observable<BaseDto<List<String>>> getMaterialTypeList(@Query("type") int userType);

    /**
     * 检索优秀范文列表
     *
     * @param keywords      检索词（为空标识不检索）
     * @param topicTypeName 文章类型（为空标识不检索）
     * @param themeName     主题类型（为空标识不检索
     * @param pageSize      每页展示的数量
     * @param currentPage   当前分页
     */
    @GET("/api/spark/materialArticle/search?source=2")
    Observable<BaseDto<List<MaterialArticleModelDto>>> searchMaterialArticle(@Query("keywords") String keywords,
                                                                      @Query("topicTypeName") String topicTypeName,
                                                                      @Query("themeName") String themeName,
                                                                      @Query("pageSize") int pageSize,
                                                                      @Query("currentPage") int currentPage);


    /**
     * 群文素材列表接口
     *
     * @param pageSize                每页展示的数量
     * @param currentPage             当前分页
     * @param syntacticClassification 词类，见【词类】 (可为空)
     */
    @GET("/api/spark/materialParagraph/goldenSentenceList")
    Observable<BaseDto<BaseListDto2<MaterialParagraphModelDto>>> listMaterialParagraph(@Query("pageSize") int pageSize,
                                                                                @Query("currentPage") int currentPage, @Query("syntacticClassification") String syntacticClassification);

    /**
     * 收藏段落接口
     *
     * @param materialParagraphId 优质素材段落表Id
     */
    @POST("/api/spark/materialParagraphFavorites")
    Observable<BaseDto<JsonElement>> collectParagraph(@Body RequestBody materialParagraphId);

    /**
     * 取消收藏段落接口
     *
     * @param materialParagraphId 优质素材段落表Id
     */
    @POST("/api/spark/materialParagraphFavorites/delete")
    Observable<BaseDto<JsonElement>> unCollectParagraph(@Body RequestBody materialParagraphId);

    /**
     * 段落收藏列表查询接口
     */
    @GET("/api/spark/materialParagraphFavorites/list")
    Observable<BaseDto<List<MaterialParagraphModelDto>>> listMaterialParagraphCollect();

    /**
     * 个人范文列表查询接口
     *
     * @param currentPage 当前页码
     * @param pageSize    每页数据量
     */
    @GET("/api/spark/materialArticle/personal/list")
    Observable<BaseDto<List<MaterialArticleModelDto>>> getMaterialArticlePerson(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    /**
     * 个人范文详情接口
     *
     * @param id 个人范文Id
     */
    @GET("/api/spark/materialArticle/personal/detail")
    Observable<BaseDto<MaterialArticleModelDto>> getMaterialArticlePersonDetail(@Query("id") String id);

    /**
     * 优秀范文收藏列表查询接口
     */
    @GET("/api/spark/materialArticle/collectList")
    Observable<BaseDto<List<MaterialArticleModelDto>>> collectMaterialArticleList();

    /**
     * 优质范文摘要接口
     *
     * @param materialArticleId 个人范文Id或范文素材库Id
     */
    @GET("/api/spark/materialArticle/summary/{id}")
    Observable<BaseDto<MaterialArticleSummaryDto>> summaryMaterialArticle(@Path("id") String materialArticleId);

    /**
     * 优秀范文详情查询接口
     *
     * @param materialArticleId 个人范文Id或范文素材库Id
     * @param source            范文type: 1个人范文、2范文素材库
     */
    @GET("/api/spark/materialArticle/{id}")
    Observable<BaseDto<MaterialArticleModelDto>> detailMaterialArticle(@Path("id") String materialArticleId, @Query("id") String source);

    /**
     * 阅读记录继续阅读接口
     *
     * @param readId 阅读记录表id
     */
    @GET("/api/spark/materialArticle/read/{id}")
    Observable<BaseDto<JsonElement>> readMaterialArticle(@Path("id") String readId);

    /**
     * 阅读范文素材库接口
     *
     * @param materialArticleId 个人范文Id或范文素材库Id
     * @param source            范文type: 1个人范文、2范文素材库
     */
    @GET("/api/spark/materialArticle/readNew/{id}")
    Observable<BaseDto<JsonElement>> readMaterialArticleNew(@Path("id") String materialArticleId, @Query("id") String source);

    /**
     * 删除个人范文接口
     *
     * @param materialArticleId 个人范文id
     */
    @DELETE("/api/spark/materialArticle/personal/delete")
    Observable<BaseDto<JsonElement>> deleteMaterialArticlePerson(@Query("id") String materialArticleId);

    /**
     * 收藏接口
     *
     * @param materialArticle materialArticleId（收藏的id）,source（来源：1个人范文、2范文素材库）,isFavorite（是否取消收藏）,labels（主题标签）,topicTypeName（文章类型）
     */
    @HTTP(method = "PUT", path = "/api/spark/materialArticle/collect", hasBody = true)
    Observable<BaseDto<JsonElement>> collectArticle(@Body RequestBody materialArticle);

    /**
     * 范文重命名接口
     *
     * @param materialArticle id, newTitle
     */
    @HTTP(method = "PUT", path = "/api/spark/materialArticle/personal/rename", hasBody = true)
    Observable<BaseDto<JsonElement>> renameMaterialArticlePerson(@Body RequestBody materialArticle);


    /**
     * 文件素材导入状态
     *
     * @param taskId 任务id
     */
    @GET("/api/fs/import/status")
    Observable<BaseDto<JsonElement>> uploadFileMaterialStatus(@Query("taskId") String taskId);
}
