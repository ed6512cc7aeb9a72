/*
 * AudioRecorder starts in INIT, enters RECORDING on start and STOP on stop.
 */
package app.recorder;

public enum RecorderState {
    INIT, READY, RECORDING, PAUSE, STOP
}
