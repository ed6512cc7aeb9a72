package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.pojo.DtoSearchItem;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.DtoFsExportInfo;
import com.iflytek.sparkdoc.core.network.dto.DtoProcess;
import com.iflytek.sparkdoc.core.network.dto.DtoResult;
import com.iflytek.sparkdoc.core.network.dto.DtoSafetyChain;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import f3.Call;

import java.util.List;

import u5.Body;
import u5.DELETE;
import u5.GET;
import u5.HTTP;
import u5.POST;
import u5.PUT;
import u5.Path;
import u5.Query;

import w4.RequestParams;

/**
 * File-system endpoints; most bodies are RequestParams, so field names are set by callers, not
 * here.
 */
public interface FsApiService {
    /**
     * fsFileInfo and fsFileInfo2 hit the same path; only the parsed result type differs, raw JSON
     * versus FsItemTb.
     */
    @GET("/api/fs/fs/fsFile")
    Call<BaseDto<JsonElement>> fsFileInfo(@Query("fid") String fid);
    @GET("/api/fs/fs/fsFile")
    Call<BaseDto<FsItemTb>> fsFileInfo2(@Query("fid") String fid);

    @POST("/api/fs/fs/doc/create")
    Call<BaseDto<JsonElement>> createFileDoc(@Body RequestParams params);

    @POST("/api/fs/file/createOffice")
    Call<BaseDto<JsonElement>> createFileOffice(@Body RequestParams params);

    @POST("/api/fs/fs/folder/create")
    Call<BaseDto<JsonElement>> createFolder(@Body RequestParams params);

    /**
     * Declared through HTTP with hasBody so the request can carry a body.
     */
    @HTTP(method = "PUT", path = "/api/fs/fs/updateName", hasBody = true)
    Call<BaseDto<JsonElement>> updateFileName(@Body RequestParams params);

    /**
     * Declared through HTTP with hasBody so this DELETE can send a body; raw BaseDto means the
     * payload is left untyped.
     */
    @HTTP(method = "DELETE", path = "/api/fs/fs/remove", hasBody = true)
    Call<BaseDto> deleteFile(@Body RequestParams params);

    @POST("/api/fs/fs/collect")
    Call<BaseDto<JsonElement>> fsCollect(@Body RequestParams params);

    /**
     * fid is placed into the path, so it is inserted into the URL rather than sent as a query
     * value.
     */
    @DELETE("/api/fs/fs/collect/{fid}")
    Call<BaseDto<JsonElement>> fsUnCollect(@Path("fid") String fid);

    @GET("/api/office/api/edit")
    Call<BaseDto<JsonElement>> getFileInfo(@Query("fid") String fid);

    /**
     * Export starts here and returns an exportRequestId-bearing info; poll exportResult with it
     * until done.
     */
    @GET("/api/fs/export/start")
    Call<BaseDto<DtoFsExportInfo>> exportStart(@Query("fid") String fid, @Query("exportType") int exportType, @Query("withAnnotation") boolean withAnnotation);

    @GET("/api/fs/export/situation")
    Call<BaseDto<DtoFsExportInfo>> exportResult(@Query("fid") String fid, @Query("exportRequestId") String exportRequestId);

    /**
     * Import returns a requestId that importResult takes for polling.
     */
    @POST("/api/fs/import/start")
    Call<BaseDto<DtoProcess>> importStart(@Body RequestParams params);

    @GET("/api/fs/import/result")
    Call<BaseDto<DtoResult>> importResult(@Query("requestId") String requestId);

    @GET("/api/fs/fs/search")
    Call<BaseDto<List<DtoSearchItem>>> search(@Query("keyWords") String keyWords, @Query("nameLimit") int nameLimit, @Query("contentLimit") int contentLimit);

    @GET("/api/oss/oss/private/object")
    Call<BaseDto<DtoSafetyChain>> getDownloadSafetyChain(@Query("fid") String fid, @Query("objectId") String objectId);

    /**
     * Same path as getDownloadSafetyChain; only the PUT method distinguishes upload from download.
     */
    @PUT("/api/oss/oss/private/object")
    Call<BaseDto<DtoSafetyChain>> putUploadSafetyChain(@Query("fid") String fid, @Query("objectId") String objectId);

    @PUT("/api/oss/oss/private/copyObject")
    Call<BaseDto<JsonElement>> putCopyObjectFid(@Query("sourceObjectId") String sourceObjectId, @Query("desObjectId") String desObjectId, @Query("desFid") String desFid);

    @GET("/api/office/api/officeFile/download")
    Call<BaseDto<JsonElement>> exportOffice(@Query("fid") String fid);
}
