package app.util;

import app.mainthread.MainThreadHandler;

/**
 * Holds a runnable, its delay and the MainThreadHandler to post it on.
 */
public class DelayedTask {
    /**
     * The handler is created when the task is constructed; nothing is posted here.
     */
    public final MainThreadHandler handler;
    public final long delayMillis;
    public final Runnable task;

    public DelayedTask(Runnable task, long delayMillis) {
        this.handler = new MainThreadHandler();
        this.task = task;
        this.delayMillis = delayMillis;
    }
}
