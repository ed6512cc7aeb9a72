/*
 * Records MP3 by driving an AudioRecorder and feeding each PCM chunk it produces to a background
 * encoder thread that writes the target file. start creates parent folders and starts capture. It
 * replaces the encoder when the file differs from the current one and then makes sure an encoder
 * is running. A forwarding listener built in the constructor queues samples for encoding and
 * passes every event on to the listener set at that moment. pause and stop halt capture only. One
 * shared instance is reachable through getInstance.
 */
package app.recorder;

import app.audio.PcmChunk;
import app.log.Logger2;
import app.mainthread.MainThreadHandler;
import record.RecordStatusMessages;
import app.util.CommonUtils;

import java.io.File;
import java.util.Arrays;

/**
 * 实时录制Mp3
 *
 */
public final class Mp3Recorder {

    public static final Companion COMPANION = new Companion();

    /**
     * No pause between reads: each read already waits until its chunk has been captured, so a
     * pause on top would leave the reads ever further behind the microphone.
     */
    public AudioRecorder recorder = new AudioRecorder(0);
    public RecorderListener listener;

    /**
     * Empty after release, so the next start with any nonempty path takes the new-file branch.
     */
    public String currentFile = "";
    public MainThreadHandler handler;

    public Mp3EncoderThread encoderThread;

    /**
     * pause, stop and start set these two flags themselves, while isRecording asks the capture
     * recorder's state instead.
     */
    public boolean paused = false;
    public boolean stopped = false;
    public final RecorderListener recorderListener;

    public final boolean isPaused() {
        return this.paused;
    }

    public final boolean isRecording() {
        return this.recorder.getState() == RecorderState.RECORDING;
    }

    public final boolean isStopped() {
        return this.stopped;
    }

    /**
     * Differs from stop only in the flags it leaves behind; both keep the encoder thread.
     */
    public final void pause() {
        Companion.log(COMPANION, "pause mp3");
        this.paused = true;
        this.stopped = false;
        this.recorder.stop();
    }

    /**
     * Capture is released before the encoder is asked to finish. currentFile is cleared as noted
     * at that field.
     */
    public final void release() {
        Companion.log(COMPANION, "release mp3 recorder");
        this.recorder.release();
        this.stopEncoder();
        MainThreadHandler currentHandler = this.handler;
        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
        }

        this.handler = null;
        this.currentFile = "";
    }

    public final void setListener( RecorderListener listener) {

        this.listener = listener;
    }

    public final void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public final int start( String file) {
        Companion.log(COMPANION, "start record mp3");
        File parentFile = (new File(file)).getParentFile();
        // getParentFile is null for a bare file name, and then no folder is made.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        this.paused = false;

        this.stopped = false;

        // Capture starts before the encoder, so AudioRecorder.bufferSize holds the recorder's
        // computed size when startEncoder reads it.
        this.recorder.start();
        if (!CommonUtils.isEqual(file, this.currentFile)) {
            this.currentFile = file;
            // Another file, or a start after release: the encoder before writes the rest of its
            // own file and ends first, so this file gets an encoder of its own.
            Mp3EncoderThread previous = this.encoderThread;
            if (previous != null) {
                this.stopEncoder();
                try {
                    // Blocks the caller until the previous encoder thread ends. An interrupt cuts
                    // the wait short and restores the thread's interrupt flag.
                    previous.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        this.startEncoder(new File(file), AudioRecorder.bufferSize);

        // Always returns 0. Capture and encoder start failures go to the listener's onError
        // instead.
        return 0;
    }

    /**
     * Halts capture only. The encoder thread keeps running until release or a start on another
     * file.
     */
    public final void stop() {
        this.paused = false;
        this.stopped = true;
        Companion.log(COMPANION, "stop mp3");
        this.recorder.stop();
    }

    /**
     * Chunks that arrive while no encoder thread exists are dropped. validSamples is the count of
     * valid shorts, taken from onData's readSize.
     */
    public final void writePcm( short[] samples, int validSamples) {

        Mp3EncoderThread thread = this.encoderThread;
        if (thread != null) {
            thread.addChunk(new PcmChunk(samples, validSamples));
        }

    }

    public final void startEncoder( File file,  int bufferSize) {
        // Only one encoder thread exists at a time; a start on the same file (a resume after
        // pause) keeps the existing thread.
        if (this.encoderThread != null) {
            return;
        }
        try{
            // If creating or starting the thread throws, the listener gets status 8.
            Mp3EncoderThread thread = new Mp3EncoderThread(file, bufferSize);
            this.encoderThread = thread;
            thread.start();
        }catch(Exception e){
            if (listener != null) {
                listener.onError(new RecordStatusMessages(8,"MP3线程开启失败"));
            }
        }

    }

    public final void stopEncoder() {
        Mp3EncoderThread thread = this.encoderThread;
        if (thread != null) {
            // The thread field is cleared only once the encoder reports it has finished; a start
            // before then waits for that (see start), so no two encoders write at once.
            thread.finish(() -> {
                clearEncoderThread(this);
            });
        }
    }

    /**
     * Runs from the finish callback so that the next startEncoder can create a fresh thread.
     */
    public static final void clearEncoderThread(Mp3Recorder mp3Recorder) {
        try{
            mp3Recorder.encoderThread = null;
        }catch (Exception e){

        }
    }

    /**
     * Each forwarder reads listener at call time, so setListener may swap or clear it
     * mid-recording. With none set, events are dropped.
     */
    public Mp3Recorder() {
        this.recorderListener = new RecorderListener() {

            @Override
            public void onProgress(long progress) {
                RecorderListener current = Mp3Recorder.this.getListener();
                if (current != null) {
                    current.onProgress(progress);
                }

            }

            @Override
            public void onData(short[] dataBuffer, int offsetInShorts, int readSize, int eventTime) {

                // Samples go to the encoder first, whether or not an outside listener is set.
                Mp3Recorder.this.writePcm(dataBuffer, readSize);

                RecorderListener current = Mp3Recorder.this.getListener();
                if (current != null) {
                    current.onData(dataBuffer, offsetInShorts, readSize, eventTime);
                }

            }

            @Override
            public void onStop() {
                RecorderListener current = Mp3Recorder.this.getListener();
                if (current != null) {
                    current.onStop();
                }

            }


            @Override
            public void onError(final RecordStatusMessages error) {
                RecorderListener current = Mp3Recorder.this.getListener();
                if (current != null) {
                    current.onError(error);
                }

            }

            @Override
            public void onEncodedData(byte[] encodeData, int offset, int size, int eventTime) {
                RecorderListener current = Mp3Recorder.this.getListener();
                if (current != null) {
                    current.onEncodedData(encodeData, offset, size, eventTime);
                }

            }

            @Override
            public void onStart() {
                RecorderListener current = Mp3Recorder.this.getListener();
                if (current != null) {
                    current.onStart();
                }

            }
        };


        this.recorder.setListener(this.recorderListener);



    }


    /**
     * Holder's static fields are built the first time Holder is used, so the shared Mp3Recorder is
     * created on the first getInstance call.
     */
    public static final class Holder {
        public final Mp3Recorder getRecorder() {
            return recorderInstance;
        }

        public static final Mp3Recorder recorderInstance = new Mp3Recorder();
        public static final app.recorder.Mp3Recorder.Holder INSTANCE = new app.recorder.Mp3Recorder.Holder();
    }

    /**
     * Holds the logging helper, which tags messages with Mp3Recorder, and a second route to the
     * shared instance.
     */
    public static final class Companion {

        public Companion() {
        }

        public final Mp3Recorder getInstance() {
            return Mp3Recorder.Holder.INSTANCE.getRecorder();
        }

        public final void  logMessage(Object... any){
            Logger2.log("Mp3Recorder", Arrays.toString(any));
        }
        public static final void  log(Mp3Recorder.Companion companion,Object... any){
            companion.logMessage(any);
        }

    }

    public final RecorderListener getListener() {
        return this.listener;
    }

    public static final Mp3Recorder getInstance() {
        return Mp3Recorder.Holder.INSTANCE.getRecorder();
    }

    public static final void feedPcm(Mp3Recorder mp3Recorder, short[] samples, int validSamples){
        mp3Recorder.writePcm(samples, validSamples);
    }
}
