/*
 * Static helpers for an Android app: formatting of sizes, counts, colors and highlighted text,
 * file path checks and copying, clipboard, toast and network checks, screen metrics, device id
 * lookup and media duration reading. The helpers that show toasts or read system services reach
 * the Application through getApplication, so AppContext must hold it before they run. Asynchronous
 * helpers hand work to AppContext's runners or to RxJava on the io scheduler and return results
 * through Consumer callbacks, not return values. getUniqueId and getAudioDurationWithTimeout cap
 * their wait (200 ms and 5 s) and pass a fallback value to the callback instead of failing.
 */
package app.util;

import app.network.NetworkUtils2;
import app.repository.BaseRepository;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import androidx.lifecycle.LifecycleOwner;

import com.iflytek.collector.common.util.UniqueIDUtil;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.shu.priory.open.oaid.DeviceIDhelper;
import com.shu.priory.open.oaid.DeviceIdListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.log.Logger2;



import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import app.network.BaseDefaultObserver;

import app.exception.ApiException;

import app.viewmodel.FsOptViewModel;

public class CommonUtils {

    public static final String[] domains = new String[]{"iflydocs.com", ".iflydocs.cn"};

    public static final HashSet<Pair<String, String>> pairSet = new HashSet<>();

    public static Application getApplication() {
        return AppContext.getApplication();
    }


    /**
     * Case-insensitive match against "true" only; null, "yes", "1" or " true" with spaces all give
     * false.
     */
    public static boolean parseBoolean(String value) {
        if (value == null) {
            return false;
        }
        return TextUtils.equals(value.toLowerCase(), "true");
    }

    /**
     * wasStarred is the starred state before the toggle, so it picks which success message
     * applies; result is unboxed, so a null result throws.
     */
    public static void showCollectToast(boolean wasStarred, Boolean result) {
        if (!wasStarred) {//文件未收藏  收藏成功
            if (result) {
                showToast(R.string.str_collect_success);
            }
        } else {//文件已收藏 取消收藏成功
            if (result) {
                showToast(R.string.str_un_collect_success);
            }
        }
    }

    /**
     * Does nothing but show the network-error toast when offline; otherwise asks for the opposite
     * of isCollection and passes the pre-toggle state to showCollectToast, so the message names
     * the action just taken. The LiveData observer is tied to lifecycleOwner.
     */
    public static void toggleCollection(boolean isCollection, String fid,
                                           FsOptViewModel optViewModel, LifecycleOwner lifecycleOwner) {
        if (checkNetwork()) {
            optViewModel.setStarred(fid, !isCollection)
                    .observe(lifecycleOwner, result -> showCollectToast(isCollection, result));
        }
    }

    public static void toggleFsItemCollection(FsItemTb fsItemTb,
                                           FsOptViewModel optViewModel, LifecycleOwner lifecycleOwner) {
        toggleCollection(fsItemTb.isCollection(), fsItemTb.getFid(), optViewModel, lifecycleOwner);
    }

    public static String getAppVersion() {
        return AppUtils.getCurrentAppName();
    }

    /**
     * getMetrics reports the area the display offers to apps, which can leave out system
     * decorations, while getScreenSize below uses getRealSize and reports the full physical size.
     */
    public static int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int[] getScreenSize() {
        WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return new int[]{point.x, point.y};
    }

    /**
     * The whole trace, including causes, goes into an in-memory writer and is read out as one
     * string.
     */
    public static String getStackTraceString(Throwable tr) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        final String string = sw.toString();
        pw.close();
        return string;
    }

    /**
     * contentLength is ignored; every caller gets 10240 bytes.
     */
    public static int getChunkSize(long contentLength) {
        return 10 * 1024;
    }

    public static String formatText(String text) {
        return FileUtils2.getExtension(text);
    }

    /**
     * Only the lowercased file name's suffix is checked, so "/x/Report.PDF" gives "Pdf" and ".doc"
     * and ".docx" both give "Word"; anything else gets the Chinese "unknown type" label.
     */
    public static String getFileType(String path) {
        File file = new File(path);
        String name = file.getName().toLowerCase();
        if (name.endsWith(".txt")) {
            return "Txt";
        } else if (name.endsWith(".md")) {
            return "Md";
        } else if (name.endsWith(".pdf")) {
            return "Pdf";
        } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
            return "Word";
        } else {
            return "未知类型";
        }
    }

    public static String getFirstLetter(String url) {
        if (url == null || url.isEmpty()) return "";

        String defaultLetter = url.substring(0, 1);
        try {
            java.net.URL parsedUrl = new java.net.URL(url);
            String host = parsedUrl.getHost();
            if (host != null && !host.isEmpty()) {
                // 去掉 "www." 前缀
                if (host.startsWith("www.")) {
                    host = host.substring(4);
                }
                // 取第一个字符
                return host.substring(0, 1);
            }
        } catch (Exception e) {
            // 不是 URL，返回普通字符串的第一个字符
        }
        return defaultLetter;
    }

    /**
     * Divides by 1024 at each step and stops at the first unit whose value is below 1, rounding
     * half up to two places: 1536 gives "1.50KB" and 3221225472 gives "3.00GB". Sizes under 1024
     * print the raw double, so 512 gives "512.0B".
     */
    public static String formatFileSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            return size + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kb));
            return result1.setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(mb));
            return result2.setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB";
        }
        double tb = gb / 1024;
        if (tb < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gb));
            return result3.setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(tb);
        return result4.setScale(2, RoundingMode.HALF_UP).toPlainString() + "TB";
    }

    public static int getStatusBarHeight() {
        Resources context = getApplication().getResources();
        int statusHeight = 0;

        // Looks up the platform's own dimension by name; if it is not found the id is 0 and the
        // height stays 0.
        int resourceId = context.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {

            statusHeight = context.getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * Starts the oaid lookup, waits for it on a background thread and passes the result, or a
     * fallback id, to consumer on that background thread.
     */
    public static void getUniqueId(Consumer<String> consumer) {
        Application application = getApplication();
        // 取不到 oaid 时回退为 UniqueID
        Consumer<String> finalConsumer = id -> {
            if (StringUtils.isEmpty(id)) {
                id = UniqueIDUtil.getUniqueID(application);
                logDebug("getUniqueId UniqueID = " + id);
            }
            if (consumer != null) {
                consumer.accept(id);
            }
        };
        // Each listener path and the catch emit exactly one value and then complete, with ""
        // standing for failure, so blockingFirst gets a value on error paths instead of waiting.
        Observable<String> oaidObservable = Observable.create(emitter -> {
            try {
                DeviceIDhelper.getOaid(application, new DeviceIdListener() {
                    @Override
                    public void OnIdsAvalid(String oaid) {
                        logMessages(new Object[]{"oaidObservable oaid = " + oaid});
                        BaseRepository.emitNext(emitter, oaid);
                        BaseRepository.emitComplete(emitter);
                    }

                    @Override
                    public void onError(String error) {
                        BaseRepository.emitNext(emitter, "");
                        BaseRepository.emitComplete(emitter);
                    }
                });
            } catch (Exception e) {
                BaseRepository.emitNext(emitter, "");
                BaseRepository.emitComplete(emitter);
            }
        });

        runInBackground(() -> {
            String oaid = "";
            try {
                // Wait capped at 200 ms: on timeout getAsyncResult cancels the task and returns
                // null rather than throwing.
                oaid = getAsyncResult(() -> oaidObservable.blockingFirst(), 200);
            } catch (Exception e) {
                oaid = "";
            } finally {
                // The finally block makes sure the consumer runs once per call, whatever the
                // lookup or the wait produced.
                finalConsumer.accept(oaid);
            }
        });

    }

    /**
     * Reads a media duration without blocking the caller; the consumer gets the duration in
     * milliseconds, or 0 on error or after 5 s.
     */
    public static void getAudioDurationWithTimeout(String uri, Consumer<Long> consumer) {

        Consumer<Long> finalConsumer = duration -> {
            logDebug("getAudioDurationWithTimeout: resource duration" + duration);
            if (consumer != null) {
                consumer.accept(duration);
            }
        };

        // 创建Observable
        Observable.<Long>create(emitter -> preparePlayer(uri, emitter))
                .subscribeOn(Schedulers.io())
                .timeout(5000, TimeUnit.MILLISECONDS) // 设置5秒超时
                .onErrorReturn(throwable -> 0L)
                .subscribe(new BaseDefaultObserver<Long>() {
                    @Override
                    public void onSuccess(Long duration) {
                        finalConsumer.accept(duration);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        finalConsumer.accept(0L);
                    }
                });
    }

    public static void runInBackground(Runnable runnable) {
        AppContext.runInBackground(runnable);
    }

    public static void runAsync(Runnable task) {
        AppContext.runAsync(task);
    }

    public static void runDelayedInBackground(Runnable task, long delay) {
        AppContext.runDelayedInBackground(task, delay);
    }

    public static void runDelayed(Runnable task, long delay) {
        AppContext.runDelayed(task, delay);
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return AppContext.isEmpty(collection);
    }

    /**
     * Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY and every other state return false.
     */
    public static boolean isExternalStorageMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * time is in epoch milliseconds, as java.util.Date expects.
     */
    public static String formatDate(String format, long time) {
        return DateTimeUtils.formatDate(new Date(time), format);
    }

    @SuppressLint("DefaultLocale")
    public static String formatCount(long count) {
        if (count >= 10000) {
            String formatted = String.format("%.2f", count / 10000.0);
            //去掉尾部的零，例如 123.40 变为 123.4
            if (formatted.endsWith(".00")) {
                formatted = formatted.substring(0, formatted.indexOf('.'));
            } else if (formatted.endsWith("0")) {
                formatted = formatted.substring(0, formatted.length() - 1);
            }
            return formatted + "万";
        } else {
            return String.valueOf(count);
        }
    }

    public static boolean isEqual(Object first, Object second) {
        // Both null is equal, exactly one null is not; two Strings go through TextUtils.equals and
        // any other pair through first.equals(second).
        return first == null && second == null || !(first == null || second == null) && (first instanceof String && second instanceof String ? TextUtils.equals(first.toString(), second.toString()) : first.equals(second));
    }

    public static boolean isPubPath(String path) {
        // The "pub_" marker counts only in a path that passes isValidFilePath.
        if (!isValidFilePath(path)) {
            return false;
        }
        return path.contains("pub_");
    }

    public static boolean isValidFilePath(String path) {
        if (TextUtils.isEmpty(path)) return false;
        //检查是否有并且只有一个'/',
        int slashCount = path.replace("/", "").length();
        int length = path.length();
        if (slashCount != length - 1) return false;
        //第一个字符不能为'/',
        int indexOf = path.indexOf("/");
        // The slash may not be first, and at least two characters must follow it.
        if (indexOf <= 0 || indexOf >= length - 2) return false;
        //'.'不能为第一个或最后一个字符，且不能在'/'之前
        int dotIdx = path.indexOf(".");
        // The first dot must come after the slash and not be the last character, so "dir/a.b"
        // passes while "a.b/c.d" and "dir/ab." fail.
        if (dotIdx <= 0 || dotIdx >= length - 1 || dotIdx < indexOf) return false;
        return true;
    }

    public static boolean copyFile(String srcPath, String destPath) {
        if (new File(srcPath).exists()) {
            try (InputStream input = new FileInputStream(srcPath);
                 FileOutputStream output = new FileOutputStream(destPath)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static void copyToClipboard(String contents, String msg) {
        copyToClipboardWithToast(contents, msg, true);
    }

    public static void copyToClipboardWithToast(String contents, String msg, boolean hasToast) {
        ClipboardManager cmb = (ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip; "text" is the clip's label, not its content.
        cmb.setPrimaryClip(ClipData.newPlainText("text", contents));
        if (hasToast) {
            showToast(StringUtils.isEmpty(msg) ? "复制完成" : msg);
        }
    }

    public static boolean checkNetwork() {
        return checkNetwork(true);
    }

    public static boolean checkNetwork(boolean showToast) {
        if (!NetworkUtils2.isNetworkConnected()) {
            if (showToast) {
                showToast(R.string.net_error);
            }
            return false;
        }
        return true;
    }

    public static int countChars(String text) {
        String rexp = "[\\s\\n]"; //匹配空格回车换行符
        // Removes every whitespace character before counting, so "a b\nc" counts 3; a null text
        // throws.
        return text.replaceAll(rexp, "").length();
    }

    public static void showToast(String msg) {
        ToastUtils.postCenter(msg);
    }

    public static void showToast(int resId) {
        // Resolves the string resource, then shows it as the same centered toast as the String
        // overload.
        String msgStr = getApplication().getString(resId);
        showToast(msgStr);
    }

    public static <T> boolean contains(final T[] arr, final T key) {
        for (T item : arr) {
            // item.equals is called on each element, so the array must not hold nulls; the scan
            // stops at the first match.
            if (item.equals(key)) return true;
        }
        return false;
    }

    public static int dpToPx(float dp) {
        // Uses the system resources' density, not the app's configuration; adding 0.5 before
        // truncating rounds positive results to nearest, e.g. 10 dp at density 2.75 gives 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(float sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static String maskPhone(String phone) {
        // Numbers of six characters or fewer, and empty ones, give "" rather than a masked value.
        if (TextUtils.isEmpty(phone) || phone.length() <= 6) return "";
        int length = phone.length();
        String[] phoneChars = new String[length];

        // 倒数第5到第8位替换为*
        for (int i = phone.length() - 1; i >= 0; i--) {
            char ch = phone.charAt(i);
            // For the 11-digit "13812345678", indices 3 to 6 become stars, giving "138****5678";
            // for a 7-digit number the range starts below 0, so only indices 0 to 2 are starred.
            if (i >= length - 8 && i <= length - 5) {
                phoneChars[i] = "*";
            } else {
                phoneChars[i] = String.valueOf(ch);
            }
        }
        return String.join("", phoneChars);
    }

    public static String[] listToArray(List<String> list) {
        // Keeps list order; null and empty lists both give a new empty array.
        if (list == null || list.isEmpty()) return new String[0];
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    // 将Bitmap转成字节
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        byte[] result = null;
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // PNG is lossless, so the quality value 100 has no effect; the bitmap is recycled only
            // after compressing, and the caller must not use it afterwards when needRecycle is
            // true.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            if (needRecycle) {
                bitmap.recycle();
            }
            result = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Object base64Encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static String base64Decode(String base64) {
        if (StringUtils.isEmpty(base64)) return "";
        // Text that is not valid Base64 throws IllegalArgumentException; decoded bytes are read as
        // UTF-8.
        byte[] bytes = Base64.getDecoder().decode(base64);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static void logMessages(Object[] objects) {
        // The Object[] is passed straight as the varargs array, so its elements are logged one by
        // one, not as one nested array.
        logDebug(objects);
    }

    public static void logDebug(Object... messages) {
        // Every message goes under the tag "Utils", formatted by Arrays.toString, e.g. "[a, b]".
        Logger2.debug("Utils", Arrays.toString(messages));
    }

    public static void logVerbose(Object... messages) {
        Logger2.verbose("Utils", Arrays.toString(messages));
    }

    /**
     * Runs supplier on a new single-thread executor and blocks the caller for up to timeoutMillis;
     * zero or a negative value waits without limit. Timeout or failure cancels the task with an
     * interrupt and returns null, so a null result can also mean the supplier itself returned
     * null.
     */
    public static <T> T getAsyncResult(Supplier<T> supplier, long timeoutMillis) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<T> future = executor.submit(supplier::get);
        T result = null;
        long startTime = System.currentTimeMillis();
        try {
            result = timeoutMillis > 0 ? future.get(timeoutMillis, TimeUnit.MILLISECONDS) : future.get();
        } catch (Exception e) {
            // 处理超时或执行异常
            logDebug("getAsyncResult: ", "出错啦 返回null");
            future.cancel(true);
        } finally {
            logDebug("getAsyncResult: ", "collapse time:", System.currentTimeMillis() - startTime, " result:" + result);
            // shutdown stops new tasks but does not stop a running one, so after a timeout the
            // thread ends only once the cancelled task stops.
            executor.shutdown();
        }
        return result;
    }

    /**
     * 获取音视频时长，单位为毫秒
     */
    public static long getAudioDuration(String url) {
        long duration = 0;
        try {
            if (StringUtils.isNotEmpty(url)) {
                // prepare blocks the calling thread until the source is read, so this method
                // should not run on the main thread. MediaPlayer.getDuration returns -1 when no
                // duration is known.
                MediaPlayer mediaPlayer = new MediaPlayer();
                //设置资源路径
                mediaPlayer.setDataSource(url);
                //资源准备过程——prepare()方法为同步(阻塞式)方法
                mediaPlayer.prepare();
                //获取媒体时长 视频和音频适用
                duration = mediaPlayer.getDuration();
                mediaPlayer.release();
            }
        } catch (Exception e) {
        }
        logVerbose("getAudioDuration duration:" + duration);
        return duration;
    }

    public static long getMp3Duration(String filePath) {
        if (!FileUtils2.isPathValid(filePath)) return 0;
        // Any name ending in "mp3" in any case passes; other files give 0 without being opened.
        if (!filePath.toLowerCase().endsWith("mp3")) return 0;
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(filePath);
            MediaFormat format = extractor.getTrackFormat(0);
            // Reads track 0 only; KEY_DURATION is in microseconds, so 183500000 becomes 183500 ms.
            return format.getLong(MediaFormat.KEY_DURATION) / 1000L; // 转换为毫秒
        } catch (IOException e) {
            return 0L;
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    public static boolean isPhoneNumber(String phone) {
        // Accepts an optional "86" and an optional "086" prefix, then an 11-digit mobile number
        // starting 1 with a second digit from 3 to 9; matches needs the whole string, so
        // "8613812345678" passes and "+8613812345678" does not. A null phone throws inside the try
        // and gives false.
        String regex = "(86)?(086)?[1][3456789]\\d{9}";
        boolean isMatch = false;
        try {
            isMatch = Pattern.compile(regex).matcher(phone).matches();
        } catch (Exception ignored) {
        }
        return isMatch;
    }

    public static String getMimeType(final String path) {
        if (TextUtils.isEmpty(path)) return "";
        final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The text after the last '.' of the file name is looked up as the extension; a bare
        // extension such as "pdf" is looked up as it is.
        String name = new File(path).getName();
        // MimeTypeMap returns null for an extension it does not know, so callers can get null as
        // well as "".
        return mimeTypeMap.getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }

    // 拼接前对单项的处理，目前原样返回
    public static String formatItem(String item) {
        return item;
    }

    public static String joinArray(final String[] arr, final String separator) {
        // A null separator counts as empty, so the items are concatenated directly.
        final String sep = StringUtils.isEmpty(separator) ? "" : separator;
        if (arr != null && arr.length > 0) {
            // Null and empty items are skipped; each kept item gets a separator after it, e.g.
            // {"a", "", "b"} with "," builds "a,b," before the last separator is cut.
            final String joinStr = Arrays.stream(arr).reduce("", (acc, cur) -> StringUtils.isNotEmpty(cur) ? acc + formatItem(cur) + sep : acc);
            // 去掉末尾的分隔符
            return joinStr.isEmpty() ? "" : joinStr.substring(0, joinStr.length() - sep.length());
        } else {
            return "";
        }
    }

    public static String describeParams(String[] normals, String[] ext) {
        // Gives two lines, one per array, each prefixed with a Chinese label; an empty or null
        // array leaves its label with nothing after it.
        String normalSummary = "常规参数:" + joinArray(normals, ",");
        String extSummary = "拓展参数:" + joinArray(ext, ",");
        return normalSummary + "\n" + extSummary;
    }

    public static CharSequence highlightKeyword(String title, String keyword) {
        return highlightText(title, keyword, "#d4fda6");
    }

    public static CharSequence highlightText(String title, String keyword, String color) {
        if (TextUtils.isEmpty(title)) return "";
        // An empty keyword or one not in title returns the plain String, so only a match yields a
        // Spanned.
        if (TextUtils.isEmpty(keyword)) return title;
        if (!title.contains(keyword)) return title;
        String replace = "<span style=\"background:" + color + "\">" + keyword + "</span>";
        // Pattern.quote makes the keyword match literally and case-sensitively, and
        // quoteReplacement keeps '$' or '\' in the keyword from being read as group references;
        // all matches are wrapped, then the whole title is parsed as HTML.
        return Html.fromHtml(title.replaceAll(Pattern.quote(keyword), Matcher.quoteReplacement(replace)), Html.FROM_HTML_MODE_LEGACY);
    }

    public static String colorToHex(int colorInt) {
        // The alpha byte is dropped, so 0xFF336699 gives "#336699".
        int rgb = colorInt & 0xFFFFFF;
        return String.format("#%06X", rgb);
    }

    public static String encodeUrlQuery(String url) throws Exception {
        // 1. 分割 URL
        String[] parts = url.split("\\?", 2);
        if (parts.length < 2) {
            return url; // 没有参数，直接返回
        }
        String baseUrl = parts[0];
        String queryString = parts[1];

        // 2. 解析 Query 参数
        Map<String, String> params = new HashMap<>();
        String[] queryParts = queryString.split("&");
        for (String part : queryParts) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2) {
                // Parameters go into a HashMap, so a repeated key keeps its last value and the
                // rebuilt query follows the map's order, not the input order.
                params.put(kv[0], kv[1]);
            } else if (kv.length == 1) {
                params.put(kv[0], "");
            }
        }

        // 3. URL 编码 Value，保持 Key 不变
        StringBuilder encodedQuery = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            // URLEncoder does form encoding with UTF-8: spaces become '+' and an existing '%'
            // becomes "%25", so values that are already encoded get encoded again. Keys are copied
            // unchanged.
            String value = URLEncoder.encode(entry.getValue(), "UTF-8");
            if (!first) encodedQuery.append("&");
            encodedQuery.append(key).append("=").append(value);
            first = false;
        }

        // 4. 拼接新 URL
        return baseUrl + "?" + encodedQuery;
    }

    private static void preparePlayer(String uri, ObservableEmitter<Long> emitter) throws Exception {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(uri);
        mediaPlayer.setOnPreparedListener(mp -> onPlayerPrepared(emitter, mp));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> onPlayerError(emitter, mp, what, extra));
        // prepareAsync returns at once; the result comes later through the prepared or error
        // listener. A throw from setDataSource ends the Observable with an error, which becomes 0
        // upstream.
        mediaPlayer.prepareAsync();

        // 注册取消回调
        emitter.setCancellable(() -> releasePlayer(emitter, mediaPlayer));
    }

    private static void onPlayerPrepared(ObservableEmitter<Long> emitter, MediaPlayer mp) {
        // The duration is read before release, since a released player cannot be queried; one
        // value is emitted, then completion.
        long duration = mp.getDuration();
        mp.release();
        BaseRepository.emitNext(emitter, duration);
        BaseRepository.emitComplete(emitter);
    }

    private static boolean onPlayerError(ObservableEmitter<Long> emitter, MediaPlayer mp, int what, int extra) {
        mp.release();
        BaseRepository.emitError(emitter, new Exception("MediaPlayer error"));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call an
        // OnCompletionListener.
        return true;
    }

    private static void releasePlayer(ObservableEmitter<Long> emitter, MediaPlayer mediaPlayer) throws Exception {
        if (!emitter.isDisposed()) {
            mediaPlayer.release();
        }
    }
}
