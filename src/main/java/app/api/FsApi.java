/*
 * Retrofit endpoints for the document cloud space. They cover meeting-summary detail, status and
 * content updates, file info, search and paged listing, export and import jobs, favourites, the
 * recycle bin, creating, renaming and deleting files and folders, and two office-file calls.
 * Export and import each pair a start call with a result call that takes a request id. Write calls
 * take a prebuilt okhttp RequestBody, so the caller builds the JSON payload.
 */
package app.api;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetSummaryDetailDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetSummaryStatusDto;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.DtoDocStatics;
import com.iflytek.sparkdoc.core.network.dto.DtoFsExportInfo;
import com.iflytek.sparkdoc.core.network.dto.DtoProcess;
import com.iflytek.sparkdoc.core.network.dto.DtoRecycleItem;
import com.iflytek.sparkdoc.core.network.dto.DtoResult;
import com.iflytek.sparkdoc.core.network.dto.DtoSearchItem;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.util.List;

import okhttp3.RequestBody;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 文档  云空间
 */
public interface FsApi {

    /**
     * 获取会议纪要详情
     */
    @GET("/api/fs/meeting/detail")
    Observable<BaseDto<MeetSummaryDetailDto>> getMeetDetail(@Query("fid") String fid);

    /**
     * The query key is fid even though the parameter is named docID; whatever string is passed is
     * sent under fid.
     */
    @GET("/api/fs/meeting/status")
    Observable<BaseDto<MeetSummaryStatusDto>> getMeetDocStatus(@Query("fid") String docID);

    @HTTP(path = "/api/fs/meeting/meetingContent", method = "PUT", hasBody = true)
    Observable<BaseDto<JsonElement>> updateMeetSummaryContent(@Body RequestBody body);

    @HTTP(path = "/api/fs/meeting/transContent", method = "PUT", hasBody = true)
    Observable<BaseDto<JsonElement>> updateMeetTransContent(@Body RequestBody body);

    @HTTP(path = "/api/fs/meeting/meetingContent/retry", method = "PUT", hasBody = true)
    Observable<BaseDto<JsonElement>> retryMeetContent(@Body RequestBody body);

    @HTTP(path = "/api/fs/meeting/offlineUpload", method = "PUT", hasBody = true)
    Observable<BaseDto<JsonElement>> updateMeetOfflineContent(@Body RequestBody dto);

    /**
     * Takes no parameters, so the statistics returned depend only on the session the request is
     * sent with.
     */
    @GET("/api/fs/doc/statistic")
    Observable<BaseDto<DtoDocStatics>> getDocStatics();


    /**
     * Two declarations share this path: fsFileInfo2 parses the payload straight into the FsItemTb
     * table type, while fsFileInfo leaves it as raw JSON for the caller to read.
     */
    @GET("/api/fs/fs/fsFile")
    Observable<BaseDto<FsItemTb>> fsFileInfo2(@Query("fid") String id);

    @GET("/api/fs/fs/fsFile")
    Observable<BaseDto<JsonElement>> fsFileInfo(@Query("fid") String id);

    @GET("/api/fs/fs/recycleBin")
    Observable<BaseDto<List<DtoRecycleItem>>> fsRecycleList();


    /**
     * Returns a flat list, unlike searchCreateFileList, which returns a paged BaseListDto.
     */
    @GET("/api/fs/fs/search")
    Observable<BaseDto<List<DtoSearchItem>>> search(@Query("keyWords") String key, @Query("nameLimit") int namelimit
            , @Query("contentLimit") int contentLimit);

    /**
     * Same path as SpaceApi.createFileList, but this one adds a keywords filter and parses the
     * result as a paged BaseListDto of DtoSearchItem instead of raw JSON.
     */
    @GET("/api/fs/fs/fsFileList/create")
    Observable<BaseDto<BaseListDto<DtoSearchItem>>> searchCreateFileList(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("orderBy") int orderBy, @Query("folderUp") boolean folderUp, @Query("iOwn") boolean iOwn, @Query("fsListQueryType") String fsListQueryType, @Query("keywords") String keywords);

    /**
     * The topic type is sent in the body; the response is left as raw JSON.
     */
    @HTTP(path = "/api/fs/fs/doc/updateTopicType", method = "PUT", hasBody = true)
    Observable<BaseDto<JsonElement>> fsUpdateTopicType(@Body RequestBody body);

    /**
     * 导出信息v2
     *
     * @param fid 文档ID
     */
    @GET("/api/fs/export/situation/v2")
    Observable<BaseDto<DtoFsExportInfo>> exportResultV2(@Query("fid") String fid,
                                                        @Query("exportRequestId") String exportRequestId);

    /**
     * 导出
     */
    @GET("/api/fs/export/situation")
    Observable<BaseDto<DtoFsExportInfo>> exportResult(@Query("fid") String fid,
                                                      @Query("exportRequestId") String exportRequestId);

    /**
     * 发起导出请求
     *
     * @param fid 文档ID
     */
    @GET("/api/fs/export/start")
    Observable<BaseDto<DtoFsExportInfo>> exportStart(@Query("fid") String fid, @Query("exportType") int exportType,
                                                     @Query("withAnnotation") boolean withAnnotation);


    /**
     * 获取导入情况
     */
    @GET("/api/fs/import/result")
    Observable<BaseDto<DtoResult>> importResult(@Query("requestId") String requestId);

    /**
     * 发起导入请求
     */
    @POST("/api/fs/import/start")
    Observable<BaseDto<DtoProcess>> importStart(@Body RequestBody body);


    /**
     * Removing a favourite puts the fid in the URL path, while adding one through fsCollect sends
     * a body.
     */
    @DELETE("/api/fs/fs/collect/{fid}")
    Observable<BaseDto<JsonElement>> fsUnCollect(@Path("fid") String fid);


    @POST("/api/fs/fs/collect")
    Observable<BaseDto<JsonElement>> fsCollect(@Body RequestBody body);


    @HTTP(path = "/api/fs/fs/recycleBin/delete", method = "DELETE", hasBody = true)
    Observable<BaseDto<JsonElement>> fsRecycleDelete(@Body RequestBody body);

    /**
     * Restoring items is a PUT with a body listing them.
     */
    @HTTP(path = "/api/fs/fs/recycleBin/revert", method = "PUT", hasBody = true)
    Observable<BaseDto<JsonElement>> fsRecycleRevert(@Body RequestBody body);


    /**
     * 创建文件夹
     */
    @POST("/api/fs/fs/folder/create")
    Observable<BaseDto<JsonElement>> createFolder(@Body RequestBody body);

    /**
     * 创建文档
     */
    @POST("/api/fs/fs/doc/create")
    Observable<BaseDto<JsonElement>> createFileDoc(@Body RequestBody body);

    /**
     * 创建Office文档
     */
    @POST("/api/fs/file/createOffice")
    Observable<BaseDto<JsonElement>> createFileOffice(@Body RequestBody body);

    /**
     * 删除文件
     */
    @HTTP(path = "/api/fs/fs/remove", method = "DELETE", hasBody = true)
    Observable<BaseDto> deleteFile(@Body RequestBody body);


    /**
     * 重命名文档
     */
    @HTTP(path = "/api/fs/fs/updateName", method = "PUT", hasBody = true)
    Observable<BaseDto<JsonElement>> updateFileName(@Body RequestBody body);

    /**
     * Both office calls sit under /api/office rather than /api/fs; each takes the fid and returns
     * raw JSON.
     */
    @GET("/api/office/api/edit")
    Observable<BaseDto<JsonElement>> getOfficeFileInfo(@Query("fid") String id);

    @GET("/api/office/api/officeFile/download")
    Observable<BaseDto<JsonElement>> exportOffice(@Query("fid") String id);

}
