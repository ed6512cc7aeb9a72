/*
 * Runs the meeting-record search screen and opens the chosen record. A typed keyword is searched
 * through meetViewModel on any of several triggers: the IME key, the search icon, pull-to-refresh,
 * scrolling to the end, a network reconnect, or a finished rename or delete. Results come back
 * through view-model LiveData observed in onActivityCreated, which switches the screen between the
 * empty view, the network-error view and the list. A tap opens the note page or the recording
 * page, depending on status and transType. A long press offers rename, export and delete dialogs.
 * keyword is shared state, used both for the request and for tagging list rows.
 */
package app.meet.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.common.views.WrapContentLinearLayoutManager;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetRecordTransInfoDto;
import com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetNoteActivity;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetNoteRecordMp3Activity;
import com.iflytek.sparkdoc.function.other.activity.FilePreviewActivity;

import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.ListPageCallback;

import ui.LoadMoreScrollHelper;

import app.dialog.CustomTipDialog;
import app.dialog.MeetExportDialog;
import app.dialog.RenameDialog;
import app.dialog.TextItemMoreDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.util.ClickUtils;
import app.util.PrefsStore;
import app.util.StringUtils;

import app.list.adapter.BaseRecyclerAdapter;

import app.viewmodel.MeetViewModel;

import app.editor.selection.BaseFragment;

import app.meet.list.MeetRecordAdapter;

import app.session.UserManager;

/**
 * 会议搜索
 */

public class MeetSearchFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemSelectListener<MeetRecordDocTb>, ListPageCallback, BaseRecyclerAdapter.OnItemLongClickListener<MeetRecordDocTb> {

    public MeetViewModel meetViewModel;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Gets this fragment as its ListPageCallback, so reaching the list end calls onLoadMore.
     * showRecords clears its loading flag when data arrives.
     */
    public LoadMoreScrollHelper impressionTracker;
    public EmptyView emptyView;
    /**
     * Set on every edit by textWatcher and again on the IME action. It is null until the user
     * types, and each search sends its current value.
     */
    public String keyword;
    public EmptyView netErrorView;
    public RecyclerView recyclerView;
    public MeetRecordAdapter adapter;
    public EditText searchEdit;
    public TextView cancelView;

    public static MeetSearchFragment newInstance() {
        return new MeetSearchFragment();
    }

    @Override
    public String getPageName() {
        return "MeetSearchFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetViewModel = getViewModel(MeetViewModel.class);
        // Read once at creation, so getDeleteHint keeps this value until the fragment is
        // recreated.
        isPendingVisible = PrefsStore.getDefault().getBoolean("key_sp_user_vip_or_svip", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View ivSearch = view.findViewById(R.id.iv_search);
        searchEdit = view.findViewById(R.id.ed_search);
        cancelView = view.findViewById(R.id.tv_cancel);
        refreshLayout = view.findViewById(R.id.srl_rv_container);
        recyclerView = view.findViewById(R.id.rv_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        emptyView = view.findViewById(R.id.ev_empty);
        netErrorView = view.findViewById(R.id.ev_net_error);
        // Both init calls use refreshLayout and recyclerView, so they must run after the
        // findViewById calls above.
        initRefresh();
        initRecyclerView();
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnEditorActionListener(this::onSearchAction);
        // Cancel and the search icon share one throttled listener, which tells them apart by view
        // id. Null views are skipped.
        bindClickListeners(cancelView, ivSearch);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setStatusBarWhite();
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are added again with a new view.
        meetViewModel.docLoadFailed.observe(getViewLifecycleOwner(), this::showNetError);
        meetViewModel.docLoading.observe(getViewLifecycleOwner(), this::applyRefreshing);
        meetViewModel.docHasMore.observe(getViewLifecycleOwner(), this::updateAdapterClickable);
        meetViewModel.docList.observe(getViewLifecycleOwner(), this::showRecords);
        // The screen starts in the empty state until docList first emits a non-empty list.
        showEmptyState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_search, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a reconnect while stopped triggers no
        // search.
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    @Override
    public void onStop() {
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // searchEdit stays null if the view was never created.
        if (searchEdit != null) {
            searchEdit.removeTextChangedListener(textWatcher);
        }
        super.onDestroy();
    }

    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps keyword in step with the text, so a tap on the search icon searches what is
            // currently typed.
            keyword = s.toString();
        }
    };

    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    public final ClickUtils.ThrottledClickListener clickListener = new ClickUtils.ThrottledClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The keyboard is hidden before either action, on every accepted click.
            hideKeyboard();
            int viewId = v.getId();
            if (viewId == R.id.tv_cancel) {
                requireActivity().onBackPressed();
            } else if (viewId == R.id.iv_search) {
                search(0, true);
            }
        }
    };

    public final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onConnected(NetworkUtils.NetworkType newType) {
            logDebug("onConnected", "" + newType);
            // A reconnect re-runs the current search, passing a 1000 ms delay to the view model.
            search(1000, true);
        }

        @Override
        public void onDisconnected() {
            logDebug("onDisconnected");
        }
    };

    /**
     * Also used by showRecords as a reset before each result, so an empty result leaves only the
     * empty view.
     */
    public final void showEmptyState() {
        showViews(emptyView);
        hideViews(netErrorView, recyclerView);
    }

    public final void setStatusBarWhite() {
        requireActivity().getWindow().setStatusBarColor(requireActivity().getColor(R.color.white));
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initRecyclerView() {
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext(), WrapContentLinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MeetRecordAdapter(requireContext());
        adapter.setItemSelectListener(this);
        adapter.setItemLongClickListener(this);

        recyclerView.setAdapter(adapter);
        // With no item animator, list updates appear without change animations.
        recyclerView.setItemAnimator(null);
        impressionTracker = new LoadMoreScrollHelper(recyclerView, this);
    }

    public final void initRefresh() {
        refreshLayout.setOnRefreshListener(this::refreshOnPull);
    }

    public final void openMp3Page(String fid) {
        Context context = requireContext();
        Intent intent = new Intent(context, MeetNoteRecordMp3Activity.class);
        intent.putExtra("fid", fid);
        ActivityTransitionUtils.startActivityWithAnimation(context, intent);
    }

    /**
     * Does nothing while offline. If status is 0 and transType is 1, only a toast is shown. If
     * status is 0 otherwise, transcription info is fetched and passed to handleTransInfo. Any
     * other status opens MeetNoteActivity.
     */
    public final void onRecordClicked(MeetRecordDocTb item) {
        if (!isNetworkOnline()) {
            return;
        }
        if (item.status == 0) {
            if (item.transType == 1) {
                showToast("正在转写，请稍后");
            } else {
                // sendEmptyEvent is paired with releaseResources, which handleTransInfo calls when
                // the result arrives.
                sendEmptyEvent();
                meetViewModel.fetchTransRecordInfo(item.fid).observe(getViewLifecycleOwner(), this::handleTransInfo);
            }
        } else {
            Intent intent = new Intent(requireContext(), MeetNoteActivity.class);
            intent.putExtra("fid", item.fid);
            // Retry extras are added only for transType 1. With status 1 they carry retry type 2
            // and the insufficient-duration tip. With status -1 they carry type 1 and the failure
            // tip. Any other status keeps transFailReason, which is sent only when it is
            // non-empty.
            if (item.transType == 1) {
                String errorTip = item.transFailReason;
                intent.putExtra("meet-retry", true);
                if (item.status == 1) {
                    intent.putExtra("meet-retry-type", 2);
                    errorTip = "转写时长不足，请购买后重试";
                } else if (item.status == -1) {
                    intent.putExtra("meet-retry-type", 1);
                    errorTip = "转写失败，请重试";
                }
                if (StringUtils.isNotEmpty(errorTip)) {
                    intent.putExtra("meet-trans-fail", errorTip);
                }
            }
            intent.putExtra("audioObjectId", item.objectId);
            intent.putExtra("meet-item-audio-duration", item.audioDuration);
            intent.putExtra("type", "list");
            ActivityTransitionUtils.startActivityWithAnimation(requireContext(), intent);
        }
    }

    @Override
    public void onLoadMore() {
        // This is the only caller that passes false for isClickOrRetry, with a 500 ms delay. Every
        // other trigger passes true.
        search(500, false);
    }

    private boolean onSearchAction(TextView view, int actionId, KeyEvent event) {
        // Accepts the IME search or done action, or a hardware Enter key-down. Returning true
        // consumes the event, and any other action is left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            hideKeyboard();
            // The text is read straight from the view, rather than relying on the watcher having
            // already run.
            keyword = view.getText().toString();
            search(0, true);
            return true;
        }
        return false;
    }

    public final void search(long delayMs, boolean isClickOrRetry) {
        // A negative delay is clamped to 0.
        if (delayMs <= 0) {
            delayMs = 0;
        }
        // While offline the call returns with no request. A guest user gets a toast instead of a
        // request.
        if (!isNetworkOnline()) return;
        if (UserManager.getInstance().isGuest()) {
            showToast("匿名状态下，无法搜索");
        } else {
            meetViewModel.searchMeetDocs(keyword, delayMs, isClickOrRetry);
        }
    }

    private void refreshOnPull() {
        if (UserManager.getInstance().isGuest()) {
            // A guest pull never reaches search, so the spinner is stopped here directly.
            refreshLayout.setRefreshing(false);
        } else {
            search(0, true);
        }
    }

    private void showNetError(Boolean isError) {
        // Only a true value changes views. A false leaves whatever is currently shown.
        if (isError) {
            showViews(netErrorView);
            hideViews(emptyView, recyclerView);
        }
    }

    private void applyRefreshing(Boolean isRefreshing) {
        refreshLayout.setRefreshing(isRefreshing);
    }

    private void updateAdapterClickable(Boolean isClickable) {
        if (adapter != null) {
            // The footer is shown whenever docHasMore emits false and hidden when it emits true.
            adapter.setShowFooter(!isClickable);
        }
    }

    /**
     * Clears the scroll helper's loading flag, so a later scroll to the end can request the next
     * page.
     */
    private void showRecords(List<MeetRecordDocTb> records) {
        if (impressionTracker != null) {
            impressionTracker.setLoading(false);
        }
        showEmptyState();
        if (records == null || records.isEmpty()) {
            return;
        }
        showViews(recyclerView);
        hideViews(netErrorView, emptyView);
        if (adapter != null) {
            // Works on a copy, so the list held by the LiveData is not reordered. The comparator
            // calls o2.compareTo(o1), which gives the reverse of the natural order.
            List<MeetRecordDocTb> sortedRecords = new ArrayList<>(records);
            Collections.sort(sortedRecords, (o1, o2) -> o2.compareTo(o1));
            // keyword is passed along with the data for the adapter's tagging of matching rows.
            adapter.setDataWithTag(sortedRecords, keyword);
        }
    }

    @Override
    public void onItemSelect(MeetRecordDocTb item, int position) {
        onRecordClicked(item);
    }

    @Override
    public void onItemLongClick(MeetRecordDocTb item, int position) {
        // Options come from main_more_title. Status 0 keeps only the first entry, in both
        // transType branches. Status 1 or -1 keeps the first and third entries. Any other status
        // keeps the full array.
        TextItemMoreDialog moreDialog = new TextItemMoreDialog((dialog, itemView) -> onMoreItemClicked(item, dialog, itemView));
        String[] options = getResources().getStringArray(R.array.main_more_title);
        if (item.status == 0) {
            if (item.transType == 1) {
                options = new String[]{options[0]};
            } else {
                options = new String[]{options[0]};
            }
        } else if (item.status == 1 || item.status == -1) {
            options = new String[]{options[0], options[2]};
        }
        moreDialog.setItems(options).show(getChildFragmentManager(), "dialog_meet_search_more_type_tag");
    }

    private void onMoreItemClicked(MeetRecordDocTb item, Dialog dialog, View itemView) {
        // The tapped row is identified by its tag text, compared against the rename, export and
        // delete strings. A tag matching none of them does nothing.
        String clickText = (String) itemView.getTag();
        if (getStringSafe(R.string.rename).equals(clickText)) {
            String oldTitle = item.name;
            RenameDialog renameDialog = new RenameDialog(requireContext(), 20);
            renameDialog.show();
            // The callback runs renameRecord, whose true return value is handed back to the
            // dialog.
            renameDialog.setDefaultText(oldTitle).setCallback(newName -> renameRecord(item, newName));
        } else if (getStringSafe(R.string.export).equals(clickText)) {
            showExportDialog(item);
        } else if (getStringSafe(R.string.delete).equals(clickText)) {
            CustomTipDialog customTipDialog = new CustomTipDialog(requireContext());
            customTipDialog.show();
            // Deletion runs only when the user confirms. The hint text depends on getDeleteHint.
            customTipDialog.setSureListener(() -> deleteRecord(item))
                    .setTitle("删除提示").setContentAligned(getDeleteHint(), true)
                    .setSureTextColor(requireContext().getColor(R.color.font_color_siyuan))
                    .setSureBackground(requireContext().getDrawable(R.drawable.shape_rename_delete_btn));
        }
    }

    private void deleteRecord(MeetRecordDocTb item) {
        sendEmptyEvent();
        // The result of checkMeetHasTrans is observed and handled as the delete outcome by
        // onDeleteResult.
        meetViewModel.checkMeetHasTrans(item.fid).observe(getViewLifecycleOwner(), this::onDeleteResult);
    }

    private void onDeleteResult(Boolean isSuccess) {
        if (isSuccess) {
            showToast("删除成功");
            // A successful delete re-runs the search so the list drops the record.
            // releaseResources runs after either outcome.
            search(0, true);
        } else {
            showToast("删除失败");
        }
        releaseResources();
    }

    public final String getDeleteHint() {
        // Chooses the 180-day or 15-day wording from the preference flag read in onCreate.
        return isPendingVisible ? "文章将移至回收站，180天后自动彻底删除" : "文章将移至回收站，15天后自动彻底删除";
    }

    private boolean renameRecord(MeetRecordDocTb item, String newTitle) {
        sendEmptyEvent();
        meetViewModel.saveMeetTitle(newTitle, item.fid).observe(getViewLifecycleOwner(), this::onRenameResult);
        return true;
    }

    private void onRenameResult(Boolean isSuccess) {
        if (isSuccess) {
            showToast("修改成功");
            // A successful rename re-runs the search so the list shows the new title.
            search(0, true);
        } else {
            showToast("修改失败");
        }
        releaseResources();
    }

    public final void showExportDialog(MeetRecordDocTb item) {
        Analytics.trackEventSimple("str_event_meet_search_export", R.string.str_event_meet_search_export, "1.0.0");
        MeetExportDialog exportDialog = new MeetExportDialog((exportType, config) -> handleExportType(item, exportType, config));
        exportDialog.show(getChildFragmentManager(), "dialog_meet_search_export_type_tag");
    }

    private void handleExportType(MeetRecordDocTb item, MeetExportDialog.ExportType exportType, HashMap<String, Boolean> config) {
        // Logs one analytics event per export type. For CONTENT, each config flag becomes "1" or
        // "0", so {speaker=true, time=null} is sent as {speaker="1", time="0"}.
        switch (exportType) {
            case CONTENT:
                HashMap<String, String> extMap = new HashMap<>();
                for (String key : config.keySet()) {
                    Boolean value = config.get(key);
                    extMap.put(key, Boolean.TRUE.equals(value) ? "1" : "0");
                }
                Analytics.trackEventWithMap("str_event_meet_search_export_full", R.string.str_event_meet_search_export_full, extMap);
                break;
            case SUMMARY:
                Analytics.trackEventSimple("str_event_meet_search_export_summary", R.string.str_event_meet_search_export_summary, "1.0.0");
                break;
            case AUDIO:
                Analytics.trackEventSimple("str_event_meet_search_export_audio", R.string.str_event_meet_search_export_audio, "1.0.0");
                break;
            default:
                break;
        }

        boolean isContent = exportType == MeetExportDialog.ExportType.CONTENT;
        List<String> items = new ArrayList<>();
        // Only CONTENT collects options, and the "time" key is sent as "timestamp". For example,
        // speaker true, time true and annotation false give ["speaker", "timestamp"].
        if (isContent) {
            Boolean speaker = config.get("speaker");
            Boolean time = config.get("time");
            Boolean annotation = config.get("annotation");
            if (Boolean.TRUE.equals(speaker)) {
                items.add("speaker");
            }
            if (Boolean.TRUE.equals(time)) {
                items.add("timestamp");
            }
            if (Boolean.TRUE.equals(annotation)) {
                items.add("annotation");
            }
        }
        boolean isSummary = exportType == MeetExportDialog.ExportType.SUMMARY;
        boolean isAudio = exportType == MeetExportDialog.ExportType.AUDIO;
        // For the three known types exactly one flag is true. The default case sends all three as
        // false.
        meetViewModel.exportMeetTrans(item.fid, item.objectId, item.name, isContent, items, isSummary, isAudio).
                observe(getViewLifecycleOwner(), s -> exportFile(s));
    }

    private void exportFile(String filePath) {
        // The export result can arrive after the fragment has gone, so it is ignored then. An
        // empty path opens nothing.
        if (!isFragmentAlive()) return;
        if (StringUtils.isNotEmpty(filePath)) {
            Intent intent = new Intent(requireActivity(), FilePreviewActivity.class);
            intent.putExtra("key_file_path", filePath);
            intent.putExtra("title", "导出");
            ActivityTransitionUtils.startActivityWithAnimation(requireContext(), intent);
        }
    }

    private void handleTransInfo(MeetRecordTransInfoDto transInfo) {
        // Resources are released before branching, so both the null case and the normal case end
        // the wait begun in onRecordClicked.
        releaseResources();
        if (transInfo == null) {
            showToast("其他端正在录制，请稍后");
            return;
        }
        // The recording page opens with the fid from the response, not the fid of the list item.
        if (transInfo.canOpen) {
            openMp3Page(transInfo.fid);
        } else {
            showToast("录音中，请前往开启本录音的设备页面查看详情");
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        return super.onBackPressedHandled();
    }
}
