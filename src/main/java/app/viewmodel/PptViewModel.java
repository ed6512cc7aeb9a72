/*
 * Holds the state of a PPT screen and starts its network calls through PptRepository and
 * CsspFileRepo, exposing the results as LiveData. Template browsing is paged: reloadTemplates
 * resets the page counter and the cache, then loadTemplates fetches the next page, appends it to
 * an ordered set and republishes the whole set to templateList. The outline request fills the
 * shared outline LiveData, while the status, PPT-generation, category and download calls each
 * return their own. The template, outline and status subscriptions are stored so the cancel
 * methods and onCleared can dispose them.
 */
package app.viewmodel;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.repository.BaseRepository;

import io.reactivex.disposables.Disposable;


import app.repo.CsspFileRepo;
import app.repo.PptRepository;

import app.session.FileManager;
import app.util.FileUtils2;
import app.util.JsonUtils;
import app.util.StringUtils;

import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.core.constants.dto.req.PPT2OutlineReqDto;
import com.iflytek.sparkdoc.core.constants.dto.req.PPTByOutlineReqDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto3;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTByOutlineResDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTDetailImage;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTProgressRespDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTStatusResDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTTemplateItem;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTThemeCategory;
import com.iflytek.sparkdoc.core.network.dto.DtoSafetyChain;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.exception.ApiException;
import app.callback.ApiCallback;

/**
 * PPT ViewModel
 */
public final class PptViewModel extends BaseViewModel {

    /** 加载模板列表disposable */
    private Disposable templateDisposable;
    /** 模板加载索引 */
    private int pageIndex = 1;
    /** 大纲请求Disposable */
    private Disposable outlineDisposable;
    /** ppt生成状态请求Disposable */
    private Disposable statusDisposable;

    /**
     * @param style    风格筛选id
     * @param color    颜色筛选id
     * @param industry 行业筛选id
     */
    public void reloadTemplates(String style, String color, String industry) {
        Intrinsics.checkNotNullParameter(style, "style");
        Intrinsics.checkNotNullParameter(color, "color");
        Intrinsics.checkNotNullParameter(industry, "industry");
        // Disposes the in-flight page request before the counters and cache are reset for the new
        // filters.
        cancelTemplateRequest();
        //标志从头开始加载
        pageIndex = 1;
        // Cleared by hand because, if the disposed request left it set, the guard in loadTemplates
        // would return early and the new filters would never load.
        requesting = false;
        // Must be true again, or loadTemplates stops at its hasMore check after an earlier query
        // reached its last page.
        hasMore.setValue(true);
        //清空缓存的模板
        selectedTemplates.clear();
        loadTemplates(style, color, industry, false);
    }

    /**
     * 开始加载ppt模板
     *
     * @param style    风格筛选id
     * @param color    颜色筛选id
     * @param industry 行业筛选id
     */
    public void loadTemplates(String style, String color, String industry, boolean refresh) {
        PptRepository repository = getRepository(PptRepository.class);
        // Only one page request runs at a time; a call made while one is in flight is dropped, not
        // queued.
        if (requesting) {
            return;
        }
        //没有更多的，直接返回
        if (Intrinsics.areEqual(hasMore.getValue(), false)) {
            return;
        }
        // hasMore is null before the first page, and null does not count as false, so the first
        // load goes ahead. requesting is set before the call so re-entry is blocked until
        // onFinish.
        requesting = true;
        // refresh=true, as passed by refreshTemplates, keeps the loading indicator off; onFinish
        // sets it back to false in either case.
        loading.setValue(!refresh);
        // Asks for page pageIndex with pageSize (50) items, filtered by the three ids.
        repository.requestPptTemplates(style, color, industry, pageIndex, pageSize, new ApiCallback<BaseDto<BaseListDto3<PPTTemplateItem>>>() {
            /** 是否拉取请求成功 */
            private boolean resultReceived;

            @Override
            public void onSubscribe(Disposable disposable) {
                Intrinsics.checkNotNullParameter(disposable, "d");
                super.onSubscribe(disposable);
                // Stores this subscription so cancelTemplateRequest and onCleared can dispose it.
                setTemplateDisposable(PptViewModel.this, disposable);

            }


            @Override
            public void handleResult(BaseDto<BaseListDto3<PPTTemplateItem>> data) {
                Intrinsics.checkNotNullParameter(data, "data");
                if (data.isSuccess()) {
                    log("getPPTTemplates list success");
                    resultReceived = true;
                    BaseListDto3<PPTTemplateItem> body = data.getData();
                    // A null body or null records list is skipped instead of failing the page.
                    if (body != null && body.records != null) {
                        for (PPTTemplateItem record : body.records) {
                            //处理模板预览效果图列表
                            if (StringUtils.isNotEmpty(record.getDetailImage())) {
                                // detailImage is a JSON string; it is parsed into detailImageList
                                // only when non-empty.
                                record.setDetailImageList(JsonUtils.parseObject(record.getDetailImage(), PPTDetailImage.class));
                            }
                        }
                    }
                    //加入到已经下载的列表中
                    List<PPTTemplateItem> records = body != null ? body.records : null;
                    // The LinkedHashSet keeps page order and skips items equal to ones already
                    // cached; a null records list adds nothing.
                    selectedTemplates.addAll(records == null ? Collections.<PPTTemplateItem>emptyList() : records);
                    // More pages exist while the reported total exceeds the items covered so far.
                    // With total 120 and pageSize 50: page 1 gives 120 > 50 (true), page 2 gives
                    // 120 > 100 (true), page 3 gives 120 > 150 (false). A null body counts as
                    // total 0, which ends paging.
                    hasMore.setValue((body != null ? body.total : 0) > pageIndex * pageSize);
                    // The counter advances only on success, so a failed page is requested again on
                    // the next load.
                    pageIndex++;
                } else {
                    // A non-success reply leaves resultReceived false, so onFinish reports
                    // loadFailed as true.
                    String message = data.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message, "getMessage(...)");
                    showErrorMessage(message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // True for every outcome other than a successful reply, because resultReceived is
                // only set on success.
                loadFailed.setValue(!resultReceived);
                // Releasing the guard here lets the next loadTemplates call proceed.
                requesting = false;
                loading.setValue(false);
                // Publishes a copy of the whole cache, not just the new page. Observers get the
                // full list, and later additions to the set do not change a list already
                // published.
                templateList.setValue(new ArrayList<>(selectedTemplates));
            }

        });
    }

    /**
     * 加载更多模板，不展示加载中
     *
     * @param style    风格筛选id
     * @param color    颜色id
     * @param industry 行业id
     */
    public void refreshTemplates(String style, String color, String industry) {
        Intrinsics.checkNotNullParameter(style, "style");
        Intrinsics.checkNotNullParameter(color, "color");
        Intrinsics.checkNotNullParameter(industry, "industry");
        // Same paging path as a normal load, but with refresh=true so the loading indicator stays
        // off.
        loadTemplates(style, color, industry, true);
    }

    /**
     * 根据状态接口，查询生成状态
     *
     * @param taskid 本次请求id
     */
    public MutableLiveData<PPTStatusResDto> getPptStatus(String taskid, String sid) {
        PptRepository repository = getRepository(PptRepository.class);
        // Each call returns a new LiveData, so every poll has its own observer target.
        MutableLiveData<PPTStatusResDto> statusLiveData = new MutableLiveData<>();
        repository.pollPptStatus(taskid, sid, new ApiCallback<BaseDto<PPTStatusResDto>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                Intrinsics.checkNotNullParameter(disposable, "d");
                super.onSubscribe(disposable);
                // Overwrites any earlier status subscription, so cancelStatusRequest only disposes
                // the most recent poll.
                setStatusDisposable(PptViewModel.this, disposable);
            }

            @Override
            public boolean onError(ApiException e) {
                Intrinsics.checkNotNullParameter(e, "e");
                // Errors post null, the same as a non-success reply, so observers treat null as
                // failure.
                statusLiveData.setValue(null);
                return true;
            }

            @Override
            public void handleResult(BaseDto<PPTStatusResDto> data) {
                Intrinsics.checkNotNullParameter(data, "data");
                if (data.isSuccess()) {
                    PPTStatusResDto res = data.getData();
                    //将原始进度数据转为json对象
                    if (res != null && res.getPptProgressResp() != null) {
                        // The raw progress value is parsed into a PPTProgressRespDto before
                        // posting; without it the DTO field is left as it was.
                        res.setPptProgressRespDto(JsonUtils.parseObject(res.getPptProgressResp(), PPTProgressRespDto.class));
                    }
                    statusLiveData.setValue(res);
                } else {
                    // A non-success reply posts null and, unlike the template and outline loads,
                    // shows no message.
                    statusLiveData.setValue(null);
                }
            }
        });
        return statusLiveData;
    }

    /**
     * 获取PPT大纲
     *
     * @param ppT2OutlineDto 大纲请求参数
     */
    public void generateOutline(PPT2OutlineReqDto ppT2OutlineDto) {
        Intrinsics.checkNotNullParameter(ppT2OutlineDto, "ppT2OutlineDto");
        PptRepository repository = getRepository(PptRepository.class);
        repository.requestPpt2Outline(ppT2OutlineDto, new ApiCallback<BaseDto<JsonElement>>() {
            /** 是否成功*/
            private boolean resultReceived;

            @Override
            public void onSubscribe(Disposable disposable) {
                Intrinsics.checkNotNullParameter(disposable, "d");
                super.onSubscribe(disposable);
                // Stored so cancelOutlineRequest and onCleared can dispose it.
                setOutlineDisposable(PptViewModel.this, disposable);
            }

            @Override
            public void handleResult(BaseDto<JsonElement> data) {
                Intrinsics.checkNotNullParameter(data, "data");
                if (data.isSuccess()) {
                    resultReceived = true;
                    // Results go to the shared outline LiveData rather than a per-call one, so
                    // observers of getOutline see each new outline.
                    outline.setValue(data.getData());
                } else {
                    String message = data.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message, "getMessage(...)");
                    showErrorMessage(message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Posts null when no successful reply arrived, whether from an error or a
                // non-success message, so observers can stop waiting.
                if (!resultReceived) {
                    outline.setValue(null);
                }
            }

        });
    }

    /**
     * 根据大纲 请求生成PPT
     *
     * @param pptByOutlineReqDto 大纲请求参数
     */
    public MutableLiveData<BaseDto<PPTByOutlineResDto>> fetchPptByOutline(PPTByOutlineReqDto pptByOutlineReqDto) {
        Intrinsics.checkNotNullParameter(pptByOutlineReqDto, "pptByOutlineReqDto");
        PptRepository repository = getRepository(PptRepository.class);
        MutableLiveData<BaseDto<PPTByOutlineResDto>> liveData = new MutableLiveData<>();
        // PptOutlineCallback posts every reply, successful or not, and every error converted
        // through BaseDto.fromApiException, to this LiveData.
        repository.requestPptByOutline(pptByOutlineReqDto, new PptOutlineCallback(liveData));
        return liveData;
    }


    /**
     * 每页数量
     */
    private final int pageSize = 50;
    /**
     * 加载中
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * 加载失败
     */
    private final MutableLiveData<Boolean> loadFailed = new MutableLiveData<>();
    /**
     * 是否更多数据
     */
    private final MutableLiveData<Boolean> hasMore = new MutableLiveData<>();
    /**
     * 数据请求中
     */
    private boolean requesting;
    /**
     * 缓存的全部数据
     */
    private final Set<PPTTemplateItem> selectedTemplates = new LinkedHashSet<>();
    /** 模版数据*/
    private final MutableLiveData<List<PPTTemplateItem>> templateList = new MutableLiveData<>();
    /** PPT大纲*/
    private final MutableLiveData<JsonElement> outline = new MutableLiveData<>();


    public MutableLiveData<JsonElement> getOutline() {
        return outline;
    }

    public MutableLiveData<Boolean> getLoadFailed() {
        return loadFailed;
    }

    public MutableLiveData<Boolean> getHasMore() {
        return hasMore;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<List<PPTTemplateItem>> getTemplateList() {
        return templateList;
    }

    /**
     * 获取模版类型
     */
    public MutableLiveData<PPTThemeCategory> getThemeCategory() {
        PptRepository repository = getRepository(PptRepository.class);
        MutableLiveData<PPTThemeCategory> templateCategory = new MutableLiveData<>();
        // PptThemeCategoryCallback posts only when the categories differ from the cached copy, or
        // null when no successful reply arrives.
        repository.requestPptTemplateCategories(new PptThemeCategoryCallback(templateCategory));
        return templateCategory;
    }

    /**
     * 下载导出的文件
     *
     * @param url         文件链接
     * @param filename    文件名
     * @param fid         文件id
     * @param downloadUrl 下载链接
     */
    public MutableLiveData<File> downloadExportFile(String url, String filename, String fid, String downloadUrl) {
        Intrinsics.checkNotNullParameter(filename, "filename");
        Intrinsics.checkNotNullParameter(fid, "fid");
        boolean urlEmpty = false;
        // downloadUrl counts as empty when null or zero-length; url is checked the same way below.
        boolean downloadUrlEmpty = downloadUrl == null || downloadUrl.length() == 0;
        MutableLiveData<File> liveData = new MutableLiveData<>();
        PptRepository repository = getRepository(PptRepository.class);
        // Falls back to url when downloadUrl is empty; this pair is used only as the extension
        // source when url is also empty.
        Pair<String, String> downloadUrlPair = downloadUrlEmpty ? FileUtils2.splitNameAndExtension(url) : FileUtils2.splitNameAndExtension(downloadUrl);
        if (url == null || url.length() == 0) {
            urlEmpty = true;
        }
        //扩展名优先取自url
        Pair<String, String> extensionPair = !urlEmpty ? FileUtils2.splitNameAndExtension(url) : downloadUrlPair;
        Pair<String, String> namePair = FileUtils2.splitNameAndExtension(filename);
        String extension = extensionPair.second;
        // Only the name half of filename is kept, so its own extension is replaced by the one
        // taken from the link.
        String name = namePair.first;
        File dir = FileManager.getSubDir(fid, "export");
        // The combined name is passed through FileManager.uniqueFileName against the fid's export
        // subdirectory before the target File is built.
        String availableName = FileManager.uniqueFileName(name + "." + extension, dir);
        File targetFile = new File(dir, availableName);
        // The direct link is used only when url is empty and downloadUrl is present. In every
        // other case, including when both are given, url is first exchanged for a safety-chain
        // link.
        if (!downloadUrlEmpty && urlEmpty) {
            Intrinsics.checkNotNull(downloadUrl);
            downloadToFile(targetFile, downloadUrl, liveData);
        } else {
            //先获取安全下载链接
            repository.requestPptUrlByObjectId(url, new ApiCallback<BaseDto<DtoSafetyChain>>() {
                /** 是否开始下载 */
                private boolean resultReceived;

                @Override
                public boolean onError(ApiException e) {
                    Intrinsics.checkNotNullParameter(e, "e");
                    // Publishes nothing on error; resultReceived stays false, so onFinish reports
                    // the failure as null when it runs.
                    return true;
                }

                @Override
                public void handleResult(BaseDto<DtoSafetyChain> data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    if (data.isSuccess()) {
                        DtoSafetyChain body = data.getData();
                        String safetyChain = body != null ? body.safetyChain : null;
                        if (safetyChain == null || safetyChain.length() == 0) {
                            // A missing or empty link leaves resultReceived false, so onFinish
                            // posts null instead of a download starting.
                            return;
                        }
                        // Set before the hand-off, so onFinish does not post null while the
                        // download, which reports through the same LiveData, is still running.
                        resultReceived = true;
                        downloadToFile(targetFile, safetyChain, liveData);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (!resultReceived) {
                        liveData.setValue(null);
                    }
                }
            });
        }
        return liveData;
    }

    /**
     * 下载PPT文件
     *
     * @param targetFile  目标文件
     * @param downloadUrl 下载链接
     */
    public void downloadToFile(File targetFile, String downloadUrl, MutableLiveData<File> liveData) {
        Intrinsics.checkNotNullParameter(targetFile, "targetFile");
        Intrinsics.checkNotNullParameter(downloadUrl, "downloadUrl");
        Intrinsics.checkNotNullParameter(liveData, "liveData");
        CsspFileRepo repository = getRepository(CsspFileRepo.class);
        // The callback gets this ViewModel so it can post the finished file through runDelayed.
        repository.downloadHttpFileTo(targetFile, downloadUrl, new PptFileDownloadCallback(liveData, this, targetFile));

    }

    /**
     * 取消模版请求
     */
    public void cancelTemplateRequest() {
        // Disposes only the most recently stored template subscription.
        BaseRepository.dispose(templateDisposable);
    }

    /**
     * 取消大纲请求
     */
    public void cancelOutlineRequest() {
        BaseRepository.dispose(outlineDisposable);
    }

    /**
     * 取消PPT生成状态查询
     */
    public void cancelStatusRequest() {
        BaseRepository.dispose(statusDisposable);
    }

    /**
     * 设置PPT大纲请求{@link #outlineDisposable}
     *
     * @param disposable outlineDisposable
     */
    private static void setOutlineDisposable(PptViewModel pptViewModel, Disposable disposable) {
        // These static setters let the anonymous callbacks record their subscription on the
        // enclosing ViewModel.
        pptViewModel.outlineDisposable = disposable;
    }

    /**
     * 设置状态查询{@link #statusDisposable}
     *
     * @param disposable statusDisposable
     */
    private static void setStatusDisposable(PptViewModel pptViewModel, Disposable disposable) {
        pptViewModel.statusDisposable = disposable;
    }


    /**
     * 设置当前请求模板Disposable{@link #templateDisposable}
     *
     * @param disposable 加载模板disposable
     */
    private static void setTemplateDisposable(PptViewModel pptViewModel, Disposable disposable) {
        pptViewModel.templateDisposable = disposable;
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "PPTViewModel";
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Drops the cached templates and disposes the three stored subscriptions. Downloads and
        // the category and outline-to-PPT requests keep no handle here.
        selectedTemplates.clear();
        //取消所有请求
        cancelStatusRequest();
        cancelTemplateRequest();
        cancelOutlineRequest();
    }

    /**
     * 代理 runDelayed
     *
     * @param runnable Runnable
     * @param delay    延迟时间
     */
    protected static void runDelayed(PptViewModel pptViewModel, Runnable runnable, long delay) {
        // Static route that PptFileDownloadCallback uses to reach this ViewModel's instance
        // runDelayed.
        pptViewModel.runDelayed(runnable, delay);
    }

    @Override
    public void registerRepositories() {
        // Registers the two repository types that the methods above look up with getRepository.
        registerRepository(new PptRepository());
        registerRepository(new CsspFileRepo());

    }
}
