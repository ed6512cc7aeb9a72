/*
 * Declares one GET that searches users and files matching a keyword in the context of a file id,
 * typed as DtoMentionResult.
 */
package com.iflytek.sparkdoc.viewmodels.http;

import com.iflytek.sparkdoc.core.network.dto.DtoMentionResult;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MentionApiService {
    @GET("/api/fs/mention/userAndFile")
    Observable<BaseDto<DtoMentionResult>> getMentionUserAndFile(@Query("fid") String fid, @Query("keyword") String keyword);
}
