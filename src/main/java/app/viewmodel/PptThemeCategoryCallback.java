/*
 * Loads the PPT template categories and publishes them only when they differ from the copy cached
 * in preferences. A successful reply is serialized to JSON and compared with the cached string.
 * When the cache is empty or different, the JSON is parsed back into a new PPTThemeCategory,
 * posted, and then stored. onFinish posts null only when no successful reply arrived.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.core.constants.dto.resp.PPTThemeCategory;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import kotlin.jvm.internal.Intrinsics;

import app.util.HttpRequestUtils;
import app.util.JsonUtils;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.callback.ApiCallback;

/**
 * 获取PPT模板分类
 */
public final class PptThemeCategoryCallback extends ApiCallback<BaseDto<PPTThemeCategory>> {

    private final MutableLiveData<PPTThemeCategory> liveData;
    /** 是否加载成功*/
    private boolean loaded;


    public PptThemeCategoryCallback(MutableLiveData<PPTThemeCategory> liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (!loaded) {
            liveData.setValue(null);
        }
    }

    @Override
    public void handleResult(BaseDto<PPTThemeCategory> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        if (data.isSuccess()) {
            loaded = true;
            String templateCategoryJson = HttpRequestUtils.toJson(data.getData());
            //没有数据，或缓存的数据发生变化，进行数据保存
            String templateCategoryCache = PrefsStore.getDefault().getString("key_sp_ppt_template_category");
            // When the JSON matches a non-empty cache, nothing is posted. Because loaded is
            // already true, onFinish posts nothing either, so observers keep their earlier value.
            if (!StringUtils.isNotEmpty(templateCategoryCache) || !Intrinsics.areEqual(templateCategoryCache, templateCategoryJson)) {
                // The posted object is parsed from the same JSON that gets cached, so observers
                // see exactly the stored content.
                PPTThemeCategory template = JsonUtils.parseObject(templateCategoryJson, PPTThemeCategory.class);
                liveData.setValue(template);
                PrefsStore.getDefault().putString("key_sp_ppt_template_category", templateCategoryJson);
            } else {
                logDebug("getPPTTemplateCategory", "same");
            }
        }
    }


}
