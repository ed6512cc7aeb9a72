/*
 * Turns annotation requests into LiveData for the UI. Each call creates a fresh MutableLiveData,
 * passes an ApiCallback to the registered AnnotationRepo, and returns the LiveData at once, before
 * any result arrives. Only a successful response sets a value; failures are logged or, for
 * server-side errors, shown as toasts. The repository must be registered by registerRepositories
 * before getRepository can find it.
 */
package com.iflytek.sparkdoc.viewmodels;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.iflytek.sdk.IFlyDocSDK.model.annotation.Annotation;
import app.viewmodel.BaseViewModel;
import app.exception.ApiException;
import app.callback.ApiCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.viewmodels.repos.AnnotationRepo;

import java.util.List;

public class AnnotationViewModel extends BaseViewModel {

    @Override
    public String getModuleName() {
        return "AnnotationViewModel";
    }

    @Override
    public void registerRepositories() {
        registerRepository(new AnnotationRepo());
    }

    /**
     * Emits the created Annotation when the response reports success. Otherwise it shows the
     * server message. onSuccess does not null-check data, unlike the other two methods here.
     */
    public MutableLiveData<Annotation> createAnnotation(String fileId, String annotationGid,
                                            String content, String replyId) {
        MutableLiveData<Annotation> liveData = new MutableLiveData<>();
        ApiCallback<BaseDto<Annotation>> resultBaseRepoCallback = new ApiCallback<BaseDto<Annotation>>() {
            // Logs the error and then returns the base class's decision on how the failure is
            // handled.
            @Override
            public boolean onFail(ApiException exception) {
                log("createAnnotation" + exception.getMessage());
                return super.onFail(exception);
            }

            @Override
            public void onSuccess(BaseDto<Annotation> data) {
                if (data.isSuccess()) {
                    liveData.setValue(data.getData());
                } else {
                    ToastUtils.show(data.getMessage());
                }
            }
        };
        getRepository(AnnotationRepo.class)
                .createAnnotation(fileId, annotationGid,
                        content, replyId, resultBaseRepoCallback);
        return liveData;
    }


    /**
     * Emits true only on success, so observers never get false. A failed delete reaches them only
     * through the toast or the log.
     */
    public MutableLiveData<Boolean> deleteAnnotation(String annotationId) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        ApiCallback<BaseDto<JsonElement>> resultBaseRepoCallback = new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public boolean onFail(ApiException exception) {
                log("deleteAnnotation" + exception.getMessage());
                return super.onFail(exception);
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> data) {
                // When data is null, no message is shown and the LiveData stays unset.
                if (data != null && data.isSuccess()) {
                    liveData.setValue(true);
                } else if (data != null) {
                    ToastUtils.show(data.getMessage());
                }
            }
        };
        getRepository(com.iflytek.sparkdoc.viewmodels.repos.AnnotationRepo.class)
                .deleteAnnotation(annotationId, resultBaseRepoCallback);
        return liveData;
    }

    /**
     * On success, emits the fetched list for the file and the given annotation ids. Unsuccessful
     * or null responses are only logged, so the LiveData stays unset and shows no toast.
     */
    public MutableLiveData<List<Annotation>> getAnnotationList(String fileId, List<String> annotationIdList) {
        MutableLiveData<List<Annotation>> liveData = new MutableLiveData<>();
        getRepository(com.iflytek.sparkdoc.viewmodels.repos.AnnotationRepo.class)
                .getAnnotationList(fileId, annotationIdList, new ApiCallback<BaseDto<List<Annotation>>>() {
                    @Override
                    public boolean onFail(ApiException exception) {
                        log("getAnnotationList error" + exception.getMessage());
                        return super.onFail(exception);
                    }

                    @Override
                    public void onSuccess(BaseDto<List<Annotation>> data) {
                        if (data != null && data.isSuccess()) {
                            liveData.setValue(data.getData());
                        } else {
                            log("getAnnotationList " + (data == null ? null : data.getMessage()));
                        }
                    }
                });

        return liveData;
    }
}
