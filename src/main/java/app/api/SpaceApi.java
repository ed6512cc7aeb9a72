/*
 * Retrofit endpoints that list the cloud space: paged meeting records, created and collected file
 * lists, the desktop tab and a folder's children, plus offline content upload. Most list calls
 * return raw JSON for the caller to parse; only the meeting list is typed, as a paged BaseListDto
 * of MeetRecordDocTb rows.
 */
package app.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto;
import com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import okhttp3.RequestBody;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 文档  云空间
 */
public interface SpaceApi {

    @GET("/api/fs/meeting/list")
    Observable<BaseDto<BaseListDto<MeetRecordDocTb>>> createFileListMeeting(@Query("pageNum") int pageNo, @Query("pageSize") int pageSize, @Query("keywords") String keywords);

    /**
     * Unlike the GET list calls, this POST sends the content in the body and returns a JsonObject.
     */
    @POST("/api/fs/fs/doc/offlineUpload")
    Observable<BaseDto<JsonObject>> uploadContentOffline(@Body RequestBody body);

    /**
     * createFileList and collectFileList take the same six query parameters and differ only in
     * their path.
     */
    @GET("/api/fs/fs/fsFileList/create")
    Observable<BaseDto<JsonElement>> createFileList(@Query("pageNum") int pageNo, @Query("pageSize") int pageSize, @Query("orderBy") int orderBy, @Query("folderUp") boolean folderUp, @Query("iOwn") boolean iOwn, @Query("fsListQueryType") String fsListQueryType);

    @GET("/api/fs/fs/fsFileList/collection")
    Observable<BaseDto<JsonElement>> collectFileList(@Query("pageNum") int pageNo, @Query("pageSize") int pageSize, @Query("orderBy") int orderBy, @Query("folderUp") boolean folderUp, @Query("iOwn") boolean iOwn, @Query("fsListQueryType") String fsListQueryType);

    @GET("/api/fs/fs/myDesktop")
    Observable<BaseDto<JsonElement>> getDesktopList(@Query("tab") String tab);

    /**
     * parentFid selects the folder whose children are listed; tab and spaceType go as integers.
     */
    @GET("/api/fs/fs/space/fsFileList")
    Observable<BaseDto<JsonElement>> spacesFileList(@Query("parentFid") String parentFid, @Query("tab") int tab, @Query("spaceType") int spaceType);


}
