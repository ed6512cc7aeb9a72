package com.iflytek.sparkdoc.viewmodels;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.iflytek.sdk.IFlyDocSDK.model.annotation.Annotation;
import com.iflytek.sparkdoc.base.viewmodel.BaseViewModel;
import app.exception.ApiException;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import app.util2.ToastUtils;
import com.iflytek.sparkdoc.viewmodels.repos.AnnotationRepo;

import java.util.List;

/**
 * Exposes annotation requests as LiveData. Each call returns a new LiveData that is set only on
 * success.
 */
public class AnnotationViewModel extends BaseViewModel {

    @Override
    public void init() {
    }

    @Override
    public void initRepositoryAndRegister() {
        registRepository(new AnnotationRepo());
    }

    public MutableLiveData<Annotation> createAnnotation(String fileId, String annotationContent,
                                            String isPartComment, String color) {
        MutableLiveData<Annotation> liveData = new MutableLiveData<>();
        BaseRepoCallback<BaseDto<Annotation>> resultBaseRepoCallback = new BaseRepoCallback<BaseDto<Annotation>>() {
            @Override
            public boolean onFail(ApiException exception) {
                logDebug("createAnnotation" + exception.getMessage());
                return super.onFail(exception);
            }

            @Override
            public void onSuccess(BaseDto<Annotation> data) {
                // A business failure shows the server message and leaves the LiveData unset, so
                // observers hear only about successes.
                if (data.isSuccess()) {
                    liveData.setValue(data.getData());
                } else {
                    ToastUtils.show(data.toMessage());
                }
            }
        };
        getRepository(AnnotationRepo.class)
                .createAnnotation(fileId, annotationContent,
                        isPartComment, color, resultBaseRepoCallback);
        return liveData;
    }


    public MutableLiveData<Boolean> deleteAnnotation(String annotationId) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        BaseRepoCallback<BaseDto<JsonElement>> resultBaseRepoCallback = new BaseRepoCallback<BaseDto<JsonElement>>() {
            @Override
            public boolean onFail(ApiException exception) {
                logDebug("deleteAnnotation" + exception.getMessage());
                return super.onFail(exception);
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> data) {
                // When data is null, the else branch still calls data.toMessage().
                if (data != null && data.isSuccess()) {
                    liveData.setValue(true);
                } else {
                    ToastUtils.show(data.toMessage());
                }
            }
        };
        getRepository(com.iflytek.sparkdoc.viewmodels.repos.AnnotationRepo.class)
                .deleteAnnotation(annotationId, resultBaseRepoCallback);
        return liveData;
    }

    public MutableLiveData<List<Annotation>> getAnnotationList(String fileId, List<String> annotationIdList) {
        MutableLiveData<List<Annotation>> liveData = new MutableLiveData<>();
        getRepository(com.iflytek.sparkdoc.viewmodels.repos.AnnotationRepo.class)
                .getAnnotationList(fileId, annotationIdList, new BaseRepoCallback<BaseDto<List<Annotation>>>() {
                    @Override
                    public boolean onFail(ApiException exception) {
                        logDebug("getAnnotationList error" + exception.getMessage());
                        return super.onFail(exception);
                    }

                    @Override
                    public void onSuccess(BaseDto<List<Annotation>> data) {
                        // Failures are only logged here. No toast is shown and the LiveData stays
                        // unset.
                        if (data != null && data.isSuccess()) {
                            liveData.setValue(data.getData());
                        } else {
                            logDebug("getAnnotationList " + data.getMessage());
                        }
                    }
                });

        return liveData;
    }
}
