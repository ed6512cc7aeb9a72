package app.log;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's log: while logging is open each line goes to logcat and to a dated file in
 * FileManager's log folder, which zipLogs packs for sharing. Closed, nothing is written.
 */
public final class Logger2 {

    /**
     * These are volatile so a change made on one thread is seen by logging on any other thread.
     */
    public static volatile boolean logOpen;
    public static volatile String tag = "";

    /** Folder the lines are copied to (FileManager.getLogDir()); none while null. */
    public static volatile File logDir;

    /** Set while a line is being written, so the log folder lookup (which logs) does not recurse. */
    private static final ThreadLocal<Boolean> writing = new ThreadLocal<>();

    private Logger2() {
    }

    public static boolean isLogOpen() {
        return logOpen;
    }

    public static void setLogOpen(boolean open) {
        logOpen = open;
    }

    public static void setTag(String newTag) {
        // Null becomes "", and write then falls back to the tag "Logger2".
        tag = newTag == null ? "" : newTag;
    }

    public static void verbose(String subTag, String msg) {
        write(Log.VERBOSE, subTag, msg, null);
    }

    public static void debug(String subTag, String msg) {
        write(Log.DEBUG, subTag, msg, null);
    }

    public static void d(String subTag, String msg) {
        write(Log.DEBUG, subTag, msg, null);
    }

    public static void log(String subTag, String msg) {
        write(Log.DEBUG, subTag, msg, null);
    }

    public static void info(String subTag, String msg) {
        write(Log.INFO, subTag, msg, null);
    }

    public static void warn(String subTag, String msg) {
        write(Log.WARN, subTag, msg, null);
    }

    public static void error(String subTag, String msg) {
        write(Log.ERROR, subTag, msg, null);
    }

    public static void error(String subTag, String msg, Throwable e) {
        write(Log.ERROR, subTag, msg, e);
    }

    private static void write(int priority, String subTag, String msg, Throwable e) {
        if (!logOpen) {
            return;
        }
        String text = "[" + subTag + "] " + msg + (e == null ? "" : "\n" + Log.getStackTraceString(e));
        Log.println(priority, tag.isEmpty() ? "Logger2" : tag, text);
        File dir = logDir;
        // With no folder, or during a nested call on the same thread, the line goes to logcat
        // only.
        if (dir == null || writing.get() != null) {
            return;
        }
        writing.set(Boolean.TRUE);
        try {
            // There is one file per calendar day, named yyyyMMdd.log, and lines are appended to
            // it.
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
            File file = new File(dir, day + ".log");
            // The class lock serializes appends from all threads, so whole lines never interleave
            // within a file.
            synchronized (Logger2.class) {
                try (Writer out = new FileWriter(file, true)) {
                    // The string is indexed by Android's log priority: VERBOSE 2 gives 'V', DEBUG
                    // 3 'D', INFO 4 'I', WARN 5 'W', ERROR 6 'E' and ASSERT 7 'A'.
                    out.write(time + " " + "VVVDIWEA".charAt(priority) + " " + text + "\n");
                }
            }
        } catch (Exception ignored) {
            // The file copy is best effort; logcat already has the line.
        } finally {
            // Clearing the flag in finally keeps a failed write from silencing later file copies
            // on this thread.
            writing.remove();
        }
    }

    /**
     * Packs the files in logDir into "<packageName>-log.zip" beside the folder, off the main
     * thread; the result (on the main thread) is (true, zip) or (false, null) when there is no log.
     */
    public static Observable<Pair<Boolean, File>> zipLogs(Context context, File logDir, String packageName) {
        // An exception thrown while zipping reaches the subscriber as onError, on the main thread.
        return Observable.fromCallable(() -> {
            // Subfolders are skipped. listFiles gives null when logDir is not a readable
            // directory.
            File[] files = logDir.listFiles(File::isFile);
            if (files == null || files.length == 0) {
                return new Pair<Boolean, File>(false, null);
            }
            // The zip sits beside the folder, so it is never packed into itself. An earlier zip of
            // the same name is overwritten.
            File zip = new File(logDir.getParentFile(), packageName + "-log.zip");
            // One 8 KB buffer is reused for every file.
            byte[] buffer = new byte[8192];
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                for (File file : files) {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    try (InputStream in = new FileInputStream(file)) {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    out.closeEntry();
                }
            }
            return new Pair<>(true, zip);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
