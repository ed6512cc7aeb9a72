/*
 * Declares one Retrofit call that fetches the agent prompt list for a given type, wrapped in
 * BaseDto.
 */
package app.api;

import com.iflytek.sparkdoc.core.constants.dto.resp.PromptListDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.util.List;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AgentApi {

    @GET("/api/spark/agent/getPromptList")
    Observable<BaseDto<List<PromptListDto>>> getAgentPromptList(@Query("type") String type);

}
