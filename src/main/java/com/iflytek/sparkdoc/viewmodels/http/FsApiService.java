/*
 * Declares file-system calls for file metadata, creation, renaming, removal, favourites, export
 * and import jobs, search and object-storage links. Each method returns an Observable whose
 * BaseDto wraps either raw JSON or a typed model.
 */
package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.pojo.DtoSearchItem;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.DtoFsExportInfo;
import com.iflytek.sparkdoc.core.network.dto.DtoProcess;
import com.iflytek.sparkdoc.core.network.dto.DtoResult;
import com.iflytek.sparkdoc.core.network.dto.DtoSafetyChain;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import okhttp3.RequestBody;

/**
 * File-system endpoints; most bodies are RequestBody, so field names are set by callers, not
 * here.
 */
public interface FsApiService {
    /**
     * Uses the same endpoint as fsFileInfo2, but this one leaves the payload as raw JSON while the
     * other maps it to FsItemTb.
     */
    @GET("/api/fs/fs/fsFile")
    Observable<BaseDto<JsonElement>> fsFileInfo(@Query("fid") String fid);
    @GET("/api/fs/fs/fsFile")
    Observable<BaseDto<FsItemTb>> fsFileInfo2(@Query("fid") String fid);

    @POST("/api/fs/fs/doc/create")
    Observable<BaseDto<JsonElement>> createFileDoc(@Body RequestBody params);

    @POST("/api/fs/file/createOffice")
    Observable<BaseDto<JsonElement>> createFileOffice(@Body RequestBody params);

    @POST("/api/fs/fs/folder/create")
    Observable<BaseDto<JsonElement>> createFolder(@Body RequestBody params);

    @HTTP(method = "PUT", path = "/api/fs/fs/updateName", hasBody = true)
    Observable<BaseDto<JsonElement>> updateFileName(@Body RequestBody params);

    @HTTP(method = "DELETE", path = "/api/fs/fs/remove", hasBody = true)
    Observable<BaseDto> deleteFile(@Body RequestBody params);

    @POST("/api/fs/fs/collect")
    Observable<BaseDto<JsonElement>> fsCollect(@Body RequestBody params);

    /**
     * The fid fills the path segment, which Retrofit URL-encodes by default.
     */
    @DELETE("/api/fs/fs/collect/{fid}")
    Observable<BaseDto<JsonElement>> fsUnCollect(@Path("fid") String fid);

    @GET("/api/office/api/edit")
    Observable<BaseDto<JsonElement>> getFileInfo(@Query("fid") String fid);

    /**
     * Both export calls return DtoFsExportInfo; exportResult takes an exportRequestId alongside
     * the same fid.
     */
    @GET("/api/fs/export/start")
    Observable<BaseDto<DtoFsExportInfo>> exportStart(@Query("fid") String fid, @Query("exportType") int exportType, @Query("withAnnotation") boolean withAnnotation);

    @GET("/api/fs/export/situation")
    Observable<BaseDto<DtoFsExportInfo>> exportResult(@Query("fid") String fid, @Query("exportRequestId") String exportRequestId);

    /**
     * Import starts from a caller-built body and yields DtoProcess; importResult is queried by
     * requestId and yields DtoResult.
     */
    @POST("/api/fs/import/start")
    Observable<BaseDto<DtoProcess>> importStart(@Body RequestBody params);

    @GET("/api/fs/import/result")
    Observable<BaseDto<DtoResult>> importResult(@Query("requestId") String requestId);

    @GET("/api/fs/fs/search")
    Observable<BaseDto<List<DtoSearchItem>>> search(@Query("keyWords") String keyWords, @Query("nameLimit") int nameLimit, @Query("contentLimit") int contentLimit);

    /**
     * Download and upload links share one path and differ only by HTTP method, GET here and PUT
     * below.
     */
    @GET("/api/oss/oss/private/object")
    Observable<BaseDto<DtoSafetyChain>> getDownloadSafetyChain(@Query("fid") String fid, @Query("objectId") String objectId);

    @PUT("/api/oss/oss/private/object")
    Observable<BaseDto<DtoSafetyChain>> putUploadSafetyChain(@Query("fid") String fid, @Query("objectId") String objectId);

    /**
     * All three ids travel as query parameters, and no body is sent.
     */
    @PUT("/api/oss/oss/private/copyObject")
    Observable<BaseDto<JsonElement>> putCopyObjectFid(@Query("sourceObjectId") String sourceObjectId, @Query("desObjectId") String desObjectId, @Query("desFid") String desFid);

    @GET("/api/office/api/officeFile/download")
    Observable<BaseDto<JsonElement>> exportOffice(@Query("fid") String fid);
}
