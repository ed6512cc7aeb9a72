package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import f3.Call;

import u5.Body;
import u5.GET;
import u5.POST;
import u5.Query;

import w4.RequestParams;

/**
 * Paged file listings; pageNum, pageSize, orderBy and flags pass straight through as query values.
 */
public interface FsListApiService {
    @GET("/api/fs/fs/fsFileList/create")
    Call<BaseDto<JsonElement>> createFileList(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("orderBy") int orderBy, @Query("folderUp") boolean folderUp, @Query("iOwn") boolean iOwn, @Query("fsListQueryType") String fsListQueryType);

    @GET("/api/fs/fs/fsFileList/collection")
    Call<BaseDto<JsonElement>> collectFileList(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("orderBy") int orderBy, @Query("folderUp") boolean folderUp, @Query("iOwn") boolean iOwn, @Query("fsListQueryType") String fsListQueryType);

    @POST("/api/fs/fs/doc/offlineUpload")
    Call<BaseDto<JsonObject>> uploadContentOffline(@Body RequestParams params);

    @GET("/api/fs/fs/myDesktop")
    Call<BaseDto<JsonElement>> getDesktopList(@Query("tab") String tab);

    /**
     * Unlike getDesktopList, tab is an int here.
     */
    @GET("/api/fs/fs/space/fsFileList")
    Call<BaseDto<JsonElement>> spacesFileList(@Query("parentFid") String parentFid, @Query("tab") int tab, @Query("spaceType") int spaceType);
}
