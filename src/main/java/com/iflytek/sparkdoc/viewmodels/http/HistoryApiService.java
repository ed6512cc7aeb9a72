/*
 * Declares one GET that fetches a file's quill history list for a fid and a long timestamp,
 * returned as raw JSON.
 */
package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HistoryApiService {

    @GET("/api/quill/his/list")
    Observable<BaseDto<JsonElement>> getQuillHistory(@Query("fid") String fid, @Query("timestamp") long timestamp);
}
