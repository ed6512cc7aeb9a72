/*
 * Fetches a document's history for a fid and version through HistoryApiService and passes the
 * response to the caller's callback.
 */
package com.iflytek.sparkdoc.viewmodels.repos;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.base.repository.BaseRepository;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.viewmodels.http.HistoryApiService;

public class HistoryRepo extends BaseRepository {

    /**
     * fid and version go unchanged to getQuillHistory; no local data is read or written.
     */
    public void getHistoryList(String fid, long version, BaseRepoCallback<BaseDto<JsonElement>> observer) {
        createHttpRequest(HistoryApiService.class)
                .getQuillHistory(fid, version)
                .c(applySchedulers())
                .a(defaultHttpObserver(observer));
    }
}
