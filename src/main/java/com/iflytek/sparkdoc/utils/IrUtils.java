/*
 * Validates a local audio file before upload and formats durations and fees. checkAudioFile runs
 * its checks in a fixed order and returns the first failing code; the codes are keys of
 * CHECK_EORROR_CODES. Duration is read with MediaMetadataRetriever first and with MediaPlayer only
 * when that fails. isFastClick debounces taps through one static timestamp shared by every caller.
 */
package com.iflytek.sparkdoc.utils;

import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ResourceUtils;

public class IrUtils {
    //支付宝渠道
    public static final String TAG_PAY_CHANNEL_ALIPAY = "Alipay_IflyRec";
    //微信支付渠道
    public static final String TAG_PAY_CHANNEL_WXPAY = "Wxpay_IflyRec";

    /**
     * 1 GiB (1,073,741,824 bytes); the int product still fits because 2^30 is below 2^31.
     */
    public static final long AUDIO_MAX_LEN = 1024 * 1024 * 1024;
    public static final long AUDIO_MIN_LEN = 1;
    public static final int AUDIO_MIN_DURATION = 1;
    /**
     * Five hours in milliseconds (18,000,000), the same unit the two duration helpers return.
     */
    public static final int AUDIO_MAX_DURATION = 5 * 3600000;

    public static final String SERVICE_QQ = "100000000";
    public static final int CREATE_ORDER_TIME_OUT = 60 * 1000;

    public static final String TAG_IRLOG = "ir_log";
    public static final String TAG_ORDERID = "orderId";
    public static final String TAG_FILE_NAME = "file_name";
    public static final String TAG_AUDIO_DURATION = "audioDuration";

    public static final String KEY_UPLOAD_TIP_SHOW = "key_ir_upload_tip";

    public static final String RMB_SYMBOL = "¥";
    public static final int FILE_BLOCK = 1024 * 1024;
    /**
     * Each suffix is matched against the lowercased path with a leading dot.
     */
    public final static String[] suffixMatchs = new String[]{"mp3", "wav", "m4a", "opus"};

    /**
     * Keys are the codes from checkAudioFile plus -1; codes 5 and 7 map to the same message.
     */
    public static final SparseArray<String> CHECK_EORROR_CODES = new SparseArray<>();
    static {
        CHECK_EORROR_CODES.append(-1,"网络异常，请检测网络连接后重试！");
        CHECK_EORROR_CODES.append(0,"成功");
        CHECK_EORROR_CODES.append(1,"文件路径无效！");
        CHECK_EORROR_CODES.append(2,"SD卡无访问权限！");
        CHECK_EORROR_CODES.append(3,"文件不存在！");
        CHECK_EORROR_CODES.append(4,"仅支持mp3、wav、m4a格式");
        CHECK_EORROR_CODES.append(5,"音频时长不超过5小时且大小不超过1G哦");
        CHECK_EORROR_CODES.append(6,"文件不是有效的音频格式！");
        CHECK_EORROR_CODES.append(7,"音频时长不超过5小时且大小不超过1G哦");
    }

    /**
     * 校验文件路径是否为音频文件
     *
     * @param filePath
     * @return 0: 合法 1：路径无效 2:SD无访问权限 3：文件不存在 4：文件是非音频文件 5：文件大小超出范围 6：文件不是有效的音频格式 7：文件时长超出范围
     */
    public static int checkAudioFile(String filePath) throws IOException {
        if (TextUtils.isEmpty(filePath)) {
            return 1;
        }
        // Storage state is checked before the file itself, so an unmounted card yields 2 even when
        // the file is missing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return 2;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return 3;
        }
        boolean isMatched = false;
        for (String suffix : suffixMatchs) {
            // "A.MP3" matches after lowercasing, but "a.mp3.txt" does not, because only the ending
            // counts.
            if (filePath.toLowerCase().endsWith("." + suffix)) {
                isMatched = true;
                break;
            }
        }
        if (!isMatched) {
            return 4;
        }

        // An empty file has length 0, which is below AUDIO_MIN_LEN (1), so it returns 5.
        long len = file.length();
        if (len < AUDIO_MIN_LEN || len > AUDIO_MAX_LEN) {
            return 5;
        }
        // The retriever returns -5 when it finds no duration metadata. Any value of 0 or less
        // tries MediaPlayer, and if that also fails (-4), the result is 6.
        long duration = getAudioDurationByRetriever(filePath);
        if (duration <= 0) {
            duration = getAudioDurationByMediaPlayer(filePath);
            if (duration <= 0) {
                return 6;
            }
        }
        // For example, 18,000,001 ms is just over the five-hour limit and returns 7.
        if (duration < AUDIO_MIN_DURATION || duration > AUDIO_MAX_DURATION) {
            return 7;
        }
        return 0;
    }

    public static boolean checkOrderName(CharSequence name) {
        // Rejects empty and whitespace-only names. The length limit counts the untrimmed text, so
        // "  abc  " counts as 7.
        return !TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(name.toString().trim())
                && name.length() <= 20;
    }

    public static int getBlockSize(long fileSize) {
        // Under 200 MiB uses 20 MiB blocks (20,971,520 bytes). A file of exactly 200 MiB or more
        // uses 30 MiB blocks.
        if (fileSize < 200 * 1024 * 1024 ) {
            return 20*FILE_BLOCK;
        } else {
            return  30*FILE_BLOCK;
        }
    }

    /*
     * 毫秒转化为天时分秒
     */
    public static Long[] formatDurationToDay(long durationMs) {
        // The locals shadow the static fields below. For example, 90,061,000 ms becomes {1, 1, 1,
        // 1}: one day, hour, minute and second, with leftover milliseconds dropped.
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        Long day = durationMs / dd;
        Long hour = (durationMs - day * dd) / hh;
        Long minute = (durationMs - day * dd - hour * hh) / mi;
        Long second = (durationMs - day * dd - hour * hh - minute * mi) / ss;
        return new Long[]{day, hour, minute, second};
    }

    /**
     * Millisecond unit sizes used by formatDurationToHour.
     */
    public final static int dd = 24 * 60 * 60 * 1000;
    public final static int hh = 60 * 60 * 1000;
    public final static int mi = 60 * 1000;
    public final static int ss = 1000;

    /**
     * 毫秒秒转HH:mm:ss
     *
     * @param durationMs
     * @return
     */
    public static String formatDurationToHour(long durationMs) {
        Long day = durationMs / dd;
        Long hour = (durationMs - day * dd) / hh;
        Long minute = (durationMs - day * dd - hour * hh) / mi;
        Long second = (durationMs - day * dd - hour * hh - minute * mi) / ss;
        // Days are folded into hours, so 90,061,000 ms gives "25:01:01". Hours over 99 print with
        // three digits.
        Long[] values = new Long[]{day * 24 + hour, minute, second};
        // A zero is padded only for values below 10, which keeps two digits for 0 to 99.
        String hourStr = ((values[0] < (long) 10) ? ("0" + values[0]) : ("" + values[0]));
        String minuteStr = ((values[1] < (long) 10) ? ("0" + values[1]) : ("" + values[1]));
        String secondStr = ((values[2] < (long) 10) ? ("0" + values[2]) : ("" + values[2]));
        return hourStr + ":" + minuteStr + ":" + secondStr;
    }

    public static String formatPayFee(int fee) {
        return RMB_SYMBOL + formatPayFeeNoSymbol(fee);
    }

    public static String formatPayFeeNoSymbol(int fee) {
        // The fee is in cents divided by 100. Division by 100 always terminates, so no scale is
        // needed: 1999 gives "19.99" and 100 gives "1".
        return BigDecimal.valueOf(Long.valueOf(fee)).divide(new BigDecimal(100)).toString();
    }

    public static long getAudioDurationByMediaPlayer(String fileName) {
        // release() in finally runs on both the success and failure paths. getDuration is in
        // milliseconds.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        // -4 marks failure from this path, distinct from the -5 of getAudioDurationByRetriever.
        return -4;
    }

    public static long getAudioDurationByRetriever(String path) throws IOException {
        // -5 is kept when no duration string is read. That happens when path is null, so no data
        // source is set, or when extraction throws.
        long duration = -5;
        String mmrString = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (null != path) {
                mmr.setDataSource(path);
            }

            mmrString = mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {
            LogUtil.e("IrUtils", "error==>" + ex.getMessage());
        } finally {
            // The retriever is released whether or not extraction succeeded.
            mmr.release();
        }
        return (TextUtils.isEmpty(mmrString) ? duration : Long
                .parseLong(mmrString));
    }

    /**
     * One timestamp shared by all callers, so a tap on one screen affects the check on another.
     */
    public static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(1000);
    }

    public static boolean isFastClick(long datetime) {
        long time = System.currentTimeMillis();
        // True when the previous call was within datetime ms. The timestamp updates even on a
        // rejected tap, so steady rapid tapping keeps being rejected until a gap longer than the
        // window.
        boolean isFastClick = time - lastClickTime <= datetime;
        lastClickTime = time;
        return isFastClick;
    }

    public static int getColor(int id){
        return ColorUtils.getColor(id);
    }

    public static Drawable getDrawable(int id){
        return ResourceUtils.getDrawable(id);
    }

}
