/*
 * Keeps one shared queue of text chunks that are read back one per call in insertion order, and
 * clear resets both the list and the read position.
 */
package com.iflytek.sparkdoc.core.constants.binder;

import java.util.ArrayList;
import java.util.List;

public class InfoIndexContentBinder {
    private static InfoIndexContentBinder instance;
    private final List<String> chunks = new ArrayList<>();
    private int index = 0;
    public synchronized  static InfoIndexContentBinder getInstance(){
        if (instance == null) {
            instance = new InfoIndexContentBinder();
        }
        return instance;
    }
    public void addChunk(String chunk) {
        chunks.add(chunk);
    }

    public void clear() {
        index = 0;
        chunks.clear();
    }
    /**
     * After two addChunk calls this returns chunk 0, then chunk 1, then null on every later call
     * until more chunks are added.
     */
    public String getNextContent() {
        if (index < chunks.size()) {
            return chunks.get(index++);
        }
        return null;
    }
}
