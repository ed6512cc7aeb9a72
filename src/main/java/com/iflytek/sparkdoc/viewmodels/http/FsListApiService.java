/*
 * Declares listing calls for created and collected files, the desktop and a space folder, plus an
 * offline content upload; the list calls hand back raw JSON in BaseDto.
 */
package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import okhttp3.RequestBody;

public interface FsListApiService {
    @GET("/api/fs/fs/fsFileList/create")
    Observable<BaseDto<JsonElement>> createFileList(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("orderBy") int orderBy, @Query("folderUp") boolean folderUp, @Query("iOwn") boolean iOwn, @Query("fsListQueryType") String fsListQueryType);

    /**
     * Takes exactly the same paging and ordering parameters as createFileList and differs only in
     * path.
     */
    @GET("/api/fs/fs/fsFileList/collection")
    Observable<BaseDto<JsonElement>> collectFileList(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("orderBy") int orderBy, @Query("folderUp") boolean folderUp, @Query("iOwn") boolean iOwn, @Query("fsListQueryType") String fsListQueryType);

    /**
     * The payload is typed as a JSON object rather than any JSON element.
     */
    @POST("/api/fs/fs/doc/offlineUpload")
    Observable<BaseDto<JsonObject>> uploadContentOffline(@Body RequestBody params);

    @GET("/api/fs/fs/myDesktop")
    Observable<BaseDto<JsonElement>> getDesktopList(@Query("tab") String tab);

    /**
     * Here tab is an int, whereas getDesktopList sends tab as a string.
     */
    @GET("/api/fs/fs/space/fsFileList")
    Observable<BaseDto<JsonElement>> spacesFileList(@Query("parentFid") String parentFid, @Query("tab") int tab, @Query("spaceType") int spaceType);
}
