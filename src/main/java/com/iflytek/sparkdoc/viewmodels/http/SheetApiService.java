/*
 * Declares one GET that returns a sheet's content as raw JSON; the query key is the lowercase
 * sheetid.
 */
package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SheetApiService {
    @GET("/api/sheet/api/getJson")
    Observable<BaseDto<JsonElement>> getSheetContent(@Query("sheetid") String sheetid);
}
