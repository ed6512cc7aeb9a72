/*
 * Bottom-anchored popup that turns a press held on the mic area into live speech-to-text. When the
 * hold passes 300 ms, the popup vibrates, starts the recorder and fetches the socket config, then
 * opens the recognizer. The recorder listener streams encoded audio into the recognizer. The
 * socket listener parses each message, joins the recognized words and passes the status and text
 * to resultListener. Lifting the finger releases the recorder and sends the end-of-stream signal 2
 * s later. showAtAnchor must run initClients before a press can record, and dismissAndReset tears
 * down and nulls every client.
 */
package app.voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.exception.RecordException;
import app.mainthread.MainThreadHandler;
import app.recorder.AudioRecorder;
import app.recorder.RecorderListener;
import app.recorder.RecorderState;
import app.util.HttpRequestUtils;
import app.util.ResultCallback;
import app.util.ToastUtils;
import app.viewmodel.PrivacyTracker;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.IatWsDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.IatWsResultDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.ResultWs;
import com.iflytek.sparkdoc.core.constants.dto.resp.ResultWsCw;
import com.iflytek.sparkdoc.core.constants.dto.resp.WsResult;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.target.Target;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import com.blankj.utilcode.util.KeyboardUtils;


import record.RecordStatusMessages;

import speech.engine.FrameStatus;
import speech.engine.IatRecognizer;

import websocket.SocketListener;

/**
 * The lint suppression covers touch listeners that consume events without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public final class MicTextPopup extends PopupWindow {
    public static final Logger2 LOGGER = new Logger2();

    public static final class Logger2 {
        /**
         * The arguments are joined with Arrays.toString under the tag Mic2TxtPopup, so ("vMic",
         * "x") logs as "[vMic, x]".
         */
        public void writeLog(Object... text) {
            String content = Arrays.toString(text);
            app.log.Logger2.debug("Mic2TxtPopup", content);
        }
    }

    public final Activity activity;
    public final View anchorView;
    /**
     * Reused buffer that getLocationOnScreen refills on every intercepted touch.
     */
    public final int[] anchorLocation = new int[2];

    /**
     * The anchor size is read once in the constructor and used by every later hit test. It is 0 if
     * the anchor has not been laid out yet.
     */
    public int anchorWidth;
    public int anchorHeight;
    /**
     * One-shot flag: set by the outside-touch hit test or dismissWithAnchorState, and consumed by
     * showAtAnchor.
     */
    public boolean anchorClicked;

    public final MainThreadHandler handler = new MainThreadHandler();

    public ImageView micImage;
    public TextView tipView;
    public View micContainer;
    public ImageView leftVoiceView;
    public ImageView rightVoiceView;
    public GifDrawable leftVoiceAnimation;
    public GifDrawable rightVoiceAnimation;

    /**
     * Frame stage of the current recognizer session. It is reset to first frame on connect and in
     * resetSession, and onClosed reads it to decide whether to reconnect.
     */
    public FrameStatus status = FrameStatus.STATUS_FIRST_FRAME;
    public final long longPressDelay = 300L;

    public AudioRecorder recorder;
    public IatRecognizer speechSocket;
    public PrivacyTracker speechClient;

    public String language = "zh_cn";
    public String accent = "mandarin";

    public ResultCallback<Pair<Integer, String>> resultListener;
    public ResultCallback<Boolean> longPressListener;

    /**
     * Milliseconds from the long press firing until the socket connected; recordTime is the
     * recorder duration minus this delay.
     */
    public long firstResultDelay;
    public long recordTime;
    public long pressStartTime;

    public MicTextPopup(Activity activity, View anchorView) {
        super(activity);
        this.activity = activity;
        this.anchorView = anchorView;


        // The size is read before the content view is set up.
        anchorWidth = anchorView.getWidth();
        anchorHeight = anchorView.getHeight();


        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog2_mic_2_txt_view, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setTouchable(true);
        setBackgroundDrawable(null);
        // An outside touch on the anchor is remembered so that the following anchor click does not reopen the popup
        setTouchInterceptor((v, event) -> {
            anchorView.getLocationOnScreen(anchorLocation);
            int x1 = (int) event.getRawX();
            int y1 = (int) event.getRawY();
            boolean result = false;
            // Only ACTION_OUTSIDE is handled; other events return false so the popup processes
            // them normally.
            switch (event.getAction()) {
                case MotionEvent.ACTION_OUTSIDE:
                    // Inclusive bounds: with the anchor at (100, 500) and a size of 200×80, a
                    // touch at (300, 580) counts as inside.
                    boolean inside = x1 >= anchorLocation[0] &&
                            x1 <= anchorLocation[0] + anchorWidth &&
                            y1 >= anchorLocation[1] &&
                            y1 <= anchorLocation[1] + anchorHeight;
                    anchorClicked = inside;
                    result = true;
                    // Dismissal runs 100 ms later on the main-thread handler, and dismissAndReset
                    // clears any other pending callbacks when it runs.
                    handler.postDelayed(() -> {
                        dismissAndReset();
                    }, 100L);
                    break;
            }
            return result;
        });

        bindViews(rootView);

        // Posted on ACTION_DOWN, this runs only if the finger is still down after longPressDelay.
        // pressStartTime is set before the config request so onConnected can measure the
        // connection delay.
        longPressRunnable = () -> {
            LOGGER.writeLog("vMic", "长按了");
            vibrate();

            if (longPressListener != null) {
                longPressListener.onResult(true);
            }
            pressStartTime = System.currentTimeMillis();
            updateMicState(true);
            if (recorder != null) {
                recorder.start();
            }

            requestSpeechConfig();
        };


    }

    /**
     * Builds fresh clients and wires the recorder and socket events back into this popup. Without
     * this call, recorder and speechSocket stay null and a long press records nothing.
     */
    public void initClients() {
        speechClient = new PrivacyTracker();
        recorder = new AudioRecorder(0);
        recorder.setListener(recorderListener);

        speechSocket = new IatRecognizer();
        speechSocket.setCallback(socketListener);
    }

    public final RecorderListener recorderListener = new RecorderListener() {

        @Override
        public void onStart() {
            LOGGER.writeLog("录音开始");
        }

        @Override
        public void onProgress(long durationMs) {

            // The recording time leaves out the delay until the transcription socket connected
            if ((1 <= firstResultDelay && firstResultDelay < durationMs)) {
                // With firstResultDelay 400 and durationMs 1500, recordTime becomes 1100. Before
                // the socket connects, firstResultDelay is 0 and recordTime keeps its last value.
                recordTime = durationMs - firstResultDelay;
            }
            LOGGER.writeLog("录音时间", "recordTime:" + recordTime);
        }

        @Override
        public void onStop() {
            LOGGER.writeLog("录音停止");
            // The field is read once so the null check and the call use the same object, even if
            // dismissAndReset nulls the field.
            IatRecognizer client = speechSocket;
            if (client != null) {
                client.finishStream();
            }
        }

        @Override
        public void onError(RecordStatusMessages message) {
            LOGGER.writeLog("录音出错", message);
        }

        @Override
        public void onEncodedData(byte[] data, int offset, int length, int audioSource) {
            // Chunks are dropped when there is no socket, for example after dismissAndReset.
            if (data != null) {
                IatRecognizer socket = speechSocket;
                if (socket != null) {
                    socket.appendAudio(data);
                }
            }
        }

    };

    public final SocketListener socketListener = new SocketListener() {
        @Override
        public void onConnected() {
            LOGGER.writeLog("听写连接成功");
            // Each connection starts a new session at the first frame.
            status = FrameStatus.STATUS_FIRST_FRAME;


            // A connection made 650 ms after the long press gives firstResultDelay 650.
            firstResultDelay = System.currentTimeMillis() - pressStartTime;
        }

        @Override
        public void onMessage(String messageString) {
            LOGGER.writeLog("听写结果", messageString);


            if (messageString == null || messageString.length() == 0) {
                return;
            }
            // The type token keeps the generic data type, so getData returns an IatWsResultDto
            // rather than a raw map.
            Type type = new IatResultTypeToken().getType();
            BaseDto<IatWsResultDto> dto = HttpRequestUtils.fromJson(messageString, type);
            // Messages that do not report success are ignored and produce no callback.
            if (dto.isSuccess()) {
                IatWsResultDto resultDto = dto.getData();
                // A missing data object or status counts as 0.
                int status = resultDto != null ? (resultDto.getStatus() != null ? resultDto.getStatus() : 0) : 0;


                IatWsResultDto data = dto.getData();
                WsResult result = data != null ? data.getResult() : null;
                List<ResultWs> ws = result != null ? result.getWs() : null;


                String content = joinWords(ws);
                Pair<Integer, String> dto2 = new Pair(status, content);

                if (resultListener != null) {
                    resultListener.onResult(dto2);
                }

                // Status 2 is treated as the final result: the session moves to its last frame and
                // toggleRecording stops or restarts the socket. The local status hides the field,
                // so the field is written through MicTextPopup.this.
                if (status == 2) {
                    MicTextPopup.this.status = FrameStatus.STATUS_LAST_FRAME;
                    toggleRecording();
                } else {
                    MicTextPopup.this.status = FrameStatus.STATUS_CONTINUE_FRAME;
                }
            }

        }

        @Override
        public void onError(RecordException error, Exception exception) {

        }

        @Override
        public void onClosed(int code, String reason, boolean isForce) {
            // The interface's default handling runs first.
            SocketListener.super.onClosed(code, reason, isForce);
            if (isForce) {
                showErrorToast("转写服务已关闭，请重新连接！");
            } else {
                // A normal close while still on the first frame during recording calls
                // toggleRecording, which stops the socket without the end flag and fetches the
                // config again.
                boolean recording = isRecording();
                if (status == FrameStatus.STATUS_FIRST_FRAME && recording) {
                    toggleRecording();
                }
            }
        }

    };


    public final Runnable longPressRunnable;

    /**
     * Sends stop(true) to the socket. It is posted 2 s after a lift and cancelled by the next
     * press or by dismissAndReset.
     */
    private final Runnable endStreamRunnable = () -> sendRecordingState(true);

    /**
     * Concatenates the w text of every cw entry of every ws item in order. Null items and null cw
     * lists are skipped, and a null w adds nothing. For example, cw texts "Hel" and "lo" give
     * "Hello", and a null list gives "".
     */
    public String joinWords(List<ResultWs> ws) {
        String content = "";
        if (ws != null) {

            StringBuilder builder = new StringBuilder();

            for (ResultWs msg : ws) {
                if (msg != null && msg.getCw() != null) {
                    List<ResultWsCw> words = msg.getCw();
                    for (ResultWsCw cu : words) {

                        String text = cu.getW();
                        text = text != null ? text : "";
                        builder.append(text);
                    }
                }
            }
            content = builder.toString();
        }

        return content;
    }

    /**
     * True only when a recorder exists and reports RECORDING.
     */
    public boolean isRecording() {
        AudioRecorder rc = recorder;
        RecorderState state = rc != null ? rc.getState() : null;
        return state == RecorderState.RECORDING;
    }


    public void bindViews(View rootView) {


        View clBack = rootView.findViewById(R.id.iv_mic_2_txt_close);
        clBack.setOnClickListener((v) -> {
            dismissAndReset();
        });


        tipView = rootView.findViewById(R.id.tv_mic_2_txt_tip);
        // At this point only the tip text changes, because the mic image and voice views are not
        // bound yet.
        updateMicState(false);

        micContainer = rootView.findViewById(R.id.ll_mic_2_txt_mic);
        micImage = rootView.findViewById(R.id.iv_mic_2_txt_mic);

        leftVoiceView = rootView.findViewById(R.id.iv_mic_voice_left);
        rightVoiceView = rootView.findViewById(R.id.iv_mic_voice_right);
        // micContainer must be assigned before this call, or no touch listener is set.
        bindMicTouch();

    }

    /**
     * Both animation helpers check isRunning, so repeated show or hide calls do nothing extra.
     */
    public void stopAnimation(GifDrawable animation) {
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    public void startAnimation(GifDrawable animation) {
        if (animation != null && !animation.isRunning()) {
            animation.start();
        }
    }


    public void bindMicTouch() {
        View target = micContainer;
        if (target != null) {
            target.setOnTouchListener((v, event) -> {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        LOGGER.writeLog("vMic", "按下");
                        target.setSelected(true);
                        // A new press cancels the pending end signal from the previous lift, so it
                        // cannot stop the stream during this press.
                        handler.removeCallbacks(endStreamRunnable);
                        // A lift within 300 ms removes this callback, so a short tap never starts
                        // recording.
                        handler.postDelayed(longPressRunnable, longPressDelay);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        LOGGER.writeLog("vMic", "松手，长按结束");

                        target.setSelected(false);
                        // The listener gets false on every lift, even when the long press never
                        // fired.
                        if (longPressListener != null) {
                            longPressListener.onResult(false);
                        }
                        handler.removeCallbacks(longPressRunnable);
                        updateMicState(false);

                        // The recorder is released on every lift, even a short tap, and
                        // a fresh one is built in its place for the next press.
                        releaseRecorder();
                        // A new recorder is built only if one existed, so after dismissAndReset
                        // the recorder stays null until initClients runs again.
                        if (recorder != null) {
                            recorder = new AudioRecorder(0);
                            recorder.setListener(recorderListener);
                        }
                        // The end-of-stream signal is sent 2 s after lifting so late results can
                        // still arrive. A new press or dismissAndReset drops it.
                        handler.postDelayed(endStreamRunnable, 2000L);
                        break;
                }
                // Every touch event on the mic area is consumed, including moves.
                return true;
            });
        }
    }

    public void loadLeftVoiceGif() {
        if (leftVoiceView == null) return;
        // Glide loads the animated drawable into the view. onResourceReady keeps the GifDrawable
        // so later state changes can start or stop it without reloading.
        com.bumptech.glide.Glide.with(activity)
                .asGif()
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // On failure the field stays null, so the next show tries the load again.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        leftVoiceAnimation = resource;

                        // Returning false lets Glide still place the drawable into the view.
                        return false;
                    }
                })
                .load(R.drawable.animate_voice)
                .into(leftVoiceView);
    }

    public void loadRightVoiceGif() {
        if (rightVoiceView == null) return;
        com.bumptech.glide.Glide.with(activity)
                .asGif()
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        rightVoiceAnimation = resource;

                        return false;
                    }
                })
                .load(R.drawable.animate_voice)
                .into(rightVoiceView);
        if (rightVoiceView != null) {
            // The right copy is mirrored horizontally with scaleX -1.
            rightVoiceView.setScaleX(-1f);
        }
    }

    /**
     * Switches the voice animations, the mic image's selected state and the tip text between the
     * idle and active strings.
     */
    public void updateMicState(boolean active) {

        updateVoiceViews(active);

        ImageView image = micImage;
        if (image != null) {
            image.setSelected(active);
        }

        TextView text = tipView;
        if (text != null) {
            int res = R.string.str_mic_txt_tip;
            if (active) {
                res = R.string.str_mic_txt_tip_2;
            }
            text.setText(res);
        }
    }

    /**
     * Showing makes both views visible and starts each animation, or loads it the first time.
     * Hiding sets the views to GONE and stops the animations.
     */
    public void updateVoiceViews(boolean show) {
        if (show) {
            ImageView imageView = leftVoiceView;
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            GifDrawable animation = leftVoiceAnimation;
            if (animation == null) {
                loadLeftVoiceGif();
            } else {
                startAnimation(animation);
            }

            imageView = rightVoiceView;
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            animation = rightVoiceAnimation;
            if (animation == null) {
                loadRightVoiceGif();
            } else {
                startAnimation(animation);
            }
        } else {
            ImageView imageView = leftVoiceView;
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            GifDrawable animation = leftVoiceAnimation;
            stopAnimation(animation);

            imageView = rightVoiceView;
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            animation = rightVoiceAnimation;
            stopAnimation(animation);
        }
    }

    public void showAtAnchor() {

        KeyboardUtils.hideSoftInput(activity);
        LOGGER.writeLog("showPopupWindow", "点击了anchorView clickAnchorRectBo:" + anchorClicked);
        // The flag is cleared here, so only the single call after the hit test is skipped.
        if (anchorClicked) {
            anchorClicked = false;
            return;
        }
        if (!isShowing()) {
            // Clients are built only when the popup is not already showing, so repeated calls do
            // not replace live clients.
            initClients();
            showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

    public void setLongPressListener(ResultCallback<Boolean> listener) {
        this.longPressListener = listener;
    }

    public void setResultListener(ResultCallback<Pair<Integer, String>> listener) {
        this.resultListener = listener;
    }

    /**
     * The config arrives asynchronously, and speechSocket is read when the callback runs. If the
     * popup was dismissed in the meantime, no socket is opened. A null config shows an error toast
     * instead.
     */
    public void requestSpeechConfig() {
        PrivacyTracker client = speechClient;
        if (client != null) {
            client.fetchIatWsConfig((IatWsDto dto) -> {
                if (dto != null) {
                    IatRecognizer socket = speechSocket;
                    if (socket != null) {
                        socket.startWith(dto.getWssUrl());
                    }
                } else {
                    ToastUtils.postCenter("听写服务，有异常，请重试！");
                }
            });
        }
    }

    /**
     * While recording, this sends stop(false) and fetches the config again to reconnect. Otherwise
     * it sends stop(true) to end the stream.
     */
    public void toggleRecording() {
        boolean enabled = isRecording();
        sendRecordingState(!enabled);
        if (enabled) {
            requestSpeechConfig();
        }
    }

    public void sendRecordingState(boolean isEnd) {
        IatRecognizer socket = speechSocket;
        if (socket != null) {
            socket.stop(isEnd);
        }
    }

    public void showErrorToast(String message) {
        ToastUtils.postCenter(message);
    }

    /**
     * stop runs before release on the same recorder; the field is re-read before each step.
     */
    public void releaseRecorder() {
        AudioRecorder recorder1 = recorder;
        if (recorder1 != null) {
            recorder1.stop();
        }
        AudioRecorder recorder2 = recorder;
        if (recorder2 != null) {
            recorder2.release();
        }
    }

    /**
     * The socket is released but its reference is kept; dismissAndReset nulls it afterwards.
     */
    public void resetSession() {
        status = FrameStatus.STATUS_FIRST_FRAME;
        IatRecognizer socket = speechSocket;
        if (socket != null) {
            socket.release();
        }
    }

    /**
     * The animations are stopped and dropped so the next show reloads them. Glide clearing is
     * skipped once the activity is finishing or destroyed, because Glide.with cannot be used with
     * a destroyed activity.
     */
    public void clearVoiceImages() {
        stopAnimation(leftVoiceAnimation);
        leftVoiceAnimation = null;
        if (leftVoiceView != null && !activity.isDestroyed() && !activity.isFinishing()) {
            com.bumptech.glide.Glide.with(activity).clear(leftVoiceView);
        }

        stopAnimation(rightVoiceAnimation);
        rightVoiceAnimation = null;
        if (rightVoiceView != null && !activity.isDestroyed() && !activity.isFinishing()) {
            com.bumptech.glide.Glide.with(activity).clear(rightVoiceView);
        }
    }

    public void vibrate() {
        Object service = activity.getSystemService(Context.VIBRATOR_SERVICE);
        Vibrator vibrator = service instanceof Vibrator ? (Vibrator) service : null;
        if (vibrator != null) {
            // Any running vibration is cancelled first, so repeated presses do not stack.
            vibrator.cancel();
        }
        if (vibrator != null && vibrator.hasVibrator()) {
            // One 50 ms pulse at amplitude 10 on the 1–255 scale; a repeat index of -1 plays the
            // waveform once.
            long[] pattern = new long[]{50L};
            int[] amplitudes = new int[]{10};
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1));
        }
    }

    /**
     * Teardown order: dismiss, drop every pending handler callback (long press, end signal,
     * delayed dismiss), release the socket and recorder, then clear the images. After that the
     * listener gets false, every client is nulled and the socket callback is detached, so late
     * socket events no longer reach this popup.
     */
    public void dismissAndReset() {
        dismiss();
        handler.removeCallbacksAndMessages(null);
        resetSession();
        releaseRecorder();
        clearVoiceImages();

        if (longPressListener != null) {
            longPressListener.onResult(false);
        }

        recorder = null;
        IatRecognizer socket = speechSocket;
        if (socket != null) {
            socket.setCallback(null);
        }
        speechSocket = null;
        speechClient = null;
    }

    /**
     * Setting the flag before teardown lets the next showAtAnchor call return early when clicked
     * is true.
     */
    public void dismissWithAnchorState(boolean clicked) {
        this.anchorClicked = clicked;
        dismissAndReset();
    }

}
