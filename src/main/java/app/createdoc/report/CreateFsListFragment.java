/*
 * Shows the documents of the user's plain folder as a pull-to-refresh list and sends taps,
 * long-press menu actions and the create button to opening, renaming, exporting, deleting or
 * creating documents. Lifecycle callbacks drive it in order: onCreate obtains the view models,
 * onViewCreated binds views and the adapter, onActivityCreated observes the list view model and
 * subscribes to app events before loading the first page, and onResume seeds two sample documents
 * once per guest install or per logged-in uid. The list view model's LiveData feeds the adapter,
 * while reconnects, refresh events and login changes trigger reloads of the same folder.
 */
package app.createdoc.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.common.views.WrapContentLinearLayoutManager;
import com.iflytek.sparkdoc.common.views.pulltorefreshrecyclerview.PullToRefreshRecyclerView;
import com.iflytek.sparkdoc.core.constants.UrlBSConstant;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;
import com.iflytek.sparkdoc.function.other.activity.FilePreviewActivity;
import com.iflytek.sparkdoc.login.activity.PrivacyAgreeActivity;

import app.editor.selection.BaseFragment;
import app.home.adapter.FsListAdapter;
import app.list.adapter.BaseRecyclerAdapter;
import app.dialog.CustomTipDialog;
import com.iflytek.sparkdoc.views.dialog.CustItemBottomDialog;
import app.dialog.RenameDialog;
import app.event.EventEmitter;
import app.session.FileManager;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.AttachmentUtils;
import app.util.CommonUtils;
import app.util.FileUtils;
import app.util.ListPageCallback;
import app.util.PrefsStore;
import app.util.ResourceUtils;
import app.util.StringUtils;
import app.viewmodel.FsListViewModel;
import app.viewmodel.FsOptViewModel;
import app.viewmodel.LoginViewModel;
import app.viewmodel.MaterialViewModel;
import app.viewmodel.PptViewModel;
import app.viewmodel.SparkViewModel;
import app.viewmodel.UserViewModel;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import com.blankj.utilcode.util.KeyboardUtils;

import ui.LoadMoreScrollHelper;

/**
 * Acts as its own pull-to-refresh listener, paging callback and adapter click handler, so all list
 * interaction lands on methods of this fragment.
 */
public class CreateFsListFragment extends BaseFragment
        implements PullToRefreshRecyclerView.OnRefreshListener,
        ListPageCallback,
        BaseRecyclerAdapter.OnItemSelectListener<FsItemTb>,
        BaseRecyclerAdapter.OnItemChildClickListener<FsItemTb>,
        BaseRecyclerAdapter.OnItemLongClickListener<FsItemTb> {
    public PullToRefreshRecyclerView listView;
    public EmptyView emptyView;
    public EmptyView netErrorView;
    public FsListAdapter adapter;
    public LoginViewModel createDocViewModel;
    public FsListViewModel homeViewModel;
    public FsOptViewModel docRepository;
    public MaterialViewModel userRepository;
    public SparkViewModel noteRepository;
    public PptViewModel fileViewModel;
    public UserViewModel shareViewModel;
    /**
     * Set true when a reconnect triggers a first-page load, and cleared when the list view model
     * reports that loading has finished.
     */
    public boolean pendingRefresh;
    /**
     * Created in initListView with this fragment as its ListPageCallback; onFileListChanged clears
     * its loading flag after each list update.
     */
    public LoadMoreScrollHelper exposureHelper;
    public View createGwButton;
    public ImageView createGwGif;
    public LinearLayout createGwContainer;
    public ConstraintLayout createGwLayout;
    /**
     * Read from preferences in onCreate and used only to pick the recycle-bin retention text: 180
     * days for VIP, 15 otherwise.
     */
    public boolean isVip = false;

    @Override
    public String getPageName() {
        return "CreateFsListFragment";
    }

    /**
     * Registered in onStart and removed in onStop, so reconnects are handled only while the
     * fragment is started.
     */
    public final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {

        @Override
        public void onDisconnected() {
            logDebug("onDisconnected");
        }

        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            logDebug("onConnected", networkType + "");
            // Calls the fragment's own onConnected, not this listener's method, and then schedules
            // the delayed reload.
            CreateFsListFragment.this.onConnected();
            scheduleNetworkRefresh();
        }
    };

    public void scheduleNetworkRefresh() {
        postDelayed(this::onNetworkDelayed, 1000L);
    }

    private void onNetworkDelayed() {
        reloadData();
    }

    public final void reloadData() {
    }

    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_create_list_view, container, false);
    }


    @Override
    public void onItemSelect(FsItemTb data, int position) {
        String docType = data.getDocType();
        if (!"note".equals(docType) && !isNetworkOnline()) {
            return;
        }
        Integer fileType = data.getFileType();
        String fid = data.getFid();
        // Sample fids are the uid followed by Anonymity-1 or Anonymity-2, such as 42Anonymity-1 or
        // 0Anonymity-2 for a guest, so a substring match finds them for any uid.
        if (fid.contains("Anonymity-1") || fid.contains("Anonymity-2")) {
            String webPageStr = "";
            if (fid.contains("Anonymity-1")) {
                webPageStr = UrlBSConstant.URL_DEFAULT_DOCX1;
            } else if (fid.contains("Anonymity-2")) {
                webPageStr = UrlBSConstant.URL_DEFAULT_DOCX2;
            }
            openWebPage(data.getName(), webPageStr);
            return;
        }
        // Any other Anonymity fid skips the fileType 7 export branch and falls through to openDoc.
        boolean isAnonymityTemp = fid.contains("Anonymity");
        if (fileType != null && 7 == fileType && !isAnonymityTemp) {
            exportDoc(data);
            return;
        }

        openDoc(data, fid, fileType);
    }

    /**
     * Adds the item name to the intent from buildDocIntent and starts it; a null intent means the
     * fid was empty or a toast has already been shown.
     */
    public final void openDoc(FsItemTb data, String fid, Integer fileType) {
        Intent intent = buildDocIntent(data.getDocType(), fid, fileType, data.getTopicType());
        if (intent != null) {
            intent.putExtra("name", data.getName());
            ActivityTransitionUtils.startActivityWithAnimation(requireContext(), intent);
        }
    }

    /**
     * Returns an intent for the note editor carrying fid, fileType and topicType, or null. Notes
     * and Anonymity fids always pass, and sheets are refused with a tip toast. Other types pass
     * only when fileType is null or 8, so a doc with fileType 8 opens, while fileType 7 gets the
     * unsupported toast and null.
     */
    public final Intent buildDocIntent(String docType, String fid, Integer fileType, Integer topicType) {
        Intent intent = null;
        if (!StringUtils.isEmpty(fid)) {
            intent = new Intent(getActivity(), NoteDocActivity_.class);
            if (!"note".equals(docType) && !fid.contains("Anonymity")) {
                if (!"sheet".equals(docType)) {
                    if (fileType != null && 8 != fileType) {
                        showToast(getStringSafe(R.string.no_suport_type));
                        return null;
                    }
                } else {
                    showToast(getStringSafe(R.string.str_rec_info_tip));
                    return null;
                }
            } else {
                logDebug("note", "docType:" + docType, "fid:" + fid);
            }
            intent.putExtra("fid", fid);
            intent.putExtra("fileType", fileType);
            // A missing topicType is sent as -1, so the extra is always an int.
            intent.putExtra("topicType", topicType == null ? -1 : topicType);
        }
        return intent;
    }

    @Override
    public void onItemLongClick(FsItemTb data, int position) {

        // The dialog callback hands over the clicked option view, whose tag handleMoreAction
        // matches against the rename, export and delete strings.
        CustItemBottomDialog dialog = new CustItemBottomDialog((dialog1, view) -> {
            handleMoreAction(data, dialog1, view);
        });
        dialog.setTitleAndCheckArray(getResources().getStringArray(R.array.main_more_title), getResources().obtainTypedArray(R.array.main_more_title_drawable));
        dialog.show(getChildFragmentManager(), "main_more_type");
    }

    @Override
    public void onItemChildClick(FsItemTb data, int position) {
        // Any child click toggles the item's collection state through the operations view model.
        CommonUtils.toggleFsItemCollection(data, docRepository, getViewLifecycleOwner());
    }

    /**
     * The VIP flag is read only in onCreate, so a status change shows the new text only after the
     * fragment is created again.
     */
    public final String getDeleteHint() {
        return isVip ? "文章将移至回收站，180天后自动彻底删除" : "文章将移至回收站，15天后自动彻底删除";
    }

    /**
     * Runs a long-press menu action. The clicked view's tag is compared with the localized rename,
     * export and delete strings, so tags must hold exactly that text; an unmatched tag does
     * nothing. Offline, only notes get any action.
     */
    private void handleMoreAction(FsItemTb data, Dialog dialog, View view) {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        String action = (String) view.getTag();
        String jsonCreateDoc = data.getDocType();
        Integer fileType = data.getFileType();
        if ("note".equals(jsonCreateDoc) || isNetworkOnline()) {
            if (getStringSafe(R.string.rename).equals(action)) {
                String defaultText = data.getName();
                // For fileType 7 the .docx extension is hidden while editing, so Plan.docx shows
                // as Plan, and renameDoc adds it back.
                if (fileType != null && 7 == fileType && defaultText.endsWith(".docx")) {
                    defaultText = defaultText.replaceAll("\\.docx$", "");
                }
                // 重命名
                RenameDialog renameDialog = new RenameDialog(context);
                renameDialog.show();
                renameDialog.setOnDismissListener((dialog1) -> onRenameDismissed(dialog1));
                // The callback returns renameDoc's result, which is true in every case once the
                // rename request has been started.
                renameDialog.setDefaultText(defaultText).setCallback(s -> {
                    return renameDoc(fileType, data, s);
                });
            } else if (getStringSafe(R.string.export).equals(action)) {
                // Items with fileType 8 go through the export download and preview; all others go
                // through exportDoc.
                if (fileType != null && fileType == 8) {
                    exportNote(data);
                } else {
                    exportDoc(data);
                }
            } else if (getStringSafe(R.string.delete).equals(action)) {
                showDeleteDialog(data);
            }
        }
    }

    public static void onRenameDismissed(DialogInterface dialog1) {
    }

    /**
     * Adds .docx back for fileType 7 when the typed name lacks it, so Plan2 becomes Plan2.docx,
     * while Plan2.docx stays as typed.
     */
    private boolean renameDoc(Integer fileType, FsItemTb data, String s) {
        String name = s;
        if (fileType != null && 7 == fileType && !name.endsWith(".docx")) {
            name = name + ".docx";
        }
        String fid = data.getFid();
        docRepository.renameFile(fid, name);
        return true;
    }

    /**
     * Shows a confirmation whose body is the retention text from getDeleteHint; only the confirm
     * button calls deleteDoc.
     */
    public final void showDeleteDialog(FsItemTb data) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        CustomTipDialog tipDialog = new CustomTipDialog(context);
        tipDialog.show();
        tipDialog.setSureListener(() -> deleteDoc(data))
                .setTitle("删除提示")
                .setContentAligned(getDeleteHint(), true)
                .setSureTextColor(ResourceUtils.getColor(R.color.font_color_siyuan))
                .setSureBackground(ResourceUtils.getDrawable(R.drawable.shape_rename_delete_btn));
    }

    private void deleteDoc(FsItemTb data) {
        // Deletes through the batch API with a one-element fid array.
        docRepository.deleteFiles(new String[]{data.getFid()});
    }

    /**
     * Creates a document in the plain folder and opens it on success. A non-empty docType uses
     * createDoc, otherwise a non-empty suffix uses createDocSilent, and with neither an
     * unsupported toast is shown. Only notes may be created offline; for any other type the
     * no-network toast is shown and nothing is requested.
     */
    public final void createDoc(String docType, String suffix) {
        VoDocCreateDto dto = new VoDocCreateDto();
        dto.parentFid = UserManager.getInstance().getPlainFolderFid();
        dto.docType = docType;
        dto.suffix = suffix;
        dto.spaceType = 1;
        if (!"note".equals(docType) && !isNetworkOnline()) {
            showToastResource(R.string.no_net);
            return;
        }
        if (!StringUtils.isEmpty(docType)) {
            docRepository.createDoc(dto).observe(this, this::onCreateDocResult);
        } else if (!StringUtils.isEmpty(suffix)) {
            docRepository.createDocSilent(dto).observe(this, this::onCreateDocResult);
        } else {
            showToast("不支持操作");
        }
    }

    /**
     * Opens the new item in the note editor on success; releaseResources runs on both success and
     * failure.
     */
    private void onCreateDocResult(BaseDto<FsItemTb> result) {
        if (result.isSuccess()) {
            FsItemTb item = result.getData();
            Intent intent = buildNoteIntent(item.getDocType(), item.getFid(), item.getFileType());
            if (intent != null) {
                ActivityTransitionUtils.startActivityWithAnimation(requireContext(), intent);
            }
        }
        releaseResources();
    }

    /**
     * Returns null when the fragment is detached or the fid is empty; otherwise it sets only the
     * fid extra, unlike buildDocIntent.
     */
    public final Intent buildNoteIntent(String docType, String fid, Integer fileType) {
        FragmentActivity context = getActivity();
        if (context == null) {
            return null;
        }
        Intent intent = null;
        if (!StringUtils.isEmpty(fid)) {
            // Every docType opens in the note editor, as buildDocIntent opens it.
            intent = new Intent(context, NoteDocActivity_.class);
            intent.putExtra("fid", fid);
        }
        return intent;
    }

    /**
     * Creates the fragment with an empty argument bundle; nothing here reads arguments.
     */
    public static CreateFsListFragment newInstance() {
        Bundle args = new Bundle();
        CreateFsListFragment fragment = new CreateFsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the file preview screen with the file's absolute path and the export title; it expects
     * a non-null file.
     */
    public final void previewFile(File outFile, Activity context) {
        Intent intent = new Intent(getActivity(), FilePreviewActivity.class);
        intent.putExtra("key_file_path", outFile.getAbsolutePath());
        intent.putExtra("title", "导出");
        ActivityTransitionUtils.startActivityWithAnimation(context, intent);
    }

    /**
     * Needs a non-null item and an attached activity, then downloads only once the login check
     * lets it through.
     */
    public final void exportNote(FsItemTb data) {
        if (data == null) {
            return;
        }
        Activity context = getActivity();
        if (context == null) {
            return;
        }
        UserManager.getInstance().checkLoginThen(context, () -> {
            downloadFile(data, context);
        });
    }

    private void downloadFile(FsItemTb data, Activity context) {
        // Sends the downloading text as an event before the request; onDownloadFinished calls
        // releaseResources when the file arrives.
        sendViewModelEvent(getStringSafe(R.string.str_download_ing));
        // The last argument is passed as null; the observer is tied to the view lifecycle, so it
        // stops with the view.
        fileViewModel.downloadExportFile(data.getSourceId(), data.getName(), data.getFid(), null).observe(getViewLifecycleOwner(), external -> onDownloadFinished(context, external));
    }

    private void onDownloadFinished(Activity context, File outFile) {
        releaseResources();
        previewFile(outFile, context);
    }

    /**
     * Runs downloadAndOpen after the login check; docType is read before the check, so the
     * callback uses the value seen at tap time.
     */
    public final void exportDoc(FsItemTb data) {
        String docType = data.getDocType();
        data.getFileType();
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        UserManager.getInstance().checkLoginThen(context, () -> {
            downloadAndOpen(data, docType, context);
        });
    }

    /**
     * Gets a local file for the item and hands it to onExportFileReady. Offline it returns without
     * any message. Notes are exported as a docx file named after the item. Other files are
     * downloaded into a per-fid export directory unless a cached copy is still current.
     */
    private void downloadAndOpen(FsItemTb data, String docType, FragmentActivity context) {
        if (!isNetworkOnline()) {
            return;
        }

        String fid = data.getFid();
        Long modifyTime = data.getModifyTime();
        Observer<File> observer = file -> onExportFileReady(docType, context, fid, modifyTime, file);
        if ("note".equals(docType)) {
            String fileName = FileManager.buildFileName(data.getName(), "docx");
            int format = 1;
            docRepository.exportFile(fid, fileName, format).observe(this, observer);
        } else {
            String name = data.getName();
            File rootDir = FileManager.getSubDir(fid, "export");
            File outFile = new File(rootDir, name);
            if (outFile.exists()) {
                // The key joins uid and fid, so each user keeps a separate cache stamp for the
                // same file.
                String key = "key_download_fid" + UserManager.getInstance().getUid() + fid;
                // With no stamp stored, the default is the item's own modifyTime, so an existing
                // file is reused. For example, stored 100 against item 120 differs and the file is
                // downloaded again, while stored 120 matches and the cached file opens at once.
                long lastModifyTime = PrefsStore.getDefault().getLong(key, modifyTime);
                if (lastModifyTime == modifyTime) {
                    observer.onChanged(outFile);
                    return;
                }
            }
            // A fresh download reaches the same observer, which records the item's modifyTime as
            // the new stamp.
            docRepository.downloadSafetyChainFile(fid, name).observe(this, observer);
        }
    }

    /**
     * Ignores results that arrive after the fragment is gone. Notes are previewed in the app.
     * Other files first record the stamp used by downloadAndOpen's cache check, then open in an
     * external app chosen by the MIME type guessed from the file name, with a toast when no app
     * can handle it.
     */
    private void onExportFileReady(String docType, FragmentActivity context, String fid, Long modifyTime, File outFile) {
        if (!isFragmentAlive()) {
            return;
        }
        if (outFile != null) {
            if ("note".equals(docType)) {
                previewFile(outFile, context);
            } else {
                String key = "key_download_fid" + UserManager.getInstance().getUid() + fid;
                PrefsStore.getDefault().putLong(key, modifyTime);
                boolean opened = AttachmentUtils.openFile(context, outFile, FileUtils.guessMimeType(outFile.getName()));
                if (!opened) {
                    showToastResource(R.string.tip_no_match_app);
                }
            }
        } else {
            logDebug("export file not exist");
        }
    }


    /**
     * Opens the URL in the agreement web screen with an empty title.
     */
    public final void openWebPage(String name, String url) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PrivacyAgreeActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        ActivityTransitionUtils.startActivityWithAnimation(context, intent);
    }

    /**
     * Tracks whether the list sits at its top and acts only when that changes, calling
     * onRefreshStateChanged and hiding the keyboard on reaching the top. It returns early while
     * the refresh header is visible and refreshing, so a pull gesture does not flip the state. The
     * cast requires a PullToRefreshRecyclerView.
     */
    public final void updateTopState(RecyclerView recyclerView) {
        // 下拉刷新时，不调整状态
        PullToRefreshRecyclerView pullView = (PullToRefreshRecyclerView) recyclerView;
        View header = pullView.getRefreshHeader();
        if (header != null) {
            if ((header.getBottom() > 0) && pullView.isRefreshing()) {
                return;
            }
        }
        boolean isTop = isListAtTop(recyclerView);
        if (isAtTop == isTop) {
            return;
        }
        isAtTop = isTop;
        onRefreshStateChanged(isTop);
        if (isTop) {
            KeyboardUtils.hideSoftInput(recyclerView);
        }
    }

    /**
     * Hook that receives the new top state; empty here.
     */
    public void onRefreshStateChanged(boolean top) {
    }


    /**
     * Runs the same top check as the scroll listener while the user drags the list.
     */
    public PullToRefreshRecyclerView.TouchMoveListener touchMoveListener =
            (recyclerView, distance, maxDistance) -> onTouchMove(recyclerView, distance, maxDistance);

    private void onTouchMove(RecyclerView recyclerView, float distance, float maxDistance) {
        updateTopState(recyclerView);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initListView() {
        //创建并设置Adapter
        adapter = new FsListAdapter();
        adapter.setShowPcIcon(true);
        adapter.setItemLongClickListener(this);
        adapter.setItemChildClickListener(this);
        adapter.setItemSelectListener(this);


        listView.addOnScrollListener(scrollListener);
        listView.setTouchMoveListener(touchMoveListener);

        listView.setLayoutManager(new WrapContentLinearLayoutManager(requireContext()));
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // This item touch listener never intercepts, so touches pass through to the items.
        listView.setOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                return false;
            }
        });

        exposureHelper = new LoadMoreScrollHelper(listView, this);
    }

    /**
     * Starts true to match a fresh list, so the first check acts only once the list leaves the
     * top.
     */
    public boolean isAtTop = true;

    /**
     * Treats the list as at its top when the child at index 1, not 0, is the view of the first
     * visible adapter position and its top is not above the list. If that position has view type
     * 10000, the next position is compared instead. With one child or none, the list counts as at
     * top. The layout manager must be a LinearLayoutManager.
     */
    public boolean isListAtTop(RecyclerView recyclerView) {
        final int listCount = recyclerView.getChildCount();
        if (listCount > 1) {
            View listFirstView = recyclerView.getChildAt(1);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            int first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            final int type = adapter.getItemViewType(first);
            // the first item of type 10000 is skipped when checking the top position
            if (type == 10000) {
                first++;
            }
            View topView = manager.findViewByPosition(first);
            return (topView != null) && (listFirstView == topView) && (listFirstView.getTop() >= 0);
        }
        return true;
    }

    @Override
    public void onConnected() {
        refreshUserInfo();
        pendingRefresh = true;
        final String fid = UserManager.getInstance().getPlainFolderFid();
        homeViewModel.loadFirstPage(fid);
    }

    public final void refreshUserInfo() {
        UserManager.getInstance().isLoggedIn();
    }

    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener createGwClickListener = view -> {
        if (view.getId() == R.id.iv_create_gw) {
            Analytics.trackEventSimple("str_event_home_click_create", R.string.str_event_home_click_create, "1.0.0");
            CreateDocDialog createDocDialog = CreateDocDialog.newInstance();
            createDocDialog.show(getChildFragmentManager(), "home_create_fragment");
            createDocDialog.setOnDocCreatedListener(() -> {
                createNote();
            });
        }
    };

    private void createNote() {
        // A null suffix means createDoc takes the docType branch.
        createDoc("note", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        listView = root.findViewById(R.id.rv_list_view);
        emptyView = root.findViewById(R.id.ev_empty);
        netErrorView = root.findViewById(R.id.ev_net_error);

        initListView();

        createGwButton = root.findViewById(R.id.iv_create_gw);
        createGwButton.setOnClickListener(createGwClickListener);
        createGwGif = root.findViewById(R.id.iv_create_gw_gif);
        createGwContainer = root.findViewById(R.id.ll_create_gw_container);
        createGwLayout = root.findViewById(R.id.cl_create_gw_container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sendEmptyEvent();

        homeViewModel.loadingState.observe(getViewLifecycleOwner(), this::onUserStateChanged);

        homeViewModel.items.observe(getViewLifecycleOwner(), this::onFileListChanged);

        EventEmitter.instance.on("key_event_refresh_list", refreshListListener);

        EventEmitter.instance.on("key_event_login_update", loginUpdateListener);

        loadHomeData();
    }

    /**
     * Kept as a field so that the same instance can be passed to off in onDestroy.
     */
    public final Consumer<Boolean> refreshListListener = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean refresh) {
            onRefreshEvent(refresh);
        }
    };

    public final Consumer<Boolean> loginUpdateListener = new Consumer<Boolean>() {

        @Override
        public void accept(Boolean isLoginSilent) {
            onLoginChanged(isLoginSilent);
        }

    };

    /**
     * A true event reloads the plain folder with false as the second argument; a false event does
     * nothing.
     */
    private void onRefreshEvent(Boolean refresh) {
        logDebug("create note refreshListLD", "aBoolean = " + refresh);
        if (refresh) {
            final String fid = UserManager.getInstance().getPlainFolderFid();
            homeViewModel.reload(fid, false);
        }
    }

    /**
     * Only a true value, logged as a change from guest to login, reloads the folder for the new
     * user.
     */
    private void onLoginChanged(Boolean loggedIn) {
        if (loggedIn) {
            logDebug("user change ", "Anonymity -> login");
            final String fid = UserManager.getInstance().getPlainFolderFid();
            homeViewModel.reload(fid, false);
            reloadData();
        }
    }

    /**
     * Sets tab type 3 on the list view model before asking for the first page.
     */
    public final void loadHomeData() {
        homeViewModel.tabType.setValue(3);
        final String fid = UserManager.getInstance().getPlainFolderFid();
        homeViewModel.loadFirstPage(fid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        docRepository = getViewModel(FsOptViewModel.class);
        noteRepository = createViewModelProvider().get(SparkViewModel.class);
        userRepository = createViewModelProvider().get(MaterialViewModel.class);
        homeViewModel = getViewModel(FsListViewModel.class);
        createDocViewModel = createViewModelProvider().get(LoginViewModel.class);
        fileViewModel = createViewModelProvider().get(PptViewModel.class);
        shareViewModel = createViewModelProvider().get(UserViewModel.class);
        isVip = PrefsStore.getDefault().getBoolean("key_sp_user_vip_or_svip", false);
    }

    /**
     * A false state means loading has finished, so it stops the refresh animation and clears
     * pendingRefresh; true values are ignored.
     */
    private void onUserStateChanged(Boolean state) {
        if (!state) {
            pendingRefresh = false;
            listView.refreshComplete();
        }
    }

    /**
     * Feeds the adapter from the list view model. It clears the paging helper's loading flag,
     * calls releaseResources and shows the empty view for an empty list. It also shows the footer
     * when hasMore is null or false, so a last page with hasMore false gets a footer.
     */
    private void onFileListChanged(List<FsItemTb> items) {
        exposureHelper.setLoading(false);
        logDebug("desktop notifyDateSetChanged");
        releaseResources();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setData(items);

        Boolean hasMore = homeViewModel.hasMore.getValue();
        adapter.setShowFooter(hasMore == null || !hasMore);
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateTopState(recyclerView);
        }

    };

    @Override
    public void onStart() {
        super.onStart();
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
    }


    /**
     * Seeds the guest samples once per install. The flag defaults to true; after deleting any
     * 0Anonymity-1 and 0Anonymity-2 items and creating them again, it is set false, so later
     * resumes skip this.
     */
    public final void loadAnonymityDefaults() {
        // 游客模式
        boolean needsLoad = PrefsStore.getDefault().getBoolean("key_load_anonymity_default_data_modify_4", true);
        if (needsLoad) {
            deleteSampleDocs(0L);
            createDefaultDocs(false);
            PrefsStore.getDefault().putBoolean("key_load_anonymity_default_data_modify_4", false);
        }
    }

    /**
     * Seeds samples for a logged-in uid, only when the uid is non-zero, differs from the last uid
     * seeded and has no per-uid marker. For uid 42, with last seeded 0 and no marker, it deletes
     * 42Anonymity-1 and 42Anonymity-2, creates them again and stores 42. The marker is written
     * only when the guide is created, so a failed creation is retried only after another uid has
     * been seeded.
     */
    public final void loadCuidDefaults() {
        Long uid = UserManager.getInstance().getUid();
        String seededKey = uid + "key_load_cuid_default_data_modify_4";
        String seededMarker = PrefsStore.getDefault().getString(seededKey);
        long lastSeededUid = PrefsStore.getDefault().getLong("key_load_cuid_default_data_modify_4", 0L);
        if (lastSeededUid != uid && uid != 0L && StringUtils.isEmpty(seededMarker)) {
            deleteSampleDocs(uid);
            createDefaultDocs(true);
            PrefsStore.getDefault().putLong("key_load_cuid_default_data_modify_4", uid);
        }
    }

    @Override
    public void onResume() {
        // Guest defaults are checked before uid defaults, and isLoaded ends false on both the
        // guest and the logged-in path.
        super.onResume();
        boolean isGuest = UserManager.getInstance().isGuest();
        if (PrefsStore.getDefault().getBoolean("key_create_doc_first", true)) {
            PrefsStore.getDefault().putBoolean("key_create_doc_first", false);
        }
        if (isGuest) {
            isLoaded = false;
        }
        loadAnonymityDefaults();
        loadCuidDefaults();
        if (isLoaded) {
            isLoaded = false;
        }
    }

    /**
     * Removes the two sample fids for a login id; loginId 0 targets the guest samples 0Anonymity-1
     * and 0Anonymity-2.
     */
    public final void deleteSampleDocs(long loginId) {
        String fid1 = "" + loginId + "Anonymity-1";
        String fid2 = "" + loginId + "Anonymity-2";
        homeViewModel.deleteItems(fid1, fid2);
    }

    /**
     * Creates the sample notice and the usage guide in the plain folder, with fids built from the
     * uid, or 0 for guests. Logged-in users go through createDocForced and guests through
     * createDoc. Only the guide's result is observed, and its success writes the per-uid marker
     * that loadCuidDefaults reads.
     */
    public final void createDefaultDocs(boolean isLoggedIn) {
        VoDocCreateDto noticeDto = new VoDocCreateDto();
        Long uid = isLoggedIn ? UserManager.getInstance().getUid() : 0L;
        noticeDto.name = "示例：关于加强“国庆”、“中秋”两节期间安全稳定工作的通知";
        noticeDto.parentFid = UserManager.getInstance().getPlainFolderFid();
        noticeDto.spaceType = 1;
        if (isLoggedIn) {
            String fid = uid + "Anonymity-1";
            homeViewModel.createDocForced(noticeDto, null, fid);
        } else {
            String fid = uid + "Anonymity-1";
            homeViewModel.createDoc(noticeDto, null, fid);
        }

        VoDocCreateDto guideDto = new VoDocCreateDto();
        // The guide name embeds the localized app name and ends in .docx.
        guideDto.name = "如何使用" + getStringSafe(R.string.app_name) + "app助力写作.docx";
        guideDto.parentFid = UserManager.getInstance().getPlainFolderFid();
        guideDto.spaceType = 1;
        Observer<BaseDto<FsItemTb>> observer = httpResp -> onDefaultDataLoaded(uid, httpResp);
        if (isLoggedIn) {
            String fid = uid + "Anonymity-2";
            homeViewModel.createDocForced(guideDto, null, fid).observe(getViewLifecycleOwner(), observer);
        } else {
            String fid = "0" + "Anonymity-2";
            homeViewModel.createDoc(guideDto, null, fid).observe(getViewLifecycleOwner(), observer);
        }
    }

    /**
     * On success it stores the uid under a uid-prefixed key; uid 42 writes 42 under
     * 42key_load_cuid_default_data_modify_4, and guests write 0 under the 0-prefixed key.
     */
    public static void onDefaultDataLoaded(Long uid, BaseDto<FsItemTb> httpResp) {
        if (httpResp.isSuccess()) {
            PrefsStore.getDefault().putString(uid + "key_load_cuid_default_data_modify_4", "" + uid);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        listView.removeOnScrollListener(scrollListener);
        Activity activity = getActivity();
        if (activity != null) {
            KeyboardUtils.fixSoftInputLeaks(activity.getWindow());
        }

        EventEmitter.instance.off("key_event_login_update", loginUpdateListener);
        EventEmitter.instance.off("key_event_refresh_list", refreshListListener);
        super.onDestroy();
    }

    @Override
    public void onRefreshTimeOut() {
        removeAllCallbacks();
    }

    @Override
    public void onLoadMore() {
        final String fid = UserManager.getInstance().getPlainFolderFid();
        homeViewModel.refresh(fid);
    }
}
