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

import qc.Body;
import qc.GET;
import qc.POST;
import qc.Query;
import app.rx.i_2;

/**
 * PPT接口
 */
public interface PptApi {

    /**
     * 根据文章生成ppt目录接口
     */
    @POST("/api/spark/ppt/gen/create/outline")
    i_2<BaseDto<JsonElement>> getPPT2Outline(@Body RequestBody body);

    /**
     * 根据目录生成ppt接口
     */
    @POST("/api/spark/ppt/gen/create/ppt/outline")
    i_2<BaseDto<PPTByOutlineResDto>> getPPTByOutline(@Body RequestBody body);

    /**
     * 获取生成ppt状态
     */
    @GET("/api/spark/ppt/gen/record/info")
    i_2<BaseDto<PPTStatusResDto>> getPPTStatus(@Query("recordId") String recordId,
                                               @Query("fid") String categoryName);

    /**
     * 查询PPT模板分类
     */
    @GET("/api/spark/ppt/gen/template/category")
    i_2<BaseDto<PPTThemeCategory>> getPPTTemplateCategory();

    /**
     * 查询PPT主题列表
     */
    @POST("/api/spark/ppt/gen/list/templates")
    i_2<BaseDto<BaseListDto3<PPTTemplateItem>>> getPPTTemplates(@Body RequestBody requestBody);

    /**
     * 获取指定的PPT真实的url
     */
    @POST("/api/oss/oss/get/ppt/safetyChain")
    i_2<BaseDto<DtoSafetyChain>> getPPTUrlByObjectId(@Body RequestBody body);

}
