/*
 * Fetches prompt lists by type through AgentRepository and publishes a list only when its JSON
 * differs from the copy cached in preferences. Each call returns a new LiveData that the network
 * callback fills at most once.
 */
package app.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.callback.ApiCallback;
import app.exception.ApiException;
import app.repo.AgentRepository;
import app.util.HttpRequestUtils;
import app.util.PrefsStore;

import com.iflytek.sparkdoc.core.constants.dto.resp.PromptListDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import java.util.List;
import java.util.Objects;

public final class AgentViewModel extends BaseViewModel {

    @Override
    public void onCleared() {
        super.onCleared();
    }

    @Override
    public String getModuleName() {
        return "AgentViewModel";
    }

    @Override
    public void registerRepositories() {
        registerRepository(new AgentRepository());
    }

    @NonNull
    public final MutableLiveData<List<PromptListDto>> getPromptList(@NonNull final String type) {
        MutableLiveData<List<PromptListDto>> result = new MutableLiveData<>();
        ApiCallback<BaseDto<List<PromptListDto>>> callback = new ApiCallback<BaseDto<List<PromptListDto>>>() {
            @Override
            public boolean shouldInterceptError(@NonNull ApiException e) {
                return true;
            }

            @Override
            public void onFinally() {
                super.onFinally();
            }

            public void onSuccess(@NonNull BaseDto<List<PromptListDto>> dto) {
                if (dto.isSuccess()) {
                    // Only the deep_creation_mobile type has its own preference key; every other
                    // type shares one other key.
                    String spKey = !"deep_creation_mobile".equals(type) ? "" : "key_sp_deep_creation_mobile";
                    String original = PrefsStore.getDefault().getString(spKey);
                    String current = "";
                    List<PromptListDto> promptList = dto.getData();
                    if (promptList != null) {
                        // A null data list is compared as the blank string. A fresh response is
                        // first serialized so it can be compared with the stored JSON.
                        current = HttpRequestUtils.toJson(promptList);
                    }

                    // Example: if the cache already holds the same serialized list, only a debug
                    // log happens. Otherwise the new JSON is saved first and then posted, so the
                    // next call compares against it.
                    if (Objects.equals(original, current)) {
                        logDebug("getAgentPromptList", "数据没有更新");
                    } else {
                        PrefsStore.getDefault().putString(spKey, current);
                        result.setValue(promptList);
                    }

                }
            }
        };
        getRepository(AgentRepository.class).getAgentPromptList(type, callback);
        return result;
    }

    @NonNull
    public final MutableLiveData<List<PromptListDto>> getDefaultPromptList() {
        // Shortcut for the deep_creation_mobile type, which uses the dedicated cache key.
        return getPromptList("deep_creation_mobile");
    }
}
