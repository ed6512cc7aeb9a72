/*
 * Fetches the agent prompt list for a given type through the AgentApi service. The request is
 * subscribed on the repository scheduler, and its result goes to the caller's callback through
 * wrapCallback.
 */
package app.repo;

import app.api.AgentApi;
import app.repository.BaseRepository;
import app.callback.ApiCallback;

import com.iflytek.sparkdoc.core.constants.dto.resp.PromptListDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AgentRepository extends BaseRepository {
    public final void getAgentPromptList(String type, ApiCallback<BaseDto<List<PromptListDto>>> calBack) {
        // If either argument is null, an exception is thrown before any request is made.
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(calBack, "calBack");
        getService(AgentApi.class).getAgentPromptList(type).subscribeOn(getScheduler()).subscribe(wrapCallback(calBack));
    }

    @Override
    public String getRepositoryName() {
        return "AgentRepo";
    }
}
