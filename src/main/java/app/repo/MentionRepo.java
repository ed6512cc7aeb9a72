/*
 * Fetches the users and documents that can be mentioned in a file, filtered by keyword, and passes
 * the server result to an ApiCallback.
 */
package app.repo;

import app.repository.BaseRepository;

import app.api.MentionApi;

import com.iflytek.sparkdoc.core.network.dto.DtoMentionResult;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.callback.ApiCallback;

public class MentionRepo extends BaseRepository {

    /**
     * 获取@用户&文档列表
     *
     * @param fid
     * @param keyword
     * @param callback
     */
    public void fetchMentionUsers(String fid, String keyword, ApiCallback<BaseDto<DtoMentionResult>> callback) {
        // Subscribed on ioScheduler() with no observeOn, so the thread that delivers results
        // depends on the observer that wrapCallback builds.
        getApi(MentionApi.class)
                .getMentionUserAndFile(fid, keyword)
                .subscribeOn(ioScheduler())
                .subscribe(wrapCallback(callback));
    }

    @Override
    public String getRepositoryName() {
        return "MentionRepo";
    }


}
