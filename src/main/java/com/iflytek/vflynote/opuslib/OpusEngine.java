/*
 * Java side of the native "opusengine" library. It declares native calls for Opus files, PCM
 * frames and recording, and loads and initialises the engine once, when the class is first used.
 */
package com.iflytek.vflynote.opuslib;

import android.content.Context;
import android.util.Log;

import app.util.AppContext;

import java.nio.ByteBuffer;

public class OpusEngine {

    public static final String TAG = "com.iflytek.vflynote.opuslib.OpusEngine";

    public native int iniEngine(Context context);

    public native int openOpusFile(String path);

    public native long getTotalPcmDuration();

    public native int writeFrame(ByteBuffer pcmData, int offset, int size);

    public native void closeOpusFile();

    public long getDurationMillis() {
        // Converts the native total by dividing it by 48.
        return getTotalPcmDuration() / 48;
    }

    public native int startRecording(String recordPath);

    public native void stopRecording();

    static {
        String libName = "opusengine";
        try {
            System.loadLibrary(libName);
            Log.d(TAG, "loaded library ");
            //初始化引擎
            OpusEngine opusEngine = new OpusEngine();
            opusEngine.iniEngine(AppContext.getApplication());
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Could not load library: " + e.getMessage());
        }
    }
}
