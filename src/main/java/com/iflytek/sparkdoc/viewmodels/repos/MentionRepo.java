/*
 * Looks up users and files that match a name, for the document with the given fid, and passes the
 * server response to the caller's callback.
 */
package com.iflytek.sparkdoc.viewmodels.repos;

import com.iflytek.sparkdoc.base.repository.BaseRepository;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.DtoMentionResult;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.viewmodels.http.MentionApiService;

public class MentionRepo extends BaseRepository {
    /**
     * Both name and fid go unchanged to getMentionUserAndFile; nothing is cached locally.
     */
    public void getMentionItemList(String name, String fid, BaseRepoCallback<BaseDto<DtoMentionResult>> observer) {
        createHttpRequest(MentionApiService.class).getMentionUserAndFile(name, fid)
                .c(applySchedulers())
                .a(defaultHttpObserver(observer));
    }
}
