package app.meet;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.function.meet_note.services.AudioRecordService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

import stubserver.MeetRoutes;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the meeting tests: meetings made on the server as its transcription socket
 * makes them, the microphone (ShadowAudioRecord fed with speech-like audio in real time), the
 * recording service as the system would run it, and the audio durations a device's decoder
 * would report.
 */
public final class MeetTestSupport {

    public static final int RATE = 16000;

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> SCREENS = new java.util.ArrayList<>();
    private static final java.util.List<ServiceController<AudioRecordService>> SERVICES = new java.util.ArrayList<>();

    private MeetTestSupport() {
    }

    /** Opens a screen (created, started, resumed, visible); {@link #closeAll} closes it again. */
    public static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // The user's last tap (maybe another test's, a moment ago) is long past when a screen opens:
        // the app drops a tap within 700 ms of the one before.
        app.util.ClickUtils.lastClickTime = 0;
        org.robolectric.android.controller.ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup().visible();
        SCREENS.add(screen);
        return screen.get();
    }

    /**
     * Closes the screens a test opened and releases the recorder (one for the process), as leaving
     * the app does: their event listeners are static and would hear the next test.
     */
    public static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> screen : SCREENS) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen that finished itself may already be destroyed
            }
        }
        SCREENS.clear();
        for (ServiceController<AudioRecordService> service : SERVICES) {
            service.get().stopRecording();
        }
        SERVICES.clear();
        // The recorder keeps its MP3 encoder until that has written the rest of this test's file.
        long end = System.currentTimeMillis() + 10_000;
        while (app.recorder.Mp3Recorder.getInstance().encoderThread != null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the MP3 encoder to finish");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowAudioRecord.clearSource();
    }

    public static StubServer server() throws Exception {
        return AiTestSupport.server();
    }

    /**
     * A realtime meeting of uid with the given sentences (one segment each, 5 s apart, speakers 1
     * and 2 in turn) and the given status (3: finished; 2: its summary being made; 0: still
     * recording).
     */
    public static String meeting(long uid, String name, int status, String... sentences) throws Exception {
        StubServer s = server();
        // Meetings are made one after another: each a later creation time (the list orders by it).
        Thread.sleep(2);
        String fid = MeetRoutes.startRealtime(s, uid, "device-of-test", name);
        for (int i = 0; i < sentences.length; i++) {
            JsonObject seg = new JsonObject();
            seg.addProperty("id", fid + "-" + i);
            seg.addProperty("ws", sentences[i]);
            seg.addProperty("prl", String.valueOf(i % 2 + 1));
            seg.addProperty("pg", i * 5000L);
            seg.addProperty("pd", i * 5000L + 4000L);
            seg.addProperty("sessionId", "test");
            seg.addProperty("complete", true);
            MeetRoutes.putSegment(s, fid, seg);
        }
        synchronized (s.store()) {
            MeetRoutes.Meeting m = MeetRoutes.meeting(s, fid);
            m.audioDuration = sentences.length * 5000L;
            m.status = status;
        }
        return fid;
    }

    public static MeetRoutes.Meeting record(String fid) throws Exception {
        return MeetRoutes.meeting(server(), fid);
    }

    /** The device id the app sends with its transcription socket (what a record reopens on). */
    public static String appDeviceId() throws Exception {
        java.util.concurrent.CompletableFuture<String> id = new java.util.concurrent.CompletableFuture<>();
        app.util.CommonUtils.getUniqueId(id::complete);
        return id.get(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** One sample of speech-like audio: 1.2 s of a voiced tone, then 0.8 s of near silence. */
    public static short speech(long sample) {
        long inCycle = sample % (2 * RATE);
        if (inCycle < 1.2 * RATE) {
            return (short) (9000 * Math.sin(2 * Math.PI * 220 * sample / RATE) + 3000 * Math.sin(2 * Math.PI * 660 * sample / RATE));
        }
        return (short) ((sample * 7919) % 60 - 30);
    }

    /**
     * The microphone hears speech-like audio, delivered at the pace it is spoken; as on a device,
     * a recorder that is not recording (stopped) reads nothing.
     */
    public static void speakIntoTheMicrophone() {
        long[] spoken = new long[1];
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                if (record.getRecordingState() != android.media.AudioRecord.RECORDSTATE_RECORDING) {
                    return 0;
                }
                long sample = spoken[0];
                int samples = sizeInBytes / 2;
                for (int i = 0; i < samples; i++) {
                    short s = speech(sample++);
                    audioData[offsetInBytes + 2 * i] = (byte) s;
                    audioData[offsetInBytes + 2 * i + 1] = (byte) (s >> 8);
                }
                spoken[0] = sample;
                try {
                    Thread.sleep(samples * 1000L / RATE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return samples * 2;
            }
        });
    }

    /**
     * The recording service as the system runs it: created up front, its binder handed to
     * bindService; startForegroundService then needs {@link #deliverStart}.
     */
    public static ServiceController<AudioRecordService> recordService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<AudioRecordService> controller = Robolectric.buildService(AudioRecordService.class).create();
        SERVICES.add(controller);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioRecordService.class),
                controller.get().onBind(new Intent()));
        return controller;
    }

    /** Delivers the start the app asked for (its intent carries the mp3 path). */
    public static boolean deliverStart(ServiceController<AudioRecordService> controller) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started == null || !AudioRecordService.class.getName().equals(started.getComponent().getClassName())) {
            return false;
        }
        controller.withIntent(started).startCommand(0, 1);
        return true;
    }

    /**
     * Audio durations as a device's decoder reports them: WAV from its header, MP3 by counting its
     * frames; other files cannot be played.
     */
    public static void decodeAudioDurations() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                java.lang.reflect.Field path = source.getClass().getDeclaredField("dataSource");
                path.setAccessible(true);
                long duration = durationMs(new File((String) path.get(source)));
                return duration > 0 ? new ShadowMediaPlayer.MediaInfo((int) duration, 0) : null;
            } catch (Exception e) {
                return null;
            }
        });
    }

    /** The device's media extractor knows this MP3 (one audio track of its current length). */
    public static void extractable(String path) throws Exception {
        android.media.MediaFormat format = android.media.MediaFormat.createAudioFormat("audio/mpeg", RATE, 1);
        format.setLong(android.media.MediaFormat.KEY_DURATION, durationMs(new File(path)) * 1000L);
        org.robolectric.shadows.ShadowMediaExtractor.addTrack(org.robolectric.shadows.util.DataSource.toDataSource(path), format, new byte[0]);
    }

    public static long durationMs(File file) throws Exception {
        if (file.getName().endsWith(".wav")) {
            byte[] header = new byte[44];
            try (java.io.InputStream in = new java.io.FileInputStream(file)) {
                in.read(header);
            }
            int byteRate = Integer.reverseBytes(readInt(header, 28));
            return (file.length() - 44) * 1000L / byteRate;
        }
        byte[] b = Files.readAllBytes(file.toPath());
        long samples = 0;
        int rate = 0;
        int i = 0;
        while (i + 4 <= b.length) {
            if ((b[i] & 0xFF) == 0xFF && (b[i + 1] & 0xE0) == 0xE0) {
                int version = (b[i + 1] >> 3) & 3;
                int bitrateIndex = (b[i + 2] >> 4) & 15;
                int rateIndex = (b[i + 2] >> 2) & 3;
                int padding = (b[i + 2] >> 1) & 1;
                int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
                int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
                int[][] rates = {{11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};
                if (bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3 || version == 1) {
                    i++;
                    continue;
                }
                rate = rates[version][rateIndex];
                boolean v1 = version == 3;
                int kbps = v1 ? mpeg1[bitrateIndex] : mpeg2[bitrateIndex];
                int perFrame = v1 ? 1152 : 576;
                int length = (v1 ? 144000 : 72000) * kbps / rate + padding;
                samples += perFrame;
                i += Math.max(length, 1);
            } else {
                i++;
            }
        }
        return rate == 0 ? 0 : samples * 1000L / rate;
    }

    /** A WAV file (16 kHz mono PCM) of the given length of the test's speech. */
    public static File wav(String name, int seconds) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        int samples = seconds * RATE;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort(speech(i));
        }
        Files.write(file.toPath(), b.array());
        return file;
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
    }
}
