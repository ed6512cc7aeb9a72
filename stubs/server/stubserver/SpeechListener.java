package stubserver;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for the speech recognizer behind the transcription and dictation sockets:
 * it hears raw PCM (16 kHz, 16-bit little-endian, mono), cuts it into utterances
 * where the loudness stays above a floor, and "transcribes" each utterance as a line that states
 * what was heard: its number, length and loudness. Speakers are told apart by loudness alone: an
 * utterance goes to the speaker whose level is nearest, or to a new speaker when none is within
 * 6 dB. Nothing is recognised and no text is made up.
 */
final class SpeechListener {

    static final int SAMPLE_RATE = 16000;
    /** 20 ms of 16-bit mono samples. */
    private static final int FRAME_BYTES = SAMPLE_RATE / 50 * 2;
    /** Frames louder than this (dBFS) count as speech. */
    private static final double SPEECH_DB = -50;
    /** Silence that ends an utterance, and the longest utterance. */
    private static final long END_SILENCE_MS = 500;
    private static final long MAX_UTTERANCE_MS = 10000;
    /** A partial result every this much speech. */
    private static final long PARTIAL_MS = 500;

    /** One utterance as far as it has been heard. */
    static final class Utterance {
        final int index;
        final long startMs;
        long endMs;
        double energy;
        int frames;
        double peakDb = -120;
        String speaker;

        Utterance(int index, long startMs) {
            this.index = index;
            this.startMs = startMs;
            this.endMs = startMs;
        }

        double meanDb() {
            return frames == 0 ? -120 : toDb(Math.sqrt(energy / frames));
        }

        /** The line that stands for the words: what was heard, from the audio itself. */
        String text() {
            return String.format(Locale.ROOT, "第%d段语音，时长%.1f秒，平均音量%d分贝，最高%d分贝。",
                    index, (endMs - startMs) / 1000.0, Math.round(meanDb()), Math.round(peakDb));
        }
    }

    interface Sink {
        void partial(Utterance u);

        void complete(Utterance u);
    }

    private final long offsetMs;
    private final Sink sink;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private final List<double[]> speakers = new ArrayList<>();
    private final byte[] pending = new byte[FRAME_BYTES];
    private int pendingLength;
    private long samples;
    private int count;
    private Utterance current;
    private long silenceMs;
    private long lastPartialMs;
    private long lastVoiceMs = -1;

    /** offsetMs: where this audio starts on the recording's clock (a resumed session's offset). */
    SpeechListener(long offsetMs, Sink sink) {
        this.offsetMs = offsetMs;
        this.sink = sink;
    }

    /** Milliseconds of audio heard so far. */
    long heardMs() {
        return samples * 1000 / SAMPLE_RATE;
    }

    /** Where on the clock the last frame of speech ended, or -1 before any. */
    long lastVoiceMs() {
        return lastVoiceMs;
    }

    /** All the audio heard, as it came. */
    byte[] audio() {
        return pcm.toByteArray();
    }

    void feed(byte[] bytes, int offset, int length) {
        pcm.write(bytes, offset, length);
        int i = offset;
        int endAt = offset + length;
        while (i < endAt) {
            int n = Math.min(FRAME_BYTES - pendingLength, endAt - i);
            System.arraycopy(bytes, i, pending, pendingLength, n);
            pendingLength += n;
            i += n;
            if (pendingLength == FRAME_BYTES) {
                frame(pending, FRAME_BYTES);
                pendingLength = 0;
            }
        }
    }

    /** Ends the audio: a pending part frame is heard, an open utterance completes. */
    void finish() {
        if (pendingLength >= 2) {
            frame(pending, pendingLength - pendingLength % 2);
        }
        pendingLength = 0;
        if (current != null) {
            close();
        }
    }

    private void frame(byte[] b, int length) {
        int n = length / 2;
        double sum = 0;
        for (int i = 0; i < n; i++) {
            int s = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        long frameStart = offsetMs + samples * 1000 / SAMPLE_RATE;
        samples += n;
        long frameEnd = offsetMs + samples * 1000 / SAMPLE_RATE;
        double rms = n == 0 ? 0 : Math.sqrt(sum / n);
        double db = toDb(rms);
        if (db > SPEECH_DB) {
            if (current == null) {
                current = new Utterance(++count, frameStart);
                lastPartialMs = frameStart;
            }
            current.energy += rms * rms;
            current.frames++;
            current.peakDb = Math.max(current.peakDb, db);
            current.endMs = frameEnd;
            lastVoiceMs = frameEnd;
            silenceMs = 0;
            if (current.endMs - current.startMs >= MAX_UTTERANCE_MS) {
                close();
            } else if (current.endMs - lastPartialMs >= PARTIAL_MS) {
                lastPartialMs = current.endMs;
                sink.partial(current);
            }
        } else if (current != null) {
            silenceMs += frameEnd - frameStart;
            if (silenceMs >= END_SILENCE_MS) {
                close();
            }
        }
    }

    private void close() {
        Utterance u = current;
        current = null;
        silenceMs = 0;
        u.speaker = speakerOf(u.meanDb());
        sink.complete(u);
    }

    private String speakerOf(double db) {
        int best = -1;
        double bestGap = 6;
        for (int i = 0; i < speakers.size(); i++) {
            double gap = Math.abs(speakers.get(i)[0] - db);
            if (gap <= bestGap) {
                best = i;
                bestGap = gap;
            }
        }
        if (best < 0) {
            speakers.add(new double[]{db, 1});
            return String.valueOf(speakers.size());
        }
        double[] s = speakers.get(best);
        s[0] = (s[0] * s[1] + db) / (s[1] + 1);
        s[1]++;
        return String.valueOf(best + 1);
    }

    static double toDb(double rms) {
        return rms <= 0 ? -120 : 20 * Math.log10(rms / 32768.0);
    }

    /** The heard PCM as an MP3 (mono, 16 kHz). */
    static byte[] mp3(byte[] pcm) {
        AudioFormat format = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);
        LameEncoder encoder = new LameEncoder(format, 32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOW, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[encoder.getMP3BufferSize()];
        int chunk = encoder.getPCMBufferSize();
        for (int i = 0; i < pcm.length; i += chunk) {
            int n = encoder.encodeBuffer(pcm, i, Math.min(chunk, pcm.length - i), buffer);
            out.write(buffer, 0, n);
        }
        int n = encoder.encodeFinish(buffer);
        out.write(buffer, 0, n);
        encoder.close();
        return out.toByteArray();
    }
}
