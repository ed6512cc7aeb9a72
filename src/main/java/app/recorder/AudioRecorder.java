/*
 * Captures microphone PCM with AudioRecord and hands each chunk to a RecorderListener from a
 * background loop. initAndStart sizes reads, checks permission, and opens and starts the
 * AudioRecord. startReadingLoop then runs readChunk over and over on an io thread until a read
 * returns zero or less. The volatile recording and stopped flags are shared between the caller and
 * that loop, and data is forwarded only while recording is true. The sample and second counters
 * carry over across stop and start, so progress keeps counting until release resets them.
 */
package app.recorder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.SystemClock;

import app.audio.AudioConfig;
import androidx.core.content.ContextCompat;
import app.log.Logger2;
import app.network.BaseDefaultObserver;
import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import app.repository.BaseRepository;
import record.RecordStatusMessages;
import app.util.CommonUtils;
import app.util.FileSizeUtils;

import java.util.Arrays;

/**
 * 录音
 *
 */
public class AudioRecorder {
    //声音源
    public AudioRecord audioRecord;
    public RecorderListener listener;
    //缓冲大小
    public static int bufferSize;
    //延迟一段时间再读取音频的buffer
    public int sleepInterval=0;
    public RecorderState state;

    //控制开始和结束
    public volatile boolean recording = false;
    /**
     * Starts true, so a stop before any start returns at once.
     */
    public volatile boolean stopped = true;
    public AudioConfig config =new AudioConfig();
    public Disposable subscription;
    /**
     * Holds the byte count from the latest read. Zero or a negative error code ends the read loop
     * through isReadFinished.
     */
    public volatile int bytesRead = 0;
    /**
     * Counts two-byte samples across all channels since the last release. Dividing it by samples
     * per second gives elapsed time.
     */
    public long samplesRecorded=0;
    public long lastSecond=0;
    /**
     *
     * @param sleepInterval 延迟时间，每次读取数据之后延迟一定的时间
     */
    public AudioRecorder(int sleepInterval){
        this.sleepInterval=sleepInterval;
        this.state=RecorderState.INIT;
    }

    public static void setSubscription(AudioRecorder recorder, Disposable subscription) {
        recorder.subscription = subscription;
    }

    private void readChunk(long totalSampleCount,Emitter<Integer> emitter) throws Exception {
        // A fresh array is made each round, so listeners may keep the chunk they receive without
        // the next read overwriting it.
        byte[] audiodata = new byte[bufferSize];
        bytesRead = audioRecord.read(audiodata, 0, audiodata.length); //读取音频数据
        if ((bytesRead > 0)&&recording&&listener!=null) {
            listener.onEncodedData(audiodata,0,bytesRead,0);
            // readSize is half of bytesRead and counts the valid shorts at the front of the
            // converted array.
            listener.onData(FileSizeUtils.bytesToShorts(audiodata),0,bytesRead/2,0);
            samplesRecorded+=bytesRead/2;
            // progress is elapsed seconds: seconds is whole seconds and millis is milliseconds,
            // e.g. 48000 of 32000 samples gives seconds=1, millis=1500. onProgress fires once each
            // time the whole second changes.
            double progress=(double)samplesRecorded/totalSampleCount;
            long seconds=(long) progress;
            long millis=(long) (progress*1000);
            if(millis>0&&seconds!=lastSecond){
                listener.onProgress(millis);
                lastSecond=seconds;
            }
        }
        // The pause follows every read, even an empty one. With the zero interval Mp3Recorder
        // passes there is no pause.
        SystemClock.sleep(sleepInterval);
        // The generate emitter takes one value per round; repeatUntil starts the next round.
        emitter.onNext(bytesRead);
        emitter.onComplete();
    }

    private boolean isReadFinished() throws Exception {
        return !(bytesRead > 0);
    }


    public static void  log(Object... any){
        Logger2.log("AudioRecorder",Arrays.toString(any));
    }
    public final void  unsubscribe(){
        BaseRepository.dispose(this.subscription);
    }

    public RecorderState getState() {
        return state;
    }

    /**
     * Disposes the read loop and zeroes the counters, so the next recording's progress starts from
     * zero. state moves to STOP only from RECORDING.
     */
    public void release() {
        log("释放 recorder");
        try {
            recording=false;
            stopped=true;
            if (state==RecorderState.RECORDING) {
                state=RecorderState.STOP;
            }
            if (audioRecord != null) {
                audioRecord.release(); //释放资源
                audioRecord=null;
            }
            lastSecond=0;
            samplesRecorded=0;
            this.unsubscribe();
        }catch (Exception e){
            log(e.toString());
            if(listener!=null){
                listener.onError(new RecordStatusMessages(8,"录制资源释放失败"));
            }
        }
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }



    //------------------启动录音----------//
    /**
     * 启动录制
     */
    public void start() {
        try {
                this.initAndStart(
                        config.getAudioSource(),
                        config.getSampleRate(),
                        config.getChannelConfig(),
                        config.getAudioFormat()
                );
        }catch(RecordStatusMessages e){
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Returns early without error when already recording. Failures are thrown as
     * RecordStatusMessages statuses, and start passes them to the listener's onError.
     */
    public final void initAndStart(int audioSource,int sampleRate, int channelConfig, int audioFormat) throws RecordStatusMessages {
        if(recording){
            log("音频录制已经开启");
            return;
        }
        //获得缓冲区字节大小
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // ERROR_BAD_VALUE means the rate, channel and format combination is not supported, and it
        // is reported as status 2.
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            throw new RecordStatusMessages(2);
        }
        //最高1280byte
        bufferSize =Math.min(bufferSize,1280);
        log(("bufferSize = " + bufferSize + " byte"));
        // Without RECORD_AUDIO status 6 is reported, before state or the flags are changed.
        if (ContextCompat.checkSelfPermission(CommonUtils.getApplication(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            throw new RecordStatusMessages(6);
        }
        state=RecorderState.RECORDING;
        recording = true;
        stopped = false;

        // A recorder left over from an earlier start is released before a new one is opened.
        if (audioRecord != null) {
            audioRecord.release();
        }
        try {
            // Reads stay at bufferSize; the recorder's own buffer is at least the platform minimum.
            audioRecord = new AudioRecord(audioSource, sampleRate,
                    channelConfig, audioFormat, Math.max(bufferSize, AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)));
        }catch(Exception e){
            // Rolls back the flags so a later start is not refused as already recording.
            recording = false;
            stopped = true;
            throw new RecordStatusMessages(4);
        }

        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            throw new RecordStatusMessages(6);
        }
        try{
            // Capture starts before the loop subscribes, so the first read has a running source.
            // onStart fires only once the loop is in place.
            audioRecord.startRecording();
            startReadingLoop();
            if (listener != null) {
                listener.onStart();
            }
        }catch(Exception e){
            recording = false;
            stopped = true;
            throw new RecordStatusMessages(8,"录音开启失败");
        }
        log("音频录制开启...");
    }



    public final synchronized void  startReadingLoop() {
        // Samples per second across all channels, e.g. 16000 Hz stereo gives 32000, so
        // samplesRecorded divided by this is elapsed seconds.
        final long totalSampleCount=((long) config.getSampleRate()) * config.getChannelCount();

        // Subscribes on an io thread and returns at once. Each round emits one read count, and the
        // rounds stop once a read returns zero or less.
        Observable
            .<Integer>generate(emitter -> this.readChunk(totalSampleCount,emitter))
            .repeatUntil(()-> isReadFinished())
            .subscribeOn(Schedulers.io())
            .subscribe(new BaseDefaultObserver<Integer>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    super.onSubscribe(disposable);
                    // Keeps the disposable so that unsubscribe, called from release, can end the
                    // loop.
                    AudioRecorder.setSubscription(AudioRecorder.this, disposable);

                }

                @Override
                public void onSuccess(Integer result) {
                }
            });
    }


    /**
     * 停止录制
     */
    public void stop() {
        // Guards against a second stop. stopped is set before audioRecord.stop, so a repeated call
        // made while stopping returns early.
        if(stopped){
            log("音频录制已经停止");
            return;
        }
        log("音频录制停止...");
        try {
            this.state=RecorderState.STOP;
            stopped = true;
            audioRecord.stop();
            // recording goes false only after the platform stop, so chunks read before then still
            // reach the listener.
            recording=false;
            if (listener != null) {
                listener.onStop();
            }
        }catch (Exception e){
            recording=false;
            log(e.toString());
            if(listener!=null){
                listener.onError(new RecordStatusMessages(8,"录制停止失败"));
            }
        }

    }
}
