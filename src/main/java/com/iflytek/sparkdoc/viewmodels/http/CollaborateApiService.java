/*
 * Declares two GET lookups of a file's collaborators, each keyed by a file id and a user id and
 * returning the collaborator list wrapped in BaseDto.
 */
package com.iflytek.sparkdoc.viewmodels.http;

import com.iflytek.sdk.IFlyDocSDK.model.collaborator.Collaborator;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CollaborateApiService {
    @GET("/api/fs/fs/collaborators/get")
    Observable<BaseDto<List<Collaborator>>> getCollaborator(@Query("fid") String fid, @Query("uid") String uid);

    /**
     * Takes the same query as the call above, on the getUpper path.
     */
    @GET("/api/fs/fs/collaborators/getUpper")
    Observable<BaseDto<List<Collaborator>>> getCollaboratorUpper(@Query("fid") String fid, @Query("uid") String uid);
}
