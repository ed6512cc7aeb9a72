/*
 * Runs document file-system actions for the UI: creating documents and folders, loading items and
 * sheet content, renaming, deleting, favoriting, history, mentions, import and export. Each action
 * fetches a repository by class, passes it a BaseRepoCallback, and returns a LiveData that the
 * callback fills when the request answers. Most callbacks show a loading indicator in onStart and
 * cancel it in onComplete. Export is two steps: a request yields a download link, then
 * fsExportDownload saves the file through CsspFileRepo and publishes the File. The only field
 * shared across calls is mentionResultLiveData.
 */
package com.iflytek.sparkdoc.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreate;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoFolderCreate;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoUpdateName;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.viewmodel.BaseViewModel;
import com.iflytek.sparkdoc.core.database.dao.ValdeVexManager;
import com.iflytek.sparkdoc.core.database.realm.RealmManager;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.database.tables.OpsInfoTb;
import com.iflytek.sparkdoc.core.exception.ApiException;
import com.iflytek.sparkdoc.core.files.FileManager;
import com.iflytek.sparkdoc.core.network.ProgressRepoListener;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.DtoFsExportInfo;
import com.iflytek.sparkdoc.core.network.dto.DtoMentionResult;
import com.iflytek.sparkdoc.core.network.dto.DtoResult;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.viewmodels.repos.CsspFileRepo;
import com.iflytek.sparkdoc.viewmodels.repos.FsListRepo;
import com.iflytek.sparkdoc.viewmodels.repos.FsRepo;
import com.iflytek.sparkdoc.viewmodels.repos.HistoryRepo;
import com.iflytek.sparkdoc.viewmodels.repos.MentionRepo;

import java.io.File;

import utils.ResUtils;

public class FsOptViewModel extends BaseViewModel {
    private static final String TAG = "FsOptViewModel";

    /**
     * The one LiveData shared by every getMentionItemList call, so observers of an earlier call
     * also receive the results of later calls.
     */
    public MutableLiveData<DtoMentionResult> mentionResultLiveData = new MutableLiveData<>();

    /**
     * Left empty; the repositories are set up in initRepositoryAndRegister instead.
     */
    @Override
    public void init() {

    }

    @Override
    public void initRepositoryAndRegister() {
        // Registers the five repositories that the methods below fetch by class through
        // getRepository.
        registRepository(new FsRepo());
        registRepository(new FsListRepo());
        registRepository(new CsspFileRepo());
        registRepository(new MentionRepo());
        registRepository(new HistoryRepo());
    }

    /**
     * Passes straight to FsRepo with no callback, so the caller gets no result or error.
     */
    public void saveContentOrOps(final String fid, final String encodedStr, boolean isLocalOperation) {
        getRepository(FsRepo.class).saveContentOrOps(fid, encodedStr, isLocalOperation);
    }

    public void saveOfflineData(String fid, OpsInfoTb info) {
        getRepository(FsRepo.class).saveOfflineData(fid, info);
    }

    /**
     * Fire-and-forget: no LiveData and no callback, so completion is not reported here.
     */
    public void uploadOfflineFsItemList() {
        getRepository(FsListRepo.class).uploadOfflineFsItemList();
    }

    /**
     * Regular document creation, which falls back to a locally created item when the server call
     * fails.
     */
    public LiveData<BaseDto<FsItemTb>> docCreate(VoDocCreate docCreate) {
        return docCreate(docCreate, false);
    }

    /**
     * Office document creation, which has no offline fallback.
     */
    public LiveData<BaseDto<FsItemTb>> docCreateOffice(VoDocCreate docCreate) {
        return docCreate(docCreate, true);
    }

    /**
     * A server error is handled by isOffice. For a regular document (isOffice false), a
     * non-success reply or an onFail both create the item locally with docCreateOffline and
     * publish it as BaseDto.success, so observers always get an item. For an office document, a
     * non-success reply becomes an ApiException for onFailInner, and nothing is published.
     */
    private LiveData<BaseDto<FsItemTb>> docCreate(VoDocCreate docCreate, boolean isOffice) {
        MutableLiveData<BaseDto<FsItemTb>> liveData = new MutableLiveData<>();
        FsRepo fsRepo = getRepository(FsRepo.class);
        BaseRepoCallback<BaseDto<FsItemTb>> repoCallback = new BaseRepoCallback<BaseDto<FsItemTb>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onComplete() {
                cancelLoading();
                super.onComplete();
            }

            @Override
            public void onSuccess(BaseDto<FsItemTb> fsItemTbBaseDto) {
                if (fsItemTbBaseDto.isSuccess()) {
                    liveData.setValue(fsItemTbBaseDto);
                } else {
                    if (isOffice) {
                        // Turns the reply's message and code into an exception so that the office
                        // path treats it like a transport failure.
                        onFailInner(new ApiException(fsItemTbBaseDto.getMessage(), fsItemTbBaseDto.code));
                    } else {
                        FsItemTb fsItemTb = fsRepo.docCreateOffline(docCreate);
                        liveData.setValue(BaseDto.success(fsItemTb));
                    }
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                logDebug("oncreate ..", e.getMessage());
                // Returns true only after publishing the offline item. The office path returns
                // false and leaves the error to the base callback.
                if (!isOffice) {
                    FsItemTb fsItemTb = fsRepo.docCreateOffline(docCreate);
                    liveData.setValue(BaseDto.success(fsItemTb));
                    return true;
                }
                return false;
            }
        };
        // Both endpoints share the same callback; only the repository call differs.
        if (isOffice) {
            fsRepo.docCreateOffice(docCreate, repoCallback);
        } else {
            fsRepo.docCreate(docCreate, repoCallback);
        }
        return liveData;
    }

    /**
     * On success the reply is published as is. On failure a fixed network-error toast is shown and
     * the LiveData is never set.
     */
    public MutableLiveData<BaseDto<FsItemTb>> folderCreate(String name, String parentFid) {
        MutableLiveData<BaseDto<FsItemTb>> liveData = new MutableLiveData<>();
        FsRepo filesRepo = getRepository(FsRepo.class);
        VoFolderCreate voFolderCreate = new VoFolderCreate();
        voFolderCreate.name = name;
        voFolderCreate.parentFid = parentFid;
        // spaceType is always 1 here; callers cannot choose it.
        voFolderCreate.spaceType = 1;
        filesRepo.folderCreate(voFolderCreate, new BaseRepoCallback<BaseDto<FsItemTb>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                cancelLoading();
            }

            @Override
            public void onSuccess(BaseDto<FsItemTb> fsItemTbBaseDto) {
                liveData.setValue(fsItemTbBaseDto);
            }

            @Override
            public boolean onFail(ApiException e) {
                // The text is the same for every failure and ignores the exception's own message.
                String message = "创建失败，请检查网络连接";
                ToastUtils.show(message);
                return true;
            }
        });
        return liveData;
    }

    /**
     * Publishes only the item payload, and only when the reply reports success; a non-success
     * reply publishes nothing. On failure null is published, so observers must accept null.
     */
    public MutableLiveData<FsItemTb> fsFile(String fid) {
        MutableLiveData<FsItemTb> liveData = new MutableLiveData<>();
        FsRepo fsRepo = getRepository(FsRepo.class);
        fsRepo.fsFile2(fid, new BaseRepoCallback<BaseDto<FsItemTb>>() {
            @Override
            public void onSuccess(BaseDto<FsItemTb> baseDto) {
                if (baseDto != null && baseDto.isSuccess()) {
                    liveData.setValue(baseDto.data);
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                ToastUtils.show(e.getMessage());
                //更新失败就结束刷新状态
                liveData.setValue(null);
                return true;
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
        return liveData;
    }

    /**
     * Unlike fsFile, the whole BaseDto is published even when it is not a success, and callers
     * must check isSuccess themselves; null is published on failure.
     */
    public MutableLiveData<BaseDto<JsonElement>> getSheetContent(String fid) {
        MutableLiveData<BaseDto<JsonElement>> liveData = new MutableLiveData<>();
        FsRepo fsRepo = getRepository(FsRepo.class);
        fsRepo.getSheetContent(fid, new BaseRepoCallback<BaseDto<JsonElement>>() {
            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                liveData.setValue(baseDto);
            }

            @Override
            public boolean onFail(ApiException e) {
                ToastUtils.show(e.getMessage());
                //更新失败就结束刷新状态
                liveData.setValue(null);
                return true;
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
        return liveData;
    }

    /**
     * Reads from the local Realm without a network call. The value is set before the method
     * returns, so this must run on the main thread, as LiveData.setValue requires.
     */
    public MutableLiveData<FsItemTb> fsFileDB(String fid) {
        MutableLiveData<FsItemTb> liveData = new MutableLiveData<>();
        liveData.setValue(ValdeVexManager.get().findFsItemByFid(RealmManager.get().getLocalRealm(), fid));
        return liveData;
    }

    public MutableLiveData<Integer> fsUpdateName(String fid, String name) {
        // Observers first see 9993, which is later replaced by the reply code or the exception
        // code.
        MutableLiveData<Integer> liveData = new MutableLiveData<>(9993);
        FsRepo fsRepo = getRepository(FsRepo.class);
        VoUpdateName voUpdateName = new VoUpdateName();
        voUpdateName.name = name;
        voUpdateName.fid = fid;
        fsRepo.fsUpdateName(voUpdateName, new BaseRepoCallback<BaseDto<JsonElement>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                cancelLoading();
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                // The code is published for every reply; only code 0 passes without a toast.
                liveData.setValue(baseDto.code);
                if (baseDto.code != 0) {
                    showToast(baseDto.toMessage());
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                // The exception's code is published before the base failure handling runs.
                liveData.setValue(e.code);
                return super.onFail(e);
            }
        });
        return liveData;
    }

    /**
     * start is passed through to HistoryRepo unchanged. Every reply is published whatever its
     * code, and nothing is published on failure.
     */
    public MutableLiveData<BaseDto<JsonElement>> getHistoryList(String fid, long start) {
        MutableLiveData<BaseDto<JsonElement>> historyData = new MutableLiveData<>();
        getRepository(HistoryRepo.class).getHistoryList(fid, start, new BaseRepoCallback<BaseDto<JsonElement>>() {
            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                historyData.setValue(baseDto);
            }

            @Override
            public boolean onFail(ApiException e) {
                return super.onFail(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                cancelLoading();
            }
        });
        return historyData;
    }

    /**
     * Has no onFail override, so a failed request leaves the LiveData unset and only the base
     * callback handles it.
     */
    public LiveData<BaseDto> fsDelete(String[] fids) {
        FsRepo repo = getRepository(FsRepo.class);
        MutableLiveData<BaseDto> liveData = new MutableLiveData<>();
        repo.fsRemove(fids, new BaseRepoCallback<BaseDto>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                cancelLoading();
            }

            @Override
            public void onSuccess(BaseDto baseDto) {
                liveData.setValue(baseDto);
            }
        });
        return liveData;
    }


    /**
     * The result is published once, in onComplete: true only if onSuccess saw code 0 first,
     * otherwise false. For example, a reply with code 0 gives true, and a reply with any other
     * code gives false.
     */
    public LiveData<Boolean> fsCollect(String fid, boolean favorites) {
        FsRepo repo = getRepository(FsRepo.class);
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        repo.fsCollect(fid, favorites, new BaseRepoCallback<BaseDto<JsonElement>>() {
            // Belongs to this call's anonymous callback, so concurrent calls do not share the
            // flag.
            public boolean success = false;

            @Override
            public void onStart() {
                // Unlike most callbacks here, super.onStart is not called.
                showLoading();
            }

            @Override
            public void onComplete() {
                cancelLoading();
                liveData.setValue(success);
            }

            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                if (baseDto.getCode() == 0) {
                    success = true;
                }
            }
        });
        return liveData;
    }

    /**
     * Publishes the reply only when its code is 0; any other code shows the reply message as a
     * toast and leaves the LiveData unset, and so does a failure.
     */
    public LiveData<BaseDto<JsonObject>> uploadOfflinefsItem(OpsInfoTb item) {
        MutableLiveData<BaseDto<JsonObject>> liveData = new MutableLiveData<>();
        getRepository(FsListRepo.class).uploadOfflinefsItem(item, new BaseRepoCallback<BaseDto<JsonObject>>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                cancelLoading();
            }

            @Override
            public void onSuccess(BaseDto<JsonObject> baseDto) {
                if (baseDto.getCode() != 0) {
                    showToast(baseDto.toMessage());
                    cancelLoading();
                } else {
                    liveData.setValue(baseDto);
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                cancelLoading();
                e.getCode();
                return super.onFail(e);
            }
        });
        return liveData;
    }

    /**
     * Returns the shared field rather than a new LiveData, so each call overwrites what earlier
     * observers see.
     */
    public MutableLiveData<DtoMentionResult> getMentionItemList(String memberName, String fid) {
        getRepository(MentionRepo.class).getMentionItemList(memberName, fid, new BaseRepoCallback<BaseDto<DtoMentionResult>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(BaseDto<DtoMentionResult> baseDto) {
                // When baseDto is null nothing is published and no message is shown.
                if (baseDto != null && baseDto.isSuccess()) {
                    mentionResultLiveData.setValue(baseDto.data);
                } else if (baseDto != null) {
                    ToastUtils.show(baseDto.toMessage());
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                // null tells observers the lookup failed; the base callback then handles the
                // exception too.
                mentionResultLiveData.setValue(null);
                return super.onFail(e);
            }
        });
        return mentionResultLiveData;
    }

    /**
     * Every reply is published. On failure a BaseDto built from the exception code is published,
     * so observers always get a value to check.
     */
    public LiveData<BaseDto<DtoResult>> importStart(String parentFid, File file) {
        MutableLiveData<BaseDto<DtoResult>> resultLiveData = new MutableLiveData<>();
        FsRepo fsRepo = getRepository(FsRepo.class);
        fsRepo.importStart(parentFid, file, new BaseRepoCallback<BaseDto<DtoResult>>() {
            @Override
            public void onStart() {
                super.onStart();
                // Uses the import-specific loading text from resources instead of the default.
                showLoading(ResUtils.getString(R.string.toast_importing));
            }

            @Override
            public void onComplete() {
                super.onComplete();
                cancelLoading();
            }

            @Override
            public void onSuccess(BaseDto<DtoResult> dtoResultBaseDto) {
                resultLiveData.setValue(dtoResultBaseDto);
            }

            @Override
            public boolean onFail(ApiException e) {
                logDebug("onFail e: " + e.getMessage());
                resultLiveData.setValue(BaseDto.create(e.getCode()));
                cancelLoading();
                return true;
            }
        });
        return resultLiveData;
    }

    /**
     * Same as the four-argument form with a null csspPath.
     */
    public MutableLiveData<File> fsExportStart(String fid, String fileName, int exportType) {
        return fsExportStart(fid, fileName, exportType, null);
    }

    /**
     * Loading is shown before the request, not in onStart. A download starts only for a reply with
     * code 0 and status 3; for any other code or status nothing is published and onComplete only
     * cancels the loading.
     */
    public MutableLiveData<File> fsExportStart(String fid, String fileName, int exportType, String csspPath) {
        MutableLiveData<File> exportResultLiveData = new MutableLiveData<>();
        showLoading("正在导出");
        // Declared as a raw type, so the typed onSuccess is reached only through the generic
        // callback.
        BaseRepoCallback repoCallback = new BaseRepoCallback<BaseDto<DtoFsExportInfo>>() {
            @Override
            public void onComplete() {
                cancelLoading();
            }

            @Override
            public void onSuccess(BaseDto<DtoFsExportInfo> baseDto) {
                if (baseDto.getCode() == 0) {
                    // status 3: export finished, download the file
                    if (baseDto.getData().status == 3) {
                        // Passes the reply's downloadSafetyChain as the link, and the caller's
                        // fileName as the name to save under.
                        fsExportDownload(exportResultLiveData, fid, baseDto.getData().downloadSafetyChain, fileName);
                    }
                }
            }
            @Override
            public boolean onFail(ApiException e) {
                logDebug("导出失败：", e.getMessage());
                showToast("导出失败");
                cancelLoading();
                return true;
            }
        };
        // csspPath is null when the three-argument overload is used.
        getRepository(FsRepo.class).fsExportStartObservable(fid,
                exportType,
                csspPath,
                repoCallback);
        return exportResultLiveData;
    }


    /**
     * Asks the server for an office export link, then downloads through fsExportDownload into the
     * same export directory.
     */
    public MutableLiveData<File> fsExportOffice(String fid, String fileName) {
        MutableLiveData<File> exportResultLiveData = new MutableLiveData<>();

        File officeDir = FileManager.getDocResourcesDir(fid, "export");
        File filePath = new File(officeDir, fileName);
        // Removes any existing file with this name before the download picks its file name in the
        // same directory.
        if (filePath.exists()) {
            filePath.delete();
        }
        showLoading("正在下载");
        getRepository(FsRepo.class).fsExportOfficeObservable(fid, new BaseRepoCallback<BaseDto<JsonElement>>() {
            @Override
            public void onSuccess(BaseDto<JsonElement> baseDto) {
                // Loading is canceled here and shown again by fsExportDownload when a download
                // follows.
                cancelLoading();
                if (baseDto.isSuccess()) {
                    // If the reply has no safetyChain, nothing is downloaded or published and no
                    // message is shown.
                    JsonElement element = baseDto.data.getAsJsonObject().get("safetyChain");
                    if (element != null) {
                        String safetyChain = element.getAsString();
                        fsExportDownload(exportResultLiveData, fid, safetyChain, fileName);
                    }
                } else {
                    ToastUtils.show(baseDto.toMessage());
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                cancelLoading();
                return super.onFail(e);
            }
        });
        return exportResultLiveData;
    }


    /**
     * Resolves the target file in the document's export directory, with the name passed through
     * getRepeatFileName, then downloads the link to that file. The LiveData gets the File only
     * when the download reports it has finished.
     */
    private void fsExportDownload(MutableLiveData<File> exportResultLiveData, String fid, String safetyChain, String fileName) {
        File officeDir = FileManager.getDocResourcesDir(fid, "export");
        fileName = FileManager.getRepeatFileName(fileName, officeDir);
        File filePath = new File(officeDir, fileName);
        // The final path is logged because it may differ from the requested fileName.
        logDebug("export file save path:" + filePath.getAbsolutePath());

        showLoading("正在下载");
        getRepository(CsspFileRepo.class).downLoadResource(filePath, safetyChain, new ProgressRepoListener() {
            @Override
            public void onProgress(long totalByte, long finishByte, boolean isFinish) {
                // Progress updates before the finish are ignored; nothing reports partial progress
                // to the UI.
                if (isFinish) {
                    // LiveData.setValue must run on the main thread, so the finish step is posted
                    // through mainHander rather than run in the progress callback.
                    mainHander.post(() -> {
                        cancelLoading();
                        exportResultLiveData.setValue(filePath);
                    });
                }
            }

            @Override
            public boolean onFail(ApiException e) {
                // On failure no File is published; only the loading is canceled and the base
                // callback handles the error.
                logDebug("fsExportDownload", safetyChain, e.getMessage());
                cancelLoading();
                return super.onFail(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            // Left empty because the result is delivered through onProgress instead.
            @Override
            public void onSuccess(Object o) {
            }
        });
    }

}
