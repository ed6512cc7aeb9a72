/*
 * Static helpers shared across the app: unit and screen-size conversion from display metrics,
 * connectivity checks that can show a toast, object-id and input validation, text formatting for
 * sizes, dates, masked phone numbers and highlighted keywords, word masking, file copying and
 * content URIs, and a favourite toggle. The only shared state is the static mRegx set, which
 * replaceContent reads and which join reaches through replaceContent. isOnline is the network gate
 * for isOnlineRunnable and processCollection, and isPublic builds on isValidObjectId.
 */
package com.iflytek.sparkdoc.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import app.viewmodel.FsOptViewModel;
import app.network.NetworkUtils2;
import app.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;

public class Utils {

    public static final String PATTERN_Y = "yyyy";
    public static final String PATTERN_YMDHM = "yyyy-MM-dd HH:mm";
    public static final String PATTERN_MDHM = "MM-dd HH:mm";

     private static final String TAG = "Utils";
    // words masked with "***" by replaceContent
    private static final HashSet<Pair<String,String>> mRegx=new HashSet<>();


    static {
        mRegx.add(new Pair<String, String>("习近平","***"));
        mRegx.add(new Pair<String, String>("二十大","***"));
    }

    /**
     * Scales by the system display density and adds 0.5 before truncating, so the result is
     * rounded: 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
     */
    public static int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);

    }

    /**
     * Uses scaledDensity, which includes the user's font-size setting, so the same sp value can
     * give different pixel sizes on the same device.
     */
    public static int sp2px(float spValue) {
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }


    public static boolean isSdcardMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Empty or null input gives "", but an extension unknown to MimeTypeMap gives null, so callers
     * must handle both.
     */
    public static String getMimeType(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return "";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * The dp result is the pixel width divided by density and then truncated, not rounded.
     */
    public static int getScreenWidth(Context context, boolean dp) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        if (!dp) {
            return width;
        }
        return (int) (width / displayMetrics.density);

    }

    public static int getScreenHeight(Context context, boolean dp) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        if (!dp) {
            return height;
        }
        return (int) (height / displayMetrics.density);
    }

    public static Application getApp() {
        return com.blankj.utilcode.util.Utils.getApp();
    }

    /**
     * Accepts only ids with exactly one slash, placed after index 0 and at least two characters
     * before the end. The first dot must be neither the first nor the last character and must come
     * after the slash. For example, "ab/c.d" passes because the slash is at 2 and the dot at 4,
     * while "a.b/cd" fails because its dot comes before the slash.
     */
    public static boolean isValidObjectId(String object_id) {
        if (TextUtils.isEmpty(object_id)) {
            return false;
        }
        int len = object_id.length();
        String newStr = object_id.replace("/", "");
        if (newStr.length() != len - 1) {
            return false;
        }
        int firstSlashIndex = object_id.indexOf("/");
        if (!(firstSlashIndex > 0 && firstSlashIndex < len - 2)) {
            return false;
        }
        int firstDotIndex = object_id.indexOf(".");
        if (!(firstDotIndex > 0 && firstDotIndex < len - 1)) {
            return false;
        }

        if (firstDotIndex < firstSlashIndex) {
            return false;
        }

        return true;
    }

    /**
     * equals is called on each element, so the array and its elements must be non-null, while v
     * may be null.
     */
    public static <T> boolean contains(T[] array, final T v) {
        for (final T e : array) {
            if (e.equals(v)) {
                return true;
            }
        }
        return false;
    }

    public static void isOnlineRunnable(Runnable r) {
        if (isOnline()) {
            if (r != null) {
                r.run();
            }
        }
    }

    /**
     * Masks off the alpha byte, so 0xFF112233 becomes "#112233" and transparency is lost.
     */
    public static String colorToHex(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public static boolean isOnline() {
        return isOnline(true);
    }

    /**
     * Returns false when NetworkUtils2 reports no connection, and only then shows the net_error
     * toast, if showToast is set.
     */
    public static boolean isOnline(boolean showToast) {
        if (!NetworkUtils2.isNetworkConnected()) {
            if (showToast) {
                ToastUtils.show(R.string.net_error);
            }
            return false;
        }
        return true;
    }

    /**
     * On API 24 and above, the file must lie under a path exposed by the FileProvider for this
     * authority, or getUriForFile throws.
     */
    public static Uri getFileUri(Context context, File file) {


        Uri fileUri;
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(context, "com.iflytek.sparkdoc.fileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }

        return fileUri;
    }

    /**
     * The id must first pass isValidObjectId, and "pub_" may then appear anywhere in it.
     */
    public static boolean isPublic(String object_id) {
        if (!isValidObjectId(object_id)) {
            return false;
        }
        return object_id.contains("pub_");
    }

    public static CharSequence getHighlightKeyword(String content, String keyword) {
        return getHighlightKeyword(content, keyword, "#d4fda6");
    }

    /**
     * When the keyword occurs, every occurrence is wrapped in a background-colored span and the
     * whole string is parsed as legacy HTML. Otherwise the content is returned as plain text, and
     * empty content gives "".
     */
    public static CharSequence getHighlightKeyword(String content, String keyword, String color) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        if (!TextUtils.isEmpty(keyword) && content.contains(keyword)) {
            String result = content.replace(keyword, "<span style=\"background:" + color + "\">" + keyword + "</span>");
            CharSequence sChar = Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY);
            return sChar;
        }

        return content;
    }


    /**
     * Builds a new SimpleDateFormat for each call with the default locale, so month and day names
     * follow the device language.
     */
    public static String convertToString(@Pattern String yMD, long timeM) {
        Date date = new Date(timeM);
        return new SimpleDateFormat(yMD, Locale.getDefault()).format(date);
    }

    /**
     * Formats today's date, not a given time. A null or empty pattern falls back to a
     * year-month-day pattern with Chinese unit characters.
     */
    public static String getPatternMdhm(String yMD) {
        if(StringUtils.isEmpty(yMD)) yMD="yyyy年MM月dd日";
        LocalDate currentDate = LocalDate.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(yMD);
        return currentDate.format(formatter);
    }


    /**
     * Replaces the four characters at positions len-8 through len-5 with "*", so "13812345678"
     * becomes "138****5678". Null input or input of 6 characters or fewer gives "". For 7
     * characters the range starts below zero, so only indices 0 to 2 are masked.
     */
    public static String formatPhoneNumber(String phoneNumber){
        if (!TextUtils.isEmpty(phoneNumber)&&phoneNumber.length()>6){
            int len = phoneNumber.length();
            String[] newArray = new String[len];
            for (int i = len - 1; i >= 0; i--) {
                char c = phoneNumber.charAt(i);
                if (i>=len-8&&i<=len-5){
                    newArray[i] = "*";
                }else {
                    newArray[i] =String.valueOf(c);
                }
            }
            return  String.join("", newArray);
        }
        return  "";
    }

    /**
     * Marker for convertToString's pattern parameter. It declares no members or retention and
     * changes nothing at runtime.
     */
    public @interface Pattern {
    }

    /**
     * Skips null and empty elements, masks each remaining one with replaceContent and appends the
     * separator after it, then strips the trailing separator: ["a","","b"] with "," builds "a,b,"
     * and returns "a,b". A null separator is treated as "".
     */
    public static String join(String[] arr, String seperator) {
        if (StringUtils.isEmpty(seperator)) seperator = "";
        final String seperator2 = seperator;
        //判断数组不为空，则循环遍历
        if (arr != null && arr.length > 0) {
            String result = Arrays.stream(arr).reduce("", (a, b) -> StringUtils.isNotEmpty(b) ? a + replaceContent(b) + seperator2 : a);
            return result.isEmpty() ? "" : result.substring(0, result.length() - seperator2.length());
        }
        return "";
    }


    /**
     * Each first value in mRegx is compiled as a regular expression, and all its matches are
     * replaced by the paired second value, in the set's iteration order.
     */
    public static String replaceContent(String content) {
        SPUtils.getInstance().getInt("key_collection_violate_index", 0);
        HashSet<String> mHashSet2=new HashSet<>();
        if (!mHashSet2.isEmpty()){
            mHashSet2.forEach(s -> {
                mRegx.add(new Pair<>(s, "***"));
            });
            Log.d("Utils.replaceContent: mregx", mRegx.toString());
        }
        for (Pair<String, String> s : mRegx) {
            content = java.util.regex.Pattern.compile(s.first).matcher(content).replaceAll(s.second);
        }
        return content;
    }

    /**
     * Divides by 1024 until the value drops below 1 in the next unit, then rounds half-up to two
     * decimals. 1536 bytes gives 1.5KB, printed as "1.50KB". Below 1024 bytes the raw double is
     * printed, so 512 gives "512.0B".
     */
    public static String getFormatSize(double bytes) {
        double kb = bytes / 1024;
        if (kb < 1) {
            return bytes + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(kb));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(mb));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double tb = gb / 1024;
        if (tb < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(gb));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal bd = new BigDecimal(tb);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }


    /**
     * The current state is read before the network check, so with no connection only isOnline's
     * toast appears. Otherwise the opposite state is sent, and a toast follows only when the call
     * succeeds, with a message that depends on whether the item was being starred or unstarred.
     */
    public static void processCollection(FsItemTb fsItemTb, FsOptViewModel viewModel, LifecycleOwner lifecycleOwner) {
        boolean isCollection = fsItemTb.isCollection();
        //有网再操作，无网吐司提示
        if (!Utils.isOnline()) {
            return;
        }

        viewModel.setStarred(fsItemTb.getFid(), !isCollection).observe(lifecycleOwner, success -> {
            if (!isCollection) {
                //收藏
                if (success) {
                    ToastUtils.show(R.string.str_collect_success);
                }

            } else {
                //取消收藏
                if (success) {
                    ToastUtils.show(R.string.str_un_collect_success);
                }
            }


        });

    }


    /**
     * Copies in 1KB chunks. It returns false when the source does not exist or when any exception
     * is thrown during the copy.
     */
    public static boolean copyFile(String fromFile, String toFile) {
        boolean ret = false;
        try {
            if (new File(fromFile).exists()) {
                FileInputStream fosfrom = new FileInputStream(fromFile);
                FileOutputStream fosto = new FileOutputStream(toFile);
                byte bt[] = new byte[1024];
                int c;
                while ((c = fosfrom.read(bt)) != -1) {
                    fosto.write(bt, 0, c);
                }
                fosto.flush();
                fosto.close();
                fosfrom.close();
                return true;
            }
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Requires 6 to 16 ASCII letters or digits, with at least one lowercase letter, one uppercase
     * letter and one digit. "Abc123" passes, and "abc123" fails.
     */
    public static boolean validatePassword(String password) {
        return password.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d]{6,16}$");
    }

    /**
     * Takes the text after the last dot, in lower case. A dot at the start or end yields "", so
     * ".bashrc" gives "" and "a.TXT" gives "txt".
     */
    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        int index = fileName.lastIndexOf(".");
        if (index > 0 && index < fileName.length() - 1) {
            return fileName.substring(index + 1).toLowerCase();
        } else {
            return "";
        }
    }

    /**
     * 判断手机号码是否合理
     *
     * @param phoneNum 手机号码
     */
    public static boolean checkMobile(String phoneNum) {
        // The whole string must match: an optional 86 or 086 prefix, then 1, a digit from 3 to 9
        // and nine more digits. A null number makes matcher throw, which is caught and returns
        // false.
        boolean flag = false;
        try {
            java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("(86)?(086)?[1][3456789]\\d{9}");
            Matcher matcher = pattern.matcher(phoneNum);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    public static boolean isCellularNet(Context ctx) {

        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // Any available, connected active network whose type is not Wi-Fi counts, not only mobile
        // data.
        return (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI);
    }

    public static final String removeBOM(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }

        // Removes only one leading U+FEFF character. Null or empty input is returned unchanged.
        if (content.startsWith("\ufeff")) // UTF-8
        {
            return content.substring(1);
        }

        return content;
    }
}
