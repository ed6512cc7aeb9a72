/*
 * Shows the user's meeting recording list with a remaining-time card, and offers entry points to
 * record, import audio, search, buy time, rename, delete and export, mostly by starting other
 * activities. onCreate gets the MeetViewModel and subscribes to app-wide events. onViewCreated
 * binds the views and the adapter. onActivityCreated then attaches LiveData observers tied to the
 * view lifecycle and starts the first load, so views exist before any observer fires. Requests go
 * through the view model, and its LiveData results decide which of the list, the empty view and
 * the network-error view is visible.
 */
package app.meet.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.common.views.WrapContentLinearLayoutManager;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetRecordTransInfoDto;
import com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetAudioImportInfoActivity;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetAudioImportListActivity;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetH5Activity;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetNoteActivity;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetNoteRecordMp3Activity;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetSearchActivity;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetTimeUseInfoActivity;
import com.iflytek.sparkdoc.function.other.activity.FilePreviewActivity;

import app.dialog.CustomTipDialog;
import app.dialog.MeetExportDialog;
import app.dialog.RenameDialog;
import app.dialog.TextItemMoreDialog;
import app.editor.selection.BaseFragment;
import app.event.EventEmitter;
import app.list.adapter.BaseRecyclerAdapter;
import app.net.NetworkChangeMonitor;
import app.search.FileImportHelper;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.CommonUtils;
import app.util.DateTimeUtils;
import app.util.FileUtils3;
import app.util.ListPageCallback;
import app.util.PermissionUtils;
import app.util.DelayedClickListener;
import app.util.FileSizeUtils;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.viewmodel.MeetViewModel;

import app.meet.list.MeetRecordAdapter;

import ui.LoadMoreScrollHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * Serves as the scroll helper's load-more callback and as the adapter's tap and long-press
 * listener for each MeetRecordDocTb row.
 */
public class MeetListFragment extends BaseFragment
    implements ListPageCallback, BaseRecyclerAdapter.OnItemSelectListener<MeetRecordDocTb>,
        BaseRecyclerAdapter.OnItemLongClickListener<MeetRecordDocTb> {

  public AppToolBar toolBar;
  public TextView writeTimeText;
  public TextView buyText;

  public SwipeRefreshLayout refreshLayout;
  public RecyclerView recyclerView;
  public EmptyView emptyView;
  /**
   * The list handlers show one of emptyView, netErrorView and recyclerView and hide the other two.
   */
  public EmptyView netErrorView;
  /**
   * Created in initRecyclerView; onRecordListChanged clears its loading flag after each list
   * update.
   */
  public LoadMoreScrollHelper exposureHelper;
  public MeetRecordAdapter adapter;

  /**
   * Every view passed to bindClickListeners shares this one wrapped listener, and onViewClicked
   * dispatches on the view id.
   */
  @SuppressLint("NonConstantResourceId")
  public final View.OnClickListener clickListener = DelayedClickListener.wrap(this::onViewClicked);

  public MeetViewModel meetViewModel;
  /**
   * Last value passed to updateRemainTime; startRecording refuses to open the recorder when it is
   * zero or below.
   */
  public long remainingTime;
  /**
   * Working state of the upload-tip checkbox; checkUploadTip reloads it from preferences on each
   * call, and the dialog's custom view toggles it.
   */
  public boolean uploadChecked = false;

  public static MeetListFragment newInstance() {
    return new MeetListFragment();
  }

  @Override
  public void onDestroy() {
    EventEmitter.instance.off("key_event_meet_upload_audio_refresh_file", uploadAudioRefreshConsumer);
    EventEmitter.instance.off("key_event_meet_audio_refresh_files", audioRefreshFilesConsumer);
    EventEmitter.instance.off("key_event_meet_audio_refresh_file", audioRefreshFileConsumer);
    EventEmitter.instance.off("key_event_meet_time_card_refresh", timeCardRefreshConsumer);
    EventEmitter.instance.off("key_event_login_update", loginUpdateConsumer);
    super.onDestroy();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    applyStatusBarColor();
    getArguments();
    // A stored -1, which is also the default for a missing key, means no total has been saved, so
    // the card starts at 0 until the view model reports a value.
    long writeTime = PrefsStore.getDefault().getLong("key_sp_total_write_time_value", -1L);
    if (writeTime != -1L) {
      updateRemainTime(writeTime);
    } else {
      updateRemainTime(0);
    }

    // The upload-list button starts hidden; onRecordsUpdated shows it once audioImportList has
    // entries.
    updateMoreButton(false);

    // The observers use the view lifecycle owner, so they stop when the view is destroyed and are
    // added again if the view is recreated.
    meetViewModel.audioImportList.observe(getViewLifecycleOwner(), this::onRecordsUpdated);
    meetViewModel.writeTimeLive.observe(getViewLifecycleOwner(), this::onRemainTimeChanged);
    meetViewModel.docLoadFailed.observe(getViewLifecycleOwner(), this::onEmptyStateChanged);
    meetViewModel.docLoading.observe(getViewLifecycleOwner(), this::onLoadingChanged);
    meetViewModel.docHasMore.observe(getViewLifecycleOwner(), this::updateAdapterLoading);
    meetViewModel.offlineDocList.observe(getViewLifecycleOwner(), this::onRecordListChanged);

    // For guests this only posts a null offline list, which leaves the empty view showing;
    // logged-in users refresh the docs and the import list.
    refreshAll();
  }

  /**
   * The footer is shown exactly when the emitted docHasMore value is false.
   */
  private void updateAdapterLoading(Boolean loading) {
    if (adapter != null) {
      adapter.setShowFooter(!loading);
    }
  }

  /**
   * Each update starts from the empty view and then switches: a failed load shows the
   * network-error view, a null or empty list keeps the empty view, and only a non-empty list shows
   * the RecyclerView.
   */
  private void onRecordListChanged(List<MeetRecordDocTb> docs) {
    if (exposureHelper != null) {
      exposureHelper.setLoading(false);
    }
    showEmptyView();
    if (Boolean.TRUE.equals(meetViewModel.docLoadFailed.getValue())) {
      showViews(netErrorView);
      hideViews(emptyView, recyclerView);
      return;
    } else if (docs == null) {
      return;
    }
    if (docs.isEmpty()) {
      return;
    }
    showViews(recyclerView);
    hideViews(netErrorView, emptyView);
    if (adapter != null) {
      // The records are sorted in a copy, so the list held by the LiveData keeps its order.
      List<MeetRecordDocTb> converted = new ArrayList<>(docs);
      Collections.sort(converted, MeetListFragment::compareByTimeDesc);
      adapter.setData(converted);

      // Each record with status 2 triggers a file-status query, and each record with status 0 and
      // transType 1 triggers a fetch of extra transcription results. Example: statuses [2, 0 with
      // transType 1, 1] give one queryFileStatus call and one fetchExtraTransResults call.
      boolean anyCompleted = adapter.getData().stream().anyMatch(MeetListFragment::isCompleted);
      if (anyCompleted) {
        adapter.getData().stream().filter(MeetListFragment::isFinished)
                .forEach(this::syncCompletedDoc);
      }

      boolean anyTransInProgress = adapter.getData().stream().anyMatch(MeetListFragment::isTransInProgress);
      if (anyTransInProgress) {
        adapter.getData().stream().filter(MeetListFragment::isTransWaiting)
                .forEach(this::processTransPending);
      }
    }
  }

  @Override
  public void onLoadMore() {
    hideLoading();
  }

  private void processTransPending(MeetRecordDocTb transPendingData) {
    meetViewModel.fetchExtraTransResults(transPendingData.fid);
  }

  private void syncCompletedDoc(MeetRecordDocTb completedDoc) {
    meetViewModel.queryFileStatus(completedDoc.fid);
  }

  public final void updateRemainTime(long remainTime) {
    // Example: 1,500,000 hides the buy entry, while 1,200,000 or less shows it for a logged-in
    // user; guests never see it, whatever the value.
    boolean isGuest = UserManager.getInstance().isGuest();
    // 20 minutes or less left: show the buy entry
    if (remainTime <= 1200000L && !isGuest) {
      showViews(buyText);
    } else {
      hideViews(buyText);
    }
    writeTimeText.setText(DateTimeUtils.formatDuration(remainTime));
    remainingTime = remainTime;
  }

  public final String getDeleteTip() {
    // Picks the longer-retention message when isPendingVisible is set; onCreate reads that flag
    // from the stored VIP preference.
    return isPendingVisible
        ? "文章将移至回收站，180天后自动彻底删除"
        : "文章将移至回收站，15天后自动彻底删除";
  }

  @Override
  public void onItemSelect(MeetRecordDocTb data, int position) {
    logDebug("onItemClick", "data:" + data, "position:" + position);
    // Taps go straight to onRecordClick, which does the network and status checks.
    onRecordClick(data);
  }

  @Override
  public void onItemLongClick(MeetRecordDocTb data, int position) {
    // The dialog reports the chosen item's view, and onNameChanged dispatches on that view's tag.
    TextItemMoreDialog textItemMoreDialog =
        new TextItemMoreDialog((dialog, view) -> onNameChanged(data, dialog, view));
    String[] items = getResources().getStringArray(R.array.main_more_title);

    // Status 0 keeps only the first entry, whatever the transType; status 1 or -1 keeps the first
    // and third entries; any other status shows the full resource array.
    if (data.status == 0) {
      if (data.transType == 1) {
        items = new String[] {items[0]};
      } else {
        items = new String[] {items[0]};
      }
    } else if ((data.status == 1) || (data.status == -1)) {
      items = new String[] {items[0], items[2]};
    }
    textItemMoreDialog.setItems(items).show(getChildFragmentManager(), "meet_more_type_tag");
  }

  public final void onImportAudioClick() {
    // The chain runs in this order: activity available, fragment alive, login checked, upload tip
    // acknowledged, network online, storage permission granted, and then the system picker opens.
    runWithActivity(this::pickAudioAfterLogin);
  }

  private void pickAudioAfterLogin(Activity activity) {
    if (!isFragmentAlive()) {
      return;
    }
    UserManager.getInstance().checkLoginThen(activity, this::checkTipThenPick);
  }

  private void checkTipThenPick() {
    checkUploadTip(this::pickAudioFile);
  }

  public final void pickAudioFile() {
    if (!isNetworkOnline()) {
      return;
    }
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    PermissionUtils.requestStoragePermission(activity, this::openAudioPicker);
  }

  /**
   * Request code 4096 is the one onActivityResult matches; a result with any other code is
   * ignored.
   */
  private void openAudioPicker() {
    Intent pickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
    pickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, FileImportHelper.getAudioMimeTypes());
    pickerIntent.setType("audio/*");
    pickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
    startActivityForResult(pickerIntent, 4096);
  }

  private void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.iv_meet_search:
        openSearchPage();
        break;

      case R.id.ll_meet_buy:
        // The buy row can be tapped even while its text is hidden, so the purchase page opens only
        // while the buy entry is visible.
        if (buyText.getVisibility() == View.VISIBLE) {
          openBuy();
        }
        break;
      case R.id.sl_meet_import_container:
        onImportAudioClick();
        break;
      case R.id.sl_meet_record_container:
        // A null fid starts a new recording; onTransInfoLoaded passes an existing fid instead.
        openRecord(null);
        break;
      default:
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled results and other request codes fall through untouched.
    if (resultCode == Activity.RESULT_OK && requestCode == 4096) {
      if (data == null) {
        return;
      }
      Uri chosenUri = data.getData();
      // A null file stops the import with the import-error toast.
      File selectedFile = FileUtils3.uriToFile(chosenUri);
      if (selectedFile == null) {
        showToastResource(R.string.toast_import_file_error);
        return;
      }
      // 500 MB limit
      if (selectedFile.length() > FileSizeUtils.MAX_SIZE_BYTES) {
        showToast("文件大小超过限制，请重新选择");
        return;
      }
      String filePath = selectedFile.getAbsolutePath();
      // A duration of 0 or less rejects the file with a toast; otherwise the absolute path goes to
      // the import-info screen.
      if (CommonUtils.getAudioDuration(filePath) > 0) {
        openAudioImportInfo(filePath);
      } else {
        showToast("音频文件异常，请重试");
      }
    }
  }

  public final void openAudioImportInfo(String filePath) {
    Context context = requireContext();
    Intent intent = new Intent(context, MeetAudioImportInfoActivity.class);
    intent.putExtra("key_meet_import_extra", filePath);
    ActivityTransitionUtils.startActivityWithAnimation(context, intent);
  }

  public final void checkUploadTip(Runnable runnable) {
    // The preference is true only after the user ticked the box and confirmed once; from then on
    // the runnable runs at once, with no dialog.
    uploadChecked = PrefsStore.getDefault()
                    .getBoolean("key_sp_upload_file_check_info", false);
    if (uploadChecked) {
      if (runnable != null) {
        runnable.run();
      }
    } else {
      // On this path uploadChecked is false, so the icon starts unchecked; tapping the custom view
      // flips both the flag and the icon.
      CustomTipDialog customTipDialog =
          new CustomTipDialog(requireContext(), CustomTipDialog.TipType.TIP_SHARE);
      customTipDialog.show();
      customTipDialog
          .setTitle("提示")
          .setSureText(getStringSafe(R.string.know))
          .setContent(
                       "1、单个文件最大500M，最长5小时，单次可上传1个 \n2、支持的音频格式：wav、aac、m4a、mp3")
          .addCustomView(View.inflate(requireContext(), R.layout.layout_cust_checkout_tip, null))
          .setSureListener(
              () -> {
                // Confirming stores the flag only when the box is ticked, but the runnable runs
                // either way, so an unticked confirm shows the tip again next time.
                if (uploadChecked) {
                  PrefsStore.getDefault().putBoolean("key_sp_upload_file_check_info", true);
                }
                if (runnable != null) {
                  runnable.run();
                }
              });
      View custView = customTipDialog.findViewById(R.id.ll_cust_view);
      ImageView checkIcon = customTipDialog.findViewById(R.id.iv_one_tip);
      checkIcon.setImageResource(uploadChecked
              ? R.drawable.ic_check_circle
              : R.drawable.ic_uncheck_circle);
      if (custView != null) {
        custView.setOnClickListener(
            v -> {
              uploadChecked = !uploadChecked;
              checkIcon.setImageResource(uploadChecked
                      ? R.drawable.ic_check_circle
                      : R.drawable.ic_uncheck_circle);
            });
      }
    }
  }

  /** 打开录音 */
  public final void openRecord(String fid) {
    // The network check comes before the activity and login steps.
    if (!isNetworkOnline()) {
      return;
    }
    runWithActivity(activity -> checkAndStartRecording(fid, activity));
  }

  public final void openAudioImportList() {
    Context context = requireContext();
    ActivityTransitionUtils.startActivityWithAnimation(context, new Intent(context, MeetAudioImportListActivity.class));
  }

  private void checkAndStartRecording(String fid, Activity activity) {
    if (!isFragmentAlive()) {
      return;
    }
    UserManager.getInstance().checkLoginThen(activity, () -> startRecording(activity, fid));
  }

  private void startRecording(Activity activity, String fid) {
    // Uses the cached remainingTime; zero or less shows the no-time dialog, whose confirm button
    // opens the purchase page.
    if (remainingTime <= 0L) {
      showNoTimeTip();
    } else {
      Intent intent = new Intent(activity, MeetNoteRecordMp3Activity.class);
      // A null fid is passed through as is for a new recording.
      intent.putExtra("fid", fid);
      ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
    }
  }

  public final void showNoTimeTip() {
    runWithActivity(this::showNoTimeDialog);
  }

  private void showNoTimeDialog(Activity activity) {
    if (!isFragmentAlive()) {
      return;
    }
    CustomTipDialog customTipDialog =
        new CustomTipDialog(activity, CustomTipDialog.TipType.TIP_SHARE);
    customTipDialog.show();
    customTipDialog
        .setTitle("无可用时长")
        .setSureText("购买时长")
        .setSureListener(this::openBuy)
        .setContentAligned("没有可用时长，请及时购买。", true);
  }

  public final void openSearchPage() {
    runWithActivity(this::checkAndOpenSearch);
  }

  private void checkAndOpenSearch(Activity activity) {
    if (!isFragmentAlive()) {
      return;
    }
    UserManager.getInstance()
        .checkLoginThen(activity, () -> openSearch(activity));
  }

  /**
   * The static helpers take the Activity directly and do no login check; their instance wrappers
   * add the alive and login checks first.
   */
  public static void openSearch(Activity activity) {
    Intent intent = new Intent(activity, MeetSearchActivity.class);
    ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
  }

  public final void openBuy() {
    runWithActivity(this::checkAndOpenPayPage);
  }

  private void checkAndOpenPayPage(Activity activity) {
    if (!isFragmentAlive()) {
      return;
    }
    UserManager.getInstance()
        .checkLoginThen(activity, () -> openPayPage(activity));
  }

  public static void openPayPage(Activity activity) {
    Intent intent = new Intent(activity, MeetH5Activity.class);
    intent.putExtra("key_meet_type", "fragment_meet_commodity_pay_tag");
    ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
  }

  /**
   * Opens MeetTimeUseInfoActivity after the login check; the toolbar's first more button reaches
   * it through onMoreClick.
   */
  public final void openPayPageEntry() {
    runWithActivity(this::checkAndLaunchTimeUseInfo);
  }

  private void checkAndLaunchTimeUseInfo(Activity activity) {
    if (!isFragmentAlive()) {
      return;
    }
    UserManager.getInstance()
        .checkLoginThen(activity, () -> launchTimeUseInfo(activity));
  }

  public static void launchTimeUseInfo(Activity activity) {
    Intent i = new Intent(activity, MeetTimeUseInfoActivity.class);
    ActivityTransitionUtils.startActivityWithAnimation(activity, i);
  }

  public final void onRecordClick(MeetRecordDocTb data) {
    if (!isNetworkOnline()) {
      return;
    }
    // Status 0 with transType 1 only shows a wait toast; any other status 0 asks the view model
    // whether the recording can be resumed here; every other status opens the note screen.
    if (data.status == 0) {
      if (data.transType == 1) {
        showToast("正在转写，请稍后");
        return;
      }

      // Each sendEmptyEvent before an async call is paired with releaseResources in that call's
      // result handler: onTransInfoLoaded, onRenameResult or onDeleteResult.
      sendEmptyEvent();
      meetViewModel.fetchTransRecordInfo(data.fid)
          .observe(getViewLifecycleOwner(), this::onTransInfoLoaded);

    } else {
      Intent intent = new Intent(requireContext(), MeetNoteActivity.class);
      intent.putExtra("fid", data.fid);

      // Example: status 1 with transType 1 gives retry type 2 and a fixed message; status -1 gives
      // type 1 and a different fixed message; any other status keeps transFailReason and adds it
      // only when it is non-empty.
      if (data.transType == 1) {
        String transFailMsg = data.transFailReason;
        intent.putExtra("meet-retry", true);
        if (data.status == 1) {
          intent.putExtra("meet-retry-type", 2);
          transFailMsg = "转写时长不足，请购买后重试";
        } else if (data.status == -1) {
          intent.putExtra("meet-retry-type", 1);
          transFailMsg = "转写失败，请重试";
        }
        if (StringUtils.isNotEmpty(transFailMsg)) {
          intent.putExtra("meet-trans-fail", transFailMsg);
        }
      }

      intent.putExtra("audioObjectId", data.objectId);
      intent.putExtra("meet-item-audio-duration", data.audioDuration);
      intent.putExtra("type", "list");
      ActivityTransitionUtils.startActivityWithAnimation(requireContext(), intent);
    }
  }

  private void onTransInfoLoaded(MeetRecordTransInfoDto transInfoDto) {
    releaseResources();
    // A null result is reported as a recording running on another device; when canOpen is true,
    // the recorder reopens with the returned fid.
    if (transInfoDto == null) {
      showToast("其他端正在录制，请稍后");
      return;
    }
    if (transInfoDto.canOpen) {
      openRecord(transInfoDto.fid);
    } else {
      showToast("录音中，请前往开启本录音的设备页面查看详情");
    }
  }

  public final void setLoadingState(boolean loading) {
    setLoading(loading);
  }

  /**
   * For guests the offline list is set to null, so onRecordListChanged falls back to the empty
   * view; logged-in users call refreshMeetDocs with the flag.
   */
  public final void setLoading(boolean loading) {
    if (UserManager.getInstance().isGuest()) {
      meetViewModel.offlineDocList.setValue(null);
    } else {
      meetViewModel.refreshMeetDocs(loading);
    }
  }

  public final void hideLoading() {
    setLoading(false);
  }

  public final void loadTimeCard() {
    // Guests make no server call here; the same check guards loadRemainTime and loadList.
    boolean isGuest = UserManager.getInstance().isGuest();
    if (isGuest) {
      return;
    }
    meetViewModel.fetchWriteTime();
  }

  public final void loadRemainTime() {
    boolean isGuest = UserManager.getInstance().isGuest();
    if (isGuest) {
      return;
    }
    meetViewModel.refreshWriteTimeCard();
  }

  public final void loadList() {
    boolean isGuest = UserManager.getInstance().isGuest();
    if (isGuest) {
      return;
    }
    meetViewModel.loadAudioImportList();
  }

  public final void refreshAll() {
    // The doc list is refreshed first, then the import list, which drives the toolbar's upload
    // button.
    setLoading(true);
    loadList();
  }

  private void onRecordsUpdated(List<?> records) {
    // A null or empty list hides the upload button.
    boolean show = records != null && !records.isEmpty();
    updateMoreButton(show);
  }

  private void onRemainTimeChanged(Long remainTime) {
    // Null and negative values are dropped, so the card keeps its last value.
    if (remainTime != null && remainTime >= 0) {
      updateRemainTime(remainTime);
    }
  }

  public final void updateMoreButton(boolean hasRecords) {
    toolBar.setMoreBtnRes2(hasRecords
        ? R.drawable.ic_meet_upload_new
        : R.drawable.ic_meet_upload_normal);
    // GONE rather than INVISIBLE, so the hidden button takes no space in the toolbar.
    toolBar.setMoreBtnVisible2(hasRecords ? View.VISIBLE : View.GONE);
  }

  private void onEmptyStateChanged(Boolean isError) {
    // Only true switches to the error view; false leaves the current view, which the next list
    // update sets.
    if (isError) {
      showViews(netErrorView);
      hideViews(emptyView, recyclerView);
    }
  }

  private void onLoadingChanged(Boolean refreshing) {
    refreshLayout.setRefreshing(refreshing);
  }

  private void onUploadRefresh(Boolean b) {
    // Each event handler checks that the fragment is alive and then does its work through
    // runOnMainThread, because the work touches views and LiveData.
    if (isFragmentAlive()) {
      // Upload events reload only the import list, not the doc list.
      runOnMainThread(this::reloadList);
    }
  }

  private void onAudioRefresh(Boolean b) {
    if (isFragmentAlive()) {
      runOnMainThread(this::refreshAll);
    }
  }

  private void onAudioFileChanged(Pair<String, String> pair) {
    if (isFragmentAlive()) {
      runOnMainThread(() -> onAudioStatusChanged(pair));
    }
  }

  private void onAudioStatusChanged(Pair<String, String> audioInfo) {
    if (audioInfo == null) {
      return;
    }
    // Only pairs keyed "status" are handled. The second value is a fid, and the matching row is
    // set to status 3 and redrawn in place; an unknown fid is ignored.
    if (CommonUtils.isEqual(audioInfo.first, "status")) {
      String id = audioInfo.second;
      MeetRecordDocTb item = adapter.findByFid(id);
      if (item != null) {
        item.status = 3;
        adapter.notifyItemChanged(adapter.getData().indexOf(item));
      }
    }
  }

  private void onTimeCardRefresh(Long timeLeft) {
    if (isFragmentAlive()) {
      runOnMainThread(() -> onTimeCardChanged(timeLeft));
    }
  }

  private void onTimeCardChanged(Long timeLeft) {
    updateRemainTime(timeLeft);
  }

  private void onLoginStateChanged(Boolean loggedIn) {
    // A false value, for logout, does nothing here.
    if (loggedIn) {
      runOnMainThread(this::onLoginUpdated);
    }
  }

  private void onLoginUpdated() {
    // Reloads the time card and both lists for the user who just logged in.
    loadRemainTime();
    refreshAll();
  }

  public final void showEmptyView() {
    showViews(emptyView);
    emptyView.setIconSrc(R.drawable.ic_meet_list_empty);
    emptyView.setPrompt("录音智记适用于以上场景，快来试试吧~");
    hideViews(netErrorView, recyclerView);
  }

  public final void applyStatusBarColor() {
    // Sets the status bar colour on the host activity each time the activity is created.
    requireActivity().getWindow().setStatusBarColor(requireActivity().getColor(R.color.statusbar_color1));
  }

  @SuppressLint("ClickableViewAccessibility")
  public final void initRecyclerView() {
    // This manager replaces the LinearLayoutManager that initViews set, because initRecyclerView
    // runs after it.
    RecyclerView.LayoutManager lm =
        new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(lm);
    adapter = new MeetRecordAdapter(requireContext());
    adapter.setItemSelectListener(this);
    adapter.setItemLongClickListener(this);
    recyclerView.setAdapter(adapter);
    // A null item animator lets the notifyItemChanged call in onAudioStatusChanged redraw a row
    // without the change animation.
    recyclerView.setItemAnimator(null);
    // The scroll helper calls back through ListPageCallback; onLoadMore ends in
    // setLoading(false).
    exposureHelper = new LoadMoreScrollHelper(recyclerView, this);
  }

  public final void initRefresh() {
    refreshLayout.setOnRefreshListener(this::onPullRefresh);
  }

  private void onPullRefresh() {
    // Guests get the spinner cleared at once, because no request follows for them.
    if (UserManager.getInstance().isGuest()) {
      refreshLayout.setRefreshing(false);
    } else {
      setLoadingState(true);
    }
  }

  private boolean onMoreClick() {
    openPayPageEntry();
    return false;
  }

  @Override
  public String getPageName() {
    return "MeetListFragment";
  }

  @Override
  public boolean onBackPressedHandled() {
    return false;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_meet_list_view, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViewModel();
    // Read once here; it decides the delete-tip wording in getDeleteTip.
    isPendingVisible =
        PrefsStore.getDefault().getBoolean("key_sp_user_vip_or_svip", false);
  }

  public final void initViewModel() {
    // Runs in onCreate, before any view exists; the observers are attached later, in
    // onActivityCreated.
    meetViewModel = getViewModel(MeetViewModel.class);

    EventEmitter.instance.on("key_event_meet_upload_audio_refresh_file", uploadAudioRefreshConsumer);
    EventEmitter.instance.on("key_event_meet_audio_refresh_files", audioRefreshFilesConsumer);
    EventEmitter.instance.on("key_event_meet_audio_refresh_file", audioRefreshFileConsumer);
    EventEmitter.instance.on("key_event_meet_time_card_refresh", timeCardRefreshConsumer);
    EventEmitter.instance.on("key_event_login_update", loginUpdateConsumer);

    // Connectivity changes go to onNetworkStateChanged; the monitor is kept in loadingController.
    loadingController = new NetworkChangeMonitor(requireContext(),
            networkState -> {
              onNetworkStateChanged(networkState);
            });
    // The time card is fetched once at creation; later updates come through writeTimeLive and the
    // time-card event.
    loadTimeCard();
  }

  private void onNetworkStateChanged(boolean connected) {
    // isCompactMode holds the last connected state seen. A change from false to true triggers one
    // refresh, a repeated true returns early, and a disconnect only records false. Example:
    // offline then online gives one refresh; online twice gives no second refresh.
    if (connected) {
      if (isCompactMode) {
        return;
      }
      setLoadingState(true);
    }
    if (isCompactMode != connected) {
      isCompactMode = connected;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
  }

  public final void initViews(View rootView) {
    toolBar = rootView.findViewById(R.id.tool_bar);
    // The first more button opens the time-use info, and the second opens the audio import list.
    toolBar.setOnMoreClickListener(this::onMoreClick);
    toolBar.setOnMoreClickListener2(this::openAudioImportList);
    writeTimeText = rootView.findViewById(R.id.tv_meet_write_time_value);

    View buyLayout = rootView.findViewById(R.id.ll_meet_buy);
    buyText = rootView.findViewById(R.id.tv_meet_buy);

    // bindClickListeners skips any of these views that is null.
    bindClickListeners(
        buyLayout,
        rootView.findViewById(R.id.iv_meet_search),
        rootView.findViewById(R.id.sl_meet_import_container),
        rootView.findViewById(R.id.sl_meet_record_container));
    refreshLayout = rootView.findViewById(R.id.srl_rv_container);
    recyclerView = rootView.findViewById(R.id.rv_list_view);
    RecyclerView.LayoutManager lm = new LinearLayoutManager(requireContext());
    recyclerView.setLayoutManager(lm);

    emptyView = rootView.findViewById(R.id.ev_empty);
    netErrorView = rootView.findViewById(R.id.ev_net_error);

    initRefresh();
    initRecyclerView();
  }

  public final void bindClickListeners(View... views) {
    for (View v : views) {
      if (v != null) {
        v.setOnClickListener(clickListener);
      }
    }
  }

  /**
   * The consumers are final fields, so EventEmitter.on in initViewModel and off in onDestroy
   * receive the identical objects; each evaluation of a method reference can create a separate
   * object.
   */
  public final Consumer<Boolean> uploadAudioRefreshConsumer = this::onUploadRefresh;
  public final Consumer<Boolean> audioRefreshFilesConsumer = this::onAudioRefresh;
  public final Consumer<Pair<String, String>> audioRefreshFileConsumer = this::onAudioFileChanged;
  public final Consumer<Long> timeCardRefreshConsumer = this::onTimeCardRefresh;
  public final Consumer<Boolean> loginUpdateConsumer = this::onLoginStateChanged;

  private void onRenameResult(Boolean isSuccess) {
    // Closes the sendEmptyEvent started in renameDoc.
    showToast(isSuccess ? "修改成功" : "修改失败");
    releaseResources();
  }

  private boolean renameDoc(MeetRecordDocTb docInfo, String displayName) {
    sendEmptyEvent();
    meetViewModel.saveMeetTitle(displayName, docInfo.fid)
        .observe(getViewLifecycleOwner(), this::onRenameResult);
    return true;
  }

  private void restoreSoftInputMode(DialogInterface dialogInterface) {
    // Restores resize mode after the rename dialog switched the window to pan.
    requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  private void onNameChanged(MeetRecordDocTb docInfo, Dialog mDialog, View dialogView) {
    // Dialog items are told apart by tag text, compared with the rename, export and delete
    // strings; any other tag does nothing.
    String tag = (String) dialogView.getTag();
    if (getStringSafe(R.string.rename).equals(tag)) {
      String title = docInfo.name;

      RenameDialog renameDialog =
          new RenameDialog(requireContext(), 20);
      renameDialog.show();
      renameDialog.setDefaultText(title)
          .setCallback(
              displayName -> {
                return renameDoc(docInfo, displayName);
              });
      renameDialog.setOnDismissListener(this::restoreSoftInputMode);
      // Pan mode holds while the rename dialog is open, and its dismiss listener restores resize.
      requireActivity()
          .getWindow()
          .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    } else if (getStringSafe(R.string.export).equals(tag)) {
      exportRecord(docInfo);
    } else if (getStringSafe(R.string.delete).equals(tag)) {
      CustomTipDialog customTipDialog = new CustomTipDialog(requireContext());
      customTipDialog.show();
      customTipDialog
          .setSureListener(() -> deleteDoc(docInfo))
          .setTitle("删除提示")
          .setContentAligned(getDeleteTip(), true)
          .setSureTextColor(requireContext().getColor(R.color.font_color_siyuan))
          .setSureBackground(requireContext().getDrawable(R.drawable.shape_rename_delete_btn));
    }
  }

  private void onDeleteResult(Boolean isSuccess) {
    showToast(isSuccess ? "删除成功" : "删除失败");
    releaseResources();
  }

  /**
   * isCompleted and isFinished both test status 2; onRecordListChanged uses one as a guard and the
   * other as the filter.
   */
  public static boolean isCompleted(MeetRecordDocTb data) {
    return data.status == 2;
  }

  public static boolean isFinished(MeetRecordDocTb data) {
    return data.status == 2;
  }

  /**
   * isTransInProgress and isTransWaiting both test status 0 with transType 1, again as guard and
   * filter.
   */
  public static boolean isTransInProgress(MeetRecordDocTb data) {
    return data.status == 0 && data.transType == 1;
  }

  public static boolean isTransWaiting(MeetRecordDocTb data) {
    return data.status == 0 && data.transType == 1;
  }

  public static int compareByTimeDesc(MeetRecordDocTb o1, MeetRecordDocTb o2) {
    // Swapping the arguments reverses MeetRecordDocTb's natural order.
    return o2.compareTo(o1);
  }

  private void deleteDoc(MeetRecordDocTb docInfo) {
    // The Boolean this call emits is reported to the user as the delete result.
    sendEmptyEvent();
    meetViewModel.checkMeetHasTrans(docInfo.fid)
        .observe(getViewLifecycleOwner(), this::onDeleteResult);
  }

  private void onExportOptions(MeetRecordDocTb record, MeetExportDialog.ExportType type,
      HashMap<String, Boolean> options) {
    // Tracks analytics for the chosen export type before the export request is made.
    switch (type) {
      case CONTENT:
        HashMap<String, String> params = new HashMap<>();
        // Example: {speaker=true, time=false, annotation=true} gives the params speaker=1, time=0
        // and annotation=1, and the checkedList [speaker, annotation].
        for (String key : options.keySet()) {
          params.put(key, Boolean.TRUE.equals(options.get(key)) ? "1" : "0");
        }
        Analytics.trackEventWithMap("str_event_meet_list_export_full", R.string.str_event_meet_list_export_full, params);
        break;

      case SUMMARY:
        Analytics.trackEventSimple("str_event_meet_list_export_summary", R.string.str_event_meet_list_export_summary, "1.0.0");
        break;

      case AUDIO:
        Analytics.trackEventSimple("str_event_meet_list_export_audio", R.string.str_event_meet_list_export_audio, "1.0.0");
        break;
    }

    // Exactly one of the three export flags is true, matching type; checkedList stays empty unless
    // the content export is chosen.
    boolean exportContent = type == MeetExportDialog.ExportType.CONTENT;
    List<String> checkedList = new ArrayList<>();

    if (exportContent) {
      // The option key time is sent as timestamp, and a missing key counts as unchecked.
      Boolean speaker = options.get("speaker");
      Boolean time = options.get("time");
      Boolean annotate = options.get("annotation");
      if (Boolean.TRUE.equals(speaker)) {
        checkedList.add("speaker");
      }
      if (Boolean.TRUE.equals(time)) {
        checkedList.add("timestamp");
      }
      if (Boolean.TRUE.equals(annotate)) {
        checkedList.add("annotation");
      }
    }
    boolean exportSummary = type == MeetExportDialog.ExportType.SUMMARY;
    boolean exportAudio = type == MeetExportDialog.ExportType.AUDIO;

    meetViewModel
        .exportMeetTrans(
            record.fid, record.objectId, record.name, exportContent, checkedList, exportSummary, exportAudio)
        .observe(getViewLifecycleOwner(), this::openExportFile);
  }

  private void openExportFile(String path) {
    if (!isFragmentAlive()) {
      return;
    }
    // A null or empty path opens nothing; otherwise the exported file opens in the preview screen.
    if (StringUtils.isNotEmpty(path)) {
      Intent i = new Intent(requireActivity(), FilePreviewActivity.class);
      i.putExtra("key_file_path", path);
      i.putExtra("title", "导出");
      ActivityTransitionUtils.startActivityWithAnimation(requireContext(), i);
    }
  }

  public final void exportRecord(MeetRecordDocTb docInfo) {
    Analytics.trackEventSimple("str_event_meet_list_export", R.string.str_event_meet_list_export, "1.0.0");
    // The dialog callback passes the chosen type and the option map to onExportOptions, together
    // with this record.
    MeetExportDialog audioExportDialog = new MeetExportDialog((exportType, records) -> onExportOptions(docInfo, exportType, records));
    audioExportDialog.show(
        getChildFragmentManager(), "dialog_meet_list_export_type_tag");
  }

  private void reloadList() {
    meetViewModel.loadAudioImportList();
  }

  @Override
  public void onDestroyView() {
    // Pairs with any sendEmptyEvent whose result handler will not run, because the results are
    // observed with the view lifecycle owner.
    releaseResources();
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }
}
