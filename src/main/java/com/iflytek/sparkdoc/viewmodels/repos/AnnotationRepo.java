package com.iflytek.sparkdoc.viewmodels.repos;

import com.google.gson.JsonElement;
import com.iflytek.sdk.IFlyDocSDK.model.annotation.Annotation;
import com.iflytek.sparkdoc.core.constants.requests.AnnotationCreateVm;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.viewmodels.http.AnnotateApiService;

import java.util.List;

import app.callback.ApiCallback;
import app.repository.BaseRepository;

/**
 * A note's comments (annotations) on the server: create one or a reply to one, list them, delete
 * one.
 */
public class AnnotationRepo extends BaseRepository {

    /**
     * replyId is the comment answered, or null for a new comment on the annotation group gid.
     */
    public void createAnnotation(String fid, String annotationGid, String content, String replyId,
                                 ApiCallback<BaseDto<Annotation>> callback) {
        // Every field is copied as given. A null replyId is what makes this a new comment rather
        // than a reply.
        AnnotationCreateVm vm = new AnnotationCreateVm();
        vm.fid = fid;
        vm.annotationGid = annotationGid;
        vm.content = content;
        vm.replyId = replyId;
        // These methods return nothing and keep no subscription, so a request cannot be cancelled
        // from here. Its outcome reaches only the callback.
        createApi(AnnotateApiService.class).createAnnotation(vm)
                .compose(applySchedulers())
                .subscribe(toObserver(callback));
    }

    public void deleteAnnotation(String id, ApiCallback<BaseDto<JsonElement>> callback) {
        createApi(AnnotateApiService.class).deleteAnnotation(id)
                .compose(applySchedulers())
                .subscribe(toObserver(callback));
    }

    /**
     * A null or empty id list lists every comment of the note.
     */
    public void getAnnotationList(String fid, List<String> annotationIdList,
                                  ApiCallback<BaseDto<List<Annotation>>> callback) {
        // annotationIdList goes to the service as given, null included.
        createApi(AnnotateApiService.class).getAnnotationList(fid, annotationIdList)
                .compose(applySchedulers())
                .subscribe(toObserver(callback));
    }

    @Override
    public String getRepoName() {
        return "AnnotationRepo";
    }
}
