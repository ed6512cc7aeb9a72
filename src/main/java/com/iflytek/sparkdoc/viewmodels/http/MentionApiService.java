package com.iflytek.sparkdoc.viewmodels.http;

import com.iflytek.sparkdoc.core.network.dto.DtoMentionResult;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import f3.Call;

import u5.GET;
import u5.Query;

/**
 * Looks up users and files matching keyword for a mention in file fid.
 */
public interface MentionApiService {
    @GET("/api/fs/mention/userAndFile")
    Call<BaseDto<DtoMentionResult>> getMentionUserAndFile(@Query("fid") String fid, @Query("keyword") String keyword);
}
