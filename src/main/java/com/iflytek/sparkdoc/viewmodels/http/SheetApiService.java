package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import f3.Call;

import u5.GET;
import u5.Query;

/**
 * Sheet content is returned as raw JSON.
 */
public interface SheetApiService {
    @GET("/api/sheet/api/getJson")
    Call<BaseDto<JsonElement>> getSheetContent(@Query("sheetid") String sheetid);
}
