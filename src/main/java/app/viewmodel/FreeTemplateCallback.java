/*
 * Caches the free-creation template data in preferences and pushes it to the LiveData only when it
 * has changed. On a successful reply with data, the payload is serialized to JSON and compared
 * with the stored string. A difference rewrites the preference and posts the object; a match only
 * logs rewrite=false. Errors and non-success replies leave both the cache and the LiveData
 * untouched.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.core.constants.dto.resp.FreeCreateTemplateDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.exception.ApiException;
import app.util.CommonUtils;
import app.util.HttpRequestUtils;
import app.util.PrefsStore;
import app.callback.ApiCallback;
import kotlin.jvm.internal.Intrinsics;

/**
 * 免费模板创作列表callback
 */
public final class FreeTemplateCallback extends ApiCallback<BaseDto<FreeCreateTemplateDto>> {

    private final MutableLiveData<FreeCreateTemplateDto> liveData;


    /**
     * @param liveData 数据监听
     */
    public FreeTemplateCallback(MutableLiveData<FreeCreateTemplateDto> liveData) {
        this.liveData = liveData;
    }

    @Override
    public boolean onError(ApiException e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // Errors return true without touching the cache or the LiveData, so observers keep
        // whatever was posted earlier.
        return true;
    }

    @Override
    public void handleResult(BaseDto<FreeCreateTemplateDto> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        String oldValue = PrefsStore.getDefault().getString("key_sp_free_create_template", "");
        if (data.isSuccess()) {
            boolean rewrite = false;
            if (data.getData() != null) {
                String value = HttpRequestUtils.toJson(data.getData());
                // Comparing serialized JSON means observers are not notified again when the server
                // returns the same content.
                if (!CommonUtils.isEqual(oldValue, value)) {
                    rewrite = true;
                    PrefsStore.getDefault().putString("key_sp_free_create_template", value);
                }
            }
            logDebug("freeCreateDataTemplate", "rewrite=" + rewrite);
            if (rewrite) {
                // The result arrives on the request thread (toObserver after subscribeOn io).
                liveData.postValue(data.getData());
            }
        }

    }
}
