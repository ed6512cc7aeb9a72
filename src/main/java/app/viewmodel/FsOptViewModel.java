/*
 * Runs file-store operations through registered repositories: creating, renaming, deleting,
 * starring, importing, uploading, exporting and downloading documents. Most request methods create
 * a LiveData, return it at once and fill it later from an anonymous ApiCallback or UploadCallback.
 * Many of those callbacks pair showLoading or a posted message at the start with showContent and
 * showErrorMessage at the end. Upload and download callbacks store their Disposable in public
 * fields, so the cancel methods and onCleared can stop them, and downloadPath lets cancelDownload
 * remove a partly written file. The export flows are chained: an export request returns a URL, and
 * downloadExport fetches it into a per-fid export directory before publishing the File.
 */
package app.viewmodel;

import io.reactivex.disposables.Disposable;

import app.repository.BaseRepository;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;


import app.repo.FsRepo;
import app.repo.FsListRepo;
import app.repo.MentionRepo;
import app.repo.CsspFileRepo;
import app.repo.TransRepo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoFolderCreate;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoUpdateName;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.UrlBSConstant;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.database.tables.OpsInfoTb;
import com.iflytek.sparkdoc.core.network.dto.DtoDocStatics;
import com.iflytek.sparkdoc.core.network.dto.DtoFsExportInfo;
import com.iflytek.sparkdoc.core.network.dto.DtoMentionResult;
import com.iflytek.sparkdoc.core.network.dto.DtoProcess;
import com.iflytek.sparkdoc.core.network.dto.DtoResult;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.util.CommonUtils;
import app.util.FileUtils2;

import java.io.File;

import app.valdevex.ValdeVexManager;

import app.net.UploadCallback;

import app.exception.ApiException;

import app.realm.RealmManager;

import app.callback.ApiCallback;

import app.event.EventEmitter;

import app.session.FileManager;

import app.log.Logger2;

/**
 * Overrides registerRepositories, getModuleName and onCleared; everything else is request methods
 * that each build their own callback.
 */
public class FsOptViewModel extends BaseViewModel {

    /**
     * Receives null when a mention lookup fails and the dto's data when one succeeds; a rejected
     * dto leaves the previous value in place.
     */
    public MutableLiveData<DtoMentionResult> mentionResult = new MutableLiveData<>();

    public MutableLiveData<DtoDocStatics> docStatics = new MutableLiveData<>();

    /**
     * Holds the Disposable of the most recent POST upload, captured in onSubscribe; a second
     * upload overwrites it, so cancelPostUpload reaches only the latest one.
     */
    public Disposable postUploadTask;
    /**
     * Holds the Disposable of the most recent PUT upload, with the same overwrite rule as
     * postUploadTask.
     */
    public Disposable putUploadTask;
    public Disposable importTask;
    /**
     * Set by downloadMeetAudio's onSubscribe and reset to null by cancelDownload after disposal.
     */
    public Disposable downloadTask;
    /**
     * Absolute path of the file downloadMeetAudio is writing; cancelDownload deletes it when a
     * running download is cancelled.
     */
    public String downloadPath;


    @Override
    public void registerRepositories() {
        // Registers each repository class that a method below fetches with getRepository: FsRepo,
        // TransRepo, FsListRepo, CsspFileRepo and MentionRepo.
        registerRepository(new FsRepo());
        registerRepository(new TransRepo());
        registerRepository(new FsListRepo());
        registerRepository(new CsspFileRepo());
        registerRepository(new MentionRepo());

    }

    @Override
    public String getModuleName() {
        // The same string is the log tag in downloadMeetAudio's completion log.
        return "FsOptViewModel";
    }

    public void cancelPostUpload() {
        // Hands whatever Disposable the last POST upload stored to BaseRepository.dispose; the
        // field itself is not cleared.
        BaseRepository.dispose(postUploadTask);
    }

    public void cancelPutUpload() {
        BaseRepository.dispose(putUploadTask);
    }

    public void cancelImportTask() {
        BaseRepository.dispose(importTask);
    }


    public final void cancelDownload() {
        // Only a live download is cancelled: its Disposable is disposed and cleared, and then the
        // partial file at downloadPath is deleted if FileUtils2 accepts the path. An already
        // disposed or never started task leaves the file alone.
        if (downloadTask != null && !downloadTask.isDisposed()) {
            downloadTask.dispose();
            downloadTask = null;
            if (FileUtils2.isPathValid(downloadPath)) {
                FileUtils2.deleteFileByPath(downloadPath);
            }
        }
    }


    @Override
    public void onCleared() {
        super.onCleared();
        // Cancels the download first, so a partial meeting audio file is deleted, then disposes
        // both upload tasks and the import task.
        cancelDownload();
        cancelPostUpload();
        cancelPutUpload();
        cancelImportTask();
    }

    public LiveData<BaseDto<FsItemTb>> createDoc(VoDocCreateDto dto) {
        // Passes showErrMsg false, so the request uses createFileDocument, and any rejection or
        // exception still yields a locally created offline item.
        return createDocInternal(dto, false);
    }

    /**
     * showErrMsg selects both the endpoint and the failure policy. With true, createOfficeDocument
     * is used and a rejected dto is reported through showErrorMessage, leaving result empty. With
     * false, createFileDocument is used, and a rejection or exception publishes BaseDto.success
     * wrapping repo.createOfflineDoc(createDto). Each published value is followed by
     * notifyListRefresh.
     */
    public final LiveData<BaseDto<FsItemTb>> createDocInternal(VoDocCreateDto createDto, boolean showErrMsg) {
        MutableLiveData<BaseDto<FsItemTb>> result = new MutableLiveData<>();
        FsRepo repo = getRepository(FsRepo.class);
        ApiCallback<BaseDto<FsItemTb>> callback = new ApiCallback<BaseDto<FsItemTb>>() {

            @Override
            public void onComplete() {
                // Here showContent is called on completion and showLoading on start, the same
                // pairing every callback in this class uses.
                showContent();
                super.onComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(BaseDto<FsItemTb> dto) {
                // A dto the server accepted is published unchanged, and the list refresh event
                // follows so that list observers can reload.
                if (dto.isSuccess()) {
                    result.setValue(dto);
                    notifyListRefresh();
                } else {
                    if (!showErrMsg) {
                        // fall back to a locally created item
                        FsItemTb entity = repo.createOfflineDoc(createDto);
                        result.setValue(BaseDto.success(entity));
                        notifyListRefresh();
                    } else {
                        showErrorMessage(dto.getMessage());
                    }
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                log("oncreate ..", e.getMessage());
                // Returns true only after substituting the offline item; with showErrMsg true it
                // returns false and leaves result without a value.
                if (!showErrMsg) {
                    FsItemTb entity = repo.createOfflineDoc(createDto);
                    result.setValue(BaseDto.success(entity));
                    notifyListRefresh();
                    return true;
                }
                return false;
            }
        };
        if (showErrMsg) {
            repo.createOfficeDocument(createDto, callback);
        } else {
            repo.createFileDocument(createDto, callback);
        }
        return result;
    }

    public LiveData<BaseDto<FsItemTb>> createDocSilent(VoDocCreateDto dto) {
        // Passes true, so the request goes through createOfficeDocument, and a rejected dto is
        // shown via showErrorMessage instead of falling back to an offline item.
        return createDocInternal(dto, true);
    }

    /**
     * Sends a VoFolderCreate without any loading UI. Only onSuccess is overridden, so the dto is
     * published whether or not isSuccess() holds, and a transport failure leaves result without a
     * value.
     */
    public LiveData<BaseDto<FsItemTb>> folderCreate(String name, String parentFid) {
        MutableLiveData<BaseDto<FsItemTb>> result = new MutableLiveData<>();
        VoFolderCreate vo = new VoFolderCreate();
        vo.name = name;
        vo.parentFid = parentFid;
        vo.spaceType = 1;
        getRepository(FsRepo.class).createFolder(vo, new ApiCallback<BaseDto<FsItemTb>>() {
            @Override
            public void onSuccess(BaseDto<FsItemTb> dto) {
                result.setValue(dto);
            }
        });
        return result;
    }

    public MutableLiveData<Integer> renameFile(String fid, String newFileName) {
        // Turns on the loading state for the duration of the rename.
        return renameFileInternal(fid,newFileName, true);
    }

    public MutableLiveData<Integer> renameFileInternal(String fid, String newFileName, boolean showLoading) {
        // Starts at 9993, so an observer that attaches before the callback fires receives that
        // value first. It is replaced by the ApiException code on failure or by the dto's code on
        // success, so callers read a code rather than a boolean.
        MutableLiveData<Integer> ldResult = new MutableLiveData<>(Integer.valueOf(9993));
        FsRepo repo = getRepository(FsRepo.class);
        VoUpdateName updateName = new VoUpdateName();
        updateName.name = newFileName;
        updateName.fid = fid;

        repo.updateDocName(updateName, new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (showLoading) {
                    showLoading();
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                // The exception's code replaces the initial value before the base failure handling
                // runs.
                ldResult.setValue(e.getCode());
                if (showLoading) {
                    showContent();
                }
                return super.onFail(e);
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> dto) {
                // showContent runs on success even when showLoading is false, while onStart and
                // onFail honour the flag.
                showContent();
                // A rejected dto shows its message, yet its code is still published on the next
                // line, so observers get a code in each case that reaches onSuccess.
                if (!dto.isSuccess()) {
                    showErrorMessage(dto.getMessage());
                }
                ldResult.setValue(dto.getCode());
            }
        });
        return ldResult;
    }

    public LiveData<BaseDto> deleteFiles(String[] ids) {
        FsRepo repo = getRepository(FsRepo.class);
        MutableLiveData<BaseDto> result = new MutableLiveData<>();

        // The dto is published as received, successful or not, so the caller must check
        // isSuccess(); a failed request publishes nothing.
        repo.deleteFiles(ids, new ApiCallback<BaseDto>() {
            @Override
            public void onComplete() {
                super.onComplete();
                showContent();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(BaseDto dto) {
                result.setValue(dto);
            }

        });
        return result;
    }

    public MutableLiveData<FsItemTb> getFsItemDetail(String fid) {
        MutableLiveData<FsItemTb> ldResult = new MutableLiveData<>();
        FsRepo repo = getRepository(FsRepo.class);
        // Fetches through getFileInfo without loading UI. Failures show the message and publish
        // null. A rejected or null dto publishes nothing, so observers cannot tell it apart from a
        // request still in flight.
        repo.getFileInfo(fid, new ApiCallback<BaseDto<FsItemTb>>() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public boolean onFail(ApiException e) {
                showErrorMessage(e.getMessage());
                ldResult.setValue(null);
                return true;
            }

            @Override
            public void onSuccess(BaseDto<FsItemTb> dto) {
                if (dto != null && dto.isSuccess()) {
                    ldResult.setValue(dto.getData());
                }
            }
        });
        return ldResult;
    }

    public MutableLiveData<FsItemTb> getLocalFsItem(String fid){
        MutableLiveData<FsItemTb> mutableLiveData = new MutableLiveData<>();
        // Synchronous lookup of fid in the local Realm through ValdeVexManager. The value is set
        // before returning, and because LiveData.setValue requires the main thread, this method
        // must be called there.
        FsItemTb fsItemTbs = ValdeVexManager.getInstance().findByFid(RealmManager.getInstance().getLocalRealm(),fid);
        mutableLiveData.setValue(fsItemTbs);
        return mutableLiveData;
    }
    public MutableLiveData<FsItemTb> getFsItemDetailSilent(String fid) {
        MutableLiveData<FsItemTb> ldResult = new MutableLiveData<>();
        FsRepo repo = getRepository(FsRepo.class);
        // Uses refreshFsItem rather than getFileInfo. succeed is set only by an accepted dto, so
        // once onComplete runs, observers get either the item or null. A rejected dto also shows
        // its message, and exceptions go to the base onFail.
        repo.refreshFsItem(fid, new ApiCallback<BaseDto<FsItemTb>>() {
            public boolean succeed = false;
            @Override
            public void onComplete() {
                super.onComplete();
                if(!succeed){
                    ldResult.setValue(null);
                }
            }

            @Override
            public void onSuccess(BaseDto<FsItemTb> dto) {
                if (dto.isSuccess()) {
                    succeed = true;
                    ldResult.setValue(dto.getData());
                }else{
                    showErrorMessage(dto.getMessage());
                }
            }
        });
        return ldResult;
    }

    /**
     * Writes to the shared mentionResult field and returns it, so every caller observes the latest
     * lookup. A null dto publishes nothing and shows no message.
     */
    public MutableLiveData<DtoMentionResult> fetchMention(String fid, String name) {
        MentionRepo repo = getRepository(MentionRepo.class);
        repo.fetchMentionUsers(fid, name, new ApiCallback<BaseDto<DtoMentionResult>>() {
            @Override
            public boolean onFail(ApiException e) {
                // Clearing the shared field on failure replaces any earlier lookup's users with
                // null.
                mentionResult.setValue(null);
                return super.onFail(e);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(BaseDto<DtoMentionResult> dto) {
                // A rejected dto shows its message but leaves the shared field holding the
                // previous result; a null dto is ignored entirely.
                if (dto != null && dto.isSuccess()) {
                    mentionResult.setValue(dto.getData());
                }else if (dto != null){
                    showErrorMessage(dto.getMessage());
                }
            }
        });
        return mentionResult;
    }

    public LiveData<DtoResult> importFile(String target, File file) {
        MutableLiveData<DtoResult> importResult = new MutableLiveData<>();
        FsRepo fsRepo = getRepository(FsRepo.class);
        // Posts an importing toast at start. importResult receives null on an exception or a
        // rejected dto, or receives the DtoResult once its process status is 3 or 4.
        fsRepo.importFile(target, file, new ApiCallback<BaseDto<DtoResult>>() {

            @Override
            public void onComplete() {
                super.onComplete();
                showContent();
            }

            @Override
            public boolean onFail(ApiException e) {
                // The exception is logged and mapped to null; the method returns true instead of
                // deferring to super.onFail(e).
                log("onFail e: " + e.getMessage());
                importResult.setValue(null);
                showContent();
                return true;
            }

            @Override
            public void onStart() {
                super.onStart();
                postMessageRes(R.string.toast_importing);
            }

            @Override
            public void onSuccess(BaseDto<DtoResult> dto) {
                if (dto.isSuccess()) {
                    DtoResult result = dto.getData();
                    DtoProcess process = result.getProcess();

                    if (process != null) {
                        // Any other status, or a null process, publishes nothing and skips the
                        // cancel() and onFinish() calls below.
                        if (process.getStatus() == 3 || process.getStatus() == 4) {
                            showContent();
                            importResult.setValue(result);
                            // A final status ends the result polling.
                            cancel();
                            onFinish();
                        }
                    }
                } else {
                    importResult.setValue(null);
                }

            }
        });
        return importResult;
    }

    public void notifyListRefresh() {
        // Broadcasts Boolean.TRUE under key_event_refresh_list through the shared EventEmitter;
        // createDocInternal and saveOps call it after publishing an item.
        EventEmitter.instance.emit("key_event_refresh_list", Boolean.TRUE);
    }

    /**
     * Publishes Pair<Pair<id, progress>, errMsg> with postValue, which may be called off the main
     * thread and can merge values posted before the main thread handles them. Example: progress 40
     * gives (("", 40), ""); an accepted dto with data {"html":"h1"} gives (("h1", 100), ""); an
     * upload that is never accepted ends with ((null, -1), errMsg) from onComplete.
     */
    public final MutableLiveData<Pair<Pair<String, Integer>, String>> uploadPostContent(String path, String url) {
        MutableLiveData<Pair<Pair<String, Integer>, String>> result = new MutableLiveData<>();
        CsspFileRepo repo = getRepository(CsspFileRepo.class);
        repo.uploadFilePost(url, new File(path), new UploadCallback<BaseDto<JsonElement>>() {
            // Per-upload state that onComplete reads to decide whether to post the failure pair.
            public boolean isSuccess = false;
            public String errMsg = "";

            @Override
            public void onComplete() {
                super.onComplete();
                // errMsg here is the exception message, the rejected dto's message, a fixed error
                // text, or empty if none of those was set.
                if (!isSuccess) {
                    result.postValue(new Pair<>(new Pair<>(null, -1), errMsg));
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                // Only records the message; the failure pair itself is posted by onComplete.
                errMsg = e.getMessage();
                return true;
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                // Stored so cancelPostUpload and onCleared can stop this upload.
                postUploadTask = disposable;
            }

            @Override
            public void onProgress(int progress, boolean isDone) {
                log("uploadFile2RestContentPost changeProgress100", "" + progress);
                // Progress pairs carry an empty id and an empty message; the byte counts passed to
                // onProgressUpdate are ignored.
                result.postValue(new Pair<>(new Pair<>("", progress), ""));
            }

            @Override
            public void onProgressUpdate(long current, long total, boolean isDone) {
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> dto) {
                if (dto.isSuccess()) {
                    isSuccess = true;
                    log("uploadFile2RestContentPost onSuccess", "" + dto);

                    JsonElement jsonElement = dto.getData();
                    if (jsonElement != null) {
                        try {
                            JsonObject data = jsonElement.getAsJsonObject();
                            // Keys are checked in the order html, text, taskId, and the first one
                            // present supplies the id. An object with none of them posts no final
                            // pair, and because isSuccess is already true, onComplete posts no
                            // failure pair either.
                            if (data.has("html")) {
                                String objId = data.get("html").getAsString();
                                result.postValue(new Pair<>(new Pair<>(objId, 100), ""));
                            } else if (data.has("text")) {
                                String objId = data.get("text").getAsString();
                                result.postValue(new Pair<>(new Pair<>(objId, 100), ""));
                            } else if (data.has("taskId")) {
                                String objId = data.get("taskId").getAsString();
                                result.postValue(new Pair<>(new Pair<>(objId, 100), ""));
                            }
                        } catch (Exception e) {
                            // Gson's getAsJsonObject throws when data is not an object. A
                            // primitive such as "abc" is then used directly as the id, posting
                            // (("abc", 100), ""); any other shape stores a fixed error text in
                            // errMsg.
                            if (jsonElement.isJsonPrimitive()) {
                                String objId = jsonElement.getAsString();
                                result.postValue(new Pair<>(new Pair<>(objId, 100), ""));
                            } else {
                                errMsg = "解析失败";
                            }
                        }
                    }
                } else {
                    errMsg = dto.getMessage();
                }
            }


        });
        return result;
    }

    public final MutableLiveData<Pair<Pair<String, Integer>, String>> uploadPutContent(String path, String fileCreateUrl) {
        MutableLiveData<Pair<Pair<String, Integer>, String>> result = new MutableLiveData<>();
        CsspFileRepo repo = getRepository(CsspFileRepo.class);
        // Follows the same pair protocol and per-upload state as uploadPostContent, but sends the
        // file through repo.uploadFilePut and accepts only an objectId key or a primitive body as
        // the id.
        repo.uploadFilePut(fileCreateUrl, new File(path), new UploadCallback<BaseDto<JsonElement>>() {
            public boolean isSuccess = false;
            public String errMsg = "";

            @Override
            public void onComplete() {
                super.onComplete();
                if (!isSuccess) {
                    result.postValue(new Pair<>(new Pair<>(null, -1), errMsg));
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                errMsg = e.getMessage();
                return true;
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                // Stored so cancelPutUpload and onCleared can stop this upload.
                putUploadTask = disposable;
            }

            @Override
            public void onProgress(int progress, boolean isDone) {
                log("uploadFile2RestContentPut changeProgress100", "" + progress);
                result.postValue(new Pair<>(new Pair<>("", progress), ""));
            }

            @Override
            public void onProgressUpdate(long current, long total, boolean isDone) {

            }

            @Override
            public void onSuccess(BaseDto<JsonElement> dto) {
                if (dto.isSuccess()) {
                    isSuccess = true;
                    log("uploadFile2RestContentPut onSuccess", "" + dto);
                    JsonElement element = dto.getData();
                    if (element != null) {
                        try {
                            JsonObject data = element.getAsJsonObject();
                            // Without objectId, the accepted dto posts nothing further, since
                            // isSuccess already blocks the failure pair.
                            if (data.has("objectId")) {
                                String objId = data.get("objectId").getAsString();
                                result.postValue(new Pair<>(new Pair<>(objId, 100), ""));
                            }
                        } catch (Exception e) {
                            // A primitive body is taken as the id itself; any other shape leaves a
                            // fixed error text in errMsg.
                            if (element.isJsonPrimitive()) {
                                String objId = element.getAsString();
                                result.postValue(new Pair<>(new Pair<>(objId, 100), ""));
                            } else {
                                errMsg = "解析失败";
                            }
                        }
                    }

                } else {
                    errMsg = dto.getMessage();
                }
            }
        });
        return result;
    }

    public MutableLiveData<Pair<Pair<String, Integer>, String>> uploadPrivateObject(String path) {
        // Selects the private-object creation URL for the PUT flow.
        return uploadPutContent(path, UrlBSConstant.URL_OSS_FREE_CREATION_PRIVATE_OBJECT);
    }

    public MutableLiveData<Pair<Pair<String, Integer>, String>> uploadPptFile(String path) {
        // Selects the PPT relative-file upload URL for the PUT flow.
        return uploadPutContent(path, UrlBSConstant.URL_OSS_PPT_RELATIVE_FILE_UPLOAD);
    }

    public MutableLiveData<Pair<Pair<String, Integer>, String>> uploadMaterial(String path) {
        // Uses the POST flow, where the html, text or taskId key decides the returned id.
        return uploadPostContent(path, UrlBSConstant.URL_FS_FILE_IMPORT_MATERIAL);
    }

    public MutableLiveData<Pair<Pair<String, Integer>, String>> parseFileText(String audioPath) {
        // Appends a fixed type=1 query to the parse-text URL and uses the POST flow with audioPath
        // as the file to upload.
        return uploadPostContent(audioPath, UrlBSConstant.URL_FS_FILE_PARSE_TEXT + "?type=1");
    }

    public MutableLiveData<Pair<Integer, Pair<String, Boolean>>> processFileTask(String fid, String path, String name) {
        MutableLiveData<Pair<Integer, Pair<String, Boolean>>> filePath = new MutableLiveData<>();
        CsspFileRepo repo = getRepository(CsspFileRepo.class);
        // Uploads path in slices and reports Pair<progress, Pair<message, isDone>>. Progress gives
        // (progress, ("", isDone)), and failure gives (null, (message, false)). onSuccess only
        // logs, so completion is visible only through a progress pair whose isDone is true.
        repo.uploadFileBySlice(fid, path, name, new UploadCallback() {
            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                // Once the upload is subscribed, the audio duration of name is measured with a
                // timeout. A positive duration is sent through updateFileSize for fid; zero or
                // negative durations are dropped.
                CommonUtils.getAudioDurationWithTimeout(name, duration -> {
                    if (duration > 0) {
                        updateFileSize(fid, duration);
                    }
                });
            }

            @Override
            public boolean onFail(ApiException e) {
                filePath.postValue(new Pair<>(null, new Pair<>(e.getMessage(), false)));
                return true;
            }

            @Override
            public void onSuccess(Object data) {
                log("process", "success");
            }

            @Override
            public void onProgress(int progress, boolean isDone) {
                log("process", "changeProgress100", "progress" + progress, "isDone:" + isDone);
                filePath.postValue(new Pair<>(progress, new Pair<>("", isDone)));
            }

            @Override
            public void onProgressUpdate(long current, long total, boolean isDone) {

            }
        });
        return filePath;
    }

    /**
     * Writes into the caller's result LiveData rather than a new one, which lets the export flows
     * chain into it. The target is placed in FileManager's export subdirectory for fid, named by
     * FileManager.uniqueFileName from name and that directory.
     */
    public final void downloadExport(MutableLiveData<File> result, String fid, String httpPath, String name) {

        File outDir = FileManager.getSubDir(fid, "export");
        String exportName = FileManager.uniqueFileName(name, outDir);
        File destFile = new File(outDir, exportName);
        log("export file save path:" + destFile.getAbsolutePath());
        postMessageRes(R.string.str_download_ing);

        CsspFileRepo repo = getRepository(CsspFileRepo.class);
        repo.downloadHttpFileTo(destFile, httpPath, new UploadCallback<Object>() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onProgressUpdate(long current, long total, boolean isDone) {
                if (isDone) {
                    // The file is published only when a progress update reports isDone, because
                    // onSuccess ignores its data. Publishing goes through runDelayed with zero
                    // delay rather than calling setValue inside this callback.
                    runDelayed(() -> publishDownloadedFile(result, destFile), 0L);
                }
            }

            @Override
            public void onSuccess(Object data) {
                return;
            }


            @Override
            public boolean onFail(ApiException e) {
                log("fsExportDownload", httpPath, e.getMessage());
                // Failure hides loading and leaves result without a value before the base handler
                // runs.
                showContent();
                return super.onFail(e);
            }

            private void publishDownloadedFile(MutableLiveData<File> result, File destFile) {
                showContent();
                result.setValue(destFile);
            }
        });
    }

    /**
     * Works in two steps: exportOfficeDoc returns JSON whose safetyChain string is a download URL,
     * and downloadExport then fetches that URL into result. Without safetyChain, nothing is
     * published.
     */
    public MutableLiveData<File> downloadSafetyChainFile(String fid, String sName) {
        MutableLiveData<File> result = new MutableLiveData<>();
        File parent = FileManager.getSubDir(fid, "export");
        File destFile = new File(parent, sName);
        // Removes an earlier file named sName from the export directory before the request starts.
        if (destFile.exists()) {
            destFile.delete();
        }
        postMessageRes(R.string.str_download_ing);
        FsRepo repo = getRepository(FsRepo.class);
        repo.exportOfficeDoc(fid, new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public void onSuccess(BaseDto<JsonElement> dto) {
                // showContent() posts event 2 (hide); downloadExport shows the loading again.
                showContent();
                if (dto.isSuccess()) {
                    JsonObject ele = dto.getData().getAsJsonObject();
                    JsonElement downloadURL = ele.get("safetyChain");
                    if (downloadURL != null) {
                        String downloadFile = downloadURL.getAsString();
                        downloadExport(result, fid, downloadFile, sName);
                    }
                } else {
                    showErrorMessage(dto.getMessage());
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                showContent();
                return super.onFail(e);
            }
        });
        return result;
    }

    public MutableLiveData<File> exportFile(String fid, String format, int exportType) {
        // Passes null as the extra parameter to exportMeetDocFile.
        return exportFileInternal(fid, format, exportType, null);
    }

    /**
     * Requests a meeting-document export. When the returned status is 3, it downloads
     * exportInfo.downloadSafetyChain into result, using format as the requested file name; any
     * other status publishes nothing.
     */
    public MutableLiveData<File> exportFileInternal(String fid, String format, int exportType, String parameter) {
        MutableLiveData<File> result = new MutableLiveData<>();
        ApiCallback callback = new ApiCallback<BaseDto<DtoFsExportInfo>>() {
            // Marks an accepted dto. onComplete calls showContent only while this stays false, so
            // for an accepted export showContent is left to downloadExport's callbacks.
            public boolean succeed = false;

            @Override
            public void onComplete() {
                if (!succeed) {
                    showContent();
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                // The failure is logged and shown, and the method returns true instead of
                // deferring to the base handler.
                Logger2.d("导出失败：", e.getMessage());
                showErrorMessage(e.getMessage());
                return true;
            }

            @Override
            public void onSuccess(BaseDto<DtoFsExportInfo> dto) {
                if (dto.isSuccess()) {
                    succeed = true;
                    DtoFsExportInfo exportInfo = dto.getData();
                    int status = exportInfo.status;

                    if (status == 3) {
                        downloadExport(result, fid, exportInfo.downloadSafetyChain, format);
                    }
                }
            }
        };
        // Posts a fixed in-progress message before the request is sent.
        postMessage("正在导出");
        FsRepo repo = getRepository(FsRepo.class);
        repo.exportMeetDocFile(fid, exportType, parameter, callback);
        return result;
    }

    public void saveOpsInfo(String fid,OpsInfoTb opsInfoTb){
        FsRepo repo = getRepository(FsRepo.class);
        // Hands the OpsInfoTb to FsRepo.saveOpsForFid for fid; nothing is returned or observed.
        repo.saveOpsForFid(fid,opsInfoTb);
    }
    /**
     * Chains two requests: refreshFsItem fetches the current item, then uploadDocOpsInfo sends an
     * OpsInfoTb whose only field set is the snapshot imgPath. result becomes true only when both
     * are accepted. Example: if the refresh is accepted but the upload is rejected, succeed is
     * true, so the outer onComplete stays silent and the inner one publishes false.
     */
    public MutableLiveData<Boolean> saveSnapshot(String fid, String imgPath){
        final MutableLiveData<Boolean> result = new MutableLiveData<>();
        FsRepo repo = getRepository(FsRepo.class);
        FsListRepo listRepo = getRepository(FsListRepo.class);
        repo.refreshFsItem(fid, new ApiCallback<BaseDto<FsItemTb>>() {
            public boolean succeed = false;

            @Override
            public void onSuccess(BaseDto<FsItemTb> dto) {
                if (dto.isSuccess()) {
                    OpsInfoTb opsInfoTb = new OpsInfoTb();
                    opsInfoTb.setSnapshot(imgPath);
                    FsItemTb fsItemTb = dto.getData();
                    succeed = true;
                    listRepo.uploadDocOpsInfo(fsItemTb, opsInfoTb, new ApiCallback<BaseDto<JsonObject>>() {
                        public boolean uploaded = false;

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            // Publishes uploaded from onComplete, so a rejected or failed upload
                            // yields false.
                            result.setValue(uploaded);
                        }

                        @Override
                        public boolean onFail(ApiException e) {
                            return true;
                        }

                        @Override
                        public void onSuccess(BaseDto<JsonObject> dto) {
                            if (dto.isSuccess()) {
                                uploaded = true;
                            }
                        }
                    });
                }
            }
            @Override
            public boolean onFail(ApiException e) {
                return true;
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Only a refresh that never produced an accepted item publishes false here;
                // otherwise the inner callback owns the result.
                if(!succeed){
                    result.setValue(false);
                }
            }

        });
        return result;
    }

    public LiveData<BaseDto<JsonObject>> saveOps(OpsInfoTb opsInfoTb) {
        MutableLiveData<BaseDto<JsonObject>> result = new MutableLiveData<>();
        FsListRepo repo = getRepository(FsListRepo.class);
        // Uploads an offline OpsInfoTb through uploadOfflineFsItem. Acceptance is judged by code 0
        // rather than isSuccess(): code 0 publishes the dto and triggers notifyListRefresh, while
        // any other code shows its message and publishes nothing, as does an exception.
        repo.uploadOfflineFsItem(opsInfoTb, new ApiCallback<BaseDto<JsonObject>>() {
            @Override
            public void onComplete() {
                super.onComplete();
                showContent();
            }
            @Override
            public boolean onFail(ApiException e) {
                showContent();
                e.getCode();
                return super.onFail(e);
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(BaseDto<JsonObject> dto) {
                if (dto.getCode() != 0) {
                    showErrorMessage(dto.getMessage());
                    showContent();
                } else {
                    result.setValue(dto);
                    notifyListRefresh();
                }
            }
        });
        return result;

    }
    public LiveData<Boolean> setStarred(String fid, boolean isStarred) {
        FsRepo repo = getRepository(FsRepo.class);
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        // Publishes succeed from onComplete, so observers get true only when the dto's code is 0,
        // and false for any other code.
        repo.setCollectionState(fid, isStarred, new ApiCallback<BaseDto<JsonElement>>() {
            public boolean succeed = false;

            @Override
            public void onComplete() {
                showContent();
                result.setValue(succeed);
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> dto) {
                if (dto.getCode() == 0) {
                    succeed = true;
                }
            }
        });
        return result;
    }


    public final void updateFileSize(String fid, long fileSize) {
        TransRepo repo = getRepository(TransRepo.class);
        // Fire and forget: sends the long value for fid through updateRealtimeTransAudio. Failures
        // are swallowed by returning true, and success is ignored. processFileTask passes an audio
        // duration here.
        repo.updateRealtimeTransAudio(fid, fileSize, new ApiCallback<BaseDto<JsonElement>>() {
            @Override
            public boolean onFail(ApiException e) {
                return true;
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> dto) {

            }
        });
    }

    public void downloadMeetAudio(File file, String meetHttpObjectId) {
        // Starts a download to file with no LiveData result. downloadPath is set before the
        // request so cancelDownload can delete the partial file, and the Disposable from
        // onSubscribe goes into downloadTask for the same purpose; a newer call replaces both.
        downloadPath = file.getAbsolutePath();
        CsspFileRepo repo = getRepository(CsspFileRepo.class);
        repo.downloadHttpFileTo(file, meetHttpObjectId, new UploadCallback<Object>() {

            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public boolean onFail(ApiException e) {
                // On failure the partial file is removed, any exception from the delete is
                // ignored, and the method returns true.
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception ignored) {
                }
                return true;
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                downloadTask = disposable;
            }

            @Override
            public void onProgressUpdate(long current, long total, boolean isDone) {
                // Completion is only logged with the stored path; nothing is published.
                if (isDone) {
                    Logger2.d(getModuleName(), "downLoadMeetAudioResource filePath:" + downloadPath);
                }
            }
        });
    }

}
