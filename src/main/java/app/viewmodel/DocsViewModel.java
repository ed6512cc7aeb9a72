/*
 * Holds UI state for the editor screen as LiveData: whether it is loading, whether it is
 * refreshing, and which bottom-sheet function is shown. It registers no repositories.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;


import com.iflytek.sparkdoc.core.constants.enums.NoteBottomTypeEnum;

public class DocsViewModel extends BaseViewModel {
    //是否正在加载中
    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    //编辑器底部功能类型
    public MutableLiveData<NoteBottomTypeEnum> bottomSheetType = new MutableLiveData<>();

    //是否刷新
    public MutableLiveData<Boolean> isRefreshing = new MutableLiveData<>();

    @Override
    public String getModuleName() {
        return "DocsViewModel";
    }

    @Override
    public void registerRepositories() {

    }
}
