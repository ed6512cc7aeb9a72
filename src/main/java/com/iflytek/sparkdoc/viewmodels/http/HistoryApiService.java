package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import f3.Call;

import u5.GET;
import u5.Query;

/**
 * Document edit history.
 */
public interface HistoryApiService {

    /**
     * timestamp is sent as a long query value.
     */
    @GET("/api/quill/his/list")
    Call<BaseDto<JsonElement>> getQuillHistory(@Query("fid") String fid, @Query("timestamp") long timestamp);
}
