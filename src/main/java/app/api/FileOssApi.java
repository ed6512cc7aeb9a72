/*
 * Retrofit endpoints for private object storage: upload and download credentials, copying an
 * object into another document, and multipart upload manifests. The manifest calls come in two
 * groups: the trans group keyed by objectId alone, and the attachment group that also carries a
 * document fid. Each call returns a cold RxJava Observable, so no request is sent until something
 * subscribes.
 */
package app.api;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.network.dto.DtoSafetyChain;
import com.iflytek.sparkdoc.core.network.dto.SafetyChainMeetDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import okhttp3.RequestBody;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * 操作  通用附件
 */
public interface FileOssApi {


    /**
     * 获取上传 Token
     */
    @PUT("/api/oss/oss/private/object")
    Observable<BaseDto<DtoSafetyChain>> putUploadSafetyChain(@Body RequestBody body);

    /**
     * Same path as the upload call, but with GET and query parameters, so no body is sent.
     */
    @GET("/api/oss/oss/private/object")
    Observable<BaseDto<DtoSafetyChain>> getDownloadSafetyChain(@Query("fid") String fid, @Query("objectId") String objectId);

    /**
     * All three ids go in the query string: sourceObjectId is copied to desObjectId under document
     * desFid.
     */
    @PUT("/api/oss/oss/private/copyObject")
    Observable<BaseDto<JsonElement>> putCopyObjectFid(@Query("sourceObjectId") String sourceObjectId, @Query("desObjectId") String desObjectId, @Query("desFid") String desFid);


    //分片
    @GET("/api/oss/private/part/manifest/trans")
    Observable<BaseDto<JsonElement>> getPartManifestNoFid(@Query("objectId") String objectId);

    @PUT("/api/oss/private/part/uploadManifest/trans")
    Observable<BaseDto<JsonElement>> uploadPartManifestNoFid(@Body RequestBody body);

    @HTTP(method = "DELETE", path = "/api/oss/private/part/abort/trans", hasBody = true)
    Observable<BaseDto<JsonElement>> deletePartManifestNoFid(@Body RequestBody body);

    @PUT("/api/oss/private/object/part/trans")
    Observable<BaseDto<SafetyChainMeetDto>> getPartFileSafeChainNoFid(@Body RequestBody body);


    /**
     * Unlike getPartManifestNoFid, this attachment variant also needs the owning document's fid.
     */
    @GET("/api/oss/attachment/manifest")
    Observable<BaseDto<JsonElement>> getPartManifestNew(@Query("objectId") String objectId, @Query("fid") String fid);

    @PUT("/api/oss/attachment/uploadManifest")
    Observable<BaseDto<JsonElement>> uploadPartManifestNew(@Body RequestBody body);


    @PUT("/api/oss/attachment/trans/audio")
    Observable<BaseDto<DtoSafetyChain>> getPartFileSafeChainNew(@Body RequestBody body);

}
