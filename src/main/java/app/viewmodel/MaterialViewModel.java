/*
 * Fetches and publishes material data for the screens: paged lists of articles, the user's own
 * articles and paragraphs, plus collected lists, a paragraph search, single-article queries and a
 * document download. Each list stream keeps a page counter, an in-flight flag, a Disposable and
 * LiveData for loading, failure, has-more and the latest list. A public load method checks the
 * flag and has-more, then calls MaterialRepo; an anonymous or nested ApiCallback advances the
 * page, publishes data and clears the flag in onFinish. First-page methods reset the page to 1 and
 * has-more to TRUE before loading, while load-more methods reuse the counter. In restricted mode
 * each list loader publishes an empty list instead of requesting when it has no keyword, and the
 * paragraph browser, which takes none, always does. One-off actions such as collect, rename and
 * remove return a fresh LiveData that their callback fills once, and all updates use setValue,
 * which LiveData only accepts on the main thread.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.exception.ApiException;

import app.net.UploadCallback;

import app.repo.CsspFileRepo;
import app.repo.MaterialRepo;

import app.repository.BaseRepository;

import app.util.Analytics;
import app.util.CommonUtils;
import app.util.HttpRequestUtils;


import app.callback.ApiCallback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.BaseListDto2;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialArticleModelDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialArticleSummaryDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialParagraphModelDto;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.util.PrefsStore;
import app.util.StringUtils;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * viewModel
 * 素材
 */
public final class MaterialViewModel extends BaseViewModel {

    /**
     * Page size sent with every paged request; loadParagraphPage also multiplies it by the page
     * number to decide whether more pages remain.
     */
    private final int pageSize = 50;

    /**
     * Handle of the latest personal-article request, kept so onCleared can dispose it.
     */
    private Disposable personDisposable;
    /**
     * Next personal-article page to request; it starts at 1 and advances only after a successful
     * response.
     */
    private int personPage = 1;
    /**
     * In-flight guard: set just before the request and cleared in onFinish, so a second call while
     * a page is loading returns at once.
     */
    private boolean personRequesting;
    /**
     * Observable state of the personal list: failure flag, more-pages flag, first-page loading
     * flag and the latest page, already keyword-filtered.
     */
    private MutableLiveData<Boolean> personLoadFailed = new MutableLiveData<>();
    private MutableLiveData<Boolean> personHasMore = new MutableLiveData<>();
    private MutableLiveData<Boolean> personLoading = new MutableLiveData<>();
    private MutableLiveData<List<MaterialArticleModelDto>> personArticleList = new MutableLiveData<>();

    /**
     * 是否为受限模式
     */
    private boolean restricted;

    /**
     * getRepository in the methods below looks up these two instances by class.
     */
    @Override
    public void registerRepositories() {
        registerRepository(new MaterialRepo());
        registerRepository(new CsspFileRepo());
    }

    /**
     * Next page for the paged article browse and search loader; it advances only on a successful
     * response.
     */
    private int articlePage = 1;
    private Disposable articleDisposable;
    private boolean articleRequesting;
    /**
     * Guard for loadCollectArticles, separate from articleRequesting, so a collected load and a
     * paged load can both be running and write to the same articleList.
     */
    private boolean collectRequesting;
    /**
     * Article LiveData shared by the paged loader and the collected-articles loader; whichever
     * finishes last sets the final value.
     */
    private MutableLiveData<Boolean> articleLoading = new MutableLiveData<>();
    private MutableLiveData<Boolean> articleLoadFailed = new MutableLiveData<>();
    private MutableLiveData<Boolean> articleHasMore = new MutableLiveData<>();
    private MutableLiveData<List<MaterialArticleModelDto>> articleList = new MutableLiveData<>();

    /**
     * Handle and guard of the collected-paragraph load, which publishes into the paragraph
     * LiveData below rather than into its own.
     */
    private Disposable paragraphCollectDisposable;
    private boolean paragraphCollectRequesting;

    private final MutableLiveData<MaterialArticleModelDto> articleDetail = new MutableLiveData<>();

    /**
     * Paragraph browse paging: paragraphPage is the next page, and paragraphHasMore is derived
     * from the server's total count.
     */
    private int paragraphPage = 1;
    private Disposable paragraphDisposable;
    private boolean paragraphRequesting;
    private MutableLiveData<Boolean> paragraphLoading = new MutableLiveData<>();
    private MutableLiveData<Boolean> paragraphLoadFailed = new MutableLiveData<>();
    private MutableLiveData<Boolean> paragraphHasMore = new MutableLiveData<>();
    private MutableLiveData<List<MaterialParagraphModelDto>> paragraphList = new MutableLiveData<>();

    /**
     * State of the paragraph search, which makes a single unpaged request per call.
     */
    private Disposable searchDisposable;
    private boolean searchRequesting;
    private MutableLiveData<Boolean> searchLoading = new MutableLiveData<>();
    private MutableLiveData<Boolean> searchLoadFailed = new MutableLiveData<>();
    private MutableLiveData<Boolean> searchHasMore = new MutableLiveData<>();
    private MutableLiveData<List<MaterialParagraphModelDto>> searchParagraphs = new MutableLiveData<>();

    /**
     * Handle of the latest upload-status request; cancelUpload and onCleared dispose it.
     */
    private Disposable uploadDisposable;

    @Override
    public String getModuleName() {
        return "MaterialViewModel";
    }

    /**
     * 重命名
     */
    public MutableLiveData<Boolean> renameMaterial(String id, String name) {
        // Each call gets its own LiveData, which RenameCallback sets once to true or false when
        // the request finishes; concurrent renames are not merged.
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        MaterialRepo repo = getRepository(MaterialRepo.class);
        repo.renameArticlePerson(id, name, new RenameCallback(liveData));
        return liveData;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    /**
     * 文章收藏请求
     *
     * @param articleId 素材文章id
     * @return LiveData 请求成功或者失败
     */
    public MutableLiveData<Boolean> requestArticleCollect(String articleId) {
        // A fresh LiveData per call; ArticleCollectCallback publishes true only when the response
        // reports success.
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        MaterialRepo repo = getRepository(MaterialRepo.class);
        repo.collectArticle(articleId, new ArticleCollectCallback(liveData));
        return liveData;
    }

    /**
     * 收藏段落
     *
     * @param materialParagraphId 素材段落id
     * @return LiveData 收藏成功或者失败
     */
    public MutableLiveData<Boolean> collectParagraph(String materialParagraphId) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        MaterialRepo repo = getRepository(MaterialRepo.class);
        repo.collectParagraph(materialParagraphId, new ParagraphCollectCallback(liveData));
        return liveData;
    }

    public MutableLiveData<Boolean> collectArticle(String materialArticleId) {
        return requestArticleCollect(materialArticleId);
    }

    public MutableLiveData<Boolean> collectArticleCancel(String materialArticleId) {
        return requestArticleCollect(materialArticleId);
    }

    /**
     * 移除文章
     *
     * @param id 文章ID
     * @return 请求成功或者失败
     */
    public MutableLiveData<Boolean> requestArticleRemoval(String id) {
        // ArticleRemovalCallback publishes false both for an unsuccessful response and when
        // onSuccess never ran.
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        MaterialRepo repo = getRepository(MaterialRepo.class);
        repo.deleteArticlePerson(id, new ArticleRemovalCallback(liveData));
        return liveData;
    }

    /**
     * 取消收藏段落
     *
     * @param materialParagraphId 段落ID
     * @return LiveData 取消收藏成功或者失败
     */
    public MutableLiveData<Boolean> collectParagraphCancel(String materialParagraphId) {
        // Same one-shot pattern as collectParagraph, using the cancel endpoint and
        // ParagraphCollectCancelCallback.
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        MaterialRepo repo = getRepository(MaterialRepo.class);
        repo.unCollectParagraph(materialParagraphId, new ParagraphCollectCancelCallback(liveData));
        return liveData;
    }

    /**
     * 文章详情
     *
     * @param id 文章ID
     * @return 文章详情
     */
    public MutableLiveData<BaseDto<MaterialArticleModelDto>> loadArticleDetail(String id) {
        // Emits the whole BaseDto, so callers check isSuccess themselves; on error
        // ArticleDetailCallback emits null instead.
        MutableLiveData<BaseDto<MaterialArticleModelDto>> live = new MutableLiveData<>();
        MaterialRepo repo = getRepository(MaterialRepo.class);
        repo.getArticleDetail(id, new ArticleDetailCallback(live));
        return live;
    }

    /**
     * 素材文章
     *
     * @param id 文章ID
     */
    public MutableLiveData<MaterialArticleModelDto> loadArticleModel(String id) {
        // Emits the article model only for a successful response; after a failure observers
        // receive no value and an error message is shown.
        MutableLiveData<MaterialArticleModelDto> live = new MutableLiveData<>();
        MaterialRepo repo = getRepository(MaterialRepo.class);
        repo.getArticlePersonDetail(id, new ArticleModelCallback(live));
        return live;
    }

    /**
     * 素材文章概览
     *
     * @param id 文章ID
     */
    public MutableLiveData<MaterialArticleSummaryDto> loadArticleSummary(String id) {
        // Emits the summary on success and null on any failure, via ArticleSummaryCallback.
        MutableLiveData<MaterialArticleSummaryDto> live = new MutableLiveData<>();
        MaterialRepo repo = getRepository(MaterialRepo.class);
        repo.summarizeArticle(id, new ArticleSummaryCallback(live));
        return live;
    }

    /**
     * 加载素材类型
     *
     * @param type 类型: 2 文章类型, 3 段落类型, 其他 主题类型
     * @return 材料类型列表
     */
    public MutableLiveData<List<String>> loadMaterialTypes(int type) {
        // MaterialTypesCallback caches the list under a preference key chosen by type and emits
        // only when it differs from the cached JSON.
        MutableLiveData<List<String>> liveData = new MutableLiveData<>();
        MaterialRepo repo = getRepository(MaterialRepo.class);
        repo.listMaterialTypes(type, new MaterialTypesCallback(type, liveData));
        return liveData;
    }

    /**
     * 查询文章列表
     *
     * @param topic 主题名称, 前端不管哪一类 都是名称即可
     * @param theme 主题名称, 前端不管哪一类 都是名称即可
     */
    public void searchArticles(String keyword, String topic, String theme) {
        // Starts a keyword search from page 1; resetting articleHasMore to TRUE clears a
        // no-more-page stop left by an earlier query. With fromSearch true, an empty keyword
        // publishes an empty list instead of requesting.
        log("searchArticles");
        articlePage = 1;
        articleHasMore.setValue(Boolean.TRUE);
        requestArticles(keyword, topic, theme, true);
    }

    /**
     * Loads the current articlePage without resetting paging, so it continues from wherever the
     * last successful call left the counter.
     */
    public void requestArticles(String keyword, String topic, String theme, boolean fromSearch) {
        loadArticlePage(keyword, topic, theme, fromSearch, false);
    }

    /**
     * 查询文章列表
     *
     * @param topic 主题名称, 前端不管哪一类 都是名称即可
     * @param theme 主题名称, 前端不管哪一类 都是名称即可
     */
    public void loadArticles(String topic, String theme) {
        // Browses from page 1 with no keyword; fromSearch false lets the request go out without a
        // keyword unless restricted mode is on.
        log("loadArticles");
        articlePage = 1;
        articleHasMore.setValue(Boolean.TRUE);
        requestArticles("", topic, theme, false);
    }

    /**
     * 加载更多文章
     *
     * @param topic 主题名称, 前端不管哪一类 都是名称即可
     * @param theme 主题名称, 前端不管哪一类 都是名称即可
     */
    public void loadMoreArticles(String topic, String theme) {
        // Loads the next browse page from the current articlePage and requests nothing once
        // articleHasMore is FALSE.
        log("loadArticlesMore");
        loadArticlePage("", topic, theme, false, true);
    }

    /**
     * Shared paging loader for browsing and searching articles. It returns at once while a request
     * is in flight or when no pages remain. Blank or '全部' topic and theme become empty strings,
     * meaning no filter. A request is sent only when browsing in unrestricted mode or when a
     * keyword is present; otherwise an empty list is published and page and flags stay as they
     * are.
     */
    public void loadArticlePage(String keywords,
                                String topic, String theme, boolean fromSearch,
                                boolean loadMore) {
        MaterialRepo repo = getRepository(MaterialRepo.class);

        if (articleRequesting) {
            log("loadArticleDatas", "loadDatas ...");
            return;
        }
        // Cleared before the has-more check, so a stopped pager also reports no failure.
        articleLoadFailed.setValue(false);

        // Example: after a page comes back empty, articleHasMore is FALSE and load-more calls stop
        // here until searchArticles or loadArticles resets it.
        if (Boolean.FALSE.equals(articleHasMore.getValue())) {
            log("loadDatas", "loadDatas no more page");
            articleLoading.setValue(false);
            articleRequesting = false;
            return;
        }

        // A null keyword becomes an empty string, so the repository never receives null.
        String keywordsV = "";
        if (!StringUtils.isEmpty(keywords)) {
            keywordsV = keywords;
        }

        String themeV = "";
        // Blank or '全部' (all) means no theme filter, sent as an empty string; topic below follows
        // the same rule.
        if (!StringUtils.isEmpty(theme) && !CommonUtils.isEqual(theme, "全部")) {
            themeV = theme;
        }

        String topicV = "";
        if (!StringUtils.isEmpty(topic) && !CommonUtils.isEqual(topic, "全部")) {
            topicV = topic;
        }

        // Fires the all-articles analytics event only when neither a topic nor a theme filter
        // remains after the normalisation above.
        if (StringUtils.isEmpty(topicV) && StringUtils.isEmpty(themeV)) {
            Analytics.trackEventSimple("str_event_material_article_all", R.string.str_event_material_article_all, "1.0.0");
        }

        log("loadArticleDatas",
                "loadArticleDatas keywordsV=" + keywordsV +
                        ", topicV=" + topicV +
                        ", themeV=" + themeV
        );

        // Example: searchArticlesMore with an empty keyword has fromSearch true, so this is false
        // and the else branch runs; browsing with restricted true and no keyword also lands there.
        if ((!fromSearch && !restricted) || !StringUtils.isEmpty(keywordsV)) {
            articleRequesting = true;
            // Only a first-page load shows the loading indicator; load-more passes loadMore true,
            // so articleLoading becomes false.
            articleLoading.setValue(!loadMore);
            repo.searchArticles(keywordsV, topicV, themeV, articlePage, pageSize,
                    new ApiCallback<BaseDto<List<MaterialArticleModelDto>>>() {

                        boolean succeeded = false;

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            // Stored so onCleared can dispose the request if the view model is
                            // cleared before it completes.
                            articleDisposable = d;
                        }

                        @Override
                        public void onSuccess(BaseDto<List<MaterialArticleModelDto>> data) {
                            // articleList receives just this page's items, not the pages before
                            // it; observers that want a growing list append it themselves.
                            if (data.isSuccess()) {
                                succeeded = true;
                                articlePage++;
                                articleList.setValue(data.getData());
                                // More pages are assumed while a page is non-empty, so the end
                                // takes one extra request: with 120 results, pages of 50, 50 and
                                // 20 keep it TRUE, and an empty page 4 sets it FALSE.
                                articleHasMore.setValue(!data.getData().isEmpty());
                            } else {
                                showErrorMessage(data.getMessage());
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Clearing the guard here is what lets the next load proceed;
                            // succeeded stays false unless a successful response arrived, which
                            // sets the failure flag.
                            articleRequesting = false;
                            articleLoading.setValue(false);
                            articleLoadFailed.setValue(!succeeded);
                        }
                    });
        } else {
            // No request is made: the list is emptied, while articleRequesting, articlePage and
            // articleHasMore keep their values.
            articleList.setValue(Collections.emptyList());
        }
    }

    /**
     * 查询收藏的文章列表
     *
     * @param topic 主题名称, 前端不管哪一类 都是名称即可
     * @param theme 主题名称, 前端不管哪一类 都是名称即可
     */
    public void loadCollectArticles(String keyword, String topic, String theme) {
        // Fetches the whole collected-article list in one unpaged request and filters it locally
        // by topic, theme and keyword in CollectArticleListCallback. It has its own guard but
        // publishes into the same articleList, articleLoading and articleLoadFailed as the paged
        // loader.
        MaterialRepo repo = getRepository(MaterialRepo.class);
        if (collectRequesting) {
            log("collectArticleList", "loadDatas ...");
            return;
        }

        // Restricted mode with no keyword publishes an empty list and returns before the guard is
        // set or the failure flag is cleared.
        if (StringUtils.isEmpty(keyword) && restricted) {
            articleList.setValue(Collections.emptyList());
            return;
        }
        log("collectArticleList", "keywords:" + keyword, "topic:" + topic, "theme:" + theme);
        collectRequesting = true;
        articleLoadFailed.setValue(false);
        articleLoading.setValue(true);
        repo.loadCollectedArticles(new CollectArticleListCallback(topic, theme, keyword, this));
    }

    /**
     * 搜索文章列表下一页
     *
     * @param keyword 关键词
     * @param topic   主题名称, 前端不管哪一类 都是名称即可
     * @param theme   主题名称, 前端不管哪一类 都是名称即可
     */
    public void searchArticlesMore(String keyword, String topic, String theme) {
        log("searchArticlesMore");
        // Continues the search from the current articlePage; because fromSearch is true, an empty
        // keyword publishes an empty list instead of requesting.
        loadArticlePage(keyword, topic, theme, true, true);
    }

    /**
     * Filters the collected articles on the client. Blank or '全部' topic or theme and an empty
     * keyword are computed once as match-all. Otherwise the topic must equal topicTypeName
     * exactly, the theme must be contained in themesName (a null themesName fails) and the keyword
     * must be a substring of title. Example: topic '全部', theme '' and keyword 'AI' leave only the
     * title check, so 'AI notes' passes and 'Notes' does not.
     */
    private static class CollectArticleListCallback extends ApiCallback<BaseDto<List<MaterialArticleModelDto>>> {
        private final String topic;
        private final String theme;
        private final String keyword;
        private final MaterialViewModel viewModel;
        private final boolean topicAll;
        private final boolean themeAll;
        private final boolean keywordEmpty;
        private boolean succeeded;

        public CollectArticleListCallback(String topic, String theme, String keyword, MaterialViewModel viewModel) {
            this.topic = topic;
            this.theme = theme;
            this.keyword = keyword;
            this.viewModel = viewModel;
            topicAll = StringUtils.isEmpty(topic) || Objects.equals(topic, "全部");
            themeAll = StringUtils.isEmpty(theme) || Objects.equals(theme, "全部");
            keywordEmpty = StringUtils.isEmpty(keyword);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!succeeded) {
                // On failure the list is set to null, whereas the paged loader keeps its previous
                // list; observers of articleList must handle null.
                viewModel.getArticleList().setValue(null);
            }

            // Writes the outer guard directly, because this static class reaches the view model
            // only through the stored reference.
            viewModel.collectRequesting = false;
            viewModel.getArticleLoading().setValue(Boolean.FALSE);
            viewModel.getArticleLoadFailed().setValue(!succeeded);
        }

        @Override
        public void onSuccess(BaseDto<List<MaterialArticleModelDto>> data) {
            if (data.isSuccess()) {
                succeeded = true;

                // With no filter active, the server list is passed through as is instead of being
                // copied.
                if (topicAll && themeAll && keywordEmpty) {
                    viewModel.getArticleList().setValue(data.getData());
                } else {
                    // Each pass builds a new list from the previous one, so topic, theme and
                    // keyword narrow the result in turn.
                    List<MaterialArticleModelDto> list = filter(data.getData(), article -> (isTopicAll() || Objects.equals(article.topicTypeName, topic)));
                    list = filter(list, article -> (isThemeAll() || (article.themesName != null && article.themesName.contains(theme))));
                    list = filter(list, article -> (isKeywordEmpty() || article.title.contains(keyword)));
                    viewModel.getArticleList().setValue(list);
                }
            } else {
                showErrorMessage(data.getMessage());
            }
        }

        /**
         * Read inside the filter lambdas in onSuccess.
         */
        public final boolean isKeywordEmpty() {
            return keywordEmpty;
        }

        public final boolean isThemeAll() {
            return themeAll;
        }

        public final boolean isTopicAll() {
            return topicAll;
        }
    }

    /**
     * 查询作者文章列表
     *
     * @param keyword 关键词
     */
    public void loadPersonArticles(String keyword) {
        // 首页
        personPage = 1;
        // Resetting has-more to TRUE keeps an earlier empty page from blocking this first-page
        // request.
        personHasMore.setValue(Boolean.TRUE);
        loadPersonArticlePage(keyword, false);
    }

    /**
     * Loads one page of the user's own articles. The server call takes only page and size, so the
     * keyword is applied afterwards to each returned page by title.
     */
    public void loadPersonArticlePage(String keyword, boolean loadMore) {
        if (personRequesting) {
            log("loadArticlesPerson", "loadDatas ...");
            return;
        }

        log("loadArticlesPerson", "keywords:" + keyword);
        // Checked before personLoadFailed is cleared, so a restricted call with no keyword leaves
        // the failure flag as it was.
        if (restricted && StringUtils.isEmpty(keyword)) {
            personArticleList.setValue(Collections.emptyList());
            return;
        }

        personLoadFailed.setValue(false);
        // No-more-page stop: clears the guard and loading flag and makes no request.
        if (Boolean.FALSE.equals(personHasMore.getValue())) {
            log("loadArticlesPerson", "no more page");
            personRequesting = false;
            personLoading.setValue(false);
            return;
        }

        personRequesting = true;
        // Load-more leaves personLoading untouched rather than setting it to false as the article
        // loader does.
        if (!loadMore) {
            personLoading.setValue(true);
        }
        MaterialRepo repo = getRepository(MaterialRepo.class);
        repo.listArticlePerson(personPage, pageSize, new ApiCallback<BaseDto<List<MaterialArticleModelDto>>>() {

            boolean succeeded = false;

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Kept so onCleared can dispose the request.
                personDisposable = d;
            }

            @Override
            public void onSuccess(BaseDto<List<MaterialArticleModelDto>> data) {
                if (data.isSuccess()) {
                    succeeded = true;
                    // Advanced before filtering, so the next call fetches the following server
                    // page whatever matched here.
                    personPage++;

                    ArrayList<MaterialArticleModelDto> list = new ArrayList<>();
                    // A null or empty keyword keeps the whole page; otherwise TitleMatchFilter
                    // keeps titles containing it.
                    if (keyword == null || keyword.length() == 0) {
                        list.addAll(data.getData());
                    } else {
                        list.addAll(filter(data.getData(), new TitleMatchFilter(keyword)));
                    }
                    personArticleList.setValue(list);
                    // Has-more follows the filtered size, so a page without title matches ends
                    // paging: if none of 50 returned articles contain the keyword, personHasMore
                    // turns FALSE even though the server page itself was full.
                    personHasMore.setValue(!list.isEmpty());
                } else {
                    showErrorMessage(data.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                personRequesting = false;
                personLoading.setValue(false);
                personLoadFailed.setValue(!succeeded);
            }
        });
    }

    /**
     * 加载作者文章列表分页
     *
     * @param keyword 关键词
     */
    public void loadMorePersonArticles(String keyword) {
        // 下一页
        personHasMore.setValue(Boolean.TRUE);
        // Forcing personHasMore to TRUE first means the no-more-page stop in loadPersonArticlePage
        // never blocks a call made through here; only the in-flight guard and restricted mode can.
        loadPersonArticlePage(keyword, true);
    }

    /**
     * @param syntacticClassification 结构类型 例如 排比
     * @param keywords                关键词
     */
    public void searchCollectedParagraphs(String keywords, String syntacticClassification) {
        loadCollectedParagraphs(keywords, syntacticClassification);
    }

    /**
     * @param syntacticClassification 结构类型 例如 排比 全部 为空
     */
    public void loadParagraphs(String syntacticClassification) {
        // 首页
        paragraphPage = 1;
        // Resetting has-more lets a new classification start paging after an earlier one ran out.
        paragraphHasMore.setValue(Boolean.TRUE);
        loadParagraphPage(syntacticClassification, false);
    }

    /**
     * @param syntacticClassification 结构类型 例如 排比
     */
    public void loadMoreParagraphs(String syntacticClassification) {
        // 下一页
        loadParagraphPage(syntacticClassification, true);
    }

    /**
     * Pages through paragraphs that the server filters by syntactic classification. Unlike the
     * article loaders, restricted mode blocks it completely, and has-more comes from the server's
     * total count instead of the page size.
     */
    public void loadParagraphPage(String classification, boolean loadMore) {
        if (paragraphRequesting) {
            log("loadParagraphDatas", "loadDatas ...");
            return;
        }

        // Blocks paragraph browsing in restricted mode whatever the classification, before the
        // failure flag is cleared.
        if (restricted) {
            paragraphList.setValue(Collections.emptyList());
            return;
        }

        paragraphLoadFailed.setValue(false);
        if (Boolean.FALSE.equals(paragraphHasMore.getValue())) {
            log("loadParagraphDatas", "loadDatas no more page");
            paragraphRequesting = false;
            paragraphLoading.setValue(false);
            return;
        }

        // Blank or '全部' becomes an empty string, so the request carries no classification filter.
        String classificationIfNeed = "";
        if (!(StringUtils.isEmpty(classification) || Objects.equals(classification, "全部"))) {
            classificationIfNeed = classification;
        }
        String classification2 = classificationIfNeed;

        // classification2 is never null here, which a string switch needs; an empty value, or any
        // value outside the four listed, falls to default and logs the all-paragraphs event.
        switch (classification2) {
            case "反问":
                Analytics.trackEventSimple("str_event_material_paragraph_fanwen", R.string.str_event_material_paragraph_fanwen, "1.0.0");
                break;
            case "排比":
                Analytics.trackEventSimple("str_event_material_paragraph_paibi", R.string.str_event_material_paragraph_paibi, "1.0.0");
                break;
            case "比喻":
                Analytics.trackEventSimple("str_event_material_paragraph_biyu", R.string.str_event_material_paragraph_biyu, "1.0.0");
                break;
            case "用典":
                Analytics.trackEventSimple("str_event_material_paragraph_yongdian", R.string.str_event_material_paragraph_yongdian, "1.0.0");
                break;
            default:
                Analytics.trackEventSimple("str_event_material_paragraph_all", R.string.str_event_material_paragraph_all, "1.0.0");
        }

        MaterialRepo repo = getRepository(MaterialRepo.class);

        paragraphRequesting = true;
        // Shows the loading indicator only for a first-page load.
        paragraphLoading.setValue(!loadMore);
        repo.listParagraphs(paragraphPage, pageSize, classification2, new ApiCallback<BaseDto<BaseListDto2<MaterialParagraphModelDto>>>() {

            boolean succeeded = false;

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Stored so onCleared can dispose the paging request.
                paragraphDisposable = d;
            }

            @Override
            public void onSuccess(BaseDto<BaseListDto2<MaterialParagraphModelDto>> data) {
                if (data.isSuccess()) {
                    succeeded = true;
                    BaseListDto2<MaterialParagraphModelDto> dataList = data.getData();
                    // A successful response with null data counts as success but leaves page,
                    // has-more and list unchanged.
                    if (dataList != null) {
                        // Computed before the page advances. Example: total 120 gives 1*50<120
                        // TRUE, then 2*50<120 TRUE, then 150<120 FALSE; with total 100, page 2
                        // gives 100<100 FALSE, so no empty extra page is requested.
                        paragraphHasMore.setValue((paragraphPage * pageSize < dataList.total));
                        paragraphPage++;
                        // Publishes only this page's items, as the article loaders do.
                        paragraphList.setValue(dataList.list);
                    }
                } else {
                    showErrorMessage(data.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                paragraphRequesting = false;
                paragraphLoading.setValue(false);
                paragraphLoadFailed.setValue(!succeeded);
            }
        });
    }

    @Override
    public void onCleared() {
        // Resets the person, paragraph and search guards, cancels the upload-status request and
        // disposes the stored handles of the five list requests.
        super.onCleared();
        personRequesting = false;
        paragraphRequesting = false;
        searchRequesting = false;

        cancelUpload();

        BaseRepository.disposeAll(paragraphDisposable,
                searchDisposable,
                articleDisposable,
                paragraphCollectDisposable,
                personDisposable);
    }

    /**
     * 查询收藏的段落列表
     *
     * @param keywords 关键词
     */
    public void loadCollectedParagraphs(String keywords, String syntacticClassification) {
        // Loads all collected paragraphs in one unpaged request, filtered locally by
        // CollectedParagraphsCallback. It shares paragraphList, paragraphLoading and
        // paragraphLoadFailed with loadParagraphPage, has its own guard and never touches
        // paragraphPage or paragraphHasMore.
        if (paragraphCollectRequesting) {
            log("loadParagraphCollectDatas", "loadDatas ...");
            return;
        }
        log("loadParagraphCollectDatas", "keywords:" + keywords + ", syntacticClassification:" + syntacticClassification);
        // Cleared before the restricted check, unlike loadCollectArticles, so a blocked call still
        // resets the shared failure flag.
        paragraphLoadFailed.setValue(false);

        if (StringUtils.isEmpty(keywords) && restricted) {
            paragraphList.setValue(Collections.emptyList());
            return;
        }

        MaterialRepo repo = getRepository(MaterialRepo.class);
        paragraphCollectRequesting = true;
        paragraphLoading.setValue(true);
        repo.listCollectedParagraphs(new CollectedParagraphsCallback(syntacticClassification, keywords, this));
    }

    /**
     * Client-side filter for collected paragraphs: blank or '全部' classification and an empty
     * keyword mean no filter. Otherwise a paragraph must list the classification among
     * syntacticClassifications and its content must contain the keyword. Example: '排比' with an
     * empty keyword keeps only paragraphs tagged '排比'. Unlike CollectArticleListCallback, a
     * failure leaves the list as it was.
     */
    private static class CollectedParagraphsCallback extends ApiCallback<BaseDto<List<MaterialParagraphModelDto>>> {
        private final String classification;
        private final String keyword;
        private final MaterialViewModel viewModel;
        private final boolean classificationAll;
        private final boolean keywordEmpty;
        private boolean succeeded;

        public CollectedParagraphsCallback(String classification, String keyword, MaterialViewModel viewModel) {
            this.classification = classification;
            this.keyword = keyword;
            this.viewModel = viewModel;
            classificationAll = StringUtils.isEmpty(classification) || Objects.equals(classification, "全部");
            keywordEmpty = StringUtils.isEmpty(keyword);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            viewModel.paragraphCollectRequesting = false;
            viewModel.getParagraphLoading().setValue(Boolean.FALSE);
            viewModel.getParagraphLoadFailed().setValue(!succeeded);
        }

        @Override
        public void onSubscribe(Disposable d) {
            super.onSubscribe(d);
            // Stored in the view model so onCleared can dispose it.
            viewModel.paragraphCollectDisposable = d;
        }

        @Override
        public void onSuccess(BaseDto<List<MaterialParagraphModelDto>> data) {
            if (data.isSuccess()) {
                succeeded = true;
                // No filter active, so the server list is published as is.
                if (classificationAll && keywordEmpty) {
                    viewModel.getParagraphList().setValue(data.getData());
                } else {
                    List<MaterialParagraphModelDto> list;
                    list = filter(data.getData(), article -> (isClassificationAll() || article.syntacticClassifications.contains(classification)));
                    list = filter(list, article -> (isKeywordEmpty() || article.content.contains(keyword)));
                    viewModel.getParagraphList().setValue(list);
                }
            } else {
                showErrorMessage(data.getMessage());
            }
        }

        public final boolean isKeywordEmpty() {
            return keywordEmpty;
        }

        public final boolean isClassificationAll() {
            return classificationAll;
        }
    }

    /**
     * @param keywords                 文本
     * @param referenceClassifications 结构类型
     */
    public void loadSearchParagraphs(final String keywords, final String referenceClassifications) {
        // Runs one unpaged paragraph search. The server receives the keywords (empty if blank) and
        // the classification (empty if blank or '全部'), and the results are filtered again locally
        // on content.
        MaterialRepo repo = getRepository(MaterialRepo.class);
        if (searchRequesting) {
            log("loadSearchParagraphDatas", "loadDatas...");
            return;
        }

        searchLoadFailed.setValue(false);
        String keywordsIfNeed = "";
        if (!StringUtils.isEmpty(keywords)) {
            keywordsIfNeed = keywords;
        }
        String keywordsV = keywordsIfNeed;
        String syntacticClassificationIfNeed = "";
        if (!StringUtils.isEmpty(referenceClassifications) && !Objects.equals(referenceClassifications, "全部")) {
            syntacticClassificationIfNeed = referenceClassifications;
        }
        String syntacticClassification = syntacticClassificationIfNeed;

        // Restricted mode with no keywords publishes an empty list; searchLoadFailed has already
        // been cleared at this point.
        if (StringUtils.isEmpty(keywords) && restricted) {
            searchParagraphs.setValue(Collections.emptyList());
            return;
        }

        if (Boolean.FALSE.equals(searchHasMore.getValue())) {
            searchLoading.setValue(false);
            searchRequesting = false;
            log("loadSearchParagraphDatas", "loadDatas no more page");
            return;
        }

        // Second guard besides searchRequesting: nothing is sent while searchLoading is TRUE.
        if (Boolean.TRUE.equals(searchLoading.getValue())) {
            return;
        }

        searchRequesting = true;
        searchLoading.setValue(true);
        repo.searchParagraphs(keywordsV, syntacticClassification, new ApiCallback<BaseDto<List<MaterialParagraphModelDto>>>() {
            boolean succeeded;

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Kept so onCleared can dispose an unfinished search.
                searchDisposable = d;
            }

            @Override
            public void onSuccess(BaseDto<List<MaterialParagraphModelDto>> data) {
                if (data.isSuccess()) {
                    succeeded = true;
                    // Results are filtered again on the raw keywords argument: null keywords keep
                    // nothing, and an empty string keeps every paragraph because any content
                    // contains ''.
                    List<MaterialParagraphModelDto> results = new ArrayList<>();
                    if (data.getData() != null) {
                        for (MaterialParagraphModelDto o : data.getData()) {
                            if (keywords != null && o.content.contains(keywords)) {
                                results.add(o);
                            }
                        }
                    }
                    searchParagraphs.setValue(results);
                    // The search is unpaged, so one success marks that no further pages exist.
                    searchHasMore.setValue(false);
                } else {
                    showErrorMessage(data.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clears the guard and loading flag; failure is reported when no successful
                // response arrived.
                searchRequesting = false;
                searchLoading.setValue(false);
                searchLoadFailed.setValue(!succeeded);
            }
        });
    }

    /**
     * 搜索段落
     *
     * @param content                 文本
     * @param syntacticClassification 结构类型
     */
    public void searchParagraphs(String content, String syntacticClassification) {
        // 搜索
        loadSearchParagraphs(content, syntacticClassification);
    }

    /**
     * 段落装进收藏夹
     */
    public static class ParagraphCollectCallback extends ApiCallback<BaseDto<JsonElement>> {
        /**
         * One-shot result holder supplied by collectParagraph; it receives exactly the value of
         * succeeded when onFinish runs.
         */
        private final MutableLiveData<Boolean> liveData;
        private boolean succeeded;

        public ParagraphCollectCallback(MutableLiveData<Boolean> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Publishes false when the response was unsuccessful or onSuccess never ran.
            liveData.setValue(succeeded);
        }

        @Override
        public boolean onError(ApiException e) {
            // Returns true without calling super.onError, unlike ArticleDetailCallback and
            // DocumentUrlCallback; callers learn of a failure only from succeeded staying false.
            return true;
        }

        @Override
        public void onSuccess(BaseDto<JsonElement> data) {
            if (data.isSuccess()) {
                succeeded = true;
            }
        }
    }

    /**
     * 查询文章查询接口获取下载地址
     *
     * @param articleId      文章ID
     * @param filePathIfNeed 本地文件路径, 文件不存在时下载到该路径
     * @param callback       文件回调
     */
    public MutableLiveData<String> loadDocumentUrl(String articleId, String filePathIfNeed, UploadCallback<?> callback) {
        // The returned LiveData gets the document URL, or an empty string when it could not be
        // read. DocumentUrlCallback starts a download to filePathIfNeed only if that path is
        // non-empty, no file exists there and callback is non-null.
        MutableLiveData<String> result = new MutableLiveData<>();

        MaterialRepo materialRepo = getRepository(MaterialRepo.class);
        CsspFileRepo repo = getRepository(CsspFileRepo.class);

        materialRepo.readArticle(articleId, new DocumentUrlCallback(result, filePathIfNeed, callback, repo));
        return result;
    }

    /**
     * 收藏文章
     */
    public static class ArticleCollectCallback extends ApiCallback<BaseDto<JsonElement>> {
        /**
         * Same one-shot pattern as ParagraphCollectCallback, used by requestArticleCollect.
         */
        private final MutableLiveData<Boolean> liveData;
        private boolean succeeded;

        public ArticleCollectCallback(MutableLiveData<Boolean> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            liveData.setValue(succeeded);
        }

        @Override
        public boolean onError(ApiException e) {
            // Returns true without delegating to the base error handling, as the other boolean
            // callbacks do.
            return true;
        }

        @Override
        public void onSuccess(BaseDto<JsonElement> data) {
            if (data.isSuccess()) {
                succeeded = true;
            }
        }
    }

    /**
     * 取消段落收藏
     */
    public static class ParagraphCollectCancelCallback extends ApiCallback<BaseDto<JsonElement>> {
        /**
         * Same one-shot pattern, used by collectParagraphCancel.
         */
        private final MutableLiveData<Boolean> liveData;
        private boolean succeeded;

        public ParagraphCollectCancelCallback(MutableLiveData<Boolean> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            liveData.setValue(succeeded);
        }

        @Override
        public boolean onError(ApiException e) {
            return true;
        }

        @Override
        public void onSuccess(BaseDto<JsonElement> data) {
            if (data.isSuccess()) {
                succeeded = true;
            }
        }
    }


    /**
     * 移除文章
     */
    public static class ArticleRemovalCallback extends ApiCallback<BaseDto<JsonElement>> {

        /**
         * Same one-shot pattern, used by requestArticleRemoval.
         */
        private final MutableLiveData<Boolean> liveData;
        private boolean succeeded;

        public ArticleRemovalCallback(MutableLiveData<Boolean> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            liveData.setValue(succeeded);
        }

        @Override
        public boolean onError(ApiException e) {
            return true;
        }

        @Override
        public void onSuccess(BaseDto<JsonElement> data) {

            if (data.isSuccess()) {
                succeeded = true;
            }
        }
    }

    /**
     * 文章详情
     */
    public static class ArticleDetailCallback extends ApiCallback<BaseDto<MaterialArticleModelDto>> {
        private final MutableLiveData<BaseDto<MaterialArticleModelDto>> liveData;
        private boolean succeeded;

        public ArticleDetailCallback(MutableLiveData<BaseDto<MaterialArticleModelDto>> liveData) {
            this.liveData = liveData;
        }

        @Override
        public boolean onError(ApiException exception) {
            // Emits null on error, then defers to the base class handling.
            liveData.setValue(null);
            return super.onError(exception);
        }

        @Override
        public void onSuccess(BaseDto<MaterialArticleModelDto> data) {
            succeeded = data.isSuccess();
            // The whole response is emitted, including unsuccessful ones, so callers check
            // isSuccess themselves.
            liveData.setValue(data);
        }
    }

    /**
     * 素材文章详情
     */
    public static class ArticleModelCallback extends ApiCallback<BaseDto<MaterialArticleModelDto>> {
        private final MutableLiveData<MaterialArticleModelDto> liveData;

        public ArticleModelCallback(MutableLiveData<MaterialArticleModelDto> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(BaseDto<MaterialArticleModelDto> data) {
            // No value is emitted for an unsuccessful response or an error; observers receive
            // nothing in those cases.
            if (data.isSuccess()) {
                liveData.setValue(data.getData());
            } else {
                showErrorMessage(data.getMessage());
            }
        }
    }

    /**
     * 素材文章概览
     */
    public static class ArticleSummaryCallback extends ApiCallback<BaseDto<MaterialArticleSummaryDto>> {
        private final MutableLiveData<MaterialArticleSummaryDto> liveData;
        private boolean succeeded;

        public ArticleSummaryCallback(MutableLiveData<MaterialArticleSummaryDto> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Null marks any failure, whether an unsuccessful response or a request that never
            // reached onSuccess.
            if (!succeeded) {
                liveData.setValue(null);
            }
        }

        @Override
        public void onSuccess(BaseDto<MaterialArticleSummaryDto> data) {
            // Recorded before emitting so that onFinish can tell whether to emit null.
            succeeded = data.isSuccess();
            if (data.isSuccess()) {
                liveData.setValue(data.getData());
            } else {
                showErrorMessage(data.getMessage());
            }
        }
    }

    public static class RenameCallback extends ApiCallback<BaseDto<JsonElement>> {
        /**
         * One-shot result holder for renameMaterial, filled once in onFinish.
         */
        private final MutableLiveData<Boolean> liveData;
        private boolean succeeded;

        public RenameCallback(MutableLiveData<Boolean> liveData) {
            this.liveData = liveData;
        }


        @Override
        public void onFinish() {
            super.onFinish();
            // False covers both an unsuccessful response and an error, which onError does not pass
            // on.
            liveData.setValue(succeeded);
        }

        @Override
        public boolean onError(ApiException e) {
            return true;
        }

        @Override
        public void onSuccess(BaseDto<JsonElement> data) {
            if (data.isSuccess()) {
                succeeded = true;
            }
        }
    }

    /**
     * Reads data.model.document.url from the article response. Any missing level leaves succeeded
     * false, so onFinish emits an empty string; a level that is present but not a JSON object
     * makes getAsJsonObject throw IllegalStateException.
     */
    private static class DocumentUrlCallback extends ApiCallback<BaseDto<JsonElement>> {
        private final MutableLiveData<String> result;
        private final String filePath;
        private final UploadCallback<?> callback;
        private final CsspFileRepo repo;
        private boolean succeeded;

        public DocumentUrlCallback(MutableLiveData<String> result, String filePath, UploadCallback<?> callback, CsspFileRepo repo) {
            this.result = result;
            this.filePath = filePath;
            this.callback = callback;
            this.repo = repo;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!succeeded) {
                // An empty string, not null, is what observers receive on failure.
                result.setValue("");
            }
        }

        @Override
        public boolean onError(ApiException e) {
            // Forwards the error to the download callback before the base handling, so a caller
            // waiting on the download is told too.
            if (callback != null) {
                callback.onError(e);
            }
            return super.onError(e);
        }

        @Override
        public void onSuccess(BaseDto<JsonElement> data) {
            if (data.isSuccess()) {
                JsonElement modelElement = data.getData();
                if (modelElement != null) {
                    JsonObject obj = modelElement.getAsJsonObject();
                    JsonElement model = obj.get("model");
                    if (model != null) {
                        JsonElement docs = model.getAsJsonObject().get("document");
                        if (docs != null) {
                            JsonElement fileUrl = docs.getAsJsonObject().get("url");
                            if (fileUrl != null) {
                                String fileUrlStr = fileUrl.getAsString();
                                succeeded = true;
                                // The URL is published before any download starts; the download
                                // outcome is reported only through callback.
                                result.setValue(fileUrlStr);

                                // 本地文件不存在时下载到指定路径
                                if (StringUtils.isNotEmpty(filePath)) {
                                    File file = new File(filePath);

                                    // An existing file is not downloaded again, no download starts
                                    // without a callback, and an exception from starting it is
                                    // swallowed so the URL result stands.
                                    if (!file.exists()) {
                                        try {
                                            if (callback != null) {
                                                repo.downloadFileToPath(file, fileUrlStr, callback);
                                            }
                                        } catch (Exception e) {
                                            // ignored
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                showErrorMessage(data.getMessage());
            }
        }
    }

    private static class MaterialTypesCallback extends ApiCallback<BaseDto<List<String>>> {
        /**
         * Selects the preference key used for the cache comparison and write in onSuccess.
         */
        private final int type;
        private final MutableLiveData<List<String>> liveData;
        private boolean succeeded;

        public MaterialTypesCallback(int type, MutableLiveData<List<String>> liveData) {
            this.type = type;
            this.liveData = liveData;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (!succeeded) {
                // Null is emitted only when no successful response arrived; an unchanged list does
                // not reach this branch.
                liveData.setValue(null);
            }
        }

        @Override
        public boolean onError(ApiException e) {
            // Swallows the error without the base handling; the caller sees null from onFinish.
            return true;
        }

        @Override
        public void onSuccess(BaseDto<List<String>> data) {
            if (data.isSuccess()) {
                succeeded = true;
                List<String> result = data.getData();

                String keyType;
                // type 2 selects the article-types key, 3 the paragraph-types key and any other
                // value the article-themes key, matching the values documented on
                // loadMaterialTypes.
                if (type == 2) {
                    keyType = "key_sp_material_article_types";
                } else if (type == 3) {
                    keyType = "key_sp_material_paragraph_types";
                } else {
                    keyType = "key_sp_material_article_themes";
                }

                // 与缓存相同时不再通知和写入
                String newValJson = HttpRequestUtils.toJson(result);
                String oldValJson = PrefsStore.getDefault().getString(keyType);
                // When the fetched list serialises to the same JSON as the cache, nothing is
                // emitted or written; succeeded is already true, so onFinish does not emit null
                // either and observers receive no value.
                if (CommonUtils.isEqual(oldValJson, newValJson)) {
                    return;
                }

                logDebug("getMaterialTypeList", "rewrite");
                // Emitted before the cache write; the stored JSON is what the next comparison
                // reads.
                liveData.setValue(result);
                PrefsStore.getDefault().putString(keyType, newValJson);
            }
        }
    }

    /**
     * Case-sensitive substring match on the article title, used by the personal-article keyword
     * filter.
     */
    private static class TitleMatchFilter implements Predicate<MaterialArticleModelDto> {
        private final String keyword;

        public TitleMatchFilter(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public boolean test(MaterialArticleModelDto article) {
            return article.title.contains(keyword);
        }
    }

    // 按条件过滤列表
    private static <T> List<T> filter(Iterable<T> items, Predicate<? super T> predicate) {
        // Always returns a new ArrayList in source order, even when every item matches; a null
        // items argument throws NullPointerException in the for-each.
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public void cancelUpload() {
        // Disposes only the latest upload-status request, since each loadUploadStatus call
        // overwrites uploadDisposable.
        BaseRepository.disposeAll(uploadDisposable);
    }

    public MutableLiveData<Integer> loadUploadStatus(String path) {
        // Queries uploadFileStatus for path and emits the integer from a successful response, or
        // -1 when the response fails or no successful response arrives; a successful response with
        // null data emits null.
        MutableLiveData<Integer> result = new MutableLiveData<Integer>();
        getRepository(MaterialRepo.class).uploadFileStatus(path,
                new ApiCallback<BaseDto<Integer>>() {
                    boolean succeeded;

                    @Override
                    public boolean onError(ApiException e) {
                        return true;
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Overwrites the previous handle, so an older status request can no longer
                        // be cancelled through cancelUpload.
                        uploadDisposable = d;
                    }

                    @Override
                    public void onSuccess(BaseDto<Integer> data) {
                        log("uploadFileMaterialStatus",
                                "taskId:" + path,
                                "data:" + data.getData()
                        );

                        if (data.isSuccess()) {
                            succeeded = true;
                            Integer progress = data.getData();
                            result.setValue(progress);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (!succeeded) {
                            // -1 marks failure, distinct from any value the server returns on
                            // success.
                            result.setValue(-1);
                        }
                    }
                });
        return result;
    }

    /**
     * The getters expose the same MutableLiveData instances the loaders and callbacks write; the
     * static callbacks reach the shared article and paragraph LiveData through them.
     */
    public MutableLiveData<Boolean> getArticleLoadFailed() {
        return articleLoadFailed;
    }

    public MutableLiveData<Boolean> getArticleHasMore() {
        return articleHasMore;
    }

    public MutableLiveData<Boolean> getPersonLoadFailed() {
        return personLoadFailed;
    }

    public MutableLiveData<Boolean> getPersonHasMore() {
        return personHasMore;
    }

    public MutableLiveData<Boolean> getPersonLoading() {
        return personLoading;
    }

    public MutableLiveData<Boolean> getArticleLoading() {
        return articleLoading;
    }

    public MutableLiveData<Boolean> getParagraphLoadFailed() {
        return paragraphLoadFailed;
    }

    public MutableLiveData<Boolean> getParagraphHasMore() {
        return paragraphHasMore;
    }

    public MutableLiveData<Boolean> getParagraphLoading() {
        return paragraphLoading;
    }

    public MutableLiveData<Boolean> getSearchLoadFailed() {
        return searchLoadFailed;
    }

    public MutableLiveData<Boolean> getSearchHasMore() {
        return searchHasMore;
    }

    public MutableLiveData<Boolean> getSearchLoading() {
        return searchLoading;
    }

    public MutableLiveData<List<MaterialArticleModelDto>> getArticleList() {
        return articleList;
    }

    public MutableLiveData<List<MaterialArticleModelDto>> getPersonArticleList() {
        return personArticleList;
    }

    public MutableLiveData<List<MaterialParagraphModelDto>> getParagraphList() {
        return paragraphList;
    }

    public MutableLiveData<List<MaterialParagraphModelDto>> getSearchParagraphs() {
        return searchParagraphs;
    }
}
