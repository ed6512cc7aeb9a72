/*
 * Runs an audio recording screen on a shared Recorder: a throttled tap on the record container
 * checks the microphone permission, then starts, resumes or pauses recording. Recorder callbacks
 * post a RecordStatus to RecordViewModel, whose LiveData is observed from onPostCreate to redraw
 * the controls; data callbacks feed a RecordTimer, which redraws the elapsed time. Leaving the
 * screen by back or onPause while a session is active binds RecordService and sends the task to
 * the background, or first asks for overlay permission; onRestart unbinds and resumes.
 * permissionFlowActive keeps permission dialogs and settings screens from counting as leaving, and
 * an app-wide finish event closes the screen, whose onDestroy stops and releases the recorder.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.RecordError;

import com.blankj.utilcode.util.PermissionUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.function.meet_note.services.RecordService;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import event.AppEventBus;

import com.blankj.utilcode.util.IntentUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import app.util.ClickUtils;

import recorder.RecordListener;
import recorder.RecordStatus;
import recorder.RecordTimer;
import recorder.Recorder;

import storage.PathHelper;

import util.DurationFormatter;
import util.PermissionTextHelper;

import viewmodel.RecordViewModel;

import com.iflytek.sparkdoc.views.material.MaterialDialogBuilder;

public class MeetNoteRecordOpusActivity extends BaseImplActivity {

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the microphone request.
     */
    private static final int REQUEST_AUDIO_PERMISSION_REQUEST_CODE = 4098;
    /**
     * Passed with the overlay settings screen started in requestOverlayPermission.
     */
    private static final int REQUEST_OVERLAY_PERMISSION_CODE = 4097;

    public AppToolBar toolBar;
    public View recordContainer;
    public ImageView recordIcon;
    public ImageView stopIcon;
    public TextView recordText;
    public TextView stopText;

    public PowerManager.WakeLock wakeLock;
    /**
     * Set before any permission request or settings screen opens, so the onPause or back press it
     * causes is not handled as leaving; onResume clears it.
     */
    public boolean permissionFlowActive = false;
    public final AtomicInteger pendingRequests = new AtomicInteger(4);

    public RecordViewModel recordViewModel;
    public Recorder recorder;
    public RecordTimer durationTimer;


    /**
     * Length of the existing audio file, read at setup; it seeds the timer and the first timer
     * text.
     */
    public long durationMs = 0;
    /**
     * True only when bindService succeeded; it stops a second bind and guards the unbind calls,
     * since unbinding an unbound connection throws.
     */
    public boolean serviceBound = false;
    public boolean finishRequested = false;
    public String audioFilePath;
    public final ClickUtils.ThrottledClickListener clickListener =
            new ClickUtils.ThrottledClickListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public void onSingleClick(View v) {
                    if (v.getId() == R.id.sl_record_container) {
                        onRecordClick();
                    }
                }
            };

    /**
     * Both callbacks are empty: the binding is only held so it can be released later, and nothing
     * from the binder is used.
     */
    public final ServiceConnection serviceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }
                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

    public final RecordListener recordListener =
            new RecordListener() {
                @Override
                public void onRecordPause(boolean manual) {
                    log("onRecordPause activity", manual + "");
                    // Only a manual pause posts PAUSE; any other pause posts RECORDING, so the
                    // controls keep showing recording and onRestart will resume it.
                    recordViewModel.recordStatus.postValue(manual ? RecordStatus.PAUSE : RecordStatus.RECORDING);
                }

                @Override
                public void onRecordStop() {
                    recordViewModel.recordStatus.postValue(RecordStatus.STOP);
                    log("onRecordStop activity");
                }

                @Override
                public void onRecordError(RecordError recordError) {
                    log("onRecordError activity", recordError.getMessage());
                }

                @Override
                public void onRecordData(byte[] buffer, int sampleRate, int stepSize, int size) {
                    // Integer division of the step size, e.g. 3200 / 16 / 2 = 100 added to the
                    // timer; any step size below 32 adds 0.
                    int timbre = (stepSize / 16 / 2);
                    durationTimer.addDuration(timbre);
                }

                @Override
                public void onRecordStart() {
                    log("onRecordStart activity");
                    recordViewModel.recordStatus.postValue(RecordStatus.RECORDING);
                }
            };
    /**
     * Kept in a field so the same instance is given to both register and unregister.
     */
    public final Consumer<Boolean> finishHandler = this::onFinishSignal;

    private void openAppSettings(MaterialDialog dialog, DialogAction which) {
        // Flag set first so the pause caused by opening settings does not start exit handling.
        permissionFlowActive = true;
        startActivity(IntentUtils.getLaunchAppDetailsSettingsIntent(getPackageName(), true));
    }

    // 弹出说明去请求
    private void requestAudioPermission(MaterialDialog dialog, DialogAction which) {
        permissionFlowActive = true;
        requestPermissions(
                new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_PERMISSION_REQUEST_CODE);
    }

    private void onTimerChanged(long duration) {
        log("timerChangedListener", duration + "");
        setTimerText(DurationFormatter.format(duration));
    }


    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // Outside a permission flow, back goes through exit handling instead of the default, so an
        // active session is handed to the service rather than dropped.
        if (!permissionFlowActive) {
            handleExitRequest();
            return;
        }

        super.onBackPressed();
    }

    /**
     * The Boolean value is ignored; any finish event closes the screen.
     */
    private void onFinishSignal(Boolean finish) {
        // Records that the app asked this screen to finish.
        finishRequested = true;
        // call onDestroy
        finish();
    }

    // ---- Permission prompts ----
    private void requestOverlayPermission(MaterialDialog dialog, DialogAction which) {
        permissionFlowActive = true;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The package URI opens the overlay settings page for this app.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION_CODE);
        dialog.dismiss();
    }

    private void onOverlayDeclined(MaterialDialog dialog, DialogAction which) {
        // Flag set so the onPause caused by finish does not run exit handling and show this dialog
        // again.
        permissionFlowActive = true;
        dialog.dismiss();
        finish();
    }

    // ---- Background service ----

    public final void startRecordService() {
        // A paused session counts as active too; an existing binding is never doubled.
        if (isRecordingActive() && !serviceBound) {
            Intent intent = new Intent(this, RecordService.class);
            // False when the session is paused rather than recording.
            intent.putExtra("record_status", recorder.isRecording());
            intent.putExtra("record_format", "opus");
            serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // Sends the whole task to the background while the activity stays alive, and recording
            // keeps running under the bound service.
            moveTaskToBack(true);
        }
    }

    // ---- UI state ----

    public final void updateRecordState(RecordStatus status) {
        // Only RECORDING animates and dims the record label; INIT, PAUSE and STOP all show the
        // idle look.
        boolean isRecording = status == RecordStatus.RECORDING;
        setIndicatorAnimating(isRecording);
        recordText.setText("录音");

        if (isRecording) {
            recordText.setTextColor(getColor(R.color.translucent));
            stopText.setTextColor(getColor(R.color.white));
        } else {
            recordText.setTextColor(getColor(R.color.white));
            stopText.setTextColor(getColor(R.color.translucent));
        }
    }

    // ---- Permissions ----

    public boolean checkRecordPermission() {
        // Returns true only when already granted; otherwise it shows a dialog and returns false,
        // so the caller must stop, and the request made from the dialog answers in
        // onRequestPermissionsResult.
        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            return true;
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            // Denied once: the system can still ask, so the tip leads to the request.
            MaterialDialogBuilder dialog = new MaterialDialogBuilder(this);
            dialog
                    .content(R.string.tip_no_audio_permission)
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.to_open)
                    .onPositive(this::requestAudioPermission)
                    .show();
        } else {
            // Reached when the system will not show a rationale, so the fuller explanation dialog
            // is shown.
            List<String> permissions = Collections.singletonList(Manifest.permission.RECORD_AUDIO);

            MaterialDialogBuilder dialog = new MaterialDialogBuilder(this);
            dialog
                    .title(R.string.permission_explain_title)
                    .content(PermissionTextHelper.getPermissionExplanation(permissions))
                    .negativeText(R.string.refuse)
                    .positiveText(R.string.to_open)
                    .onPositive(this::requestAudioPermission)
                    .show();

        }
        return false;
    }

    public boolean hasOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    // ---- Layout ----
    public final void setupLayout() {
        setContentView(R.layout.activity_meet_note_record_view);
        bindViews();
        initComponents();
    }

    public final void initAudioPath(String docId) {
        // The file name is fixed, so every session for the same id writes to the same path.
        audioFilePath = PathHelper.buildPath(docId, "audio/123123123.wav");
    }

    /**
     * The audio path must be set before initTimer, which reads the file's duration through it.
     */
    public final void initComponents() {
        recordViewModel = getViewModelProvider().get(RecordViewModel.class);
        initAudioPath("abc");
        initWakeLock();
        initRecorder();
        initTimer();
    }

    public final void initTimer() {
        // Reads the duration first so the timer starts from the existing file's length, not from
        // zero.
        updateDuration();
        durationTimer = new RecordTimer(durationMs);
        durationTimer.setOnTimeChangedListener(this::onTimerChanged);
    }

    public final void bindViews() {
        toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle("录音界面");
        recordContainer = findViewById(R.id.sl_record_container);
        recordIcon = findViewById(R.id.iv_record_1);
        stopIcon = findViewById(R.id.iv_record_2);
        recordText = findViewById(R.id.tv_record_1);
        stopText = findViewById(R.id.tv_record_2);
        bindClickListeners(recordContainer);
    }

    public final void initRecorder() {

        recorder = Recorder.getInstance();
    }

    public final void initWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // With no PowerManager the lock stays null, and onResume and onPause skip it.
        if (powerManager != null) {
            wakeLock =
                    powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MeetNoteRecordOpusActivity:WakeLock");
        }
    }

    public final boolean isRecordingActive() {
        return recorder.isRecording() || recorder.isPaused();
    }

    // ---- Lifecycle ----
    public final void handleExitRequest() {
        // An active session with overlay permission goes to the service; without the permission a
        // non-cancelable dialog asks for it; an idle screen simply finishes.
        if (isRecordingActive()) {
            if (hasOverlayPermission(this)) {
                startRecordService();
            } else {
                // 没有权限，开启权限引导
                MaterialDialogBuilder dialog = new MaterialDialogBuilder(this);
                dialog
                        .cancelable(false)
                        .content(R.string.prompt_no_overlay_permission)
                        .positiveText(getString(R.string.to_open))
                        .onPositive(this::requestOverlayPermission)
                        .negativeText(getString(R.string.cancel))
                        .onNegative(this::onOverlayDeclined)
                        .show();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        beforeCreate();
        super.onCreate(savedInstanceState);
        setupLayout();
    }

    @Override
    public void onDestroy() {
        // Same instance as registered in onPostCreate, so this removal matches it.
        AppEventBus.INSTANCE.unregister("key_event_app_finish_flag", finishHandler);
        // unbindService on a connection that is not bound throws, so only a real binding is
        // unbound.
        if (serviceBound) {
            unbindService(serviceConnection);
        }

        // The recorder is nulled after release, so a second onDestroy skips this block; an active
        // session is stopped before release.
        if (recorder != null) {
            if (isRecordingActive()) {
                recorder.stop();
            }
            recorder.release();
            recorder = null;
        }

        serviceBound = false;
        finishRequested = false;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen, e.g. to the home screen, runs exit handling unless a permission flow
        // is open; the wake lock is released on every pause and acquired again on every resume.
        if (!permissionFlowActive) {
            handleExitRequest();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The idle state is drawn first so the controls are set before any status is posted.
        updateRecordState(RecordStatus.INIT);
        this.recordViewModel.recordStatus.observe(this, this::updateRecordState);
        setTimerText(DurationFormatter.format(durationMs));
        AppEventBus.INSTANCE.register("key_event_app_finish_flag", finishHandler);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 0 is PackageManager.PERMISSION_GRANTED; on a grant the click is replayed so recording
        // starts without another tap, and an empty result array does nothing.
        if (requestCode == REQUEST_AUDIO_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == 0) {
            onRecordClick();
        } else if (requestCode == REQUEST_AUDIO_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            // Denied with no rationale left: the system will not ask again, only settings can grant.
            new MaterialDialogBuilder(this)
                    .content(R.string.tip_no_audio_permission)
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.to_open)
                    .onPositive(this::openAppSettings)
                    .show();
        }

        // Overlay granted while on that screen: hand the active session to the service.
        if (requestCode == REQUEST_OVERLAY_PERMISSION_CODE && hasOverlayPermission(this)) {
            startRecordService();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Back in front after being sent to the background, so the service binding is released.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // Resumes only a session the user left recording; a manual pause, a stop or a session
        // never started is left as it is.
        if (recordViewModel.recordStatus.getValue() == RecordStatus.RECORDING) {
            startRecording();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        permissionFlowActive = false;

        if (wakeLock != null) {
            wakeLock.acquire();
        }

    }

    public void onRecordClick() {
        if (!checkRecordPermission()) {
            return;
        }

        if (recorder.isRecording()) {
            pauseRecording();
        } else {
            startRecording();
        }
    }

    public final void startRecording() {
        log("onStartClick activity");
        // 2 * 60 * 60 * 1000 = 7,200,000, two hours when counted in milliseconds; at or past it a
        // dialog is shown and recording does not start.
        if (durationTimer.getDuration() >= 2 * 60 * 60 * 1000) {
            new MaterialDialogBuilder(this)
                    .content(R.string.prompt_reach_max_duration)
                    .positiveText(R.string.sure)
                    .show();
            return;
        }

        // Already recording, so a repeated call, e.g. from onRestart, changes nothing.
        if (recorder.isRecording()) {
            return;
        }

        // A paused session resumes into the same recording; otherwise a new one starts at
        // audioFilePath with the shared listener.
        if (recorder.isPaused()) {
            recorder.resume();
        } else {
            recorder.start(audioFilePath, this.recordListener);
        }
    }

    public final void pauseRecording() {

        recorder.pause();
    }



    public final void updateDuration() {
        durationMs = getAudioDuration(audioFilePath, "");
    }

    public final void setIndicatorAnimating(boolean animate) {
        if (animate) {
            recordIcon.setStateListAnimator(
                    AnimatorInflater.loadStateListAnimator(
                            this, R.animator.animator_rotate));
            stopIcon.setStateListAnimator(
                    AnimatorInflater.loadStateListAnimator(
                            this, R.animator.animator_rotate));
        } else {
            // Empty animators clear the rotation set above.
            recordIcon.setStateListAnimator(new android.animation.StateListAnimator());
            stopIcon.setStateListAnimator(new android.animation.StateListAnimator());
        }
    }

    public final void setTimerText(String text) {
        // Elapsed time is shown in the label beside the stop icon.
        stopText.setText(text);
    }

    public final void bindClickListeners(View... views) {
        for (View v : views) {
            // Null views are skipped, so a missing layout id does not throw here.
            if (v != null) v.setOnClickListener(clickListener);
        }

    }


}
