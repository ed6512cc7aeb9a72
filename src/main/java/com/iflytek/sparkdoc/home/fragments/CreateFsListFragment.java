/*
 * Shows the home list of documents in a pull-to-refresh RecyclerView backed by FsListViewModel,
 * and lets the user create, open, rename, delete, star and export entries. Lifecycle callbacks
 * drive loading: onActivityCreated feeds LiveData into the adapter and creates sample documents on
 * first install, and onResume creates them once per new user id and then reloads the list.
 * Pull-to-refresh and load-more go back to the same view model with parent id "0". Scroll, touch
 * and soft-keyboard events share the lastVisibleBo state, which toggles the floating create button
 * and notifies the OnProcessShowFirstItem callback. Opening an item either starts the note editor
 * or exports the file through FsOptViewModel, then shows it in a preview screen or hands it to a
 * system app.
 */
package com.iflytek.sparkdoc.home.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreate;
import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.activity.FilePreviewActivity;
import com.iflytek.sparkdoc.adapter.BaseAdapter;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.core.constants.OpsDefault;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.files.FileManager;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.home.adapter.FsListAdapter;
import com.iflytek.sparkdoc.note.activity.NoteDocActivity_;
import com.iflytek.sparkdoc.utils.AttachmentUtil;
import com.iflytek.sparkdoc.utils.FileUtils;
import com.iflytek.sparkdoc.utils.IntentUtil;
import com.iflytek.sparkdoc.utils.MediaFileUtils;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.utils.Utils;
import com.iflytek.sparkdoc.viewmodels.DesktopViewModel;
import com.iflytek.sparkdoc.viewmodels.FsListViewModel;
import com.iflytek.sparkdoc.viewmodels.FsOptViewModel;
import com.iflytek.sparkdoc.viewmodels.LoginViewModel;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.views.OnLoadMoreTouchListener;
import com.iflytek.sparkdoc.views.dialog.CustItemBottomDialog;
import com.iflytek.sparkdoc.views.dialog.CustomTipDialog;
import com.iflytek.sparkdoc.views.dialog.RenameDialog;
import com.iflytek.sparkdoc.common.views.pulltorefreshrecyclerview.PullToRefreshRecyclerView;

import java.io.File;

import softinput.SoftInputUtils;

/**
 * 主页 fs列表
 */
public class CreateFsListFragment extends BaseFragment implements PullToRefreshRecyclerView.OnRefreshListener, OnLoadMoreTouchListener.OnLoadMoreListener,
        BaseAdapter.OnItemClickListener<FsItemTb>, BaseAdapter.OnItemStarClickListener<FsItemTb>, BaseAdapter.OnItemMoreClickListener<FsItemTb> {

    public PullToRefreshRecyclerView refreshRecycleView;
    public FsListAdapter fsListAdapter;

    public EmptyView evEmpty;
    public EmptyView evNet;

    /**
     * Optional receiver of list-top changes; processFirstItem skips the call while this is null,
     * so the host may set it at any time or never.
     */
    private OnProcessShowFirstItem mOnProcessShowFirstItem;

    public interface OnProcessShowFirstItem {
        /**
         * Receives true when the first item has come into view and false once it has scrolled
         * away, and only on a change of that state.
         */
        void onShowFirstItem(boolean hide);
    }

    private boolean isRefresh;

    public FsOptViewModel mFsOptViewModel;
    public FsListViewModel mFsListViewModel;
    public DesktopViewModel mDesktopViewModel;
    private LoginViewModel mLoginViewModel;

    // 监听网络状态的观察者
    private NetworkUtils.OnNetworkStatusChangedListener changedListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            logDebug("onConnected", networkType + "");
            onChangeNetAbs();
        }

        @Override
        public void onDisconnected() {
            logDebug("onDisconnected");
        }
    };


    /**
     * 设置有网络后的处理
     */
    public void onChangeNetAbs() {
        // The one-second delay runs the refresh after the connection change instead of inside the
        // network callback.
        postDelayed(() -> mDesktopViewModel.onNetConnectedRefresh(), 1000);
    }

    /**
     * Pull and drag moves can shift the list without a normal scroll event, so they run the same
     * visibility check as onScrollListener.
     */
    public PullToRefreshRecyclerView.TouchMoveListener touchMoveListener = (recyclerView, dx, dy) -> processSearchVisible(recyclerView);

    /**
     * Starts true because the list opens at its top; processSearchVisible acts only when the
     * computed state differs from this value.
     */
    private boolean lastVisibleBo = true;

    public RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            processSearchVisible(recyclerView);
        }
    };

    /**
     * Casts the RecyclerView to PullToRefreshRecyclerView, so it must only be given that view. The
     * check does nothing while any part of the refresh header is still on screen (bottom above 0),
     * so a pull does not flicker the create button.
     */
    private void processSearchVisible(RecyclerView recyclerView) {
        // 如果刷新的头没有消失,就不处理
        if (((PullToRefreshRecyclerView) recyclerView).getRefreshHeader() != null
                && ((PullToRefreshRecyclerView) recyclerView).getRefreshHeader().getBottom() > 0) {
            return;
        }

        final boolean canRecyclerViewFirstShow = canRecyclerViewFirstShow(recyclerView);
        // Comparing with the last state makes repeated scroll events fire the callback, the
        // animation and the keyboard hide once per change rather than once per pixel.
        if (lastVisibleBo != canRecyclerViewFirstShow) {
            lastVisibleBo = canRecyclerViewFirstShow;
            processFirstItem(canRecyclerViewFirstShow);
            if (!canRecyclerViewFirstShow) {
                hideAnimateView(ivCreate);
            } else {
                showAnimateView(ivCreate);
            }
            // When the top comes back into view, the soft keyboard is also closed.
            if (canRecyclerViewFirstShow) {
                SoftInputUtils.hideSoftInput(recyclerView);
            }
        }
    }

    public void processFirstItem(boolean isFirstItem) {
        if (mOnProcessShowFirstItem != null) {
            mOnProcessShowFirstItem.onShowFirstItem(isFirstItem);
        }
    }

    /**
     * Sets an empty argument Bundle; the fragment reads no arguments.
     */
    public static CreateFsListFragment newInstance() {
        Bundle args = new Bundle();
        CreateFsListFragment fragment = new CreateFsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnProcessShowFirstItem(OnProcessShowFirstItem onProcessShowFirstItem) {
        mOnProcessShowFirstItem = onProcessShowFirstItem;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshRecycleView = view.findViewById(R.id.rv_list_view);
        evEmpty = view.findViewById(R.id.ev_empty);
        evNet = view.findViewById(R.id.ev_net_error);
        // The list is set up before ivCreate is looked up, but the scroll listeners that use
        // ivCreate only run after the view is laid out and scrolled.
        initRVRecent();
        ivCreate = view.findViewById(R.id.iv_create_gw);
        setClickView(ivCreate);
    }

    /**
     * 初始化最近列表
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initRVRecent() {
        fsListAdapter = new FsListAdapter();
        fsListAdapter.setShowPc(true);
        // The fragment itself handles row clicks, star clicks and more-menu clicks through the
        // three BaseAdapter listener interfaces it implements.
        fsListAdapter.setOnItemMoreClickListener(CreateFsListFragment.this);
        fsListAdapter.setOnItemStarClickListener(CreateFsListFragment.this);
        fsListAdapter.setOnItemClickListener(CreateFsListFragment.this);

        // The touch listener calls back onLoadMore on this fragment, while setOnRefreshListener
        // below routes pull-down to onRefresh.
        refreshRecycleView.setOnTouchListener(new OnLoadMoreTouchListener(requireContext(), refreshRecycleView, this));
        refreshRecycleView.addOnScrollListener(onScrollListener);
        refreshRecycleView.setTouchMoveListener(touchMoveListener);
        refreshRecycleView.setLayoutManager(new LinearLayoutManager(requireContext()));
        refreshRecycleView.setAdapter(fsListAdapter);
        refreshRecycleView.setOnRefreshListener(this);
    }

    /**
     * Returns false for a null view, a missing LayoutManager or no attached children. Otherwise it
     * takes the last attached child and reports whether its bottom plus bottom margin goes past
     * the RecyclerView's bottom, meaning more content lies below.
     */
    public boolean canRecyclerViewScrollVertically(RecyclerView recyclerView) {
        // 检查 recyclerView 是否为空
        if (recyclerView == null) {
            return false;
        }

        // 获取 LayoutManager
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }

        // 检查 RecyclerView 是否有内容
        int itemCount = layoutManager.getChildCount();
        if (itemCount == 0) {
            return false;
        }

        // 获取最后一个可见的 view
        View lastVisibleItemView = layoutManager.getChildAt(itemCount - 1);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) lastVisibleItemView.getLayoutParams();

        // 判断最后一个可见的 view 是否超出 RecyclerView 的可视区域
        return lastVisibleItemView.getBottom() + layoutParams.bottomMargin > recyclerView.getBottom();
    }

    /**
     * With at most one attached child the list counts as showing its top. Otherwise it takes the
     * first visible adapter position, moves one past it when that item has view type 10000, and
     * returns true only if that item's view is the child at index 1 and its top is not above the
     * list's top edge.
     */
    public boolean canRecyclerViewFirstShow(RecyclerView recyclerView) {
        if (recyclerView.getChildCount() > 1) {
            View v = recyclerView.getChildAt(1);
            RecyclerView.LayoutManager linearLayoutManager = recyclerView.getLayoutManager();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // Relies on the layout manager being a LinearLayoutManager, which initRVRecent
            // installs.
            int index = ((LinearLayoutManager) linearLayoutManager).findFirstVisibleItemPosition();
            // 首个可见项为 10000 类型时跳过它
            if (adapter.getItemViewType(index) == 10000) {
                // Example: first visible position 0 with type 10000 becomes index 1, so the next
                // item's view is compared with child 1.
                index++;
            }
            View firstV = linearLayoutManager.findViewByPosition(index);
            return firstV != null && v == firstV && v.getTop() >= 0;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two operation view models come from createViewModel, while the desktop and login
        // models come from getViewModelProvider.
        mFsOptViewModel = createViewModel(FsOptViewModel.class);
        mFsListViewModel = createViewModel(FsListViewModel.class);
        mDesktopViewModel = getViewModelProvider().get(DesktopViewModel.class);
        mLoginViewModel = getViewModelProvider().get(LoginViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateViewAbs(inflater, container);
    }

    public View onCreateViewAbs(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_create_list_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On first install the anonymous sample documents are created once. The flag is cleared
        // right after the calls start, not after they succeed, so a failed creation is not
        // retried.
        final Boolean first = SPUtils.getInstance().getBoolean("key_load_anonymity_default_data", true);
        if (first) {
            doDefaultData(false);
            SPUtils.getInstance().put("key_load_anonymity_default_data", false);
        }

        // Only a false value is handled: it ends the pull-to-refresh animation whether the load
        // succeeded or failed.
        mFsListViewModel.mRefreshIndicatorLiveData.observe(getViewLifecycleOwner(), b -> {
            if (!b) {
                isRefresh = false;
                refreshRecycleView.refreshComplete();
            }
        });

        mFsListViewModel.mFsSpaceListLiveDatas.observe(this.getViewLifecycleOwner(), nChatItemVos -> {
            logDebug("desktop notifyDateSetChanged");

            // An empty list shows the empty view; any non-empty list hides it.
            evEmpty.setVisibility(nChatItemVos.size() == 0 ? View.VISIBLE : View.GONE);
            fsListAdapter.setDatas(nChatItemVos);
            final Boolean aBoolean = mFsListViewModel.mSpaceMainHasNextPageLiveData.getValue();
            // A null or false has-next-page value marks the adapter as holding all items, so a
            // missing value counts as the end of the list.
            fsListAdapter.setAllItems(aBoolean == null || !aBoolean);

        });

        // An open keyboard hides the create button. When it closes, the button returns after 100
        // ms, letting the layout settle first.
        SoftInputUtils.setSoftInputListener(requireActivity(), keyboardHeight -> {
            if (keyboardHeight > 0) {
                hideAnimateView(ivCreate);
            } else {
                ivCreate.postDelayed(() -> showAnimateView(ivCreate), 100);
            }
        });
    }

    private void _loadData() {
        // Selects tab type 3 before the refresh so the view model loads that tab for parent id
        // "0".
        mFsListViewModel.mSpaceTabTypeLiveData.setValue(3);
        mFsListViewModel.onRefreshSpace("0");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The per-user marker is a string stored under the uid prefixed to the key, and it is
        // written only when the second sample document is created successfully.
        Long curUid = UserManager.get().getCurUid();
        String curUserLoadDefaultData = SPUtils.getInstance().getString(curUid + "key_load_cuid_default_data");
        // 新用户,预置数据加载一次
        if (SPUtils.getInstance().getLong("key_load_cuid_default_data", 0) != curUid
                && curUid != 0 && StringUtils.isEmpty(curUserLoadDefaultData)) {
            doDefaultData(true);
            SPUtils.getInstance().put("key_load_cuid_default_data", curUid.longValue());
        }

        // The list is reloaded on every resume, so changes made in other screens show up on
        // return.
        _loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is handed over in onStart and handed to NetworkUtils.j in onStop, so the
        // two calls pair with the visible lifecycle.
        NetworkUtils.i(changedListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkUtils.j(changedListener);
    }

    @Override
    public void onDestroy() {
        // Detaches the scroll listener and the keyboard listener added during setup;
        // requireActivity throws if the fragment is already detached.
        refreshRecycleView.removeOnScrollListener(onScrollListener);
        SoftInputUtils.removeSoftInputListener(requireActivity().getWindow());
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        mFsListViewModel.onLoadMore("0");
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        mFsListViewModel.onRefreshSpace("0");
    }

    @Override
    public void onRefreshTimeOut() {
        // A null token clears every pending callback and message on mHandler, not just those tied
        // to the refresh.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 首次安装加载默认数据（预置数据）
     *
     * @param ifLogin 首次登陆app 和 首次登陆用户
     */
    private void doDefaultData(boolean ifLogin) {
        // The first sample is created and its result is not observed; only the second sample's
        // result sets the per-user marker and copies assets.
        final VoDocCreate createTxt = new VoDocCreate();
        final Long curUid = UserManager.get().getCurUid();
        createTxt.name = "示例：关于加强“国庆”、“中秋”两节期间安全稳定工作的通知";
        createTxt.parentFid = "0";
        createTxt.spaceType = 1;

        // A signed-in user gets the uid-based fid prefix, for example 42 becomes "42Anonymity-1",
        // while the anonymous path passes no fid.
        if (ifLogin) {
            //登陆用户首次加载
            mFsListViewModel.docAnonymityCreateByUid(createTxt, OpsDefault.getOps1(), curUid + "Anonymity-1");
        } else {
            //匿名用户首次加载
            mFsListViewModel.docAnonymityCreate(createTxt, OpsDefault.getOps1());
        }


        final VoDocCreate createTxt1 = new VoDocCreate();
        createTxt1.name = "如何使用星火大模型助力写作.docx";
        createTxt1.parentFid = "0";
        createTxt1.spaceType = 1;
        // On success, copies the "doc" asset folder into that document's original-image directory
        // and writes the per-user marker that onResume checks.
        Observer<BaseDto<FsItemTb>> oDefault = baseDtoLiveData -> {
            if (baseDtoLiveData.isSuccess()) {
                FileUtils.AssetToSD("doc", FileManager.getOriImageDirPath(baseDtoLiveData.data.getFid()));
                SPUtils.getInstance().put(curUid + "key_load_cuid_default_data", curUid + "");
            }
        };
        if (ifLogin) {
            mFsListViewModel.docAnonymityCreateByUid(createTxt1, OpsDefault.getOps2(), curUid + "Anonymity-2")
                    .observe(getViewLifecycleOwner(), oDefault);
        } else {
            mFsListViewModel.docAnonymityCreate(createTxt1, OpsDefault.getOps2())
                    .observe(getViewLifecycleOwner(), oDefault);
        }

    }

    /**
     * Note creation works offline; any other type needs a network connection and otherwise shows a
     * no-network toast and returns.
     */
    private void addFile(String docType, String suffix) {
        VoDocCreate createTxt = new VoDocCreate();
        createTxt.parentFid = "0";
        createTxt.docType = docType;
        createTxt.suffix = suffix;
        createTxt.spaceType = 1;
        if (!"note".equals(docType) && !isOnline()) {
            ToastUtils.show(R.string.no_net);
            return;
        }
        // On success, opens the new document through getJumpIntent. Loading is cancelled whether
        // or not creation succeeded.
        Observer<BaseDto<FsItemTb>> oCreate = baseDtoLiveData -> {
            if (baseDtoLiveData.isSuccess()) {
                final FsItemTb fsItemTb = baseDtoLiveData.getData();
                Intent intent = getJumpIntent(fsItemTb.getDocType(), fsItemTb.getFid(), fsItemTb.getFileType());
                if (intent != null) {
                    IntentUtil.startActivity(requireContext(), intent);
                }
            }
            cancelLoading();
        };

        // A non-empty docType goes to docCreate, an empty docType with a suffix goes to
        // docCreateOffice, and with neither the user only sees an unsupported-operation toast.
        if (!StringUtils.isEmpty(docType)) {
            mFsOptViewModel.docCreate(createTxt).observe(this, oCreate);
        } else if (!StringUtils.isEmpty(suffix)) {
            mFsOptViewModel.docCreateOffice(createTxt).observe(this, oCreate);
        } else {
            ToastUtils.show("不支持操作");
        }
    }

    /**
     * Returns a NoteDocActivity_ intent carrying the fid for any non-empty fid, and null when fid
     * is empty.
     */
    private Intent getJumpIntent(String docType, String fid, Integer fileType) {
        Intent intent = null;
        if (!StringUtils.isEmpty(fid)) {
            intent = new Intent(requireActivity(), NoteDocActivity_.class);
            intent.putExtra("fid", fid);
        }
        return intent;
    }

    /**
     * Decides how a tapped item opens. A note or any fid containing "Anonymity" opens
     * NoteDocActivity_; "sheet" shows an info toast; file types 7, 8 and 9 return null with no
     * toast; anything else shows an unsupported-type toast. Only the first branch returns an
     * intent.
     */
    private Intent getJumpIntent1(String docType, String fid, Integer fileType) {
        Intent intent = null;
        if (!StringUtils.isEmpty(fid)) {
            intent = new Intent();
            if ("note".equals(docType) || fid.contains("Anonymity")) {
                intent = new Intent(getActivity(), NoteDocActivity_.class);
            } else if ("sheet".equals(docType)) {
                ToastUtils.show(getString(R.string.str_rec_info_tip));
                return null;
            } else if (fileType != null && (7 == fileType || 9 == fileType || 8 == fileType)) {
                return null;
            } else {
                ToastUtils.show(getString(R.string.no_suport_type));
                return null;
            }
            intent.putExtra("fid", fid);
        }
        return intent;
    }

    /**
     * Gives every passed view the shared click handler, which acts only on the create button id.
     */
    private void setClickView(View... views) {
        for (View view : views) {
            view.setOnClickListener(viewClick);
        }
    }

    private View ivCreate;

    private View.OnClickListener viewClick = view -> {
        if (view.getId() == R.id.iv_create_gw) {
            HomeCreateFragment fragment = HomeCreateFragment.newInstance();
            // Shows the create sheet, whose new-document action calls addFile("note", null), so it
            // always takes the docCreate path.
            fragment.show(getChildFragmentManager(), "home_create_fragment");
            fragment.setCreateNewDoc(() -> addFile("note", null));
        }
    };


    @Override
    public void onItemClick(FsItemTb entity, int position) {
        // Offline, only notes react to a tap; other items are ignored silently. getFid must not be
        // null here, since contains is called on it.
        if ("note".equals(entity.getDocType()) || isOnline()) {
            final Integer fileType = entity.getFileType();
            Intent intent = null;
            boolean contains = entity.getFid().contains("Anonymity");
            // File type 7 without an "Anonymity" fid goes straight to export and system open. The
            // same type with an "Anonymity" fid goes through getJumpIntent1 and opens in the note
            // editor.
            if(fileType != null && 7 == fileType && !contains){
                systemOpen(entity);
                return;
            }
            intent = getJumpIntent1(entity.getDocType(), entity.getFid(), fileType);
            if (intent != null) {
                IntentUtil.startActivity(requireContext(), intent);
            }
        }
    }

    @Override
    public void onItemStarClick(FsItemTb entity, int position) {
        // Starring is delegated to Utils.processCollection with the view lifecycle, so its result
        // observers end with the view.
        Utils.processCollection(entity, mFsOptViewModel, getViewLifecycleOwner());
    }

    @Override
    public void onItemMoreClick(FsItemTb entity, int position) {
        // The tapped menu row's tag holds its title string, which is compared with the rename,
        // export and delete string resources. Offline, every action on a non-note item is ignored.
        new CustItemBottomDialog((dialog1, view) -> {
            String val = (String) view.getTag();
            String docType = entity.getDocType();
            Integer fileType = entity.getFileType();
            if ("note".equals(docType) || isOnline()) {
                if (getString(R.string.rename).equals(val)) {
                    // The create button is hidden while the rename dialog is open and shown again
                    // when it closes.
                    ivCreate.setVisibility(View.GONE);
                    String docName = entity.getName();
                    // For file type 7 the ".docx" ending is cut from the prefilled name and added
                    // back on save. Example: "report.docx" shows as "report", and typing "final"
                    // saves "final.docx".
                    if (fileType != null && 7 == fileType && docName.endsWith(".docx")) {
                        docName = docName.replaceAll("\\.docx$", "");
                    }
                    RenameDialog dialog2 = new RenameDialog(requireContext());
                    dialog2.show();
                    dialog2.setOnDismissListener(dialog3 -> {
                        ivCreate.setVisibility(View.VISIBLE);
                    });
                    String finalDocName = docName;
                    dialog2.setPreText(finalDocName).setInputCallback(name -> {
                        if (fileType != null && 7 == fileType && !name.endsWith(".docx")) {
                            name = name + ".docx";
                        }
                        mFsOptViewModel.fsUpdateName(entity.getFid(), name);
                        // Returning true after starting fsUpdateName lets the dialog close without
                        // waiting for the rename result.
                        return true;
                    });
                } else if (getString(R.string.export).equals(val)) {
                    // 导出
                    systemOpen(entity);
                } else if (getString(R.string.delete).equals(val)) {
                    // 删除
                    CustomTipDialog dialog2 = new CustomTipDialog(requireContext());
                    dialog2.show();
                    // Deletion runs only on the positive button and passes a one-element fid array
                    // to fsDelete.
                    dialog2.setOnPositiveClickListener(dialog3 -> mFsOptViewModel.fsDelete(new String[]{entity.getFid()}))
                            .setCustTitle("删除提示")
                            .setCustContent("文章删除后将无法找回，确认删除吗?")
                            .setCustPositiveColor(requireContext().getColor(R.color.font_color_siyuan))
                            .setCustPositiveBg(requireContext().getDrawable(R.drawable.shape_rename_delete_btn));
                }
            }
        }).setTitleAndCheckArray(getResources().getStringArray(R.array.main_more_title),
                getResources().obtainTypedArray(R.array.main_more_title_drawable))
            .show(getChildFragmentManager(), "main_more_type");

    }


    /**
     * The work runs inside the login callback, and the network is checked again there, so offline
     * nothing is exported and no message is shown.
     */
    private void systemOpen(FsItemTb entity) {
        String docType = entity.getDocType();
        entity.getFileType();
        //文件都需要登录
        UserManager.get().jumpLoginActivity(requireActivity(), () -> {
            if(isOnline()){
                String fid = entity.getFid();
                Long modifyTime = entity.getModifyTime();
                // Handles the exported file. A note opens in FilePreviewActivity; any other file
                // stores its modifyTime under a per-user, per-fid key and is opened by a system
                // app chosen from the MIME type, with a toast when no app matches. A null file is
                // only logged.
                Observer<File> oFile = file -> {
                    if (file != null) {
                        if ("note".equals(docType)) {
                            Intent intent = new Intent(getActivity(), FilePreviewActivity.class);
                            intent.putExtra("key_file_path", file.getAbsolutePath());
                            intent.putExtra("title", "导出");
                            startActivity(intent);
                        } else {
                            String key = "key_download_fid" + UserManager.get().getCurUid() + fid;
                            SPUtils.getInstance().put(key, modifyTime.longValue());
                            final String mimeType = MediaFileUtils.getMimeType(file.getName());
                            if (!AttachmentUtil.openFileBySystem(requireContext(), file, mimeType)) {
                                ToastUtils.show(R.string.tip_no_match_app);
                            }
                        }
                    } else {
                        logDebug("export file not exist");
                    }
                };

                if ("note".equals(docType)) {
                    // Notes are always exported afresh as a .docx file named after the entry.
                    String fileName = FileManager.getExportFileName(entity.getName(), "docx");
                    mFsOptViewModel.fsExportStart(fid, fileName, 1).observe(this, oFile);
                } else {
                    String name = entity.getName();
                    // 本地已有导出文件且未更新时直接打开
                    File exportDir = FileManager.getDocResourcesDir(fid, "export");
                    File file = new File(exportDir, name);
                    boolean useExistFile = false;
                    if (file.exists()) {
                        String key = "key_download_fid" + UserManager.get().getCurUid() + fid;
                        useExistFile = SPUtils.getInstance().getLong(key, modifyTime) == modifyTime;
                    }

                    if (useExistFile) {
                        // The cached file goes straight to the same observer, so opening works the
                        // same as after a fresh export.
                        oFile.onChanged(file);
                    } else {
                        mFsOptViewModel.fsExportOffice(fid, name).observe(this, oFile);
                    }
                }
            }
        });
    }

}
