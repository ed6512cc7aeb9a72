package app.api;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetExtraTransResultDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetRecordTransInfoDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetTimeUseListDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetTransCompleteDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetTransFsResultDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import io.reactivex.Observable;

/**
 * 速度AI接口
 */
public interface TransApi {

    /**
     * 总时长统计
     */
    @GET("/api/trans/audioTrans/duration")
    Observable<BaseDto<JsonElement>> getTransAudioDuration();


    /**
     * 录音使用列表
     *
     * @param pageNum  第几页
     * @param pageSize 每页条数
     */
    @GET("/api/trans/audioTrans/durationDetail")
    Observable<BaseDto<MeetTimeUseListDto>> getTransAudioListUseDetail(@Query("page") int pageNum, @Query("pageSize") int pageSize);


    /**
     * 速录专注听会音频创建记录单
     */
    @GET("/api/trans/realtime/trans/record")
    Observable<BaseDto<MeetRecordTransInfoDto>> getTransRealtimeTransRecord(@Query("fid") String taskId);

    /**
     * 上传会议音频文件
     *
     * @param body audioId
     */
    @HTTP(method = "PUT", path = "/api/trans/realtime/trans/record/audio", hasBody = true)
    Observable<BaseDto<JsonElement>> putTransRealtimeTransAudio(@Body RequestBody body);

    /**
     * 结束录音并提交合成任务
     */
    @PUT("/api/trans/realtime/trans/record/complete")
    Observable<BaseDto<MeetTransCompleteDto>> putTransComplete(@Body RequestBody taskId);

    /**
     * 重新提交音频转写
     */
    @POST("/api/trans/audioTrans/reSubmit")
    Observable<BaseDto<JsonElement>> postTransAudioResubmit(@Body RequestBody body);

    /**
     * 查询音频转写订单结果
     */
    @GET("/api/trans/audioTrans/order")
    Observable<BaseDto<MeetExtraTransResultDto>> getTransAudioOrderResult(@Query("fid") String fid);


    /**
     * 查询云空间录音转换结果
     */
    @GET("/api/fs/trans/export/result")
    Observable<BaseDto<MeetTransFsResultDto>> getTransFsExportResult(@Query("requestId") String taskId);

    /**
     * 导出接口
     */
    @GET("/api/fs/trans/export/start")
    Observable<BaseDto<JsonElement>> getTransFsExportStart(
            @Query("fid") String fid,
            @Query("downloadOriginalTextFile") boolean downloadOriginalTextFile,
            @Query("originalTextFileFormats") List<String> originalTextFileFormats,
            @Query("originalTextFileType") String originalTextFileType,
            @Query("downloadMeetingSummaryFile") boolean downloadMeetingSummaryFile,
            @Query("meetingSummaryFileType") String meetingSummaryFileType,
            @Query("downloadAudioFile") boolean downloadAudioFile);
}
