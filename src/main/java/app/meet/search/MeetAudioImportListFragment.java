/*
 * Lists audio uploads. When opened with a file path, it also creates an upload record for that
 * file and starts the upload. The list arrives through meetViewModel.audioImportList, observed in
 * onActivityCreated. onListLoaded copies each delivery into the items set, flags records with no
 * MeetConfig entry as failed, sorts a copy and hands it to the adapter. Two event subscriptions
 * either update one adapter row or reload the whole list, and onDestroy removes both. A long press
 * retries a failed record or, after confirmation, removes the import through the view model.
 */
package app.meet.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.common.views.WrapContentLinearLayoutManager;
import com.iflytek.sparkdoc.core.database.tables.room.MeetAudioImportInfoTb;

import app.room.MeetConfig;
import app.dialog.CustomTipDialog;
import app.editor.selection.BaseFragment;
import app.event.EventEmitter;
import app.list.adapter.BaseRecyclerAdapter;
import app.meet.list.MeetAudioImportAdapter;
import app.session.UserManager;
import app.util.CommonUtils;
import app.util.FileUtils2;
import app.util.ClickUtils;
import app.util.StringUtils;
import app.viewmodel.MeetViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * 导入音频列表页
 */
@SuppressLint("NonConstantResourceId")
public class MeetAudioImportListFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemLongClickListener<MeetAudioImportInfoTb> {

    public static MeetAudioImportListFragment newInstance() {
        return new MeetAudioImportListFragment();
    }
    /**
     * setupRefresh disables it, so the pull gesture does not fire onRefresh even though a listener
     * is attached.
     */
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public EmptyView emptyView;
    public EmptyView netErrorView;

    public MeetAudioImportAdapter listAdapter;
    public MeetViewModel meetViewModel;
    /**
     * A HashSet, so records equal by equals/hashCode collapse and order is lost; onListLoaded
     * restores an order by sorting a copy. It is cleared on each non-null delivery and in
     * onDestroy.
     */
    public final Set<MeetAudioImportInfoTb> items = new HashSet<>();

    @Override
    public String getPageName() {
        return "MeetAudioImportListFragment";
    }

    /**
     * Runs in onCreate, so meetViewModel exists before onActivityCreated observes it.
     */
    public final void initData() {

        setStatusBarWhite();
        meetViewModel = createViewModelProvider().get(MeetViewModel.class);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public final void setupRecycler() {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listAdapter = new MeetAudioImportAdapter(requireContext());
        // The fragment itself receives long presses through onItemLongClick.
        listAdapter.setItemLongClickListener(this);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setItemAnimator(null);
    }

    public final void setupRefresh() {
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    /**
     * setupRefresh and setupRecycler must come after the lookups, since both use the fields
     * assigned here.
     */
    public final void bindViews(View view) {
        AppToolBar toolBar = view.findViewById(R.id.tool_bar);
        refreshLayout = view.findViewById(R.id.srl_rv_container);
        recyclerView = view.findViewById(R.id.rv_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        emptyView = view.findViewById(R.id.ev_empty);
        netErrorView = view.findViewById(R.id.ev_net_error);
        setupRefresh();
        setupRecycler();
    }

    @Override
    public boolean onBackPressedHandled() {
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_audio_import_list_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendEmptyEvent();
        bindViews(view);
    }

    /**
     * With a path argument a new upload record is built and started; with no arguments the saved
     * import list is loaded, as it is when the fragment is restored. Arguments that lack a path
     * do neither on first creation.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each handler checks isFragmentAlive and moves to the main thread before it reaches the
        // adapter or the view model.
        EventEmitter.instance.on("key_event_meet_audio_import_info_update_flag", infoUpdateConsumer);
        EventEmitter.instance.on("key_event_meet_upload_audio_refresh_file", uploadRefreshConsumer);

        Bundle arguments = getArguments();
        // Bound to the view lifecycle owner, so the observer is tied to this view rather than to
        // the fragment as a whole.
        meetViewModel.audioImportList.observe(getViewLifecycleOwner(), this::onListLoaded);

        // The null check on savedInstanceState keeps a restored fragment from creating and
        // uploading the same file a second time.
        if (arguments != null && savedInstanceState == null) {
            String audioPath = arguments.getString("key_meet_import_extra");
            if (StringUtils.isNotBlank(audioPath)) {
                File audioFile = new File(audioPath);
                String name = audioFile.getName();
                long size = audioFile.length();
                long now = System.currentTimeMillis();

                MeetAudioImportInfoTb infoTb = new MeetAudioImportInfoTb();
                infoTb.name = name;
                infoTb.filePath = audioPath;
                infoTb.size = size;
                infoTb.createTime = now;
                infoTb.progress = 0;

                String extension = CommonUtils.formatText(name);
                // The id has the form "trans/" + generated UUID + "." + the result of
                // CommonUtils.formatText(name). The same id is later the key for MeetConfig.get
                // and the argument to updateLocalMeetId.
                infoTb.id = "trans/" + FileUtils2.generateUuid() + "." + extension;

                meetViewModel.startAudioImportUpload(infoTb);
                meetViewModel.uploadAudioFile(infoTb);
            }
        } else {
            meetViewModel.loadAudioImportList();
        }
    }

    /**
     * A guest only gets the spinner stopped. Others go through handleNetworkChange(true), the same
     * path the network listener takes on reconnection.
     */
    private void onRefresh() {
        if (UserManager.getInstance().isGuest()) {
            refreshLayout.setRefreshing(false);
        } else {
            handleNetworkChange(true);
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so connection changes are handled only
     * while the fragment is started.
     */
    public final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            logDebug("onConnected", "" + networkType);
            handleNetworkChange(true);
        }

        @Override
        public void onDisconnected() {
            logDebug("onDisconnected");
        }
    };

    public final void handleNetworkChange(boolean ignoredConnected) {}

    @Override
    public void onStart() {
        super.onStart();
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventEmitter.instance.off("key_event_meet_audio_import_info_update_flag", infoUpdateConsumer);
        EventEmitter.instance.off("key_event_meet_upload_audio_refresh_file", uploadRefreshConsumer);
        items.clear();
        super.onDestroy();
    }

    @Override
    public void onItemLongClick(MeetAudioImportInfoTb data, int position) {
        logDebug("onItemLongClick", "data:"+data, "position:" + position);
        String id = data.id;
        boolean fail = data.fail;
        if (fail) {
            meetViewModel.uploadAudioFile(data);
        } else {
            CustomTipDialog dialog = new CustomTipDialog(requireContext());
            dialog.show();
            dialog.setContentAligned("该录音将停止上传，确认取消吗？", true)
                    .setSureListener(() -> removeImport(data));
        }
    }

    /**
     * Default state: onListLoaded calls this first and switches to the list only when items is
     * non-empty.
     */
    public final void showEmpty() {
        showViews(emptyView);
        emptyView.setIconSrc(R.drawable.ic_empty_list1);
        hideViews(netErrorView,recyclerView);
    }

    public final void setStatusBarWhite() {
        setStatusBarColorRes(R.color.white);
    }

    /**
     * A null list leaves the empty view showing and the old contents of items untouched. An empty
     * list clears items and also leaves the empty view. For three records where one id has no
     * MeetConfig entry, all three are shown in reverse compareTo order, with that one flagged as
     * failed.
     */
    private void onListLoaded(List<MeetAudioImportInfoTb> list){
        releaseResources();
        showEmpty();
        if (list == null) return;
        items.clear();
        items.addAll(list);

        if (items.isEmpty()) {
            return;
        }
        showViews(recyclerView);
        hideViews(netErrorView, emptyView);

        if (listAdapter != null) {
            ArrayList<MeetAudioImportInfoTb> finalList = new ArrayList<>(items);
            // 找不到对应记录的条目标记为失败
            for (MeetAudioImportInfoTb item : finalList) {
                // This sets the flag on the shared record objects, so items sees it too. A later
                // long press reads data.fail to choose retry over removal.
                if (MeetConfig.get(item.id) == null) item.fail = true;
            }
            // 倒序排列
            Collections.sort(finalList, (o1, o2) -> o2.compareTo(o1));
            listAdapter.setData(finalList);
        }
    }

    /**
     * Reached only from the confirm action in onItemLongClick. It removes the record, then passes
     * its id to updateLocalMeetId.
     */
    private void removeImport(MeetAudioImportInfoTb data) {
        meetViewModel.removeAudioImportInfo(data);
        meetViewModel.updateLocalMeetId(data.id);
    }

    /**
     * Final fields keep the identical consumer objects for EventEmitter.on and off.
     */
    public final Consumer<MeetAudioImportInfoTb> infoUpdateConsumer = this::onInfoUpdated;
    private void onInfoUpdated(MeetAudioImportInfoTb infoTb) {
        if (isFragmentAlive()) {
            runOnMainThread(() -> removeItem(infoTb));
        }
    }

    /**
     * Hands the changed record to listAdapter.updateItem without reloading the list.
     */
    private void removeItem(MeetAudioImportInfoTb infoTb) {
        listAdapter.updateItem(infoTb);
    }

    public final Consumer<Boolean> uploadRefreshConsumer = this::onUploadRefresh;

    /**
     * The Boolean payload is ignored. Any event reloads the full list, and the result comes back
     * through the audioImportList observer.
     */
    private void onUploadRefresh(Boolean isRefresh) {
        if (isFragmentAlive()) {
            runOnMainThread(this::reloadList);
        }
    }

    private void reloadList() {
        logDebug("mRefreshConsumer", "===mRefreshConsumer===");
        meetViewModel.loadAudioImportList();
    }

    public final ClickUtils.ThrottledClickListener clickListener = new ClickUtils.ThrottledClickListener() {
        @Override
        public void onSingleClick(View v) {
            int id = v.getId();
        }
    };
}
