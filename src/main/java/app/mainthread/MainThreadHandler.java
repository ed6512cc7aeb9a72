/*
 * Handler bound to the main looper that runs a task at once when the caller is already on the main
 * thread and otherwise posts it to the main message queue; a null task is ignored.
 */
package app.mainthread;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MainThreadHandler extends Handler {
    public static final Companion companion = new Companion(null);

    public MainThreadHandler() {
        super(Looper.getMainLooper());
    }

    public final void runOnMainThread(Runnable task) {
        if (task != null) {
            if (isOnMainThread()) {
                task.run();
            } else {
                post(task);
            }
        }
    }

    /**
     * Compares the looper's thread, which the constructor fixes to the main thread, with the
     * calling thread.
     */
    public final boolean isOnMainThread() {
        return getLooper().getThread() == Thread.currentThread();
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
