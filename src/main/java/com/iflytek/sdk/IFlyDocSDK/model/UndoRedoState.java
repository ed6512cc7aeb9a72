/*
 * Holds undo and redo counts as package-private ints, which outside this package are reachable
 * only through the getters and setters.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

public class UndoRedoState {
    int redo;
    int undo;

    public int getRedo() {
        return redo;
    }

    public int getUndo() {
        return undo;
    }

    public void setRedo(int redo) {
        this.redo = redo;
    }

    public void setUndo(int undo) {
        this.undo = undo;
    }
}
