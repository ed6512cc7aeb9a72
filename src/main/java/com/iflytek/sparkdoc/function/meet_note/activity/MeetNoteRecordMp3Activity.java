/*
 * Runs a meeting-recording screen in which a bound foreground AudioRecordService captures MP3
 * audio while its PCM buffers are streamed to a TransRecognizer socket, whose JSON replies become
 * transcript items pushed into a local web page through JavaScript calls. Service events and
 * buffers arrive through EventEmitter keys and are moved to the main thread before they touch
 * views. Edits made in the page come back through the JsBridge callback and go to the view model,
 * and failed server updates are merged into a local cache instead. Ending a recording waits for an
 * mp3 object id, copies the file into a per-fid directory and uploads it. Volatile flags such as
 * transReady, networkError and recordActive are shared between socket callbacks, service callbacks
 * and the main thread.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.StringPairCallback;
import app.util.ClickUtils;
import app.util.JsonUtils;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.dialog.AudioSaveProgressDialog;
import app.dialog.CustomTipDialog;
import app.dialog.RenameSpeakerDialog;
import app.event.EventEmitter;
import app.exception.RecordException;
import app.bridge.JsBridge;
import com.blankj.utilcode.util.KeyboardUtils;
import app.net.NetworkChangeMonitor;
import io.reactivex.disposables.Disposable;
import app.recorder.PanelMode;
import app.recorder.RecorderState;
import app.recorder.TimestampHolder;
import app.repository.BaseRepository;
import app.session.FileManager;
import app.session.UserManager;
import speech.engine.TransRecognizer;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.AttachmentNames;
import app.util.CommonUtils;
import app.util.DateTimeUtils;
import app.util.FileUtils2;
import app.util.HttpRequestUtils;
import app.util.PermissionUtils;
import app.viewmodel.FsOptViewModel;
import app.viewmodel.MeetViewModel;
import com.just.agentweb.AgentWeb;
import websocket.LogSocketListener;
import websocket.SocketListener;

import com.google.gson.reflect.TypeToken;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.common.views.ScrollEditText;
import com.iflytek.sparkdoc.core.constants.dto.req.UpdateMeetTransContentDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetRecordTransInfoDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetSummaryDetailDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetTransCompleteDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetTransContentItemDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.TransResultDataDto;
import com.iflytek.sparkdoc.core.constants.enums.MeetState;
import com.iflytek.sparkdoc.core.constants.pojo.H5AudioContentItem;
import com.iflytek.sparkdoc.core.database.tables.room.MeetNoteCacheTb;
import com.iflytek.sparkdoc.function.meet_note.services.AudioRecordService;
import com.iflytek.sparkdoc.function.meet_note.views.WaveView;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Most state is kept in public fields that several callbacks read and write; setupContent must
 * build the views before initData starts transcription and registers the listeners that touch
 * those views.
 */
public class MeetNoteRecordMp3Activity extends BaseImplActivity {
    public MeetViewModel viewModel;
    public FsOptViewModel transViewModel;
    /**
     * Current bottom-panel mode, written only by onPanelModeChanged; onBufferWave uses it to
     * decide whether to draw the wave, and handlerTransAsr scrolls the page only while it is
     * RECORD.
     */
    public PanelMode editMode;
    public AppToolBar toolBar;
    public View controlLayout;
    public TextView recordTimeText;
    public TextView writeTimeText;
    public ImageView controlIcon;
    public ImageView doneIcon;
    public View bottomLayout;
    public AudioRecordService audioService;
    public View editLayout;
    public ImageView editKeyboardIcon;
    public WaveView waveView;
    public LinearLayout editWaveLayout;
    public TextView editTimeText;
    public TextView editAnnotationText;
    public View topTipLayout;
    public TextView tipOneText;
    /**
     * Transcript items from loadSummaryDetail; onSummaryDetailLoaded and onWebPageLoaded both pass
     * it to initMeetInfo, so the page receives it whichever of the two finishes last.
     */
    public List<MeetTransContentItemDto> transContent;
    public LinearLayout tipTwoLayout;
    public TextView buyText;
    public View annotationLayout;
    public ImageView createAnnotationIcon;
    public ScrollEditText annotationInput;
    public TransRecognizer transClient;
    /**
     * Set to true when the socket reports code 200101 and cleared by resetTransReady;
     * onBufferTrans writes audio to the recognizer only while it is true, so buffers that arrive
     * before it are dropped.
     */
    public volatile boolean transReady;
    public AudioSaveProgressDialog uploadProgressDialog;
    /**
     * Holds the recorded length in milliseconds; hasRecorded tests it for a value above zero, and
     * onControlClick refuses to start once it reaches two hours.
     */
    public TimestampHolder recordTimer;
    /**
     * For a new recording this is temp_dir/trans/<uuid>.mp3; for an existing fid it is read back
     * from the "local-mp3-<uid>_<fid>" preference that handleTransResponse stored.
     */
    public String audioFilePath;
    public String transFilePath;
    public CustomTipDialog tipDialog;
    /**
     * A new recording starts with "audio/<uuid>.mp3", and it is replaced by the server's
     * mp3ObjectId once that arrives through the socket or through loadTransRecord; copyAudioFile
     * builds the target path from it.
     */
    public String audioObjectId;
    public Disposable pendingDisposable;
    public JsBridge jsHandler;
    public H5AudioContentItem focusedItem;
    /**
     * Speaker renames reported by the page, kept only until sendSpeakerChanges writes them to the
     * cache, which then clears and nulls the list.
     */
    public List<H5AudioContentItem> speakerItems;
    public WebView webView = null;
    /**
     * onPause calls releaseOnPause only while this is false, and onResume resets it to false.
     */
    public boolean pauseHandled = false;
    public boolean serviceBound = false;
    public boolean uploadRequested = false;
    public String fileId = "";
    /**
     * True when the screen was opened with a fid; such a recording cannot be resumed, so
     * onControlClick shows a toast and the done button treats a zero duration as a lost file.
     */
    public boolean fileExists = false;
    /**
     * Set once by showNetworkError and cleared when the socket connects or the network comes back;
     * while set, startRecordingFlow skips the upload steps and exitIfNeeded finishes the screen
     * after a short delay.
     */
    public volatile boolean networkError = false;
    /**
     * While true, each transcript update scrolls the page to the bottom; it is switched off for 10
     * s when the page reports the user scrolled away and for 5 s after returning to the RECORD
     * panel.
     */
    public boolean autoScroll = true;
    public boolean pendingSpeakerSync = false;
    public String meetTitle = "";
    public boolean editingSpeaker = false;
    public MeetState meetState = MeetState.RECORD;
    /**
     * Set when permission is missing or capture has been paused; the next onControlClick then
     * restarts transcription before toggling capture, and startRecording clears it.
     */
    public boolean startPending = false;
    /**
     * pauseTrans sets this when the recognizer is not yet recording, and the 200101 ready reply
     * consumes it to issue the deferred pause.
     */
    public volatile boolean transPending = false;
    /**
     * Set when the exit dialog is shown so that a later upload timeout in onUploadFailed also
     * leaves the screen.
     */
    public boolean exitPending = false;
    /**
     * Reflects whether transcription time above zero remains; startTrans returns early while it is
     * false, and loadObjectIdIfNeeded then fetches the object id instead of waiting for the
     * socket.
     */
    public boolean hasWriteTime = true;
    /**
     * Result of checkSummaryReady; loadTransRecord uses it to pick fetchTransRecordInfo over
     * fetchTransComplete.
     */
    public boolean transComplete = false;

    @SuppressLint("NonConstantResourceId")
    public final ClickUtils.ThrottledClickListener controlClickListener = new ClickUtils.ThrottledClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_meet_record_control:
                    onControlClick();
                    break;
                case R.id.iv_meet_record_done:
                    // A zero record time here means nothing was captured; for an opened fid the
                    // timer was seeded from the MP3 duration, so zero means the local file is
                    // missing and the lost-file dialog offers removal.
                    if (!hasRecorded()) {
                        if (fileExists) {
                            showFileLostDialog();
                        } else {
                            showErrorToast("您还没有录音，请先录音！");
                        }
                        return;
                    }
                    // Ending needs the network because the upload follows; offline, the dialog
                    // lets the user stop capture and leave instead.
                    if (checkNetwork(false)) {
                        showEndRecordConfirm();
                        break;
                    }
                    showNetworkErrorDialog();
                    break;
                case R.id.tv_meet_record_buy: {
                    HashMap<String, String> param = new HashMap<>();
                    // The buy link in the top tip is tracked with the 5-minute remainder whichever
                    // threshold showed it.
                    param.put("write-rest-time", "5");
                    Analytics.trackEventWithMap("str_event_meet_dialog_write_time_no_enough_buy", R.string.str_event_meet_dialog_write_time_no_enough_buy, param);
                    goToPurchase();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener annotationClickListener = view -> {
        switch (view.getId()) {
            case R.id.iv_create_annotation:
                // This case has no break, so after inserting the annotation into the page it falls
                // through and also hides the keyboard.
                if (focusedItem != null) {
                    Analytics.trackEventSimple("str_event_meet_record_annotation", R.string.str_event_meet_record_annotation, "1.0.0");
                    insertAnnotation(focusedItem.id, annotationInput.getText().toString());
                }
            case R.id.iv_meet_record_edit_keyboard:
                hideKeyboard();
                break;
            case R.id.tv_meet_record_edit_annotation:
                // Opens the annotation panel with an empty input; the panel switch happens when
                // the posted mode reaches onPanelModeChanged.
                annotationInput.setText("");
                annotationInput.requestFocus();
                viewModel.meetDetailLive.postValue(PanelMode.ANNOTATION);
                break;
        }
    };

    /**
     * Registered on annotationInput in initEditViews; the text watcher below is removed again in
     * onDestroy.
     */
    public final View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
    };

    public final TextWatcher annotationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Both runnables turn auto-scroll back on; they are separate instances so removeCallbacks in
     * onJsCall and onPanelModeChanged cancels only its own pending reset.
     */
    public final Runnable autoScrollRunnable = this::enableAutoScroll;
    public final Runnable autoScrollResetRunnable = this::enableAutoScrollDelayed;

    public final StringPairCallback jsCallback = this::onJsCall;

    /**
     * Load success and load errors both end in onWebPageLoaded, so webLoaded becomes true either
     * way, and only a successful load pushes the meeting info.
     */
    public final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            onWebPageLoaded(view, url, null);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            onWebPageLoaded(view, request.getUrl().toString(),
                    new RecordException(error.getErrorCode(), error.getDescription().toString()));
        }
    };

    public boolean webLoaded = false;

    /**
     * Used only for unbindService when serviceBound is set.
     */
    public final ServiceConnection emptyServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Binding completes asynchronously, so audioService is still null on the call that first
     * binds; a disconnect keeps the old reference, and only stopAudioService clears it.
     */
    public final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logDebug(new Object[]{"onServiceConnected", "audio service connect"});
            AudioRecordService.ServiceBinder binder = (AudioRecordService.ServiceBinder) service;
            audioService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logDebug(new Object[]{"onServiceDisconnected", "audio service disconnect"});
        }
    };

    /**
     * Set by startRecordingFlow while ending; on reconnect the socket listener clears it and
     * pauses the engine, and while it stays set a stop or pause reply without an object id
     * schedules another start.
     */
    public volatile boolean recordActive = false;
    /**
     * Becomes true once a code-0 reply brings a new mp3ObjectId; the 200104 stop reply then goes
     * straight to finishTrans.
     */
    public volatile boolean objectIdReceived = false;
    /**
     * True until the first transcript item has been created in the page; handlerTransAsr uses it
     * to create an item before any update is sent.
     */
    public boolean firstSegment = true;
    public String currentSpeaker = "说话人1";
    /**
     * Id of the last final segment; a final result with a different id starts a new page item, and
     * partial text is attached to this id.
     */
    public String lastSegmentId = "";

    /**
     * Bridges recognizer socket events to the screen: connect clears the network error, errors
     * show it, closes may retry, and every message goes to handleTransResponse.
     */
    public final SocketListener socketListener = new LogSocketListener("MeetNoteRecordMp3Activity") {
        @Override
        public void onConnected() {
            super.onConnected();
            // A new connection while ending (recordActive) pauses the engine right away, which is
            // how the finishing flow asks the server to close the transcription.
            clearNetworkError();
            dismissLoadingWhenOnline();
            if (recordActive) {
                recordActive = false;
                stopTransIfActive();
            }
        }

        @Override
        public void onError(RecordException t, Exception response) {
            super.onError(t, response);
            showNetworkError();
        }

        @Override
        public void onActiveClose() {
            super.onActiveClose();
        }

        @Override
        public void onConnect() {
            super.onConnect();
        }

        @Override
        public void onClosed(int status, String reason, boolean active) {
            super.onClosed(status, reason, active);
            // Only a close the listener marks as active that arrives before the ready reply is
            // treated as a recording error.
            if (active && !transReady) {
                handleRecordError(status);
            }
            clearTransResult();
        }

        @Override
        public void onMessage(String text) {
            super.onMessage(text);
            handleTransResponse(text);
        }
    };

    public final Runnable startTransRunnable = new Runnable() {
        @Override
        public void run() {
            startTrans();
        }
    };

    /**
     * These consumers are subscribed in observeViewModel and unsubscribed in onDestroy; keeping
     * them as fields gives off() the same instances that on() received.
     */
    public final Consumer<Long> timeCardConsumer = this::onTimeCardRefresh;
    public final Consumer<byte[]> bufferTransConsumer = this::onBufferTrans;
    public final Consumer<short[]> bufferWaveConsumer = this::onBufferWave;
    public final Consumer<AudioRecordService.RecordEvent> serviceEventConsumer = this::dispatchServiceEvent;
    public boolean fromMeetNote = false;
    public boolean fromMp3 = false;
    public final Consumer<Boolean> copyFileConsumer = this::onCopyFileResult;
    public final Runnable uploadFailedRunnable = this::onUploadFailed;
    public final Consumer<Boolean> appFinishConsumer = this::onAppFinish;

    /**
     * Each flag lets its tip appear once: the check-then-compareAndSet in the show methods sets
     * it, and updateWriteTime clears the write-time flags when the balance rises above 15 minutes.
     */
    public final AtomicBoolean recordTip15Shown = new AtomicBoolean(false);
    public final AtomicBoolean writeTip15Shown = new AtomicBoolean(false);
    public final AtomicBoolean recordTip5Shown = new AtomicBoolean(false);
    public final AtomicBoolean writeTip5Shown = new AtomicBoolean(false);

    /**
     * Confirming the lost-file dialog asks the view model to check the fid, leaves the screen and
     * tells listeners to refresh their file lists.
     */
    private void onLostFileConfirmed() {
        viewModel.checkMeetHasTrans(fileId);
        exitIfNeeded(true);
        EventEmitter.instance.emit("key_event_meet_audio_refresh_files", true);
    }

    private void onBuyTimeClick5() {
        goToPurchase();
        HashMap<String, String> param = new HashMap<>();
        param.put("write-rest-time", "5");
        Analytics.trackEventWithMap("str_event_meet_dialog_write_time_no_enough_buy", R.string.str_event_meet_dialog_write_time_no_enough_buy, param);
    }

    /**
     * Confirm action of the two-hour limit dialog; it runs the same end flow as the other confirm
     * actions but sets fromMp3 so finishWithResult opens MidActivity afterwards.
     */
    private void onRecordLimitRetry() {
        if (hasRecorded()) {
            fromMp3 = true;
            // The returned networkError means exitIfNeeded already scheduled the finish, so
            // nothing else runs; otherwise the recognizer is started in 5 ms so onConnected can
            // pause it, or it is paused directly for an opened file.
            boolean shouldExit = startRecordingFlowAndExit();
            if (shouldExit) return;
            if (transClient != null) {
                if (!isTransActive()) {
                    startTransNow();
                } else if (fileExists) {
                    recordActive = false;
                    stopTransIfActive();
                }
            }
        } else {
            exitIfNeeded(true);
        }
    }

    private void onMultiEndpointConfirmed() {
        exitIfNeeded(true);
    }

    /**
     * Runs with the server's answer to updateTransContent; on failure the edit is queued in the
     * local cache under <uid>_<fid>, using the sign codes "3" text, "4" annotation, "1"/"2"
     * speaker rename and "5" delete.
     */
    private void onSpeakerChangeResult(String sign, String id, String content, String annotations, Boolean result) {
        if (!result) {
            String uid = String.valueOf(UserManager.getInstance().getUid());
            String key = uid + "_" + fileId;
            List<HashMap<String, Object>> contents = new ArrayList<>();
            if (sign.equals("3")) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", id);
                map.put("content", content);
                contents.add(map);
                queryAndSaveMeet(key, "", "",
                        HttpRequestUtils.toJson(contents), "", null);
            } else if (sign.equals("4")) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", id);
                map.put("annotations", annotations);
                contents.add(map);
                queryAndSaveMeet(key, "", "",
                        "", HttpRequestUtils.toJson(contents), null);
            } else if (sign.equals("1") || sign.equals("2")) {
                // Renames are resent as the whole speakerItems list reported by the page, so the
                // flag must be set before sendSpeakerChanges or it returns without saving.
                pendingSpeakerSync = true;
                sendSpeakerChanges();
            } else if (sign.equals("5")) {
                // A delete is cached as an entry holding only the id in the content list.
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", id);
                contents.add(map);
                queryAndSaveMeet(key, "", "",
                        HttpRequestUtils.toJson(contents), "", null);
            }
        }
    }

    /**
     * Callback for loadTransRecord; once an object id is known and capture is idle, the file is
     * copied and uploaded through finishTrans.
     */
    private void updateAudioObjectId(String objectId) {
        if (!CommonUtils.isEqual(objectId, this.audioObjectId)) {
            this.audioObjectId = objectId;
        }
        if (isServiceIdle() && this.audioObjectId != null) {
            finishTrans();
        }
    }

    public static void notifyMp3ObjectId(Consumer<String> action, MeetRecordTransInfoDto info) {
        if (info != null) {
            action.accept(info.mp3ObjectId);
        }
    }

    public static void notifyMp3ObjectIdComplete(Consumer<String> action, MeetTransCompleteDto info) {
        if (info != null) {
            action.accept(info.mp3ObjectId);
        }
    }

    /**
     * The early return uses the stored networkAvailable state, so reloading the summary cache and
     * restarting transcription run only on an offline-to-online change; going offline closes any
     * upload progress dialog.
     */
    private void onNetworkChanged(boolean networkAvailable) {
        if (networkAvailable) {
            clearNetworkError();

            if (this.networkAvailable) return;

            loadSummaryCacheIfFid();

            if (!fileExists && isRecording()) {
                // Only a live new recording restarts transcription, after 500 ms; opened files
                // cannot record, so they skip it.
                pauseOrResumeTrans(500);
            }

        } else {
            if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                uploadProgressDialog.dismiss();
            }
        }
        if (this.networkAvailable != networkAvailable) {
            this.networkAvailable = networkAvailable;
        }
    }

    /**
     * Receives the result of checkSummaryStatus, which stopRecording requests on each pause; a
     * true value shows the tip whose confirm ends the recording.
     */
    private void onSummaryStatusChanged(Boolean stopped) {
        logDebug("initListeners", "statusIntervalLD:" + stopped);
        if (stopped) {
            showSummaryShareTip();
        }
    }

    private void onWriteTimeChanged(Long value) {
        // Negative or null balances are ignored, so the display and tips keep their last state.
        if (value != null && value >= 0) {
            updateWriteTime(value);
        }
    }

    private void onKeyboardVisibilityChanged(int keyboardHeight) {
        // A keyboard height of zero means it closed, so focus leaves both the page and the
        // annotation input; when it opens, the page scrolls to the cursor after 10 ms unless the
        // speaker dialog holds the input.
        if (keyboardHeight == 0) {
            blurAll();
            annotationInput.clearFocus();
        } else if (keyboardHeight > 0 && !editingSpeaker) {
            postDelayed(this::scrollCursorToPosition, 10);
        }
    }

    private void onSummaryDetailLoaded(Pair<Boolean, MeetSummaryDetailDto> detail) {
        dismissLoadingWhenOnline();
        // first carries the success flag; on failure the title and content keep their previous
        // values, and the page is still filled if it has already loaded.
        if (detail.first) {
            MeetSummaryDetailDto dto = detail.second;
            meetTitle = dto.name;
            transContent = dto.transContent;
        }
        if (webLoaded) {
            initMeetInfo(transContent);
        }
    }

    private void openPurchasePage() {
        Intent intent = new Intent(this, MeetH5Activity.class);
        intent.putExtra("key_meet_type", "fragment_meet_commodity_pay_tag");
        ActivityTransitionUtils.startActivityWithAnimation(this, intent);
    }

    /**
     * Each time-card tick with capture running restarts the recognizer at once through
     * pauseOrResumeTrans.
     */
    private void onRecordTimeTick(Long value) {
        if (value != null && value >= 0) {
            updateWriteTime(value);
            if (isRecording()) {
                pauseOrResumeTrans(0);
            }
        }
    }

    /**
     * The event may come from another thread, so the tick is moved to the main thread and dropped
     * when the activity is no longer active.
     */
    private void onTimeCardRefresh(Long value) {
        if (isActivityActive()) {
            runOnMainThread(() -> onRecordTimeTick(value));
        }
    }

    private void onBufferTrans(byte[] bytes) {
        if (transClient != null && transReady) {
            // Buffers are written only after the ready reply; before that they are discarded, not
            // queued.
            transClient.writeAudio(bytes, 0, 0);
        }
    }

    /**
     * Draws every tenth sample, so a 1600-sample buffer gives 160 wave points (indexes 0, 10, …,
     * 1590).
     */
    private void updateWave(short[] samples) {
        waveView.clearSamples();
        for (int i = 0; i < samples.length; i += 10) {
            waveView.addSample(samples[i]);
        }
        waveView.stopWave();
    }

    private void onBufferWave(short[] samples) {
        // Only the edit-type panels show the wave, so buffers in any other mode or while the wave
        // is hidden skip drawing and the main-thread hop.
        if ((editMode == PanelMode.EDIT || editMode == PanelMode.ANNOTATION_EDIT || editMode == PanelMode.TITLE_EDIT)
                && editWaveLayout.getVisibility() == View.VISIBLE) {
            runOnMainThread(() -> updateWave(samples));
        }
    }

    /**
     * Event codes from the service: 1 time tick, 4 recording, 5 paused, 6 stopped, 7 error; state
     * changes are posted to meetDocLive for onRecordStateChanged.
     */
    private void handleServiceEvent(AudioRecordService.RecordEvent evt) {
        if (evt == null) return;
        int type = evt.type;
        // 1: time tick, 4: recording, 6: stopped, 5: paused, 7: error
        if (type == 1) {
            long millis = evt.millis;
            // Two hours is 7,200,000 ms; reaching it pauses capture and shows the limit dialog,
            // and the remaining time then is zero or less, so the 5-minute tip check below also
            // fires once.
            if (2 * 60 * 60 * 1000L <= millis) {
                stopRecording();
                showRecordLimitReached();
            }
            // For example at 6,600,000 ms the remainder is 600,000, which is at most 900,000, so
            // the 15-minute tip shows; at 6,960,000 ms it is 240,000, at most 300,000, so the
            // 5-minute tip shows.
            final long intervalMillis = 2 * 60 * 60 * 1000L - millis;

            if (intervalMillis <= 5 * 60 * 1000L) {
                showRecordLimit5Min();
            } else if (intervalMillis <= 15 * 60 * 1000L) {
                showRecordLimit15Min();
            }

            updateRecordTime(millis);
        } else if (type == 4) {
            viewModel.meetDocLive.postValue(RecorderState.RECORDING);
        } else if (type == 6) {
            viewModel.meetDocLive.postValue(RecorderState.STOP);
            stopTransIfActive();
        } else if (type == 5) {
            viewModel.meetDocLive.postValue(RecorderState.PAUSE);
            pauseTrans();
        } else if (type == 7 && evt.error != null) {
            stopTransIfActive();
            showErrorToast(evt.error.getErrorMsg());
        }
    }

    /**
     * Service events may arrive off the main thread; they are handled on it and dropped once the
     * activity is inactive.
     */
    private void dispatchServiceEvent(AudioRecordService.RecordEvent evt) {
        if (isActivityActive()) {
            runOnMainThread(() -> handleServiceEvent(evt));
        }
    }

    /**
     * Emits the refresh event, finishes, and then opens the next screen; fromMeetNote takes
     * priority over fromMp3, and with neither set the screen just closes.
     */
    private void finishWithResult() {
        EventEmitter.instance.emit("key_event_meet_audio_refresh_files", true);
        finish();
        if (fromMeetNote) {
            Intent intent = new Intent(MeetNoteRecordMp3Activity.this, MeetNoteActivity.class);
            intent.putExtra("fid", fileId);
            intent.putExtra("type", "record");
            intent.putExtra("audioObjectId", audioObjectId);
            ActivityTransitionUtils.startActivityWithAnimation(MeetNoteRecordMp3Activity.this, intent);
        } else if (fromMp3) {
            Intent intent = new Intent(MeetNoteRecordMp3Activity.this, MidActivity.class);
            intent.putExtra("from", "mp3");
            ActivityTransitionUtils.startActivityWithAnimation(MeetNoteRecordMp3Activity.this, intent);
        }
    }

    private void onCopyFileResult(Boolean isCopy) {
        // The listener removes itself on its first call, so a second copy event cannot start
        // another upload.
        EventEmitter.instance.off("key_event_meet_audio_record_copy_file", copyFileConsumer);
        logDebug("copyFileConsumer", "isCopy:" + isCopy);
        runOnMainThread(() -> {
            if (!isActivityActive()) {
                return;
            }
            if (isCopy) {
                // Only a successful copy uploads; finishWithResult runs when onUploadResult
                // closes, on failure as well as on completion.
                uploadAudioThen(this::finishWithResult);
            } else {
                showErrorToast("文件操作异常");
            }
        });
    }

    /**
     * Posted 30 s after startRecordingFlow begins and cancelled by finishTrans; it acts only while
     * the progress dialog is still showing.
     */
    private void onUploadFailed() {
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
            showErrorToast("文件上传失败，请重试。");
            if (exitPending) {
                exitIfNeeded(true);
            }
        }
    }

    /**
     * The app-finish event sends a recorded session through the end flow before leaving;
     * uploadRequested marks that this flow was requested.
     */
    private void onAppFinish(Boolean flag) {
        uploadRequested = true;
        if (hasRecorded()) {
            startRecordingFlowAndExit();
        } else {
            exitIfNeeded(true);
        }
    }

    /**
     * Both reset runnables resolve to this same switch-on; the flag is only written when it is
     * off.
     */
    private void enableAutoScroll() {
        if (!autoScroll) {
            autoScroll = true;
        }
    }

    private void enableAutoScrollDelayed() {
        if (!autoScroll) {
            autoScroll = true;
        }
    }

    /**
     * Only "iflydocs-notify-info" calls are handled, and within them the body's "type" field
     * selects the action; unknown types are ignored.
     */
    private void onJsCall(String type, String body) {
        logDebug("onJSCallListener", type, body);
        switch (type) {
            case "iflydocs-notify-info": {
                String key = JsonUtils.getString(body, "type");
                if ("scroll-no-bottom".equals(key)) {
                    // During live transcription, a scroll away from the bottom stops auto-scroll
                    // for 10 s, and each repeat restarts that 10 s window.
                    if (isRecording() && isTransWorking()) {
                        autoScroll = false;
                        removeCallbacks(autoScrollRunnable);
                        postDelayed(autoScrollRunnable, 10000);
                    }
                } else if ("focus-annotation-click".equals(key)) {
                    viewModel.meetDetailLive.postValue(PanelMode.ANNOTATION_EDIT);
                } else if (CommonUtils.isEqual("cache-update", key)) {
                    String item = JsonUtils.getString(body, "item");
                    List<H5AudioContentItem> items =
                            HttpRequestUtils.fromJson(item, new TypeToken<List<H5AudioContentItem>>() {
                            }.getType());
                    // The cache-update payload is parsed and logged only.
                    logDebug("cache-update", "" + items);
                } else if ("focus-back".equals(key)) {
                    String item = JsonUtils.getString(body, "item");
                    focusedItem = HttpRequestUtils.fromJson(item, H5AudioContentItem.class);
                } else if ("remove-audio-item".equals(key)) {
                    String item = JsonUtils.getString(body, "item");
                    H5AudioContentItem audioItem = HttpRequestUtils.fromJson(item, H5AudioContentItem.class);
                    if (audioItem != null) {
                        logDebug("delete audio item", audioItem.id);
                        sendDeleteAudioItem(audioItem.id);
                    }
                } else if ("open-annotation".equals(key)) {
                    final String item = JsonUtils.getString(body, "item");
                    H5AudioContentItem audioItem = HttpRequestUtils.fromJson(item, H5AudioContentItem.class);
                    focusedItem = audioItem;
                    if (audioItem != null) {
                        Analytics.trackEventSimple("str_event_meet_record_annotation_see", R.string.str_event_meet_record_annotation_see, "1.0.0");
                    }
                } else if ("change-annotation-text".equals(key)) {
                    final String item = JsonUtils.getString(body, "item");
                    H5AudioContentItem audioItem = HttpRequestUtils.fromJson(item, H5AudioContentItem.class);
                    focusedItem = audioItem;
                    if (audioItem != null) {
                        changeAnnotation(audioItem.annotation, audioItem.id);
                    }
                } else if ("change-speaker-name".equals(key)) {
                    final String item = JsonUtils.getString(body, "item");
                    speakerItems = JsonUtils.parseArray(item, H5AudioContentItem.class);
                    // sendSpeakerChanges returns at once unless an earlier failed update set
                    // pendingSpeakerSync, so here the list is mostly only kept for that path.
                    sendSpeakerChanges();
                } else if ("change-text".equals(key)) {
                    final String item = JsonUtils.getString(body, "item");
                    H5AudioContentItem audioItem = HttpRequestUtils.fromJson(item, H5AudioContentItem.class);
                    focusedItem = audioItem;
                    if (audioItem != null) {
                        changeText(audioItem.content, audioItem.id);
                    }
                } else if ("click-speaker".equals(key)) {
                    final String item = JsonUtils.getString(body, "item");
                    showSpeakerDialog(HttpRequestUtils.fromJson(item, H5AudioContentItem.class));
                } else if ("title-change".equals(key)) {
                    String title = JsonUtils.getString(body, "title");
                    if (StringUtils.isEmpty(title)) {
                        // An empty page title becomes a fixed default, and only a title that
                        // differs from meetTitle is stored and saved.
                        title = "未命名文档";
                    }
                    if (!CommonUtils.isEqual(meetTitle, title)) {
                        meetTitle = title;
                        updateTitle(title);
                    }
                } else if ("focus-title-click".equals(key)) {
                    viewModel.meetDetailLive.postValue(PanelMode.TITLE_EDIT);
                } else if ("focus-click".equals(key)) {
                    String item = JsonUtils.getString(body, "item");
                    focusedItem = HttpRequestUtils.fromJson(item, H5AudioContentItem.class);
                    logDebug("focus-click", "" + focusedItem);
                    // focus-click switches to the EDIT panel and posts the item, so
                    // onFocusedItemChanged can decide whether the add-annotation button shows.
                    viewModel.meetDetailLive.postValue(PanelMode.EDIT);
                    viewModel.audioItemLive.postValue(focusedItem);
                } else if ("blur-all".equals(key)) {
                    viewModel.meetDetailLive.postValue(PanelMode.RECORD);
                }
            }
            break;
        }
    }

    /**
     * result pairs a progress value with (reason, done); a null progress is a failure that shows a
     * toast and closes, otherwise the dialog shows the progress and closes when done is true, e.g.
     * (null, ("timeout", false)) closes at once and still runs the callback.
     */
    private void onUploadResult(Runnable callback, Pair<Integer, Pair<String, Boolean>> result) {
        if (result != null) {
            final Pair<String, Boolean> request = result.second;
            boolean shouldClose;
            if (result.first == null) {
                shouldClose = true;
                String reason = request.first;
                logDebug("upload file error " + reason);
                showErrorToast("文件上传失败，请重试！");
            } else {
                if (uploadProgressDialog != null && isActivityActive()) {
                    uploadProgressDialog.setProgress(result.first);
                }
                shouldClose = request.second;
            }
            if (shouldClose) {
                if (uploadProgressDialog != null && isActivityActive()) {
                    uploadProgressDialog.dismiss();
                }
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }

    /**
     * Returns whether a rename was sent; empty input returns false without a message, and the
     * current name returns false with a toast.
     */
    private boolean renameSpeakerIfChanged(H5AudioContentItem audioItem, RenameSpeakerDialog dialog, String inputText) {
        boolean changed;
        if (StringUtils.isNotEmpty(inputText)) {
            changed = !CommonUtils.isEqual(audioItem.speakerName, inputText);
            if (changed) {
                renameSpeaker(audioItem.id, inputText, audioItem.speakerIcon, audioItem.speakerName, dialog.isChecked());
            } else {
                showErrorToast("名字相同，请修改");
            }
        } else {
            changed = false;
        }
        return changed;
    }

    /**
     * Undoes showSpeakerDialog: editingSpeaker is cleared so keyboard events scroll the cursor
     * again, and the window goes back to resize mode.
     */
    private void onSpeakerDialogDismiss(DialogInterface dialog) {
        editingSpeaker = false;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Without a cached record the change is saved as new; with one, content, annotations and
     * speaker lists are each merged by id into the cached pending JSON, and an empty new title
     * keeps the cached title.
     */
    private void saveMeetNoteWithCache(String key, String title, String prl, String content,
                                       String annotations, List<H5AudioContentItem> contents, MeetNoteCacheTb info) {
        if (info == null) {
            viewModel.saveMeetNote(true, key, title, prl, content, annotations, HttpRequestUtils.toJson(contents));
        } else {
            Type type = new TypeToken<List<HashMap<String, Object>>>() {
            }.getType();
            String oldTitle = info.title;
            String newTitle = StringUtils.isNotEmpty(title) ? title : oldTitle;
            String oldContent = info.pendingContent;
            if (StringUtils.isNotEmpty(content)) {
                if (StringUtils.isNotEmpty(oldContent)) {
                    // For example cached [{id:a,content:x}] merged with
                    // [{id:a,content:y},{id:b,content:z}] gives
                    // [{id:a,content:y},{id:b,content:z}].
                    List<HashMap<String, Object>> saved = HttpRequestUtils.fromJson(oldContent, type);
                    List<HashMap<String, Object>> updated = HttpRequestUtils.fromJson(content, type);
                    List<HashMap<String, Object>> merged = mergeContentLists(saved, updated, "content");
                    oldContent = HttpRequestUtils.toJson(merged);
                    merged.clear();
                    updated.clear();
                } else {
                    oldContent = content;
                }
            }
            String oldAnnotation = info.pendingAnnotation;
            if (StringUtils.isNotEmpty(annotations)) {
                if (StringUtils.isNotEmpty(oldAnnotation)) {
                    List<HashMap<String, Object>> saved = HttpRequestUtils.fromJson(oldAnnotation, type);
                    List<HashMap<String, Object>> updated = HttpRequestUtils.fromJson(annotations, type);
                    List<HashMap<String, Object>> merged = mergeContentLists(saved, updated, "annotations");
                    oldAnnotation = HttpRequestUtils.toJson(merged);
                    merged.clear();
                    updated.clear();
                } else {
                    oldAnnotation = annotations;
                }
            }

            String oldPrl = info.pendingSpeakerName;
            if (StringUtils.isNotEmpty(prl)) {
                if (StringUtils.isNotEmpty(oldPrl)) {
                    List<HashMap<String, Object>> saved = HttpRequestUtils.fromJson(oldPrl, type);
                    List<HashMap<String, Object>> updated = HttpRequestUtils.fromJson(prl, type);
                    List<HashMap<String, Object>> merged = mergeContentLists(saved, updated, "prl");
                    oldPrl = HttpRequestUtils.toJson(merged);
                    merged.clear();
                    updated.clear();
                } else {
                    oldPrl = prl;
                }
            }
            viewModel.saveMeetNote(false, key, newTitle, oldPrl, oldContent, oldAnnotation, HttpRequestUtils.toJson(contents));
        }
    }

    /**
     * Result of checkSummaryReady: a completed summary ends the recording at once, otherwise the
     * recognizer is bound to the fid and started offset by the recorded duration so new text
     * follows on from the existing text.
     */
    private void onTransStatusChanged(Boolean isTransComplete) {
        transComplete = isTransComplete;
        if (isTransComplete) {
            if (isRecording()) {
                showToast("暂停状态超过6小时，将自动结束录音。");
            }
            startRecordingFlowAndExit();
        } else {
            if (StringUtils.isNotEmpty(fileId)) {
                transClient.setFid(fileId);
            }
            final long duration = recordTimer.getTimestamp();
            transClient.startDelayedWith(duration);
        }
    }

    /**
     * Runs 1 s after the end flow starts; with no transcription time or a completed transcription
     * the recognizer is not started by startTrans or onTransStatusChanged, so the object id is
     * fetched over HTTP instead.
     */
    private void loadObjectIdIfNeeded() {
        if ((!hasWriteTime || transComplete) && StringUtils.isNotEmpty(fileId)) {
            loadTransRecord();
        }
    }

    /**
     * Confirm action of the exit dialog; it follows the same steps as onRecordLimitRetry without
     * setting a next screen.
     */
    private void onStopConfirmed() {
        if (hasRecorded()) {
            boolean shouldExit = startRecordingFlowAndExit();
            if (shouldExit) return;
            if (transClient != null) {
                if (!isTransActive()) {
                    startTransNow();
                } else if (fileExists) {
                    recordActive = false;
                    stopTransIfActive();
                }
            }
        } else {
            exitIfNeeded(true);
        }
    }

    /**
     * Confirm action of the network-error dialog: capture is stopped and the screen left without
     * starting the upload flow.
     */
    private void onExitConfirmed() {
        if (hasRecorded()) {
            stopRecordingByUser();
        }
        exitIfNeeded(true);
    }

    private void onBuyTimeClick15() {
        goToPurchase();
        HashMap<String, String> param = new HashMap<>();
        param.put("write-rest-time", "15");
        Analytics.trackEventWithMap("str_event_meet_dialog_write_time_no_enough_buy", R.string.str_event_meet_dialog_write_time_no_enough_buy, param);
    }

    /**
     * fileId must be set before initFileInfo picks new or existing mode, and recordTimer must
     * exist before initTrans, because initTrans may call onControlClick, which reads it.
     */
    public final void initData() {
        viewModel = getViewModel(MeetViewModel.class);
        transViewModel = createViewModelProvider().get(FsOptViewModel.class);
        fileId = getIntent().getStringExtra("fid");
        fileId = StringUtils.isEmpty(fileId) ? "" : fileId;
        initFileInfo();
        initRecordTimer();
        initTrans();
        observeViewModel();
    }

    /**
     * Any open upload progress dialog or earlier tip is closed first, so only one tip dialog is
     * visible at a time.
     */
    public final void showTransTipDialog() {
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        tipDialog = new CustomTipDialog(this, CustomTipDialog.TipType.TIP_SHARE);
        tipDialog.show();
        tipDialog.setTitle("转写服务")
                .setSureText("我知道了")
                .setContentAligned("转写服务出错，当前无法转写，仅支持录音。", true);
    }

    /**
     * Seeds the RECORD panel and INIT state, shows the last stored write-time balance before
     * fetchWriteTime answers, and sets the record time from the existing MP3 or to zero.
     */
    public final void observeViewModel() {
        viewModel.summaryStatusLive.observe(this, this::onSummaryStatusChanged);
        viewModel.meetDocLive.observe(this, this::onRecordStateChanged);
        viewModel.meetDetailLive.observe(this, this::onPanelModeChanged);
        viewModel.audioItemLive.observe(this, this::onFocusedItemChanged);

        viewModel.meetDetailLive.setValue(PanelMode.RECORD);
        viewModel.meetDocLive.setValue(RecorderState.INIT);

        long value = PrefsStore.getDefault().getLong("key_sp_total_write_time_value", -1L);
        if (value != -1L) {
            updateWriteTime(value);
        }
        viewModel.writeTimeLive.observe(this, this::onWriteTimeChanged);

        if (fileExists && StringUtils.isNotEmpty(audioFilePath)) {
            updateRecordTime(CommonUtils.getMp3Duration(audioFilePath));
        } else {
            updateRecordTime(0L);
        }
        KeyboardUtils.registerSoftInputChangedListener(this, this::onKeyboardVisibilityChanged);

        initEditAndTrans();

        // The copy-file listener removes itself on its first call because a single copy finishes
        // the flow. The other listeners stay until onDestroy removes them.
        EventEmitter.instance.on("key_event_app_finish_flag", appFinishConsumer);
        // done后文件复制完成，进行上传
        EventEmitter.instance.on("key_event_meet_audio_record_copy_file", copyFileConsumer);
        // 更新时间卡片
        EventEmitter.instance.on("key_event_meet_time_card_refresh", timeCardConsumer);
        // 更新录音控制
        EventEmitter.instance.on("key_event_meet_record_service_to_activity_common", serviceEventConsumer);
        // 传递数据到转写通信
        EventEmitter.instance.on("key_event_meet_record_service_to_activity_buffer_trans", bufferTransConsumer);
        // 传递数据到波形绘制
        EventEmitter.instance.on("key_event_meet_record_service_to_activity_buffer_wave", bufferWaveConsumer);

        if (StringUtils.isNotEmpty(fileId)) {
            viewModel.loadSummaryDetail(fileId).observe(this, this::onSummaryDetailLoaded);
        }
    }

    /**
     * With no transcription time the tip offers the purchase page; otherwise it reports the
     * disconnect and only closes.
     */
    public final void showTransDisconnectDialog() {
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        tipDialog = new CustomTipDialog(this, CustomTipDialog.TipType.TIP_SHARE);
        tipDialog.show();
        String title;
        String content;
        String sureText;
        if (!hasWriteTime) {
            tipDialog.setSureListener(this::goToPurchase);
            title = "";
            content = "当前无转写时长，仅支持录音。";
            sureText = "去购买";
        } else {
            title = "转写服务";
            content = "转写服务异常断开，当前无法转写，仅支持录音。";
            sureText = "我知道了";
        }
        tipDialog.setTitle(title).setSureText(sureText).setContentAligned(content, true);
    }

    /**
     * Maps each item's ws to content, prl to speaker, ant to annotation and pg/pd to start and end
     * milliseconds plus formatted text; a null list leaves out the "items" key, and the JSON is
     * escaped for the single-quoted JS argument.
     */
    public final void initMeetInfo(List<MeetTransContentItemDto> list) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", meetTitle);
        map.put("state", StringUtils.isNotEmpty(fileId) ? "edit" : "record");
        List<H5AudioContentItem> items = new ArrayList<>();
        if (list != null) {
            for (MeetTransContentItemDto dto : list) {
                H5AudioContentItem item = new H5AudioContentItem();
                item.content = dto.ws;
                item.speakerName = dto.prl;
                item.id = dto.id;
                item.annotation = dto.ant;
                item.startTimeL = dto.pg;
                item.startTime = DateTimeUtils.formatDuration(item.startTimeL);
                item.endTimeL = dto.pd;
                item.endTime = DateTimeUtils.formatDuration(item.endTimeL);
                items.add(item);
            }
            map.put("items", items);
        }
        execJsWithArgs("handler.initMeetInfo('%s')", escapeJs(HttpRequestUtils.toJson(map)));
    }

    /**
     * Exactly one payload field is filled: a non-null content wins even when empty, then a
     * non-empty prl, then non-empty annotations, so changeText with "" for the others sends only
     * content.
     */
    public final void updateTransContent(String content, String sign, String id, String prl, String annotations) {
        UpdateMeetTransContentDto dto = new UpdateMeetTransContentDto();
        dto.updateType = sign;
        if (content != null) {
            dto.content = content;
        } else if (StringUtils.isNotEmpty(prl)) {
            dto.prl = prl;
        } else if (StringUtils.isNotEmpty(annotations)) {
            dto.annotations = annotations;
        }
        dto.id = id;
        dto.fid = fileId;
        viewModel.updateMeetTrans(dto).observe(this, result ->
                onSpeakerChangeResult(sign, id, content, annotations, result));
    }

    public final void initRecordTimer() {
        recordTimer = new TimestampHolder(0L);
    }

    /**
     * The timer is the source for hasRecorded and the two-hour check, so it is updated before the
     * text; the labels are skipped while they are null.
     */
    public final void updateRecordTime(long value) {
        recordTimer.setTimestamp(value);
        String formatTime = DateTimeUtils.formatDuration(value);
        if (recordTimeText != null) {
            recordTimeText.setText(formatTime);
        }
        if (editTimeText != null) {
            editTimeText.setText(formatTime);
        }
    }

    public final void initTipViews() {
        topTipLayout = findViewById(R.id.cl_meet_top_tip_container);
        tipOneText = topTipLayout.findViewById(R.id.tv_meet_tip_1);
        tipTwoLayout = topTipLayout.findViewById(R.id.ll_meet_tip_2_container);
        buyText = topTipLayout.findViewById(R.id.tv_meet_record_buy);
        bindControlClicks(buyText);
    }

    /**
     * Titles are saved only once a fid exists; a new recording gets one from the socket, and
     * handleTransResponse saves the title at that point.
     */
    public final void updateTitle(String title) {
        if (StringUtils.isNotEmpty(fileId)) {
            viewModel.saveMeetTitle(title, fileId);
        }
    }

    /**
     * The recognizer is created and started before anything is recorded, and new recordings start
     * capture at once through onControlClick; opened files do not.
     */
    public final void initTrans() {
        transClient = new TransRecognizer(fileId);
        transClient.setCallback(socketListener);
        startTrans();
        if (!fileExists) {
            onControlClick();
        }
    }

    /**
     * The page is changed first, then the server update runs with sign "2" for all items of that
     * speaker or "1" for one.
     */
    public final void renameSpeaker(String id, String key, int icon, String name, boolean isAllRename) {
        Analytics.trackEventSimple("str_event_meet_record_rename_speaker", R.string.str_event_meet_record_rename_speaker, "1.0.0");
        execJsWithArgs("handler.modifySpeakerName('%s','%s', %s, '%s',%s)", escapeJs(id), escapeJs(key), icon, escapeJs(name), isAllRename);
        changeSpeakerName(key, id, isAllRename);
    }

    public final void changeAnnotation(String annotation, String id) {
        updateTransContent(null, "4", id, "", annotation);
    }

    public final void initViews() {
        toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle("");
        ViewGroup webContainer = findViewById(R.id.fl_meet_note_record_content);
        initWebView(webContainer);

        controlLayout = findViewById(R.id.il_meet_record_control);
        initControlViews();
        bottomLayout = findViewById(R.id.fl_meet_record_bottom_container);
        initEditViews();
        initTipViews();
    }

    public final void releaseOnPause() {
    }

    public final void changeText(String content, String id) {
        updateTransContent(content, "3", id, "", "");
    }

    /**
     * The bridge object is exposed to the page under the name "JSHandler", so the page's calls
     * reach onJsCall; caching is off so the asset page is reloaded each time.
     */
    public final void initWebView(ViewGroup container) {
        jsHandler = new JsBridge(jsCallback);
        agentWeb = buildWebView(container);
        webView = agentWeb.getWebCreator().getWebView();
        WebView.setWebContentsDebuggingEnabled(false);
        webView.setWebViewClient(webViewClient);
        webView.setBackgroundColor(getColor(R.color.white));
        agentWeb.getAgentWebSettings().getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        agentWeb.getJsInterfaceHolder().addJavaObject("JSHandler", jsHandler);
        jsBridge = agentWeb.getJsAccessEntrace();
    }

    /**
     * Pauses the service's capture rather than stopping it, clears transReady so buffers stop
     * reaching the recognizer, and sets startPending so the next control click restarts
     * transcription; it also requests the summary status checked by onSummaryStatusChanged.
     */
    public final void stopRecording() {
        if (audioService != null) {
            viewModel.checkSummaryStatus(fileId);
            audioService.pauseRecording();
            resetTransReady();
            startPending = true;
        }
    }

    public final void changeSpeakerName(String key, String id, boolean isAllRename) {
        if (isAllRename) {
            updateTransContent(null, "2", id, key, "");
        } else {
            updateTransContent(null, "1", id, key, "");
        }
    }

    public final void insertAnnotation(String id, String content) {
        execJsWithArgs("handler.insertAnnotation('%s','%s')", escapeJs(id), escapeJs(content));
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The checks run in order: two-hour limit, opened file, microphone permission; a missing
     * permission is requested with this method as the retry callback and startPending is set.
     */
    public void onControlClick() {
        // single recording is limited to 2 hours
        if (recordTimer.getTimestamp() >= 2 * 60 * 60 * 1000L) {
            showRecordLimitReached();
            return;
        }
        if (fileExists) {
            showErrorToast("录音异常终止，无法继续任务，请结束本录音后再重新录制");
            return;
        }

        boolean canOperate = checkRecordPermission();
        if (!canOperate) {
            startPending = true;
            return;
        }

        // After a pause or a permission retry, transcription is restarted before capture is
        // toggled so new audio has a connected recognizer.
        if (startPending) {
            pauseOrResumeTrans(0);
        }
        if (isRecording()) {
            Analytics.trackEventSimple("str_event_meet_record_pause", R.string.str_event_meet_record_pause, "1.0.0");
            stopRecording();
        } else {
            Analytics.trackEventSimple("str_event_meet_record_start", R.string.str_event_meet_record_start, "1.0.0");
            startRecording();
        }
    }

    public final void loadSummaryCacheIfFid() {
        if (StringUtils.isNotEmpty(fileId)) {
            viewModel.loadSummaryCache(fileId);
        }
    }

    public final void insertMiddleContent(String content, String id) {
        execJsWithArgs("handler.insertMiddleContent('%s','%s')", escapeJs(content), escapeJs(id));
    }

    /**
     * Clears the partial-text line, then binds the service; the service is started only when
     * already bound, because binding is asynchronous.
     */
    public final void startRecording() {
        logDebug("onStartClick activity");
        clearTransResult();
        bindAudioService();
        if (isRecording()) {
            return;
        }
        if (audioService != null) {
            audioService.startRecording(audioFilePath);
        }
        startPending = false;
        transPending = false;
    }

    /**
     * Runs once until clearNetworkError resets the flag, so repeated socket errors show a single
     * toast and dialog.
     */
    public final void showNetworkError() {
        if (networkError) return;
        ToastUtils.showIconToast("网络异常，操作无法保存", ToastUtils.ToastType.WARN);
        networkError = true;
        dismissLoadingWhenOnline();
        showTransTipDialog();
        clearTransResult();
    }

    /**
     * Sends a final result for an existing segment id so the page updates that item instead of
     * creating a new one.
     */
    public final void sendTransContent(TransResultDataDto dto) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("content", dto.ws);
        map.put("id", dto.id);
        map.put("speakerName", dto.prl);
        map.put("startTime", DateTimeUtils.formatDuration(dto.pg));
        map.put("startTimeL", dto.pg);
        map.put("endTime", DateTimeUtils.formatDuration(dto.pd));
        map.put("endTimeL", dto.pd);
        execJsWithArgs("handler.insertTransContent('%s')", escapeJs(HttpRequestUtils.toJson(map)));
    }

    /**
     * Reply codes: 0 carries fid and mp3ObjectId, 200101 ready, 200102 write-time balance, 200103
     * recognition result, 200104 stopped, 200105 paused, 400104 no time left, 400105 another
     * device is in use; any parse failure, including a missing code or message field, drops the
     * reply.
     */
    public final void handleTransResponse(String message) {
        try {
            final JSONObject json = new JSONObject(message);
            final int responseCode = json.getInt("code");
            json.getString("message");
            JSONObject jsonObject = null;
            try {
                jsonObject = json.getJSONObject("data");
            } catch (Exception ignored) {
            }
            if (responseCode == 0) {
                String fid = null, objectId = null;
                if (jsonObject.has("fid")) {
                    fid = jsonObject.getString("fid");
                }
                if (jsonObject.has("mp3ObjectId")) {
                    objectId = jsonObject.getString("mp3ObjectId");
                }
                // A new fid turns this recording into a server document: it receives a default
                // title if none exists, and the local MP3 path is stored under
                // "local-mp3-<uid>_<fid>" so initFileInfo can find it when reopened.
                if (StringUtils.isNotEmpty(fid) && !CommonUtils.isEqual(fid, fileId)) {
                    fileId = fid;
                    if (StringUtils.isEmpty(meetTitle)) {
                        meetTitle = createDefaultTitle();
                    }
                    updateTitle(meetTitle);

                    String uid = String.valueOf(UserManager.getInstance().getUid());
                    String key = uid + "_" + fileId;
                    PrefsStore.getDefault().putString("local-mp3-" + key, audioFilePath);
                    EventEmitter.instance.emit("key_event_meet_audio_refresh_files", true);
                }
                if (StringUtils.isNotEmpty(objectId) && !CommonUtils.isEqual(objectId, audioObjectId)) {
                    objectIdReceived = true;
                    audioObjectId = objectId;
                }
                logDebug("success trans", "fid:" + fileId, "objectId:" + audioObjectId);
            } else if (responseCode == 200101) {
                transReady = true;
                // A pause requested before the recognizer was ready is carried out now.
                if (transPending) {
                    transPending = false;
                    pauseTrans();
                }
            } else if (responseCode == 200102) {
                long userWriteTime = jsonObject.getLong("userSumDuration");
                viewModel.writeTimeLive.postValue(userWriteTime);
            } else if (responseCode == 200103) {
                final String data = jsonObject.toString();
                final TransResultDataDto transResultDataDto = HttpRequestUtils.fromJson(data, TransResultDataDto.class);
                logDebug("transResultDataDto:", "" + transResultDataDto);
                handlerTransAsr(transResultDataDto);
            } else if (responseCode == 200104) {
                // 转写结束
                resetTransReady();
                clearTransResult();
                // When stopped with capture idle, a known object id moves straight to copy and
                // upload, while an opened file without one fetches it and returns, skipping the
                // retry below.
                if (isServiceIdle()) {
                    if (objectIdReceived) {
                        finishTrans();
                    } else if (fileExists) {
                        loadTransRecord();
                        return;
                    }
                }
                logDebug("trans stop", "isObjectIdGetBo:" + objectIdReceived, "isObjectIdBo:" + recordActive);
                // While ending without an object id, the recognizer is started again after 2 s so
                // a later reply can deliver it.
                if (!objectIdReceived && recordActive) {
                    delayStartTransDefault();
                }
            } else if (responseCode == 200105) {
                // 转写暂停
                resetTransReady();
                clearTransResult();
                logDebug("trans pause", "isObjectIdGetBo:" + objectIdReceived, "isObjectIdBo:" + recordActive);
                if (!objectIdReceived && recordActive) {
                    delayStartTransDefault();
                }
            } else if (responseCode == 400104) {
                updateWriteTime(0L);
                clearTransResult();
            } else if (responseCode == 400105) {
                // 不能多个设备同时使用
                stopRecordingByUser();
                showMultiEndpointTip();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Partial results fill the page's middle line and final results create or update items; for
     * example, a partial first result creates an empty placeholder, a final "s1" then updates it,
     * and a later final "s2" creates a new item.
     */
    private void handlerTransAsr(TransResultDataDto dto) {
        if (firstSegment && !dto.complete) {
            firstSegment = false;
            H5AudioContentItem item = new H5AudioContentItem();
            item.content = "";
            item.speakerName = currentSpeaker;
            item.startTime = "00:00:00";
            createNewItem(item);
        } else if (dto.complete) {
            if (dto.id == null) {
                return;
            }
            try {
                // A numeric prl such as "2" becomes the numbered default speaker label; any other
                // value is used as it is.
                int person = Integer.parseInt(dto.prl);
                currentSpeaker = "说话人" + person;
            } catch (Exception ignored) {
                currentSpeaker = dto.prl;
            }
            if (!lastSegmentId.isEmpty() && !CommonUtils.isEqual(dto.id, lastSegmentId)) {
                createNewItem(buildTransItem(dto));
            } else if (firstSegment) {
                firstSegment = false;
                createNewItem(buildTransItem(dto));
            } else {
                sendTransContent(dto);
            }
            lastSegmentId = dto.id;
        }
        if (!dto.complete) {
            insertMiddleContent(dto.ws, lastSegmentId);
        }
        if (autoScroll && editMode == PanelMode.RECORD) {
            scrollToBottom();
        }
    }

    public final boolean hasRecorded() {
        return recordTimer.getTimestamp() > 0L;
    }

    /**
     * Offline, a tip says only recording works and transcription is not restarted; the two
     * durations are read for the log only.
     */
    public final void pauseOrResumeTrans(long delayTime) {
        if (!checkNetwork(false)) {
            showNetworkErrorNoTrans();
            return;
        }
        final long mp3Duration = CommonUtils.getMp3Duration(audioFilePath);
        final long timestamp = recordTimer.getTimestamp();
        logDebug("pauseOrNetResumeTrans", "audioDurationMp3:" + mp3Duration + "," + "recordDuration:" + timestamp);
        delayStartTrans(delayTime);
    }

    /**
     * Idle means not capturing (paused or stopped); a missing service counts as idle, so
     * finalising can go ahead after the service has been stopped.
     */
    public final boolean isServiceIdle() {
        AudioRecordService service = audioService;
        if (service == null) {
            return true;
        }
        return !service.isRecording();
    }

    /**
     * Stops the recognizer if it is running, otherwise defers the pause until the 200101 ready
     * reply.
     */
    public final void pauseTrans() {
        if (isTransWorking()) {
            transClient.stop();
        } else {
            transPending = true;
        }
    }

    public final boolean isRecording() {
        AudioRecordService service = audioService;
        if (service == null) {
            return false;
        }
        return service.isRecording();
    }

    /**
     * Confirm action of the end dialog and the long-pause tip; it sets fromMeetNote so
     * finishWithResult opens MeetNoteActivity for this fid.
     */
    public final void finishRecordingConfirmed() {
        if (hasRecorded()) {
            fromMeetNote = true;
            boolean shouldExit = startRecordingFlowAndExit();
            if (shouldExit) return;

            if (transClient != null) {
                if (!isTransActive()) {
                    startTransNow();
                } else if (fileExists) {
                    recordActive = false;
                    stopTransIfActive();
                }
            }
        } else {
            exitIfNeeded(true);
        }
    }

    public final boolean isTransActive() {
        return transClient != null && transClient.isEngineActive();
    }

    /**
     * Uploads the copied file at transFilePath with the fid and object id, and forwards each
     * progress result to onUploadResult.
     */
    public final void uploadAudioThen(Runnable callback) {
        Analytics.trackEventSimple("str_event_meet_record_upload", R.string.str_event_meet_record_upload, "1.0.0");
        transViewModel.processFileTask(fileId, audioObjectId, transFilePath).observe(this, result ->
                onUploadResult(callback, result));
    }

    public final boolean isTransWorking() {
        return transClient != null && transClient.isRecording();
    }

    /**
     * Copies the MP3 into a directory under the fid's "trans" folder named from parts of the
     * object id, deletes the source only if the copy succeeded, and emits the result that
     * onCopyFileResult handles.
     */
    public final void copyAudioFile() {
        File file = FileManager.getSubDir(fileId, "trans");
        final String objectId = AttachmentNames.extractMimeCore(audioObjectId);
        final String audioFileName = AttachmentNames.getMimeSubtype(audioObjectId);
        File pathDir = new File(file, objectId);
        if (!pathDir.exists()) {
            pathDir.mkdirs();
        }
        transFilePath = new File(pathDir, audioFileName).getAbsolutePath();
        boolean rst = FileUtils2.copyPath(audioFilePath, transFilePath);
        if (rst) {
            FileUtils2.deleteFile(new File(audioFilePath));
        }
        EventEmitter.instance.emit("key_event_meet_audio_record_copy_file", rst);
    }

    public final void goToPurchase() {
        UserManager.getInstance().checkLoginThen(this, this::openPurchasePage);
    }

    /**
     * The local-path preference is removed and the 30-s failure timer cancelled before copying, so
     * a slow copy or upload does not trigger onUploadFailed.
     */
    public final void finishTrans() {
        String uid = String.valueOf(UserManager.getInstance().getUid());
        String key = uid + "_" + fileId;
        PrefsStore.getDefault().remove("local-mp3-" + key);
        removeCallbacks(uploadFailedRunnable);
        copyAudioFile();
    }

    /**
     * Stores the reported speaker names as a [{id, prl}] list in the cache, then clears the list
     * and flag so the same changes are not queued twice.
     */
    public final void sendSpeakerChanges() {
        if (!pendingSpeakerSync) return;
        if (speakerItems == null || speakerItems.isEmpty()) return;
        String uid = String.valueOf(UserManager.getInstance().getUid());
        String key = uid + "_" + fileId;
        List<HashMap<String, Object>> contents = new ArrayList<>();
        for (H5AudioContentItem item : speakerItems) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", item.id);
            map.put("prl", item.speakerName);
            contents.add(map);
        }
        queryAndSaveMeet(key, "", HttpRequestUtils.toJson(contents), "", "", null);
        speakerItems.clear();
        speakerItems = null;
        pendingSpeakerSync = false;
    }

    /**
     * Pan mode plus editingSpeaker keep the keyboard handler from scrolling the page cursor while
     * the dialog input is in use.
     */
    public final void showSpeakerDialog(H5AudioContentItem audioItem) {
        if (audioItem == null) return;
        RenameSpeakerDialog dialog = new RenameSpeakerDialog(this);
        dialog.setCallback(inputText -> renameSpeakerIfChanged(audioItem, dialog, inputText));
        dialog.setOnDismissListener(this::onSpeakerDialogDismiss);
        dialog.show();
        dialog.setInputText(audioItem.speakerName);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        editingSpeaker = true;
    }

    public final void clearNetworkError() {
        if (networkError) {
            networkError = false;
        }
    }

    public final void resetTransReady() {
        if (transReady) {
            transReady = false;
        }
    }

    /**
     * Loads the cached record for the key, then merges and saves through saveMeetNoteWithCache.
     */
    public final void queryAndSaveMeet(String key, String title, String prl, String content,
                                       String annotations, List<H5AudioContentItem> contents) {
        viewModel.queryMeetNote(key, info -> saveMeetNoteWithCache(key, title, prl, content, annotations, contents, info));
    }

    public final void scrollCursorToPosition() {
        execJs("handler.scrollCursorPosition()");
    }

    /**
     * A new recording gets a default title before the first push; a load error skips the push but
     * still sets webLoaded.
     */
    public final void onWebPageLoaded(WebView view, String url, Exception error) {
        if (error == null) {
            if (StringUtils.isEmpty(fileId) && StringUtils.isEmpty(meetTitle)) {
                meetTitle = createDefaultTitle();
            }
            initMeetInfo(transContent);
        }
        webLoaded = true;
    }

    /**
     * Page calls before load are skipped, so early transcript updates do not scroll.
     */
    public final void scrollToBottom() {
        if (!webLoaded) return;
        execJs("handler.scrollToBottom()");
    }

    /**
     * With a network error the screen closes after a 200 ms toast whatever useFinish says;
     * otherwise it closes only when useFinish is true.
     */
    public final void exitIfNeeded(boolean useFinish) {
        if (networkError) {
            showErrorToast("转写服务有异常，将退出录音界面");
            runDelayed(this::finish, 200L);
        } else if (useFinish) {
            finish();
        }
    }

    public final void showTipOne() {
        hideViews(tipOneText, tipTwoLayout, topTipLayout);
        showViews(topTipLayout, tipOneText);
    }

    public final void showTipTwo() {
        hideViews(tipOneText, tipTwoLayout, topTipLayout);
        showViews(topTipLayout, tipTwoLayout);
    }

    /**
     * Starts from a copy of saved; each updated entry replaces every saved entry with the same id
     * or is appended, so later edits to one id overwrite earlier ones.
     */
    public final ArrayList<HashMap<String, Object>> mergeContentLists(List<HashMap<String, Object>> saved,
                                                                      List<HashMap<String, Object>> updated, String key) {
        ArrayList<HashMap<String, Object>> mergedList = new ArrayList<>(saved);
        for (HashMap<String, Object> updatedItem : updated) {
            boolean replaced = false;
            for (int i = 0; i < mergedList.size(); i++) {
                if (CommonUtils.isEqual(mergedList.get(i).get("id"), updatedItem.get("id"))) {
                    mergedList.set(i, updatedItem);
                    replaced = true;
                }
            }
            if (!replaced) {
                mergedList.add(updatedItem);
            }
        }
        return mergedList;
    }

    public final void setRecordingAnimation(boolean isRecording) {
    }

    public final void blurAll() {
        if (!webLoaded) return;
        webView.clearFocus();
        execJs("handler.blurAll()");
    }

    public final void bindControlClicks(View... views) {
        for (View v : views) {
            if (v == null) continue;
            v.setOnClickListener(controlClickListener);
        }
    }

    public final void onFocusedItemChanged(H5AudioContentItem item) {
        if (item == null) return;
        if (editMode == PanelMode.EDIT) {
            editAnnotationText.setVisibility(StringUtils.isNotEmpty(item.content) && StringUtils.isEmpty(item.annotation) ? View.VISIBLE : View.GONE);
        }
    }

    public final void bindAnnotationClicks(View... views) {
        for (View v : views) {
            if (v == null) continue;
            v.setOnClickListener(annotationClickListener);
        }
    }

    /**
     * Shows the bottom views for the mode; any other mode, including RECORD, restores the control
     * bar, and RECORD also pauses auto-scroll for 5 s.
     */
    public final void onPanelModeChanged(PanelMode state) {
        if (state == PanelMode.EDIT) {
            showViews(bottomLayout, editLayout, editAnnotationText);
            hideViews(annotationLayout, controlLayout);
        } else if (state == PanelMode.ANNOTATION) {
            showViews(bottomLayout, annotationLayout);
            hideViews(editLayout, controlLayout);
        } else if (state == PanelMode.ANNOTATION_EDIT || state == PanelMode.TITLE_EDIT) {
            showViews(bottomLayout, editLayout, editAnnotationText);
            hideViews(annotationLayout, controlLayout);
            editAnnotationText.setVisibility(View.GONE);
        } else {
            showViews(controlLayout);
            hideViews(annotationLayout, editLayout, bottomLayout);
        }

        editMode = state;
        removeCallbacks(autoScrollResetRunnable);

        if (state == PanelMode.RECORD) {
            autoScroll = false;
            postDelayed(autoScrollResetRunnable, 5000);
        }
    }

    /**
     * 300,000 ms is 5 minutes and 900,000 ms is 15; for example 240,000 shows the 5-minute tip,
     * 600,000 the 15-minute tip, and 1,200,000 resets the write-time tips and hides the top tip.
     */
    public final void updateWriteTime(long value) {
        hasWriteTime = value > 0L;
        if (value <= 60 * 5 * 1000L) {
            showWriteTimeLow5();
        } else if (value <= 60 * 15 * 1000L) {
            showWriteTimeLow15();
        } else {
            if (writeTip15Shown.get()) writeTip15Shown.set(false);
            if (writeTip5Shown.get()) writeTip5Shown.set(false);
            // The record-limit tip flag is reset only if its text is hidden, so a visible 5-minute
            // recording tip is not shown again.
            if (recordTip5Shown.get() && tipOneText.getVisibility() == View.GONE) {
                recordTip5Shown.set(false);
            }
            hideViews(tipTwoLayout, topTipLayout);
        }
        String writeTime = DateTimeUtils.formatDuration(value);
        writeTimeText.setText(writeTime);
    }

    /**
     * Icon, wave and page state change only in the RECORD panel; stopping also disposes any
     * pending subscription.
     */
    public final void onRecordStateChanged(RecorderState stateEvent) {
        final boolean isRecording = stateEvent == RecorderState.RECORDING;
        if (editMode == PanelMode.RECORD) {
            controlIcon.setImageResource(isRecording ? R.drawable.ic_record_pause : R.drawable.ic_record_start);
            setRecordingAnimation(isRecording);
            if (isRecording) {
                changeState(MeetState.RECORD);
                showViews(editWaveLayout);
            } else {
                hideViews(editWaveLayout);
                changeState(MeetState.EDIT);
                disposePending();
            }
        }
    }

    public final void showLoadingIfNeeded() {
        if (uploadProgressDialog == null || !uploadProgressDialog.isShowing()) {
            createLoadingDialog();
            uploadProgressDialog.show();
        }
    }

    /**
     * Skips JS calls once the activity is finishing or destroyed.
     */
    @Override
    public void execJsWithArgs(String code, Object... args) {
        if (!isFinishing() && !isDestroyed()) {
            super.execJsWithArgs(code, args);
        }
    }

    public final void changeState(MeetState state) {
        meetState = state;
        execJsWithArgs("handler.changeState('%s')", state.getValue());
    }

    /**
     * Started as a foreground service with the file path and then bound; the binding fills
     * audioService later through audioServiceConnection.
     */
    public final void bindAudioService() {
        if (audioService == null) {
            // 开启录音服务保活
            Intent intent = new Intent(this, AudioRecordService.class);
            intent.putExtra("file-path", audioFilePath);
            startForegroundService(intent);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Returns false and requests permission when missing; the grant callback calls onControlClick
     * again.
     */
    public final boolean checkRecordPermission() {
        if (PermissionUtils.isPermissionGranted(this, Manifest.permission.RECORD_AUDIO)) {
            return true;
        }
        PermissionUtils.requestAudioPermission(this, this::onControlClick);
        return false;
    }

    /**
     * Without transcription time or with the recognizer already running there is nothing to start;
     * otherwise the summary state decides in onTransStatusChanged.
     */
    public final void startTrans() {
        boolean transWorking = isTransWorking();
        logDebug("startTrans", "mWriteTimeBo:" + hasWriteTime, "transWorking:" + transWorking);
        if (!hasWriteTime) {
            return;
        }

        if (transWorking) {
            return;
        }

        viewModel.checkSummaryReady(fileId).observe(this, this::onTransStatusChanged);
    }

    /**
     * Both requests report the mp3 object id to updateAudioObjectId, which finishes once capture
     * is idle.
     */
    public final void loadTransRecord() {
        Consumer<String> action = this::updateAudioObjectId;
        if (transComplete) {
            viewModel.fetchTransRecordInfo(fileId).observe(this,
                    info -> notifyMp3ObjectId(action, info));
        } else {
            viewModel.fetchTransComplete(fileId).observe(this,
                    complete -> notifyMp3ObjectIdComplete(action, complete));
        }
    }

    /**
     * Clears transReady before stopping so no more buffers reach the recognizer.
     */
    public final void stopRecordingByUser() {
        resetTransReady();
        Analytics.trackEventSimple("str_event_meet_record_stop", R.string.str_event_meet_record_stop, "1.0.0");
        AudioRecordService service = audioService;
        if (service != null) {
            service.stopRecording();
        }
    }

    public final void createNewItem(H5AudioContentItem item) {
        execJsWithArgs("handler.createNewItem('%s')", escapeJs(HttpRequestUtils.toJson(item)));
    }

    /**
     * Stops and unbinds only while a service reference is held, then clears it so the stop cannot
     * run twice.
     */
    public final void stopAudioService() {
        if (audioService != null) {
            stopService(new Intent(this, AudioRecordService.class));
            unbindService(audioServiceConnection);
            audioService = null;
        }
    }

    /**
     * For 14:03:09 on 5 March the formatted text "03月05日-14:03:09" splits at "-" into the date and
     * time, joined with the recording label.
     */
    public final String createDefaultTitle() {
        String[] split = DateTimeUtils.formatDate(new Date(), "MM月dd日-HH:mm:ss").split("-");
        return split[0] + "录音_" + split[1];
    }

    /**
     * Stops capture and, unless offline, shows the progress dialog, arms the 30-s upload failure
     * timer, marks recordActive and checks for the object id after 1 s.
     */
    public final void startRecordingFlow() {
        disposePending();
        stopRecordingByUser();
        if (!networkError) {
            showLoadingIfNeeded();
            removeCallbacks(uploadFailedRunnable);
            postDelayed(uploadFailedRunnable, 30000L);
            recordActive = true;
            runDelayed(this::loadObjectIdIfNeeded, 1000L);
        }
    }

    /**
     * Aborting first and removing any queued start leaves at most one pending start.
     */
    public final void delayStartTrans(long delayTime) {
        logDebug("delay start trans");
        TransRecognizer client = this.transClient;
        if (client != null) {
            client.abort();
        }
        removeCallbacks(startTransRunnable);
        postDelayed(startTransRunnable, delayTime);
    }

    /**
     * Returns networkError so callers know exitIfNeeded has already scheduled the finish.
     */
    public final boolean startRecordingFlowAndExit() {
        startRecordingFlow();
        exitIfNeeded(false);
        return networkError;
    }

    public final void delayStartTransDefault() {
        delayStartTrans(2000L);
    }

    public final void stopTransIfActive() {
        if (isTransWorking()) {
            transClient.pauseEngine();
        }
    }

    public final void startTransNow() {
        delayStartTrans(5L);
    }

    /**
     * exitPending is set when the dialog opens, so an upload timeout after confirming also leaves
     * the screen.
     */
    public final void showExitConfirm() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        tipDialog = new CustomTipDialog(this);
        tipDialog.show();
        exitPending = true;
        tipDialog.setSureListener(this::onStopConfirmed)
                .setTitle("提示")
                .setContentAligned("退出页面将会结束录音，已记录的内容不会丢失。", true)
                .setSureText("退出")
                .setCancelText("再想想");
    }

    public final void sendDeleteAudioItem(String id) {
        updateTransContent(null, "5", id, "", "");
    }

    /**
     * Its confirm stops capture and leaves the screen without uploading.
     */
    public final void showNetworkErrorDialog() {
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        tipDialog = new CustomTipDialog(this, CustomTipDialog.TipType.TIP_SHARE);
        tipDialog.show();
        tipDialog.setSureListener(this::onExitConfirmed)
                .setTitle("网络异常，录音无法上传")
                .setSureText("我知道了")
                .setContentAligned("点击“我知道了”列表首页，网络正常后自动上传并开始后续流程。", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With something recorded, back asks to confirm, or shows the offline dialog; otherwise the
     * default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (hasRecorded()) {
            if (checkNetwork(false)) {
                showExitConfirm();
            } else {
                showNetworkErrorDialog();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // disableBaseLayout is called before super.onCreate, and setupContent runs after it.
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        keepScreenOn();
        setupContent();
    }

    /**
     * Each EventEmitter subscription is removed so service events cannot reach this destroyed
     * activity; the recording service is then stopped and unbound.
     */
    @Override
    public void onDestroy() {
        clearKeepScreenOn();
        KeyboardUtils.unregisterSoftInputChangedListener(getWindow());
        annotationInput.removeTextChangedListener(annotationWatcher);

        if (jsHandler != null) {
            jsHandler.release();
            jsHandler = null;
        }
        EventEmitter.instance.off("key_event_meet_time_card_refresh", timeCardConsumer);
        EventEmitter.instance.off("key_event_meet_record_service_to_activity_common", serviceEventConsumer);
        EventEmitter.instance.off("key_event_meet_record_service_to_activity_buffer_trans", bufferTransConsumer);
        EventEmitter.instance.off("key_event_meet_record_service_to_activity_buffer_wave", bufferWaveConsumer);
        EventEmitter.instance.off("key_event_app_finish_flag", appFinishConsumer);
        EventEmitter.instance.off("key_event_meet_audio_record_copy_file", copyFileConsumer);
        // unbind with the empty connection runs only if serviceBound was set, then the recording
        // service is stopped and unbound.
        if (serviceBound) {
            unbindService(emptyServiceConnection);
        }
        stopAudioService();
        serviceBound = false;
        uploadRequested = false;
        if (speakerItems != null) {
            speakerItems.clear();
            speakerItems = null;
        }
        pendingSpeakerSync = false;
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!pauseHandled) {
            releaseOnPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Releases the empty-connection binding when serviceBound is set and clears the flag.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (serviceBound) {
            unbindService(emptyServiceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pauseHandled = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Ignored while a network error is shown or capture is not running; 1006 is the WebSocket
     * abnormal-closure code and leads to a restart in 500 ms, other codes show the disconnect
     * dialog.
     */
    public final void handleRecordError(int errorCode) {
        if (networkError) return;

        if (isRecording()) {
            if (errorCode == 1006) {
                pauseOrResumeTrans(500L);
            } else {
                showTransDisconnectDialog();
            }
        }
    }

    public final void showRecordLimit15Min() {
        // The get() check skips the work cheaply, and compareAndSet makes sure only one caller
        // shows the tip.
        if (recordTip15Shown.get()) return;
        if (recordTip15Shown.compareAndSet(false, true)) {
            HashMap<String, String> param = new HashMap<>();
            param.put("audio-rest-time", "15");
            Analytics.trackEventWithMap("str_event_meet_dialog_record_time_no_enough", R.string.str_event_meet_dialog_record_time_no_enough, param);
            if (tipDialog != null) {
                tipDialog.dismiss();
            }
            tipDialog = new CustomTipDialog(MeetNoteRecordMp3Activity.this, CustomTipDialog.TipType.TIP_SHARE);
            tipDialog.show();
            tipDialog.setTitle("时长提示")
                    .setSureText("我知道了")
                    .setContentAligned("单次录音时长最长为2小时，现剩余时长已不足15分钟，可结束此录音后重新开始。", true);
        }
    }

    public final void disposePending() {
        BaseRepository.dispose(pendingDisposable);
    }

    public final void showWriteTimeLow15() {
        if (writeTip15Shown.get()) return;
        if (writeTip15Shown.compareAndSet(false, true)) {
            // record event
            HashMap<String, String> param = new HashMap<>();
            param.put("write-rest-time", "15");
            Analytics.trackEventWithMap("str_event_meet_dialog_write_time_no_enough", R.string.str_event_meet_dialog_write_time_no_enough, param);
            if (tipDialog != null) {
                tipDialog.dismiss();
            }
            tipDialog = new CustomTipDialog(MeetNoteRecordMp3Activity.this);
            tipDialog.show();
            tipDialog.setTitle("时长不足")
                    .setSureText("购买时长")
                    .setSureListener(this::onBuyTimeClick15)
                    .setContentAligned("可用时长已不足15分钟，请及时购买时长消耗完后，将无法进行转写。", true);
        }
    }

    /**
     * Sending empty text and id clears the page's partial-result line once the page exists.
     */
    public final void clearTransResult() {
        if (webLoaded) {
            // 清除显示
            insertMiddleContent("", "");
        }
    }

    public final void showFileLostDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        tipDialog = new CustomTipDialog(this, CustomTipDialog.TipType.TIP_SHARE);
        tipDialog.show();
        tipDialog.setTitle("提示")
                .setSureText("我知道了")
                .setSureListener(this::onLostFileConfirmed)
                .setContentAligned("录音文件异常丢失，本条记录将自动删除。", true);
    }

    public final AgentWeb.CommonBuilder createWebViewBuilder(ViewGroup container) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return AgentWeb.with(this).setAgentWebParent(container, layoutParams).closeIndicator();
    }

    /**
     * The top tip is shown before the flag is set, and the dialog appears only for the caller that
     * sets it.
     */
    public final void showRecordLimit5Min() {
        if (recordTip5Shown.get()) return;
        showTipOne();
        if (recordTip5Shown.compareAndSet(false, true)) {
            HashMap<String, String> param = new HashMap<>();
            param.put("audio-rest-time", "5");
            Analytics.trackEventWithMap("str_event_meet_dialog_record_time_no_enough", R.string.str_event_meet_dialog_record_time_no_enough, param);
            if (tipDialog != null) {
                tipDialog.dismiss();
            }
            tipDialog = new CustomTipDialog(MeetNoteRecordMp3Activity.this, CustomTipDialog.TipType.TIP_SHARE);
            tipDialog.show();
            tipDialog.setTitle("时长提示")
                    .setSureText("我知道了")
                    .setContentAligned("单次录音时长最长为2小时，现剩余时长已不足5分钟，可结束此录音后重新开始。", true);
        }
    }

    public final H5AudioContentItem buildTransItem(TransResultDataDto dto) {
        final H5AudioContentItem item = new H5AudioContentItem();
        item.content = dto.ws;
        item.id = dto.id;
        item.speakerName = currentSpeaker;
        item.startTime = DateTimeUtils.formatDuration(dto.pg);
        item.startTimeL = dto.pg;
        item.endTime = DateTimeUtils.formatDuration(dto.pd);
        item.endTimeL = dto.pd;
        return item;
    }

    public final void showWriteTimeLow5() {
        if (writeTip5Shown.get()) return;
        showTipTwo();
        if (writeTip5Shown.compareAndSet(false, true)) {
            HashMap<String, String> param = new HashMap<>();
            param.put("write-rest-time", "5");
            Analytics.trackEventWithMap("str_event_meet_dialog_write_time_no_enough", R.string.str_event_meet_dialog_write_time_no_enough, param);
            if (tipDialog != null) {
                tipDialog.dismiss();
            }
            tipDialog = new CustomTipDialog(MeetNoteRecordMp3Activity.this);
            tipDialog.show();
            tipDialog.setTitle("时长不足")
                    .setSureText("购买时长")
                    .setSureListener(this::onBuyTimeClick5)
                    .setContentAligned("可用时长已不足5分钟，请及时购买。时长消耗完后，将无法进行转写。", true);
        }
    }

    /**
     * Guests skip the fetch, so hasWriteTime keeps whatever the stored balance gave it.
     */
    public final void initEditAndTrans() {
        if (UserManager.getInstance().isGuest()) {
            return;
        }
        viewModel.fetchWriteTime();
    }

    /**
     * Its confirm runs onRecordLimitRetry, which ends the recording and uploads it.
     */
    public final void showRecordLimitReached() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("audio-rest-time", "0");
        Analytics.trackEventWithMap("str_event_meet_dialog_record_time_no_enough", R.string.str_event_meet_dialog_record_time_no_enough, param);
        tipDialog = new CustomTipDialog(this);
        tipDialog.show();
        tipDialog.setTitle("时长上限提示")
                .setSureListener(this::onRecordLimitRetry)
                .setSureText("重新录音")
                .setContentAligned("单次录音时长最长为2小时，已达上限。", true);
    }

    /**
     * The network monitor is created before the views, and initViews must run before initData,
     * which uses the views.
     */
    public final void setupContent() {
        setContentView(R.layout.activity_meet_note_record_mp3_view);
        lifecycleHelper = new NetworkChangeMonitor(this, this::onNetworkChanged);
        showLoading();
        initViews();
        initData();
    }

    public final void showMultiEndpointTip() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        tipDialog = new CustomTipDialog(this, CustomTipDialog.TipType.TIP_SHARE);
        tipDialog.show();
        tipDialog.setTitle("提示")
                .setSureText("我知道了")
                .setSureListener(this::onMultiEndpointConfirmed)
                .setContentAligned("单个账号无法多端同时使用转写功能", true);
    }

    public final AgentWeb buildWebView(ViewGroup container) {
        return createWebViewBuilder(container)
                .createAgentWeb()
                .ready()
                .go("file:///android_asset/meet_note/index.html");
    }

    public final void showNetworkErrorNoTrans() {
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        tipDialog = new CustomTipDialog(this, CustomTipDialog.TipType.TIP_SHARE);
        tipDialog.show();
        tipDialog.setTitle("网络异常")
                .setSureText("我知道了")
                .setContentAligned("网络异常，当前无法转写，仅支持录音。", true);
    }

    /**
     * An opened fid reads its MP3 path from preferences; a new recording gets a uuid file name
     * used both for the temp path and the initial object id.
     */
    public final void initFileInfo() {
        if (StringUtils.isNotEmpty(fileId)) {
            fileExists = true;
            String uid = String.valueOf(UserManager.getInstance().getUid());
            String key = uid + "_" + fileId;
            audioFilePath = PrefsStore.getDefault().getString("local-mp3-" + key);
            logDebug("exist fid:" + fileId, "filepath" + audioFilePath);
        } else {
            String fileName = FileUtils2.generateUuid() + ".mp3";
            String separator = File.separator;
            audioObjectId = "audio" + separator + fileName;
            audioFilePath = FileManager.getSubDir("temp_dir", "trans").getAbsolutePath() + separator + fileName;
        }
    }

    public final void showEndRecordConfirm() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        tipDialog = new CustomTipDialog(this);
        tipDialog.show();
        tipDialog.setSureListener(this::finishRecordingConfirmed)
                .setTitle("结束提示")
                .setContentAligned("确定结束录音，并开始后续流程吗? 结束后无法在本记录继续录音。", true);
    }

    /**
     * The edit and annotation views are looked up inside bottomLayout, so initViews must have set
     * it first.
     */
    public final void initEditViews() {
        editLayout = bottomLayout.findViewById(R.id.il_meet_record_control_edit);
        editKeyboardIcon = editLayout.findViewById(R.id.iv_meet_record_edit_keyboard);
        waveView = editLayout.findViewById(R.id.wfv_meet_record_edit_animator);
        editWaveLayout = editLayout.findViewById(R.id.ll_meet_record_edit_animator);
        editTimeText = editLayout.findViewById(R.id.tv_meet_record_edit_time);
        editAnnotationText = editLayout.findViewById(R.id.tv_meet_record_edit_annotation);
        bindAnnotationClicks(editAnnotationText, editKeyboardIcon);
        annotationLayout = bottomLayout.findViewById(R.id.il_meet_record_control_annotation);
        createAnnotationIcon = annotationLayout.findViewById(R.id.iv_create_annotation);
        annotationInput = annotationLayout.findViewById(R.id.meet_annotation_content);
        // The annotation input is capped at three lines in height.
        annotationInput.setMaxHeight(annotationInput.getLineHeight() * 3);
        annotationInput.addTextChangedListener(annotationWatcher);
        annotationInput.setOnFocusChangeListener(focusChangeListener);
        bindAnnotationClicks(createAnnotationIcon);
    }

    public final void showSummaryShareTip() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        tipDialog = new CustomTipDialog(this, CustomTipDialog.TipType.TIP_SHARE);
        tipDialog.show();
        // Confirming runs the same end flow as the end dialog.
        tipDialog.setSureListener(this::finishRecordingConfirmed)
                .setSureText("我知道了")
                .setTitle("提示")
                .setContentAligned("暂停超过6小时，本次录音已结束。已录制内容将自动上传保存。", true);
    }

    public final void initControlViews() {
        controlIcon = controlLayout.findViewById(R.id.iv_meet_record_control);
        doneIcon = controlLayout.findViewById(R.id.iv_meet_record_done);
        writeTimeText = controlLayout.findViewById(R.id.tv_meet_write_time);
        recordTimeText = controlLayout.findViewById(R.id.tv_meet_record_time);
        bindControlClicks(doneIcon, controlIcon);
    }

    public final void createLoadingDialog() {
        uploadProgressDialog = new AudioSaveProgressDialog(this);
    }
}
