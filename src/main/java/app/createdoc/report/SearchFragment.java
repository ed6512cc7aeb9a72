/*
 * Runs a search screen for documents. The keyword comes from the fragment arguments, from typing
 * or from the keyboard's search action; it is passed to SearchViewModel, and the LiveData results
 * are shown in a RecyclerView with pull-to-refresh and scroll paging. Tapping a result opens it in
 * NoteDocActivity_ or sends it down the export path. Long-pressing offers rename, export and
 * delete through FsOptViewModel or PptViewModel, and a successful rename or delete runs the search
 * again after SEARCH_DELAY. Views are wired in onViewCreated before onActivityCreated attaches the
 * observers that touch them, and the shared keyword field is written by the watcher, the editor
 * action and the arguments.
 */
package app.createdoc.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.common.views.WrapContentLinearLayoutManager;
import com.iflytek.sparkdoc.core.network.dto.DtoSearchItem;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;
import com.iflytek.sparkdoc.function.other.activity.FilePreviewActivity;

import app.editor.selection.BaseFragment;
import app.dialog.CustomTipDialog;
import com.iflytek.sparkdoc.views.dialog.CustItemBottomDialog;
import app.dialog.RenameDialog;
import app.home.adapter.FsSearchListAdapter;
import app.list.adapter.BaseRecyclerAdapter;
import app.util.AttachmentUtils;
import app.util.ActivityTransitionUtils;
import app.util.CommonUtils;
import app.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import app.util.ListPageCallback;
import app.viewmodel.FsOptViewModel;
import app.viewmodel.LoginViewModel;
import app.viewmodel.PptViewModel;
import app.viewmodel.SearchViewModel;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.session.FileManager;
import app.session.UserManager;
import ui.LoadMoreScrollHelper;

import java.io.File;
import java.util.List;

/**
 * 搜索
 * 首页之-搜索 fragment
 */

public class SearchFragment extends BaseFragment
        implements BaseRecyclerAdapter.OnItemSelectListener<DtoSearchItem>,
        BaseRecyclerAdapter.OnItemChildClickListener<DtoSearchItem>, ListPageCallback,
        BaseRecyclerAdapter.OnItemLongClickListener<DtoSearchItem> {

    /**
     * Argument key under which newInstance stores the starting keyword; getKeywordAndSearch
     * removes it after reading, so the argument keyword is applied only once.
     */
    private static final String KEY_STRING = "search_string";
    // 防抖时间（毫秒）
    private static final long SEARCH_DELAY = 1000;


    public RecyclerView   resultList;
    public FsSearchListAdapter resultAdapter;

    // 数据管理
    public SearchViewModel searchViewModel;
    public LoginViewModel  sharedViewModel;
    public FsOptViewModel  docViewModel;
    public PptViewModel    fileViewModel;

    // 搜索关键词
    public String keyword;

    // UI组件
    public TextView            cancelText;
    /**
     * The text watcher is added in initViews and removed again in onDestroy.
     */
    public EditText            searchInput;
    public SwipeRefreshLayout  refreshLayout;
    /**
     * emptyView is shown by showResults whenever the result list is null or empty.
     */
    public EmptyView           emptyView, netEmptyView;
    /**
     * Created in setupRecyclerView and calls back into onLoadMore; showResults clears its loading
     * flag so the next page can be requested.
     */
    public LoadMoreScrollHelper loadHelper;


    /**
     * The keyword may be null; it sits in the arguments until the first onResume consumes it.
     */
    public static SearchFragment newInstance(String keyword) {
        Bundle args = new Bundle();
        args.putString(KEY_STRING, keyword);

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "HomeSearchFragment";
    }


    /**
     * Observers are bound to the view lifecycle owner so they detach with the view; they rely on
     * refreshLayout and loadHelper, which onViewCreated has already set up by this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        runWithActivity((Activity activity) -> {
            setLightStatusBar(activity);
        });

        searchViewModel.isLoading.observe(getViewLifecycleOwner(), this::updateRefreshing);
        searchViewModel.searchResults.observe(getViewLifecycleOwner(), this::showResults);
    }


    /**
     * View models are fetched before any view exists so later callbacks can use them; the
     * preference flag read here decides which text getTrashTip returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchViewModel = getViewModel(SearchViewModel.class);
        sharedViewModel = createViewModelProvider().get(LoginViewModel.class);
        docViewModel = getViewModel(FsOptViewModel.class);
        fileViewModel = getViewModel(PptViewModel.class);

        isPendingVisible = PrefsStore.getDefault().getBoolean("key_sp_user_vip_or_svip", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_search, container, false);
    }

    /**
     * The null check covers a destroy that happens without initViews ever having run.
     */
    @Override
    public void onDestroy() {
        if (searchInput != null) {
            searchInput.removeTextChangedListener(textWatcher);
        }
        super.onDestroy();
    }

    /**
     * For logged-in users this marks the page as loaded, so the next onResume skips the automatic
     * search and keeps the current results (open a document, come back: no reload); guests are
     * left unchanged.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (UserManager.getInstance().isLoggedIn()) {
            isLoaded = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getKeywordAndSearch();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Order matters: initViews assigns resultList and refreshLayout, which the next two setup
     * calls dereference.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupRecyclerView();
        setupRefresh();
    }


    @Override
    public void onItemSelect(DtoSearchItem item, int position) { // 点击列表，跳转
        // The keyboard is hidden before any early return, so it closes even when the tap goes
        // nowhere.
        KeyboardUtils.hideSoftInput(searchInput);
        // Notes open without the feature check. Every other docType returns early when
        // isNetworkOnline() is false.
        if (!"note".equals(item.docType)) {
            if (!isNetworkOnline()) {
                return;
            }
        }

        Integer fileType = item.fileType;
        String fid = item.fid;
        // fid is dereferenced here, so every result passed in needs a non-null fid.
        boolean isAnonymity = fid.contains("Anonymity"); // 是否为匿名文档
        // Only fileType 7 without "Anonymity" in the fid goes to export; for example, fileType 7
        // with an "Anonymity" fid, or a null fileType, goes to openDoc instead.
        if (fileType != null && 7 == fileType && !isAnonymity) {
            exportItem(item);
        } else {
            openDoc(item, fid, fileType);
        }
    }

    /**
     * The sheet's titles come from R.array.main_more_title, and each tapped row's tag is compared
     * by onMoreItemClick to choose the action.
     */
    @Override
    public void onItemLongClick(DtoSearchItem item, int position) { // 更多操作（重命名、导出、删除）
        new CustItemBottomDialog((dialog, view) -> {
            onMoreItemClick(item, dialog, view);
        }).setTitleAndCheckArray(getResources().getStringArray(R.array.main_more_title),
                getResources().obtainTypedArray(R.array.main_more_title_drawable))
                .show(getChildFragmentManager(), "main_more_type");
    }

    @Override
    public void onItemChildClick(DtoSearchItem data, int position) {
        // Passes the item's current collection flag and fid; the list itself is not refreshed
        // here.
        CommonUtils.toggleCollection(data.collection, data.fid, docViewModel, getViewLifecycleOwner()); // 调用收藏
    }

    @Override
    public void onLoadMore() {
        searchViewModel.loadMore();
    }


    /**
     * The search icon is kept only as a local; both it and the cancel text share clickListener,
     * and onClick tells them apart by view id.
     */
    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.srl_search);
        cancelText = view.findViewById(R.id.tv_cancel);
        View searchIcon = view.findViewById(R.id.iv_search);

        searchInput = view.findViewById(R.id.ed_search);
        resultList = view.findViewById(R.id.rv_search);
        emptyView = view.findViewById(R.id.ev_search_empty);
        netEmptyView = view.findViewById(R.id.ev_search_net);

        searchInput.addTextChangedListener(textWatcher);

        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            return onEditorAction(v, actionId, event);
        });

        bindClickListeners(cancelText, searchIcon);
    }


    /**
     * Only afterTextChanged acts: typing updates keyword but never starts a search, which waits
     * for the editor action, the icon, a refresh or a resume.
     */
    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            keyword = s.toString();
        }
    };

    /**
     * The adapter's select, child-click and long-click callbacks all route back to this fragment.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setupRecyclerView() {
        resultList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        resultAdapter = new FsSearchListAdapter();
        resultAdapter.setItemLongClickListener(this);
        resultAdapter.setItemChildClickListener(this);
        resultAdapter.setItemSelectListener(this);
        resultList.setAdapter(resultAdapter);
        // 设置滚动监听
        loadHelper = new LoadMoreScrollHelper(resultList, this);
    }

    public final void setupRefresh() {
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    /**
     * Pull-to-refresh searches with no delay.
     */
    private void onRefresh() {
        search(0);
    }

    private void updateRefreshing(Boolean isLoading) {
        refreshLayout.setRefreshing(isLoading);
    }

    /**
     * Once the argument keyword is consumed, later resumes search with whatever keyword currently
     * holds, after 1000 ms, unless onPause flagged the page as loaded.
     */
    private void getKeywordAndSearch() {
        Bundle bundle = getArguments();
        // 如果传入了关键词
        if (bundle.containsKey(KEY_STRING)) {
            String tempWord = bundle.getString(KEY_STRING);
            keyword = tempWord;
            bundle.remove(KEY_STRING);
        }

        if(isLoaded) {
            isLoaded = false;
        } else {
            search(SEARCH_DELAY);
        }
    }

    public final void search(long time) {
        // 执行搜索
        time = time > 0 ? time : 0;
        hideKeyboard();
        if (UserManager.getInstance().isGuest()) {
            showToast("匿名状态下，无法搜索");
        } else {
            searchViewModel.search(keyword, time);
        }
    }

    /**
     * The loading flag is cleared first so an empty page still lets paging retry; the adapter
     * receives the current keyword along with the items.
     */
    private void showResults(List<DtoSearchItem> items) {
        loadHelper.setLoading(false);
        if (items != null && !items.isEmpty()) {
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            resultAdapter.setDataWithTag(items, keyword);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        }
    }

    /**
     * The action is chosen by comparing the tapped view's tag with the localized rename, export
     * and delete strings; any other tag does nothing.
     */
    private void onMoreItemClick(DtoSearchItem item, Dialog dialog, View v) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        String docType = item.docType;
        String title_tag = (String) v.getTag();
        if (!"note".equals(docType)) {
            if (!isNetworkOnline()) {
                return;
            }
        }

        Integer fileType = item.fileType;
        if (getStringSafe(R.string.rename).equals(title_tag)) {
            // 重命名
            String name = Html.fromHtml(item.name, Html.FROM_HTML_MODE_LEGACY).toString();
            String realName = name;
            if (fileType != null && 7 == fileType) {
                if (name.endsWith(".docx")) {
                    realName = name.replaceAll("\\.docx$", "");
                }
            }
            RenameDialog renameDialog = new RenameDialog(activity);
            renameDialog.show();
            renameDialog.setDefaultText(realName).setCallback(newName -> {
                return renameDoc(fileType, item, newName);
            });
        } else if (getStringSafe(R.string.export).equals(title_tag)) {
            // 导出
            if (fileType != null && 8 == fileType) {
                exportWithLogin(item);
            } else {
                exportItem(item);
            }
        } else if (getStringSafe(R.string.delete).equals(title_tag)) {
            // 删除
            showDeleteDialog(item);
        }
    }

    /**
     * The dialog is shown before its setters run; confirming calls deleteDoc for this item.
     */
    public final void showDeleteDialog(DtoSearchItem item) {
        Context context = getContext();
        if(context == null) {
            return;
        }

        CustomTipDialog dialog = new CustomTipDialog(context);
        dialog.show();
        dialog.setSureListener(() -> deleteDoc(item))
                .setTitle("删除提示")
                .setContentAligned(getTrashTip(), true)
                .setSureTextColor(context.getColor(R.color.font_color_siyuan))
                .setSureBackground(context.getDrawable(R.drawable.shape_rename_delete_btn));
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 处理软件盘点击事件（回车）
        boolean handled = false;
        // Matches the IME search or done action, or a hardware Enter on key-down only, so the
        // key-up does not fire a second search.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            handled = true;
            // Reads the text straight from the view instead of relying on the watcher, then
            // consumes the event by returning true.
            keyword = v.getText().toString();
            search(0);
        }
        return handled;
    }

    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (id == R.id.iv_search) {
            search(0);
        }
    }

    public final void bindClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(clickListener);
        }
    }


    /**
     * Restores the .docx extension for fileType 7, so the user's "Plan2" becomes "Plan2.docx"; it
     * returns true at once, and the server outcome arrives later in onRenameResult.
     */
    private boolean renameDoc(Integer fileType, DtoSearchItem item, String newName) {
        // 重命名
        if (fileType != null && 7 == fileType) {
            if (!newName.endsWith(".docx")) {
                newName += ".docx";
            }
        }

        docViewModel.renameFile(item.fid, newName).observe(getViewLifecycleOwner(), this::onRenameResult);
        return true;
    }

    private void onRenameResult(Integer state) {
        // A state of 0 is treated as success and re-runs the search so the list shows the new
        // name.
        if (state == 0) {
            search(SEARCH_DELAY);
        }
    }

    private void deleteDoc(DtoSearchItem item) {
        // 删除接口
        docViewModel.deleteFiles(new String[]{item.fid}).observe(getViewLifecycleOwner(), this::onDeleted);
    }


    private void onDeleted(BaseDto dto) {
        // A null or failed response leaves the list unchanged.
        if (dto != null && dto.isSuccess()) {
            search(SEARCH_DELAY);
        }
    }

    public final void exportItem(DtoSearchItem item) {
        String docType = item.docType;
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        // The export starts only once checkLoginThen's callback runs.
        UserManager.getInstance().checkLoginThen(activity, () -> {
            fetchExportFile(item, docType, activity);
        });
    }

    public final void exportWithLogin(DtoSearchItem item) {
        // A null item is ignored before the activity is looked up.
        if (item == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        UserManager.getInstance().checkLoginThen(activity, () -> {
            downloadFile(item, activity);
        });
    }


    private void downloadFile(DtoSearchItem item, Activity activity) {
        // 文件导出操作
        sendViewModelEvent(getStringSafe(R.string.str_download_ing));
        fileViewModel.downloadExportFile(
                item.sourceId, item.name, item.fid, null).observe(getViewLifecycleOwner(),
                pptItem -> {
                    onDownloaded(activity, pptItem);
                });
    }

    private void onDownloaded(Activity activity, File pptItem) {
        // Resources are released before the preview activity starts.
        releaseResources();

        openFilePreview(pptItem, activity);
    }

    private void fetchExportFile(DtoSearchItem item, String docType, FragmentActivity act) {
        // Network is checked again here because this runs after the login callback.
        if (!isNetworkOnline()) {
            return;
        }

        String fid = item.fid;
        Long createTime = item.createTime;
        Observer<File> pptItemCallback = (exportFile) -> {
            onExportFileReady(docType, act, fid, createTime, exportFile);
        };
        String name = Html.fromHtml(item.name, Html.FROM_HTML_MODE_LEGACY).toString();
        if ("note".equals(docType)) {
            // 富文本导出
            name = FileManager.buildFileName(name, "docx"); // 获取名称
            // Notes are exported as a .docx named through FileManager.buildFileName and then
            // previewed.
            docViewModel.exportFile(fid, name, 1)
                    .observe(this, pptItemCallback);
        } else {
            // 下载导出
            File subDir = FileManager.getSubDir(fid, "export");
            File toFile = new File(subDir, name);

            // An existing file in the export folder is reused when the stored timestamp equals
            // createTime; when nothing is stored yet, getLong returns createTime as its default,
            // so an existing file is also reused.
            if (toFile.exists()) {
                String key = "key_download_fid" + UserManager.getInstance().getUid() + fid;
                long downloadDate = PrefsStore.getDefault().getLong(key, createTime);
                if (downloadDate == createTime) {
                    pptItemCallback.onChanged(toFile);
                    return;
                }
            }

            docViewModel.downloadSafetyChainFile(fid, name).observe(this, pptItemCallback);
        }
    }

    private void onExportFileReady(String docType, FragmentActivity act, String fid, Long createTime, File pptItem) {
        // A null file means the export produced nothing; it is logged and dropped.
        if(pptItem == null) {
            logDebug("export file not exist");
            return;
        }

        if ("note".equals(docType)) {
            openFilePreview(pptItem, act);
        } else {
            String fName = pptItem.getName();
            String mimeType = FileUtils.guessMimeType(fName);
            // Stores createTime under the same per-user, per-fid key that fetchExportFile checks,
            // so the next export can reuse this file.
            String key = "key_download_fid" + UserManager.getInstance().getUid() + fid;
            PrefsStore.getDefault().putLong(key, createTime);
            // Opens the file in an external app chosen by the MIME type guessed from its name; a
            // toast is shown when no app matches.
            boolean rs = AttachmentUtils.openFile(act, pptItem, mimeType);
            if (!rs) {
                showToastResource(R.string.tip_no_match_app);
            }
        }
    }

    /**
     * The intent is built with getActivity() as its context but started from the activity passed
     * in, with the file's absolute path and a fixed title.
     */
    public final void openFilePreview(File file, Activity activity) {
        Intent intent = new Intent(getActivity(), FilePreviewActivity.class);
        intent.putExtra("key_file_path", file.getAbsolutePath()); // 文件绝对路径
        intent.putExtra("title", "导出");
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
    }

    /**
     * Returns null when there is no activity, for a "sheet" doc, or for a non-null fileType other
     * than 8, each with a toast except the first. An empty fid also gives null, but silently.
     * Notes and "Anonymity" fids always pass, and so does a null fileType; for example, docType
     * "doc" with fileType 8 yields an intent, and fileType 3 yields null.
     */
    public final Intent buildOpenIntent(String docType, String fid, Integer fileType, Integer topicType) {
        FragmentActivity act = getActivity();
        if (null == act) {
            return null;
        }

        Intent intent = null;
        if (!StringUtils.isEmpty(fid)) {
            intent = new Intent(act, NoteDocActivity_.class);
            if ("note".equals(docType) || fid.contains("Anonymity")) {
                logDebug("note", "docType:" + docType, "fid:" + fid);
            } else if ("sheet".equals(docType)) {
                showToast(getStringSafe(R.string.str_rec_info_tip));
                return null;
            } else if (fileType != null && 8 != fileType) {
                showToast(getStringSafe(R.string.no_suport_type));
                return null;
            }
            intent.putExtra("fid", fid);
            intent.putExtra("fileType", fileType);
            // A null topicType is sent as -1 so the extra is always an int.
            if (topicType == null) {
                topicType = -1;
            }
            intent.putExtra("topicType", topicType.intValue());
        }
        return intent;
    }

    /**
     * Initialized during construction, so it already exists when initViews binds it.
     */
    public final View.OnClickListener clickListener = this::onClick;

    public final void openDoc(DtoSearchItem item, String fid, Integer fileType) {
        Intent intent = buildOpenIntent(item.docType, fid, fileType, item.topicType);
        if (intent != null) {
            // 添加文档名称
            intent.putExtra("name", item.name);
            ActivityTransitionUtils.startActivityWithAnimation(requireContext(), intent);
        }
    }

    public final String getTrashTip() {
        // The preference flag read in onCreate selects a 180-day or a 15-day recycle-bin notice.
        return isPendingVisible ? "文章将移至回收站，180天后自动彻底删除"
                : "文章将移至回收站，15天后自动彻底删除";
    }


    /**
     * Static helper; onActivityCreated calls it to set the status bar color while this screen is
     * shown.
     */
    public static void setLightStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(activity.getColor(R.color.color_primary_gray));
    }
}
