package app.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The running application (com.iflytek.sparkdoc.App) and the threads tasks run on: the main
 * thread and a shared background pool.
 */
public final class AppContext {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Grows threads as tasks arrive and lets idle ones end.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService delayed = Executors.newSingleThreadScheduledExecutor();

    private AppContext() {
    }

    public static Application getApplication() {
        return Utils.getApp();
    }

    /** Runs at once when called on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs before this returns; from other threads it runs later.
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static void runDelayed(Runnable task, long delayMillis) {
        // Always runs on the main thread, whichever thread calls.
        mainHandler.postDelayed(task, delayMillis);
    }

    public static void runInBackground(Runnable task) {
        background.execute(task);
    }

    /** What the app's callers of runAsync mean: the main thread (the screens' runOnMainThread). */
    public static void runAsync(Runnable task) {
        runOnMainThread(task);
    }

    public static void runDelayedInBackground(Runnable task, long delayMillis) {
        // The one scheduler thread only hands the task to the pool, so a long task never holds up
        // other delayed ones.
        delayed.schedule(() -> background.execute(task), delayMillis, TimeUnit.MILLISECONDS);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
