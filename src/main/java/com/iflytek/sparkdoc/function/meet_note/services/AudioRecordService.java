/*
 * Runs the shared Mp3Recorder as a bound, foreground service and relays what the recorder reports
 * to other components through EventEmitter. onCreate attaches a listener that turns each recorder
 * callback into a RecordEvent under one common key, or forwards raw sample and encoded buffers
 * under two other keys. onStartCommand starts recording when the intent carries a non-empty
 * "file-path" extra, then promotes the service with notification id 1. The pause and start
 * controls re-post that same id with new text. onDestroy stops and releases the recorder, then
 * drops it, so the state queries fall back to false.
 */
package com.iflytek.sparkdoc.function.meet_note.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.iflytek.sparkdoc.R;

import app.event.EventEmitter;
import app.recorder.Mp3Recorder;
import app.recorder.RecorderListener;
import app.util.DateTimeUtils;
import app.util.StringUtils;

import java.util.Arrays;

import record.RecordStatusMessages;

import app.log.Logger2;

import androidx.core.app.NotificationCompat;

public class AudioRecordService extends Service {

    /**
     * Returned by every onBind call; a client casts it to ServiceBinder and calls getService to
     * invoke the control methods directly.
     */
    public final IBinder binder = new ServiceBinder();

    /**
     * Set in onCreate and cleared in onDestroy, which is why each query and control method checks
     * for null first.
     */
    public Mp3Recorder recorder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class ServiceBinder extends Binder {

        public AudioRecordService getService() {
            return AudioRecordService.this;
        }
    }

    public boolean isPaused() {
        if (recorder == null) return false;
        return recorder.isPaused();
    }

    public boolean isStopped() {
        if (recorder == null) return false;
        return recorder.isStopped();
    }

    public boolean isRecording() {
        if (recorder == null) return false;
        return recorder.isRecording();
    }

    /**
     * Paused counts as active, so stopRecording still calls recorder.stop() for a paused session.
     */
    public boolean isActive() {
        return isRecording() || isPaused();
    }

    public final Notification buildNotification(String contentText) {
        // 创建NotificationChannel
        String channelId = "spark-doc";
        // Creating a channel whose id already exists does not add a second channel, so rebuilding
        // on every update is allowed; NotificationChannel needs API 26 or later.
        NotificationChannel channel = new NotificationChannel(channelId, "record", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
        // 创建Notification
        return new NotificationCompat.Builder(this, channelId).setContentTitle("录音服务正在运行").setContentText(contentText).setSmallIcon(R.drawable.logo_white_round).build();
    }

    public final void initRecorder() {
        recorder = Mp3Recorder.getInstance();
        // Event type codes sent from here are 1 progress, 4 start, 5 pause, 6 stop and 7 error;
        // only these callbacks set them.
        recorder.setListener(new RecorderListener() {
            @Override
            public void onStart() {
                logEvent("onRecordStart service");
                RecordEvent event = new RecordEvent();
                event.type = 4;
                dispatchEvent(event);
            }

            @Override
            public void onProgress(long mills) {
                String text = DateTimeUtils.formatDuration(mills);
                logEvent("recording", "progress:" + text, "millSeconds:" + mills);
                RecordEvent event = new RecordEvent();
                event.type = 1;
                event.text = text;
                event.millis = mills;
                dispatchEvent(event);
            }

            @Override
            public void onStop() {
                // One onStop callback serves both stop and pause, so the recorder state is read to
                // pick type 6 or 5; if it reports neither, no event is sent.
                if (recorder.isStopped()) {
                    logEvent("onRecordStop stop service");
                    RecordEvent event = new RecordEvent();
                    event.type = 6;
                    dispatchEvent(event);
                } else if (recorder.isPaused()) {
                    logEvent("onRecordStop pause service");
                    RecordEvent event = new RecordEvent();
                    event.type = 5;
                    dispatchEvent(event);
                }
            }

            @Override
            public void onError(RecordStatusMessages recordStatusMessages) {
                logEvent("onRecordError service", recordStatusMessages.getMessage());
                RecordEvent event = new RecordEvent();
                event.type = 7;
                event.error = recordStatusMessages;
                dispatchEvent(event);
            }

            @Override
            public void onData(short[] shortBuffer, int readRs, int readOffset, int readSize) {
                // The whole array is emitted, and readOffset and readSize are not forwarded, so
                // listeners cannot tell how much of it was filled.
                EventEmitter.instance.emit("key_event_meet_record_service_to_activity_buffer_wave",
                        shortBuffer);
            }

            @Override
            public void onEncodedData(byte[] encodedBytes, int encodedRs, int encodedOffset, int encodedSize) {
                EventEmitter.instance.emit("key_event_meet_record_service_to_activity_buffer_trans",
                        encodedBytes);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initRecorder();
    }

    public void logEvent(Object... events) {
        Logger2.log("AudioRecordService", Arrays.toString(events));
    }

    public final void updateNotification(String contentText) {
        Notification notification = buildNotification(contentText);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 更新Notification
        notificationManager.notify(1, notification);
    }

    public void startRecording(String path) {
        logEvent("onStartClick service");
        // A second start while already recording is ignored, so a running file is not restarted.
        if (isRecording()) {
            return;
        }
        if (recorder != null) {
            recorder.start(path);
            updateNotification("正在录音");
        }
    }

    public void pauseRecording() {
        if (recorder != null) {
            recorder.pause();
            updateNotification("暂停录音");
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            // stop() is only called on an active recorder, but the stopped flag and release() run
            // in every case, so the recorder always ends released.
            if (isActive()) {
                recorder.stop();
            }
            recorder.setStopped(true);
            recorder.release();
        }
        // Removes the foreground notification even when no recorder exists.
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logEvent("audio service destroy");
        if (recorder != null) {
            // stopRecording runs before the listener is detached, so its stop callback can still
            // dispatch a final event.
            stopRecording();
            recorder.setListener(null);
            recorder = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String path = null;
        if (intent != null) {
            // START_STICKY allows a restart with a null intent; in that case nothing is recorded,
            // but the service still goes foreground below.
            path = intent.getStringExtra("file-path");
            if (StringUtils.isNotEmpty(path)) {
                startRecording(path);
            }
        }
        // Runs on every start command, whether or not recording began.
        startForeground(1, buildNotification("正在录音"));
        return START_STICKY;
    }

    public final void dispatchEvent(RecordEvent event) {
        EventEmitter.instance.emit("key_event_meet_record_service_to_activity_common", event);
    }

    /**
     * text and millis are filled only for type 1, and error only for type 7; other fields keep
     * their defaults.
     */
    public static class RecordEvent {

        public int type;

        public String text;

        public long millis;

        public RecordStatusMessages error;
    }
}
