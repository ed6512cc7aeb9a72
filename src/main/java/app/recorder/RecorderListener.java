/*
 * Receives recorder events. Only onStop, onError and onStart must be implemented; progress, PCM
 * and raw byte callbacks default to doing nothing.
 */
package app.recorder;

import record.RecordStatusMessages;

public interface RecorderListener {
    default void onProgress(long progress){};
    default void onData(short[] dataBuffer, int offsetInShorts, int readSize, int eventTime){};
    void onStop();
    void onError(RecordStatusMessages recordStatusMessages);
    void onStart();
    default void onEncodedData(byte[] encodeData, int offset, int size,int eventTime){
        // do nothing
    }
}
