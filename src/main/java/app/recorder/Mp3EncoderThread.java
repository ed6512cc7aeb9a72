package app.recorder;

import app.audio.AudioConfig;
import app.audio.PcmChunk;
import app.log.Logger2;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

import javax.sound.sampled.AudioFormat;

/**
 * Encodes the recorder's PCM chunks into the MP3 file on its own thread (LAME, through the pure
 * Java port jump3r). Chunks are queued by addChunk; finish queues the end, after which the rest is
 * flushed, the file closed and the given callback run on this thread.
 */
public final class Mp3EncoderThread extends Thread {
    /**
     * Compared by identity, so only this instance ends the loop.
     */
    private static final PcmChunk END = new PcmChunk(new short[0], 0);

    private final File file;
    private final int bufferSize;
    private final LinkedBlockingQueue<PcmChunk> queue = new LinkedBlockingQueue<>();
    private volatile Runnable finishCallback;

    /**
     * @param file       the MP3 file; a file already there is continued (MP3 frames concatenate)
     * @param bufferSize the recorder's read size in bytes
     */
    public Mp3EncoderThread(File file, int bufferSize) {
        super("Mp3EncoderThread");
        this.file = file;
        this.bufferSize = bufferSize;
    }

    public void addChunk(PcmChunk chunk) {
        queue.offer(chunk);
    }

    /**
     * Stored before END is queued, so run sees it after taking END. Chunks added after this are
     * never encoded.
     */
    public void finish(Runnable callback) {
        finishCallback = callback;
        queue.offer(END);
    }

    @Override
    public void run() {
        AudioConfig config = new AudioConfig();
        AudioFormat format = new AudioFormat(config.getSampleRate(), 16, config.getChannelCount(), true, false);
        LameEncoder encoder = new LameEncoder(format, 32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOW, false);
        // E.g. bufferSize 4096 gives 7200 + 8192 = 15392 bytes, unless the encoder asks for more.
        byte[] mp3 = new byte[Math.max(encoder.getMP3BufferSize(), 7200 + bufferSize * 2)];
        byte[] pcm = new byte[0];
        // Appends. On a write error or interrupt the rest of the queue is dropped, yet the encoder
        // is closed and the callback still runs.
        try (OutputStream out = new FileOutputStream(file, true)) {
            while (true) {
                PcmChunk chunk = queue.take();
                if (chunk == END) {
                    break;
                }
                int length = chunk.validSamples * 2;
                if (pcm.length < length) {
                    pcm = new byte[length];
                }
                for (int i = 0; i < chunk.validSamples; i++) {
                    short s = chunk.samples[i];
                    // Little-endian as the AudioFormat states: 0x1234 becomes 0x34, 0x12.
                    pcm[2 * i] = (byte) s;
                    pcm[2 * i + 1] = (byte) (s >> 8);
                }
                int step = encoder.getPCMBufferSize();
                // With a step of 1000, 2500 bytes go as 1000, 1000 and 500.
                for (int off = 0; off < length; off += step) {
                    int n = encoder.encodeBuffer(pcm, off, Math.min(step, length - off), mp3);
                    out.write(mp3, 0, n);
                }
            }
            int n = encoder.encodeFinish(mp3);
            out.write(mp3, 0, n);
        } catch (IOException | InterruptedException e) {
            Logger2.error("Mp3EncoderThread", "encode failed: " + e);
        } finally {
            encoder.close();
        }
        Runnable callback = finishCallback;
        if (callback != null) {
            callback.run();
        }
    }
}
