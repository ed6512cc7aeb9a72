/*
 * Declares one Retrofit call that fetches a document's edit history by fid and timestamp, returned
 * as raw JSON.
 */
package app.api;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface QuillApi {

    @GET("/api/quill/his/list")
    Observable<BaseDto<JsonElement>> getQuillHistory(@Query("fid") String fid, @Query("timestamp") long timestamp);


}
