/*
 * Shows the name, size and duration of one audio file whose path arrives in the arguments under
 * "key_meet_import_extra", and compares that duration with the remaining write time. Depending on
 * the result, the user either continues to the import list or goes to the payment page. onCreate
 * reads the path, onViewCreated binds the views, and onActivityCreated fills them and calls
 * refreshTimeTexts, which sets timeSufficient. The click listener reads that flag to pick the next
 * screen. A "key_event_meet_time_card_refresh" event can replace writeTime later and re-run
 * refreshTimeTexts on the main thread; that subscription lasts from onCreate to onDestroy.
 */
package app.meet.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetAudioImportListActivity;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetH5Activity;

import app.editor.selection.BaseFragment;
import app.event.EventEmitter;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.CommonUtils;
import app.util.DateTimeUtils;
import app.util.ClickUtils;
import app.util.FileSizeUtils;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.viewmodel.MeetViewModel;
import app.viewmodel.UserViewModel;

import java.io.File;
import java.util.function.Consumer;

/**
 * 导入音频信息页：比较音频时长与剩余转写时长
 */
@SuppressLint("NonConstantResourceId")
public class MeetAudioImportInfoFragment extends BaseFragment {

    public UserViewModel timeViewModel;
    public TextView titleView;
    public TextView sizeView;
    public TextView consumerView;
    public TextView consumerTipView;
    public View tip2Container;
    public TextView tip2View;
    public TextView controlView;
    /**
     * Remaining time compared against fileDuration. Both go through DateTimeUtils.formatDuration,
     * so they must share one unit. It starts from the stored "key_sp_total_write_time_value" and
     * is replaced by each time-card refresh event.
     */
    public long writeTime;
    /**
     * Audio length from CommonUtils.getAudioDuration. It stays 0 when importPath is blank, because
     * onActivityCreated then skips loading it.
     */
    public long fileDuration;
    /**
     * Path from the arguments, or null when there are none. It is passed unchanged to the import
     * list screen under the same extra key.
     */
    public String importPath;
    /**
     * Starts as true, so a click before refreshTimeTexts has run (for example with a blank path)
     * leads to the import list rather than the payment page.
     */
    public boolean timeSufficient = true;

    public static MeetAudioImportInfoFragment newInstance() {
        return new MeetAudioImportInfoFragment();
    }

    public MeetViewModel meetViewModel;

    @Override
    public String getPageName() {
        return "MeetAudioImportInfoFragment";
    }

    /**
     * Called from onCreate, before any view exists, so it only reads arguments and subscribes.
     * Because the subscription lives until onDestroy, onTimeCardRefresh checks isFragmentAlive
     * before touching views.
     */
    public final void initData() {
        applyStatusBarColor();

        meetViewModel = createViewModelProvider().get(MeetViewModel.class);
        timeViewModel = createViewModelProvider().get(UserViewModel.class);

        Bundle arguments = getArguments();
        if (arguments != null) {
            importPath = arguments.getString("key_meet_import_extra");
        }

        EventEmitter.instance.on("key_event_meet_time_card_refresh", timeCardRefreshConsumer);
    }

    public final void bindViews(View view) {
        AppToolBar toolBar = view.findViewById(R.id.tool_bar);
        titleView = view.findViewById(R.id.tv_meet_audio_import_title);
        sizeView = view.findViewById(R.id.tv_meet_audio_import_size);
        consumerView = view.findViewById(R.id.tv_meet_audio_import_consumer);
        consumerTipView = view.findViewById(R.id.tv_meet_audio_import_consumer_tip1);
        tip2Container = view.findViewById(R.id.ll_meet_audio_import_consumer_tip2);
        tip2View = view.findViewById(R.id.tv_meet_audio_import_consumer_tip2);
        controlView = view.findViewById(R.id.tv_meet_audio_import_control);
        setClickListeners(controlView);
    }

    /**
     * Forwards the same path, then finishes the hosting activity so this info screen does not stay
     * beneath the list.
     */
    public final void openImportListActivity() {
        Context context = requireContext();
        Intent intent = new Intent(context, MeetAudioImportListActivity.class);
        intent.putExtra("key_meet_import_extra", importPath);
        ActivityTransitionUtils.startActivityWithAnimation(context, intent);
        requireActivity().finish();
    }

    /**
     * Unlike openImportListActivity, this leaves the current activity open, so returning from
     * payment lands back on this screen, where the refresh subscription can update the balance.
     */
    private void openPayPage() {
        Context context = requireContext();
        Intent intent = new Intent(context, MeetH5Activity.class);
        intent.putExtra("key_meet_type", "fragment_meet_commodity_pay_tag");
        ActivityTransitionUtils.startActivityWithAnimation(context, intent);
    }

    /**
     * bindViews registers only the control button with this listener. Its action follows
     * timeSufficient as last set by refreshTimeTexts.
     */
    public final ClickUtils.ThrottledClickListener clickListener = new ClickUtils.ThrottledClickListener() {
        @Override
        public void onSingleClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_meet_audio_import_control) {
                if (isTimeSufficient()) {
                    goToImportList();
                } else {
                    goToPurchase();
                }
            }
        }
    };

    private boolean isTimeSufficient() {
        return timeSufficient;
    }

    private void goToImportList() {
        openImportListActivity();
    }

    private void goToPurchase() {
        checkLoginThenPay();
    }

    /**
     * openPayPage is handed to UserManager.checkLoginThen as the callback, so the pay page opens
     * only through that call.
     */
    public final void checkLoginThenPay() {
        UserManager.getInstance().checkLoginThen(requireActivity(), this::openPayPage);
    }

    public final void applyStatusBarColor() {
        setStatusBarColorRes(R.color.color_primary_gray);
    }

    /**
     * Null entries are skipped, so a view absent from the layout is simply not wired.
     */
    public final void setClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Held in a final field so that the identical Consumer object is passed to both
     * EventEmitter.on and off. A new method reference in onDestroy would be a distinct object.
     */
    public final Consumer<Long> timeCardRefreshConsumer = this::onTimeCardRefresh;

    /**
     * The update touches views, so it is posted through runOnMainThread. Events that arrive while
     * isFragmentAlive is false are dropped.
     */
    private void onTimeCardRefresh(Long duration) {
        if (isFragmentAlive()) {
            runOnMainThread(() -> onWriteTimeLoaded(duration));
        }
    }

    private void onWriteTimeLoaded(Long duration){
        writeTime = duration;
        refreshTimeTexts();
    }

    /**
     * Requires bindViews to have run, because it writes to the bound TextViews. The tip above the
     * button always shows the file duration, while the button label and the tip visibility follow
     * the comparison.
     */
    public final void refreshTimeTexts() {
        String formattedDuration = DateTimeUtils.formatDuration(fileDuration);
        String formattedWriteTime = DateTimeUtils.formatDuration(writeTime);
        consumerView.setText(String.format(getStringSafe(R.string.str_meet_audio_write_time_tip), formattedDuration));
        // Equal values count as enough. With fileDuration 600 and writeTime 600, the start label
        // and tip1 are shown. With 900 and 600, the purchase label and tip2 are shown instead.
        timeSufficient = fileDuration <= writeTime;

        if (timeSufficient) {
            controlView.setText("开始转写");
            showViews(consumerTipView);
            hideViews(tip2Container);
            tip2View.setText(String.format(getStringSafe(R.string.str_meet_audio_write_time_tip1), formattedDuration));
        } else {
            hideViews(consumerTipView);
            showViews(tip2Container);
            controlView.setText("购买时长");
            // Unlike the other two texts, this one formats the remaining time rather than the file
            // duration.
            tip2View.setText(String.format(getStringSafe(R.string.str_meet_audio_write_time_tip2), formattedWriteTime));
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_audio_import_info_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isNotBlank(importPath)) {
            File audioFile = new File(importPath);
            titleView.setText(audioFile.getName());
            // File.length returns 0 for a path that does not exist, so the size text still gets a
            // value.
            sizeView.setText(FileSizeUtils.formatFileSize(audioFile.length()));

            PrefsStore tempDir = PrefsStore.getDefault();
            // Stored balance used until a refresh event delivers a newer one. It is 0 when nothing
            // was saved, which makes any positive file duration insufficient.
            writeTime = tempDir.getLong("key_sp_total_write_time_value", 0L);

            fileDuration = CommonUtils.getAudioDuration(importPath);
            refreshTimeTexts();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs here, before onViewCreated, so importPath is set by the time
        // onActivityCreated reads it.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unsubscribes with the same consumer instance registered in initData.
        EventEmitter.instance.off("key_event_meet_time_card_refresh", timeCardRefreshConsumer);
        super.onDestroy();
    }


}
