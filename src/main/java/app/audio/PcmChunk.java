package app.audio;

/**
 * One block of 16-bit PCM handed from the recorder to the MP3 encoder thread: the sample buffer
 * and how many of its samples are valid.
 */
public final class PcmChunk {
    public final short[] samples;
    /**
     * Samples past validSamples are leftover from earlier use and must not be encoded.
     */
    public final int validSamples;

    public PcmChunk(short[] samples, int validSamples) {
        this.samples = samples;
        this.validSamples = validSamples;
    }
}
