package app.api;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.rx.Observable;

import http.GET;
import http.Query;

public interface QuillApi {

    /**
     * The timestamp is sent as a long query value together with fid.
     */
    @GET("/api/quill/his/list")
    Observable<BaseDto<JsonElement>> getQuillHistory(@Query("fid") String fid, @Query("timestamp") long timestamp);


}
