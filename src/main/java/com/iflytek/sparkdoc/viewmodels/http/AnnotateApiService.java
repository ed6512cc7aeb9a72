package com.iflytek.sparkdoc.viewmodels.http;

import com.google.gson.JsonElement;
import com.iflytek.sdk.IFlyDocSDK.model.annotation.Annotation;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.constants.requests.AnnotationCreateVm;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit-style endpoint declarations for annotations; every call wraps its payload in BaseDto
 * and runs only when the returned Observable is executed or enqueued.
 */
public interface AnnotateApiService {
    @GET("/api/fs/annotation/list")
    Observable<BaseDto<List<Annotation>>> getAnnotationList(@Query("fid") String fid, @Query("idList") List<String> idList);

    @DELETE("/api/fs/annotation/delete")
    Observable<BaseDto<JsonElement>> deleteAnnotation(@Query("id") String id);

    /**
     * Deletes by group id rather than single id, so one call may remove several annotations.
     */
    @DELETE("/api/fs/annotation/deleteByAnnotationGid")
    Observable<BaseDto<JsonElement>> deleteAnnotationList(@Query("annotationGid") String gid);

    @POST("/api/fs/annotation/create")
    Observable<BaseDto<Annotation>> createAnnotation(@Body AnnotationCreateVm vm);
}
