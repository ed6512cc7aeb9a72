package app.api;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto3;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTByOutlineResDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTStatusResDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTTemplateItem;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTThemeCategory;
import com.iflytek.sparkdoc.core.network.dto.DtoSafetyChain;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import io.reactivex.Observable;

/**
 * PPT接口
 */
public interface PptApi {

    /**
     * 根据文章生成ppt目录接口
     */
    @POST("/api/spark/ppt/gen/create/outline")
    Observable<BaseDto<JsonElement>> getPPT2Outline(@Body RequestBody body);

    /**
     * 根据目录生成ppt接口
     */
    @POST("/api/spark/ppt/gen/create/ppt/outline")
    Observable<BaseDto<PPTByOutlineResDto>> getPPTByOutline(@Body RequestBody body);

    /**
     * 获取生成ppt状态
     */
    @GET("/api/spark/ppt/gen/record/info")
    Observable<BaseDto<PPTStatusResDto>> getPPTStatus(@Query("recordId") String recordId,
                                               @Query("fid") String fid);

    /**
     * 查询PPT模板分类
     */
    @GET("/api/spark/ppt/gen/template/category")
    Observable<BaseDto<PPTThemeCategory>> getPPTTemplateCategory();

    /**
     * 查询PPT主题列表
     */
    @POST("/api/spark/ppt/gen/list/templates")
    Observable<BaseDto<BaseListDto3<PPTTemplateItem>>> getPPTTemplates(@Body RequestBody requestBody);

    /**
     * 获取指定的PPT真实的url
     */
    @POST("/api/oss/oss/get/ppt/safetyChain")
    Observable<BaseDto<DtoSafetyChain>> getPPTUrlByObjectId(@Body RequestBody body);

}
