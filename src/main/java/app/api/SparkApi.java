/*
 * Retrofit interface that declares calls for audit checks, agent creation chats, the document
 * generate attribute, usage and work content records, and the points store. checkSend takes its
 * Clientversion header as a per-call argument, so each caller must pass it. freeCreateCreateChat
 * and freeCreateCreateChat2 POST to the same path, one with a body and one without. The free and
 * deep stop calls take the recordId of a started chat. fsDocumentGenerateInfo and
 * fsDocumentGeneratePut share one path and differ only in GET versus PUT. In
 * listSparkDataWorkContent, createType is an Integer, so null drops that query parameter and
 * passing 3 adds createType=3.
 */
package app.api;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.dto.resp.AIWorkContentDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.DocElementInfoDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.DocInfoSourceDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PushInfoDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.SparkDailySignDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.SparkDailyTaskDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.SparkValueCommodityDetailDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.SparkValueRecordDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.UsageTimeDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import io.reactivex.Observable;

/**
 * 检测服务
 */
public interface SparkApi {

    /**
     * 预览检测会立即返回 clientVersion: h5
     */
    @POST("/api/spark/audit/checkSend")
    Observable<BaseDto<String>> checkSend(@Body RequestBody body, @Header(value = "Clientversion") String clientVersion);

    /**
     * 提交批改
     * 场景接口
     */
    @POST("/api/spark/agent/freeCreation/creationAgentFile")
    Observable<BaseDto<JsonElement>> creationAgentFile(@Body RequestBody body);

    /**
     * 提交批改结果反馈
     */
    @POST("/api/spark/feedback/agentRecord")
    Observable<BaseDto<JsonElement>> feedbackAgentRecord(@Body RequestBody body);
    /**
     * 停止chat
     */
    @DELETE("/api/spark/agent/freeCreation/stop")
    Observable<BaseDto<JsonElement>> freeCreateStopChat(@Query("recordId") String recordId);

    /**
     * 创建
     * 场景接口
     */
    @POST("/api/spark/agent/freeCreation/createChat")
    Observable<BaseDto<JsonElement>> freeCreateCreateChat();

    /**
     * 创建
     * 场景接口2
     */
    @POST("/api/spark/agent/freeCreation/createChat")
    Observable<BaseDto<JsonElement>> freeCreateCreateChat2(@Body RequestBody body);

    @DELETE("/api/spark/agent/deepCreation/stop")
    Observable<BaseDto<JsonElement>> deepCreateStopChat(@Query("recordId") String recordId);

    /**
     * 查询导入情况
     */
    @GET("/api/fs/document/generate/attribute")
    Observable<BaseDto<DocElementInfoDto>> fsDocumentGenerateInfo(@Query("fid") String fid);

    /**
     * 保存导入数据
     */
    @PUT("/api/fs/document/generate/attribute")
    Observable<BaseDto<DocElementInfoDto>> fsDocumentGeneratePut(@Body RequestBody body);


    /**
     * 获取文档信息来源
     *
     * @param fid 文件id
     */
    @GET("/api/spark/doc/infoSource")
    Observable<BaseDto<DocInfoSourceDto>> getDocInfoSource(@Query("fid") String fid);

    //===================================面板积累数据=====================================


    /**
     * 剩余使用次数和累计使用时长
     *
     * @param type 数据源类型
     *             SPARK_IMAGE_GENERATE("公文配图"),
     */
    @GET("/api/spark/data/usageTimes")
    Observable<BaseDto<UsageTimeDto>> requestUsageTime(@Query("type") String type);


    /**
     * 保存智文工作内容
     */
    @POST("/api/spark/data/workContent")
    Observable<BaseDto<AIWorkContentDto>> sparkDataWorkContent(@Body RequestBody workContent);
    /**
     * 获取智文的素材列表
     *
     * @param page       第几页
     * @param pageSize   每页展示的数量
     * @param createType 创作类型
     *                   SPARK_DATA_CREATE_TYPE_SCHOOL_EXERCISES("学校作业校正"),
     */

    @GET("/api/spark/data/workContent")
    Observable<BaseDto<List<AIWorkContentDto>>> listSparkDataWorkContent(@Query("page") int page, @Query("pageSize") int pageSize, @Query("createType") Integer createType);
    /**
     * 删除智文工作内容
     */

    @HTTP(method = "DELETE", path = "/api/spark/data/workContent", hasBody = true)
    Observable<BaseDto<JsonElement>> deleteSparkDataWorkContent(@Body RequestBody workContentIdArray);


    // ===================================星火值========================================

    /**
     * 获取星火值商品列表
     *
     * @param category 主题标签
     */
    @GET("/api/user/goods/list")
    Observable<BaseDto<List<SparkValueCommodityDetailDto>>> sparkPointCommodityList(@Query("category") String category);

    /**
     * 获取星火值商品详情
     *
     * @param commodityId 商品ID
     */
    @GET("/api/user/goods/detail")
    Observable<BaseDto<SparkValueCommodityDetailDto>> sparkPointCommodityDetail(@Query("id") String commodityId);


    /**
     * 查询星火值数目
     */
    @GET("/api/user/points/count")
    Observable<BaseDto<JsonElement>> sparkPointCount();


    /**
     * 查询用户领取星火值記錄
     *
     * @param pageNum  分页页初
     * @param pageSize 分页大小
     * @param type     领取记录类型
     */

    @GET("/api/user/points/records")
    Observable<BaseDto<BaseListDto<SparkValueRecordDto>>> sparkPointRecords(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("type") String type);

    /**
     * 签到数据
     */
    @GET("/api/user/points/sign")
    Observable<BaseDto<SparkDailySignDto>> sparkPointDailySign();

    /**
     * 每日任务
     */
    @GET("/api/user/points/daily/task")
    Observable<BaseDto<SparkDailyTaskDto>> sparkPointDailyTask();

    /**
     * 用户可以领取的星火值订阅数据查询
     */
    @GET("/api/user/points/push")
    Observable<BaseDto<PushInfoDto>> sparkPointPush();

    /**
     * 领取星火值
     */
    @POST("/api/user/points/receive")
    Observable<BaseDto<JsonElement>> sparkPointReceive(@Body RequestBody taskId);
}
