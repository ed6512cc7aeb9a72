/* Stand-in for the device-id SDK's helpers (IFlyIdUtil): ids kept in preferences and in a file on
 * external storage; ids obscured as Base64 text; request bodies encrypted with AES/CBC/PKCS5Padding
 * (key and IV given as text); request headers signed with HmacSHA256 over the path, a time, a
 * nonce and the body's MD5. Only the members the SDK's in-tree code (IFlyIdAPI, CollectUtil)
 * calls. */
package com.iflytek.idata.icid;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class IFlyIdUtil {

    private IFlyIdUtil() {
    }

    public static String getPreferencesString(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putPreferencesString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void removePreferencesString(Context context, String file, String key) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /** The text of the file of that name on external storage; "" when it cannot be read. */
    public static String getSDCardString(String name) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), name);
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static void putSDCardString(Context context, String name, String value) {
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name))) {
            out.write(value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
            // no external storage: the id stays in the preferences only
        }
    }

    public static String encrypt(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    public static byte[] encrypt(byte[] data, String key, String iv) throws Exception {
        return aes(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] decrypt(byte[] data, String key, String iv) throws Exception {
        return aes(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] aes(int mode, byte[] data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    public static Map<String, String> getHeaderMap(String appKey, String secret, String path, byte[] body) throws Exception {
        String time = String.valueOf(System.currentTimeMillis());
        String nonce = UUID.randomUUID().toString();
        String md5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(body), Base64.NO_WRAP);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String toSign = path + "\n" + time + "\n" + nonce + "\n" + md5;
        String signature = Base64.encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Ca-Key", appKey);
        headers.put("X-Ca-Timestamp", time);
        headers.put("X-Ca-Nonce", nonce);
        headers.put("Content-MD5", md5);
        headers.put("X-Ca-Signature", signature);
        return headers;
    }
}
