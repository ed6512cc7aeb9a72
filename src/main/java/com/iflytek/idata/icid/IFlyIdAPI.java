/*
 * Resolves and caches three device identifiers for a process-wide singleton: an Android-ID-based
 * value (auuid) passed through IFlyIdUtil.encrypt, an OAID, and an ICID that comes from a server
 * or is generated locally. initWithConfigOptions must run first; it stores the context and
 * options, moves legacy preference keys, and reads cached values from SharedPreferences and, for
 * the ICID, an external-storage file. It then starts a background thread that fills in the missing
 * auuid and OAID and finally calls loadIcid. Each lookup is rate-limited by timestamps compared
 * against CollectorConfig.DATA_READ_INTERVAL.
 */
package com.iflytek.idata.icid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.iflytek.idata.IFlyCollector;
import com.iflytek.collector.common.util.Logger;
import com.iflytek.idata.config.CollectorConfig;
import com.shu.priory.open.oaid.DeviceIDhelper;
import com.shu.priory.open.oaid.DeviceIdListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;

public class IFlyIdAPI {

    private static final String TAG = "Collector";

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static IFlyIdAPI mIFlyAPI = null;

    private Context mContext;

    private String mOaid;

    /**
     * Filled from the migrated or stored preference, or from loadAuuID in the background thread;
     * can be empty, or null when loadAuuID yields nothing.
     */
    private String mAuuid;

    /**
     * Read first from the external-storage file and then from preferences; later replaced by a
     * server response or by generatingIcid.
     */
    private String mIcid;

    private ConfigOptions mConfigOptions;

    /**
     * Set by the background thread when it stores a new auuid or OAID, so loadIcid asks the server
     * again even when an ICID is already cached.
     */
    private boolean mChanged = false;

    private IFlyIdAPI() {
    }

    /**
     * True when more than DATA_READ_INTERVAL ms have passed since the time stored under the given
     * key. A missing key defaults to "0", so the first check passes because the elapsed time
     * equals the current time. A non-numeric stored value makes Long.parseLong throw.
     */
    private Boolean canRead(String timestamp) {
        String time = IFlyIdUtil.getPreferencesString(mContext, "com.iflytek.unique.id", timestamp, "0");

        return (System.currentTimeMillis() - Long.parseLong(time)) > CollectorConfig.DATA_READ_INTERVAL;
    }

    private void generatingIcid() {

        long timestamp = System.currentTimeMillis();
        // Math.random() is in [0,1), so (r*9+1)*100000 is in [100000,1000000) and the cast yields
        // a six-digit number from 100000 to 999999.
        int random = (int) ((Math.random() * 9 + 1) * 100000);
        // Keeps the first 12 of the 13 millisecond digits and appends six random digits, giving 18
        // characters; for example 1234567890123 and 456789 produce "123456789012456789".
        mIcid = String.valueOf(timestamp).substring(0, 12) + random;

        // Writes the value to both the file and the preferences, so either store can restore it in
        // the next initWithConfigOptions.
        IFlyIdUtil.putSDCardString(mContext, ".2B5A88FBE00E5E46", mIcid); //note generate

        IFlyIdUtil.putPreferencesString(mContext, "com.iflytek.unique.id", "pref.icid.key", mIcid); //note generate
    }

    /**
     * 获取单例对象
     */
    public static IFlyIdAPI getInstance() {
        if (null == mIFlyAPI) {
            synchronized (IFlyIdAPI.class) {
                if (null == mIFlyAPI) {
                    mIFlyAPI = new IFlyIdAPI();
                }
            }
        }

        return mIFlyAPI;
    }

    private boolean hasReadPhoneStatePermission(Context context) {

        // Above API 28 the check uses READ_PRECISE_PHONE_STATE; otherwise it uses
        // READ_PHONE_STATE. A missing permission is logged and returns false.
        if (Build.VERSION.SDK_INT > 28) {
            if (!checkHasPermission(context, Manifest.permission.READ_PRECISE_PHONE_STATE)) {
                Logger.i(TAG, "Don't have permission android.permission.READ_PRECISE_PHONE_STATE,getDeviceID failed");
                return false;
            }

        } else {
            if (!checkHasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                Logger.i(TAG, "Don't have permission android.permission.READ_PHONE_STATE,getDeviceID failed");
                return false;
            }
        }

        return true;
    }

    private void loadIcid() {

        // The branches are checked in order: a previous failure, then a missing ICID, then a
        // changed auuid or OAID. All three share the "pref.android.icid.timestamp" interval, so at
        // most one load is attempted per interval.
        String loadIcidFailed = IFlyIdUtil.getPreferencesString(mContext, "com.iflytek.unique.id", "pref.loadicidfailed.key", "0");
        if (TextUtils.equals(loadIcidFailed, "1") && canRead("pref.android.icid.timestamp")) {
            // The timestamp is stored before the request, so a request that fails also waits out
            // the full interval before the next try.
            IFlyIdUtil.putPreferencesString(mContext, "com.iflytek.unique.id", "pref.android.icid.timestamp", System.currentTimeMillis() + ""); //note load icid failed time

            loadIcidAndSave();

        } else if (TextUtils.isEmpty(mIcid) && canRead("pref.android.icid.timestamp")) {
            IFlyIdUtil.putPreferencesString(mContext, "com.iflytek.unique.id", "pref.android.icid.timestamp", System.currentTimeMillis() + ""); //note load icid time

            // generate icid if ids were all null
            if(TextUtils.isEmpty(mOaid) && TextUtils.isEmpty(mAuuid))
                generatingIcid();
            else
                loadIcidAndSave();

        } else if (mChanged && canRead("pref.android.icid.timestamp")) {
            IFlyIdUtil.putPreferencesString(mContext, "com.iflytek.unique.id", "pref.android.icid.timestamp", System.currentTimeMillis() + ""); //note load icid2 time

            loadIcidAndSave();
        }
    }

    private void loadIcidAndSave() {

        // loadICID runs synchronously on the calling thread, so this returns only after one of the
        // listener methods, if any, has run.
        loadICID(new DeviceIdListener() {
            @Override
            public void OnIdsAvalid(String icid) {
                mIcid = icid;
                IFlyIdUtil.putSDCardString(mContext, ".2B5A88FBE00E5E46", mIcid); //note external storage

                IFlyIdUtil.putPreferencesString(mContext, "com.iflytek.unique.id", "pref.icid.key", mIcid); //note SharedPreferences

                // Clearing the failure flag stops the first loadIcid branch from firing until
                // another request fails.
                IFlyIdUtil.putPreferencesString(mContext, "com.iflytek.unique.id", "pref.loadicidfailed.key", "0"); //note loadicidfailed
            }

            @Override
            public void onError(String error) {

                //如果请求失败了，又没有缓存ICID，就生成一个
                if (TextUtils.isEmpty(mIcid)) {
                    // Refreshes the interval because a locally generated ICID now exists.
                    IFlyIdUtil.putPreferencesString(mContext, "com.iflytek.unique.id", "pref.android.icid.timestamp", System.currentTimeMillis() + ""); //note load icid time
                    generatingIcid();
                }

                // 标志位记录最近一次获取icid失败
                IFlyIdUtil.putPreferencesString(mContext, "com.iflytek.unique.id", "pref.loadicidfailed.key", "1"); //note loadicidfailed
            }
        });
    }

    /**
     * 通过反射调用 checkSelfPermission 检测是否具有此权限
     *
     * @param context
     * @param permission
     */
    public boolean checkHasPermission(Context context, String permission) {
        // Looks up ContextCompat.checkSelfPermission by reflection and invokes it statically.
        Class compatClass = null;
        try {
            Object field = ContextCompat.class;
            compatClass = ContextCompat.class;
        } catch (Exception e) {
        }

        if (null == compatClass)
            try {
                Object field = ContextCompat.class;
                compatClass = ContextCompat.class;
            } catch (Exception e) {
            }

        if (null == compatClass)
            return true;

        try {
            Method checkSelfPermissionMethod = compatClass.getMethod("checkSelfPermission", Context.class, String.class);
            int result = (int) checkSelfPermissionMethod.invoke(null, context, permission);
            // PERMISSION_GRANTED is 0, so any other result means the permission is denied; the
            // method then logs the manifest line to add.
            if (result != 0) {

                Logger.i(TAG, "You can fix this by adding the following to your AndroidManifest.xml file:\n"
                        + "<uses-permission android:name=\"" + permission + "\" />");
                return false;
            }
        } catch (Exception e) {
            // A reflection or invocation failure is treated as granted, so callers go ahead rather
            // than block.
            Logger.i(TAG, e.toString());
            // 检测异常时默认具有权限
            return true;
        }
        return true;
    }

    /**
     * 检测是否有此权限
     *
     * @param permission
     * @return true表示有此权限；否则为无此权限
     */
    public boolean checkPermission(String permission) {
        // Checks the app's own package through PackageManager. It needs mContext, so it must not
        // be called before initWithConfigOptions.
        PackageManager pm = mContext.getPackageManager();
        if (pm != null) {
            return (pm.checkPermission(permission, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        }
        return false;
    }

    /**
     * APP唯一ID
     */
    public String getAuuId() {
        // May still be empty while the background thread is loading.
        return mAuuid;
    }

    /**
     * 获取ICID
     */
    public String getICID() {
        // Can be empty until the background thread has finished the ICID load.
        return mIcid;
    }

    /**
     * IMEI
     */
    public String getImei() {
        // imei
        return "";
    }

    /**
     * OAID
     */
    public String getOaid() {
        return mOaid;
    }

    public void initWithConfigOptions(Context context, ConfigOptions configOptions) {

        Logger.d(TAG, "****** Thanks for using sample ICID SDK, if you have any questions, please contact icid-support@sdk.example. ******");

        if (context == null)
            throw new NullPointerException("context can not be null");

        if (configOptions == null)
            throw new NullPointerException("configOptions can not be null");

        // The application context is kept because the singleton outlives any single Activity.
        mContext = context.getApplicationContext();

        mConfigOptions = configOptions;

        // from aidList
        String androididList = IFlyIdUtil.getPreferencesString(mContext, "com.iflytek.unique.id", "pref.androidid.key", "");
        String aidList = IFlyIdUtil.getPreferencesString(mContext, "com.iflytek.unique.id", "pref.aid.key", "");

        // The legacy "androidid" key takes precedence over "aid". Whichever is used is encrypted
        // into the auuid key and then removed, so the move happens only once; if both exist, "aid"
        // is left in place.
        if (!TextUtils.isEmpty(androididList)) {
            IFlyIdUtil.putPreferencesString(mContext, "com.iflytek.unique.id", "pref.auuid.key", IFlyIdUtil.encrypt(androididList));
            IFlyIdUtil.removePreferencesString(mContext, "com.iflytek.unique.id", "pref.androidid.key");
        } else if (!TextUtils.isEmpty(aidList)) {
            IFlyIdUtil.putPreferencesString(mContext, "com.iflytek.unique.id", "pref.auuid.key", IFlyIdUtil.encrypt(aidList));
            IFlyIdUtil.removePreferencesString(mContext, "com.iflytek.unique.id", "pref.aid.key"); // remove aid
        }
        // Read after the move so a freshly moved value is picked up.
        mAuuid = IFlyIdUtil.getPreferencesString(mContext, "com.iflytek.unique.id", "pref.auuid.key", "");
        mOaid = IFlyIdUtil.getPreferencesString(mContext, "com.iflytek.unique.id", "pref.oaid.key", "");

        // from sdcard
        mIcid = IFlyIdUtil.getSDCardString(".2B5A88FBE00E5E46");

        // Falls back to the preference copy when the external file gives nothing.
        if (TextUtils.isEmpty(mIcid))
            mIcid = IFlyIdUtil.getPreferencesString(mContext, "com.iflytek.unique.id", "pref.icid.key", "");
        // The OAID lookup and the ICID request run off the caller's thread; the caller gets cached
        // values at once and updated ones later.
        new Thread() {

            @Override
            public void run() {
                super.run();

                // The timestamp is stored before loading, so an empty result also waits a full
                // interval before another attempt.
                if (TextUtils.isEmpty(mAuuid) && canRead("pref.android.auuid.timestamp")) {
                    IFlyIdUtil.putPreferencesString(mContext, "com.iflytek.unique.id", "pref.android.auuid.timestamp", System.currentTimeMillis() + ""); //note load auuid time

                    mAuuid = loadAuuID();
                    if (!TextUtils.isEmpty(mAuuid)) {
                        IFlyIdUtil.putPreferencesString(mContext, "com.iflytek.unique.id", "pref.auuid.key", mAuuid);
                        mChanged = true;
                    }
                }

                if (TextUtils.isEmpty(mOaid) && canRead("pref.android.oaid.timestamp")) {
                    IFlyIdUtil.putPreferencesString(mContext, "com.iflytek.unique.id", "pref.android.oaid.timestamp", System.currentTimeMillis() + ""); //note load oaid time

                    // loadIcid is called from inside the listener so the ICID request carries the
                    // newly found OAID; it runs on whatever thread DeviceIDhelper calls back on.
                    loadOaid(new DeviceIdListener() {
                        @Override
                        public void OnIdsAvalid(String oaid) {
                            // An empty OAID changes no state, but the ICID step still runs.
                            if (!TextUtils.isEmpty(oaid)) {
                                mOaid = oaid;
                                IFlyIdUtil.putPreferencesString(mContext, "com.iflytek.unique.id", "pref.oaid.key", mOaid);
                                mChanged = true;

                                IFlyCollector.CollectCallback callback = IFlyCollector.getCollectCallback();
                                if (callback != null) {
                                    callback.onCollect("device_oaid", oaid);
                                }
                            }
                            loadIcid();
                        }

                        @Override
                        public void onError(String s) {
                            loadIcid();
                        }
                    });
                } else {
                    // Taken when an OAID is already cached or its interval has not passed.
                    loadIcid();
                }

            }
        }.start();
    }

    /**
     * 获取AndroidID
     */
    public String loadAuuID() {
        String result = null;
        // Reads the ID only when nothing is cached; when mAuuid is set, the method returns null
        // and sends no callback.
        if (TextUtils.isEmpty(mAuuid)) {
            try {
                // An exception from the lookup or from encrypt leaves result null, and the null
                // value is still passed to the collect callback.
                result = IFlyIdUtil.encrypt(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (Exception e) {
            }

            // use callback if possible
            IFlyCollector.CollectCallback callback = IFlyCollector.getCollectCallback();
            if (callback != null) {
                callback.onCollect("device_auu_id", result);
            }
        }
        return result;

    }

    /**
     * Fetch ICID from cloud service
     *
     * @param listener Callback for returning ICID
     */
    public void loadICID(final DeviceIdListener listener) {

        // Blocking request. It needs mConfigOptions from initWithConfigOptions, and it reads
        // mOaid, mAuuid and mIcid at the time of the call.
        String appid = mConfigOptions.getAppId();
        String randomUUID = UUID.randomUUID().toString();
        // A fresh 32-character hex value is made for every call by removing the four dashes from a
        // random UUID.
        String s = randomUUID.replaceAll("-", "");
        Logger.d(TAG, "******************** REQUEST ICID START ********************");

        String key0 = "SECRET_KEY_PART_ONE";
        String key1 = "SECRET_KEY_PART_TWO";
        String secretKey = key0 + key1;
        // The key must be at least 16 characters, or substring throws before any request is made.
        String secretIv = secretKey.substring(0, 16);


        String urlstr = "http://api.sdk.example" + "/v1/fetchICID";
        Logger.d(TAG, "request address: " + urlstr);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appid);
            // The IMEI field is always sent empty, whatever loadIMEI could return.
            jsonObject.put("imei", "");
            jsonObject.put("oaid", mOaid);
            jsonObject.put("androidid", mAuuid);
            jsonObject.put("icid", mIcid);
            jsonObject.put("uuid", s);
        } catch (Exception e) {
            Logger.e(TAG, "request exception--" + e.getMessage());
            if (null != listener) {
                listener.onError(e.getMessage());
            }
            return;
        }

        Logger.d(TAG, "request body: " + jsonObject.toString());

        HttpURLConnection conn = null;
        // Stays -1 when no response code is read, which sends the finally block into its error
        // branch.
        int code = -1;
        byte[] bytes = null;
        String responseMsg = null;
        try {
            java.net.URL url = new java.net.URL(urlstr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", "application/json");

            String request = jsonObject.toString();
            // The no-argument getBytes uses the platform default charset, which is UTF-8 on
            // Android.
            byte[] buff = request.getBytes();

            Logger.d(TAG, "request header:");

            // the first 16 characters of the secret serve as both key and IV
            byte[] enryptedbytes = IFlyIdUtil.encrypt(buff, secretIv, secretIv);


            conn.setRequestProperty("X-Ca-Version", "1.0");

            // The headers are computed over the encrypted body, so this must come after encryption
            // and before connect, while request properties can still be set.
            Map<String, String> map = IFlyIdUtil.getHeaderMap("YOUR_APP_KEY", secretKey, "/v1/fetchICID", enryptedbytes);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                Logger.d(TAG, entry.getKey() + " = " + entry.getValue());
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // The request properties must be set before this point; the connection rejects them
            // once it is connected.
            conn.connect();
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(enryptedbytes);
            out.flush();
            out.close();

            code = conn.getResponseCode();

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            byte[] buff2 = new byte[4096];
            int len = 0;
            InputStream ins = null;
            // A non-200 reply body is read from the error stream and is never decrypted.
            if (code != 200) {
                ins = conn.getErrorStream();
            } else {
                ins = conn.getInputStream();
            }
            while ((len = ins.read(buff2)) != -1) {
                bao.write(buff2, 0, len);
            }
            bao.flush();
            bytes = bao.toByteArray();
        } catch (Exception e) {
            if (null != listener) {
                listener.onError(e.getMessage());
            }
            Logger.e(TAG, "request exception--" + e.getMessage());
        } finally {
            try {
                // The raw bytes are kept for decryption; this string serves only as a non-null
                // check on the 200 path.
                if (bytes != null)
                    responseMsg = new String(bytes);

                if (code == 200) {
                    try {
                        if (responseMsg != null) {
                            // Decrypts with the same 16-character value used as both key and IV,
                            // mirroring the request encryption.
                            byte[] decryptbytes = IFlyIdUtil.decrypt(bytes, secretIv, secretIv);
                            responseMsg = new String(decryptbytes);
                        }

                        Logger.d(TAG, "responseMsg = " + responseMsg);

                        if (responseMsg != null) {
                            //解析返回
                            JSONObject jsonObj = new JSONObject(responseMsg);
                            String codeMsg = jsonObj.optString("code");
                            // Only a response whose "code" is "000000" updates mIcid and reaches
                            // OnIdsAvalid; optString gives "" for a missing "icid".
                            if (TextUtils.equals("000000", codeMsg)) {
                                String icid = jsonObj.optString("icid");
                                mIcid = icid;
                                if (null != listener) {
                                    listener.OnIdsAvalid(icid);
                                }
                            }
                        }
                    } catch (Exception e1) {
                        if (null != listener) {
                            listener.onError(e1.getMessage());
                        }
                    }
                } else {
                    if (null != listener) {
                        listener.onError("http code : " + code);
                    }
                }
                // Runs on both the success and error paths, because it sits in finally after the
                // response has been handled.
                if (conn != null)
                    conn.disconnect();
            } catch (Exception e) {
                if (null != listener) {
                    listener.onError(e.getMessage());
                }
                Logger.e(TAG, "request exception--" + e.getMessage());
            }
            Logger.d(TAG, "********************REQUEST ICID END********************");
        }
    }

    /**
     * 获取IMEI
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String loadIMEI() {
        String imei = null;
        try {
            // Requires Permission
            if (!hasReadPhoneStatePermission(mContext)) {
                return null;
            }

            TelephonyManager phoneMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != phoneMgr) {

                // Above API 28 the IMEI is read only when the app has carrier privileges;
                // otherwise the method logs and returns null.
                if (Build.VERSION.SDK_INT > 28) {
                    if (phoneMgr.hasCarrierPrivileges()) {
                        imei = phoneMgr.getImei();
                    } else {
                        Logger.i(TAG, "Can not get IMEI info.");
                    }
                } else {
                    imei = phoneMgr.getImei();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 获取OAID
     */
    public void loadOaid(DeviceIdListener listener) {
        // The result arrives asynchronously through the listener's OnIdsAvalid or onError.
        DeviceIDhelper.getOaid(mContext.getApplicationContext(), listener);
    }
}
