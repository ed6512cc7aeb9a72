package app.audio;

import android.media.AudioFormat;
import android.media.MediaRecorder;

/**
 * Capture settings of the recorder: the microphone, 16 kHz, mono, 16-bit PCM (the format the
 * transcription and dictation sockets take: "audio/L16;rate=16000").
 */
public class AudioConfig {
    public int getAudioSource() {
        return MediaRecorder.AudioSource.MIC;
    }

    public int getSampleRate() {
        return 16000;
    }

    public int getChannelConfig() {
        return AudioFormat.CHANNEL_IN_MONO;
    }

    public int getAudioFormat() {
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    /**
     * Must agree with CHANNEL_IN_MONO. At 16 kHz, 16-bit mono, one second is 32000 bytes.
     */
    public int getChannelCount() {
        return 1;
    }
}
