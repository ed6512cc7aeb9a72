package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.iflytek.sdk.IFlyDocSDK.model.annotation.Annotation;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.viewmodels.http.requests.AnnotationCreateVm;

import f3.Call;

import java.util.List;

import u5.Body;
import u5.DELETE;
import u5.GET;
import u5.POST;
import u5.Query;

/**
 * Retrofit-style endpoint declarations for annotations; every call wraps its payload in BaseDto
 * and runs only when the returned Call is executed or enqueued.
 */
public interface AnnotateApiService {
    @GET("/api/fs/annotation/list")
    Call<BaseDto<List<Annotation>>> getAnnotationList(@Query("fid") String fid, @Query("idList") List<String> idList);

    @DELETE("/api/fs/annotation/delete")
    Call<BaseDto<JsonElement>> deleteAnnotation(@Query("id") String id);

    /**
     * Deletes by group id rather than single id, so one call may remove several annotations.
     */
    @DELETE("/api/fs/annotation/deleteByAnnotationGid")
    Call<BaseDto<JsonElement>> deleteAnnotationList(@Query("annotationGid") String gid);

    @POST("/api/fs/annotation/create")
    Call<BaseDto<Annotation>> createAnnotation(@Body AnnotationCreateVm vm);
}
